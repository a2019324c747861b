/*
 * Hooks doFill so that the chunk's done sets are prepared at its start and released at its return,
 * and sends the heightmap update calls made inside it through a per-column check. The check reads
 * and writes the same arrays the chunk owns, so init must run before the first update in a fill.
 * Calls for heightmaps the chunk did not capture go straight to m_64249_.
 */
package com.solranex.c2me.opts.worldgen.general.mixin;

import com.solranex.c2me.opts.worldgen.general.common.INoiseHeightmapUpdateState;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * During noise filling, skips further WG heightmap updates for a column once an update
 * of that column has changed the heightmap. The per-column flags are kept per chunk
 * and reset at the start of each fill.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class MixinNoiseChunkGeneratorHeightmapSkip {

    @Inject(method = "doFill", at = @At("HEAD"))
    private void c2me$initHeightmapState(Blender blender, StructureManager structureManager, RandomState randomState, ChunkAccess chunk, int minCellY, int cellCountY, CallbackInfoReturnable<ChunkAccess> cir) {
        ((INoiseHeightmapUpdateState) chunk).c2me$initNoiseHeightmapUpdateState();
    }

    @Inject(method = "doFill", at = @At("RETURN"))
    private void c2me$clearHeightmapState(Blender blender, StructureManager structureManager, RandomState randomState, ChunkAccess chunk, int minCellY, int cellCountY, CallbackInfoReturnable<ChunkAccess> cir) {
        ((INoiseHeightmapUpdateState) chunk).c2me$clearNoiseHeightmapUpdateState();
    }

    /**
     * require = 2 fails mixin application unless at least two update calls in doFill are
     * redirected.
     */
    @Redirect(
            method = "doFill",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/Heightmap;update(IIILnet/minecraft/world/level/block/state/BlockState;)Z"
            ),
            require = 2
    )
    private boolean c2me$skipDoneColumns(Heightmap instance, int x, int y, int z, BlockState blockState, Blender blender, StructureManager structureManager, RandomState randomState, ChunkAccess chunk, int minCellY, int cellCountY) {
        // A null result means this heightmap is not one of the two captured at init, so the call
        // is made unchanged.
        final long[] doneBits = ((INoiseHeightmapUpdateState) chunk).c2me$noiseHeightmapDoneBits(instance);
        if (doneBits == null) {
            return instance.m_64249_(x, y, z, blockState);
        }

        // Packs the local column into 0–255, for example x=1, z=5 gives 5<<4|1 = 81, so word
        // 81>>>6 = 1.
        final int index = ((z & 15) << 4) | (x & 15);
        final int word = index >>> 6;
        // Java shifts a long by the low six bits of the count only, so for index 81 the mask is
        // bit 17 of word 1.
        final long mask = 1L << index;
        if ((doneBits[word] & mask) != 0) {
            return false; // column already updated during this fill
        }
        final boolean updated = instance.m_64249_(x, y, z, blockState);
        // Only a true result marks the column; a false result leaves it open for later calls in
        // the same fill.
        if (updated) {
            doneBits[word] |= mask;
        }
        return updated;
    }

}
