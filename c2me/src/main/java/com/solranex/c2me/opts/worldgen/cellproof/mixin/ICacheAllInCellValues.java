package com.solranex.c2me.opts.worldgen.cellproof.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the raw `CacheAllInCell.values` array for the cell proof.
@Mixin(targets = "net.minecraft.world.level.levelgen.NoiseChunk$CacheAllInCell")
public interface ICacheAllInCellValues {

    /**
     * The returned array is the live cache, so writes through it change what the cell reports.
     */
    @Accessor("values")
    double[] c2me$values();

}
