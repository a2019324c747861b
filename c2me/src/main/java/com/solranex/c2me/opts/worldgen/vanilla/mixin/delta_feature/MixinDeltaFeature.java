package com.solranex.c2me.opts.worldgen.vanilla.mixin.delta_feature;

import com.google.common.collect.ImmutableList;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.DeltaFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(DeltaFeature.class)
public class MixinDeltaFeature {

    /**
     * Identity of the list the cached set was built from; compared by reference, so any other list
     * instance forces a rebuild.
     */
    @Unique
    private static volatile ImmutableList<?> c2me$cachedFor;
    @Unique
    private static volatile Set<Block> c2me$cannotPlaceOnSet;

    /**
     * Replaces the list lookup in isClear with a hash lookup by identity; results match the list
     * only because Block equality is treated as identity here.
     */
    @Redirect(method = "isClear", at = @At(value = "INVOKE", target = "Lcom/google/common/collect/ImmutableList;contains(Ljava/lang/Object;)Z"), require = 1)
    private static boolean c2me$fastCannotPlaceOn(ImmutableList<?> instance, Object o) {
        Set<Block> set = c2me$cannotPlaceOnSet;
        if (set == null || c2me$cachedFor != instance) {
            // Rebuild the cache into a local and only publish it once complete, so no thread
            // ever reads a half-filled set.
            //
            // The set cannot represent null nor any non-Block element, so a list containing
            // either cannot be cached as a whole.
            ReferenceOpenHashSet<Block> built = new ReferenceOpenHashSet<>(instance.size());
            for (Object o1 : instance) {
                if (o1 instanceof Block block) built.add(block);
            }
            // A size mismatch means the list held null, a non-Block element or a duplicate;
            // nothing is cached and the next call tries again.
            if (built.size() != instance.size()) {
                // Not representable as a set: fall back to the exact list.
                return instance.contains(o);
            }
            set = built;
            // The set is written before the list identity, so a reader that sees the new list also
            // sees its set.
            c2me$cannotPlaceOnSet = built;   // publish fully-built (volatile write)
            c2me$cachedFor = instance;
        }
        // Only Block elements are cached; anything else goes through the list.
        return o instanceof Block block ? set.contains(block) : instance.contains(o);
    }

}
