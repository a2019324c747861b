package com.solranex.c2me.base.mixin.access;

import net.minecraft.world.level.levelgen.Aquifer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The fluid level (a y) of an {@code Aquifer.FluidStatus}.
 */
@Mixin(Aquifer.FluidStatus.class)
public interface IAquiferSamplerFluidLevel {

    /**
     * Read-only accessor; nothing in this interface writes the fluid level.
     */
    @Accessor("f_188400_")
    int getY();
}
