package com.solranex.c2me.opts.worldgen.cellproof.mixin;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = NoiseChunk.class)
public interface NoiseChunkInvoker {

    @Invoker("getInterpolatedState")
    BlockState c2me$getInterpolatedState();

    /**
     * Cell width applies along both x and z.
     */
    @Invoker("cellWidth")
    int c2me$cellWidth();

    @Invoker("cellHeight")
    int c2me$cellHeight();

    /**
     * The counter tracks blocks sampled so far, so skipped cells must advance it by width × width
     * × height.
     */
    @Accessor("interpolationCounter")
    long c2me$interpolationCounter();

    @Accessor("interpolationCounter")
    void c2me$setInterpolationCounter(long counter);

}
