/*
 * Swaps the IntArraySet allocated inside PalettedContainer.getAll for a FastPaletteIndexSet, which
 * keeps non-negative palette indices in a growable bitset and yields them in ascending order.
 */
package com.solranex.c2me.opts.chunk_access.mixin.palette;

import com.solranex.c2me.opts.chunk_access.common.FastPaletteIndexSet;

import it.unimi.dsi.fastutil.ints.IntArraySet;

import net.minecraft.world.level.chunk.PalettedContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(PalettedContainer.class)
public class MixinPalettedContainer {

    /**
     * require = 0 keeps mixin application from failing if getAll has no such allocation.
     */
    @Redirect(
            method = "getAll",
            at = @At(
                    value = "NEW",
                    target = "it/unimi/dsi/fastutil/ints/IntArraySet"
            ),
            require = 0
    )
    private IntArraySet c2me$fastDistinctPaletteIndices() {
        return new FastPaletteIndexSet();
    }

}
