/*
 * Replaces both factory methods so each returns a new SingleThreadedRandomSource. The position
 * form XORs m_14130_(x, y, z) with f_188586_. The string form XORs the string's hashCode with the
 * same field.
 */
package com.solranex.c2me.opts.worldgen.general.mixin.random_instances;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.SingleThreadedRandomSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(LegacyRandomSource.LegacyPositionalRandomFactory.class)
public abstract class MixinAtomicSimpleRandomFactory implements PositionalRandomFactory {

    @Shadow @Final private long f_188586_;

    @Overwrite
    public RandomSource m_213715_(int x, int y, int z) {
        final long position = Mth.m_14130_(x, y, z);
        final long seed = position ^ this.f_188586_;
        return new SingleThreadedRandomSource(seed);
    }

    @Overwrite
    public RandomSource m_214111_(String string) {
        // The int is sign-extended when XORed with the long, so a negative hash also flips the top
        // 32 bits.
        final int hash = string.hashCode();
        return new SingleThreadedRandomSource(hash ^ this.f_188586_);
    }

}
