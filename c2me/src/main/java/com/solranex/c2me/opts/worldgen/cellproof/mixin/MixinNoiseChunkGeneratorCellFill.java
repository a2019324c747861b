package com.solranex.c2me.opts.worldgen.cellproof.mixin;

import com.solranex.c2me.opts.worldgen.cellproof.CellProof;
import com.solranex.c2me.opts.worldgen.cellproof.IAquiferCellProof;
import com.solranex.c2me.opts.worldgen.cellproof.INoiseChunkCellProof;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

// doFill with cell-level fast paths. AIR: cells proven air skip their blocks and advance the interpolation
// counter. SOLID: cells proven solid, with a plain default block and no possible veins, are filled with the
// default block directly and the counter is advanced the same way.
@Mixin(value = NoiseBasedChunkGenerator.class, priority = 900)
public abstract class MixinNoiseChunkGeneratorCellFill {

    @Shadow protected abstract NoiseChunk m_224256_(ChunkAccess chunk, StructureManager structureManager, Blender blender, RandomState randomState);

    @Shadow @Final private static BlockState f_64321_; // AIR

    @Shadow @Final private Holder<NoiseGeneratorSettings> f_64318_; // settings

    /**
     * @reason Adds the cell proof fast paths to the fill loop
     */
    @Overwrite
    public ChunkAccess m_224284_(Blender pBlender, StructureManager pStructureManager, RandomState pRandomState, ChunkAccess pChunk, int pMinCellY, int pCellCountY) {
        NoiseChunk noisechunk = pChunk.m_223012_((chunkAccess) -> {
            return this.m_224256_(chunkAccess, pStructureManager, pBlender, pRandomState);
        });
        Heightmap oceanFloor = pChunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurface = pChunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG);
        ChunkPos chunkpos = pChunk.m_7697_();
        int minX = chunkpos.m_45604_();
        int minZ = chunkpos.m_45605_();
        Aquifer aquifer = noisechunk.m_188817_();
        // The interpolators must be initialised before any cell is selected or skipped.
        noisechunk.m_188791_();
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        NoiseChunkInvoker noisechunkaccess = (NoiseChunkInvoker) noisechunk;
        int cw = noisechunkaccess.c2me$cellWidth();
        int ch = noisechunkaccess.c2me$cellHeight();
        // Both counts assume the cell width divides 16. Example: width 4 gives 4 cells per axis.
        int cellCountXZ = 16 / cw;
        int cellCountZ = 16 / cw;
        BlockState fillerBlock = this.f_64318_.m_203334_().f_64440_();  // the settings' default block
        // Debug void-terrain chunks place no blocks and never take the fast paths.
        boolean isVoid = SharedConstants.m_183707_(chunkpos);
        double[] proofVals = null;  // accessed only under cellProofs
        boolean veinOn = false;
        INoiseInterpolatorCorners veinToggleCorners = null;
        if (CellProof.ENABLED && !isVoid && noisechunk instanceof INoiseChunkCellProof proof) {
            proofVals = proof.c2me$finalDensityCellValues();
            // The capture is usable only when it holds exactly one value per block of a cell, so a
            // mismatched size disables every fast path.
            if (proofVals != null && proofVals.length == cw * cw * ch) {
                veinOn = proof.c2me$veinsEnabled();
                DensityFunction vt = proof.c2me$veinToggle();
                if (vt instanceof INoiseInterpolatorCorners ii) {
                    veinToggleCorners = ii;
                }
            } else {
                proofVals = null;
            }
        }
        boolean cellProofs = proofVals != null;
        final INoiseChunkCellProof proofChunk = cellProofs ? (INoiseChunkCellProof) noisechunk : null;  // accessed only under cellProofs
        // Stage 2 of the proof stays armed for the whole fill.
        if (cellProofs) proofChunk.c2me$armStage2(true);
        IAquiferCellProof aquiferCellProof = cellProofs && aquifer instanceof IAquiferCellProof iap ? iap : null;
        // Preconditions for the SOLID bulk fill, checked once per chunk.
        boolean solidFillerOk = cellProofs && fillerBlock != f_64321_ && fillerBlock.m_60819_().m_76178_()
                && (aquifer instanceof Aquifer.NoiseBasedAquifer || CellProof.isVanillaDisabledAquifer(aquifer))
                && Heightmap.Types.OCEAN_FLOOR_WG.m_64299_().test(fillerBlock)
                && Heightmap.Types.WORLD_SURFACE_WG.m_64299_().test(fillerBlock);
        if (CellProof.CENSUS) {
            CellProof.CHUNKS.increment();
            if (!cellProofs && CellProof.ENABLED && !isVoid) {
                CellProof.CHUNKS_NO_CAPTURE.increment();  // no usable density capture for this chunk
            }
        }
        for (int cellX = 0; cellX < cellCountXZ; ++cellX) {
            noisechunk.m_188749_(cellX);

            for (int cellZ = 0; cellZ < cellCountZ; ++cellZ) {
                // Iterating cells top-down lets the section lookup start at the top section and
                // change only when y crosses a section boundary.
                int sectionIndex = pChunk.m_151559_() - 1;
                LevelChunkSection levelchunksection = pChunk.m_183278_(sectionIndex);

                for (int cellY = pCellCountY - 1; cellY >= 0; --cellY) {
                    // This must be called before the proof queries, which read the current cell's
                    // state.
                    noisechunk.m_188810_(cellY, cellZ);
                    if (cellProofs) {
                        if (CellProof.CENSUS) {
                            CellProof.CELLS.increment();
                        }
                        // AIR: cell proven to be sky
                        if (proofChunk.c2me$cellProvenSky()) {
                            if (CellProof.CENSUS) {
                                CellProof.AIR_SKIPPED.increment();
                            }
                            if (CellProof.VERIFY) {
                                c2me$verifyCell(noisechunk, noisechunkaccess, proofVals, minX + cellX * cw, (pMinCellY + cellY) * ch, minZ + cellZ * cw, cw, ch, true);
                            }
                            // The interpolation counter must advance exactly as if every block had
                            // been sampled, or later cached lookups go out of step.
                            c2me$skipBlocks(noisechunkaccess, cw, ch);
                            continue;
                        }



                        // Classify the cell from its captured densities: all air, all solid, or mixed.
                        int cls = CellProof.classify(proofVals);
                        if (cls == CellProof.ALL_NONPOSITIVE) {
                            if (aquiferCellProof != null && aquiferCellProof.c2me$isCellProvablyAir(minX + cellX * cw, (pMinCellY + cellY) * ch, minZ + cellZ * cw, cw, ch)) {
                                if (CellProof.CENSUS) {
                                    CellProof.AIR_SKIPPED.increment();
                                }
                                if (CellProof.VERIFY) {
                                    c2me$verifyCell(noisechunk, noisechunkaccess, proofVals, minX + cellX * cw, (pMinCellY + cellY) * ch, minZ + cellZ * cw, cw, ch, true);
                                }
                                c2me$skipBlocks(noisechunkaccess, cw, ch);
                                continue;
                            }
                            if (CellProof.CENSUS) {
                                CellProof.AIR_FALLBACK.increment();
                            }
                            // aquifer not proven empty: fall through to normal processing
                        } else if (cls == CellProof.ALL_POSITIVE) {
                            // SOLID fast path: with no vein possible, every block of the cell is the default block.
                            int cy = (pMinCellY + cellY) * ch;
                            if (solidFillerOk && c2me$veinsProvablyAbsent(cy, ch, veinOn, veinToggleCorners)) {
                                if (CellProof.CENSUS) {
                                    CellProof.SOLID_BULK.increment();
                                }
                                if (CellProof.VERIFY) {
                                    c2me$verifyCell(noisechunk, noisechunkaccess, proofVals, minX + cellX * cw, cy, minZ + cellZ * cw, cw, ch, false);
                                }
                                for (int dy = ch - 1; dy >= 0; dy--) {
                                    int y = cy + dy;
                                    // Masking with 15 gives the local coordinate even for negative
                                    // y, for example -1 maps to 15.
                                    int lyOff = y & 15;
                                    int newSec = pChunk.m_151564_(y);
                                    if (sectionIndex != newSec) {
                                        sectionIndex = newSec;
                                        levelchunksection = pChunk.m_183278_(newSec);
                                    }
                                    // Writing the top row is enough because lower rows of the same
                                    // solid column can never raise either heightmap.
                                    boolean top = dy == ch - 1;  // the cell's top row alone sets the heightmaps
                                    for (int xd = 0; xd < cw; ++xd) {
                                        int lxOff = (minX + cellX * cw + xd) & 15;
                                        for (int zd = 0; zd < cw; ++zd) {
                                            int lzOff = (minZ + cellZ * cw + zd) & 15;
                                            levelchunksection.m_62991_(lxOff, lyOff, lzOff, fillerBlock, false);
                                            if (top) {
                                                oceanFloor.m_64249_(lxOff, y, lzOff, fillerBlock);
                                                worldSurface.m_64249_(lxOff, y, lzOff, fillerBlock);
                                            }
                                        }
                                    }
                                }
                                c2me$skipBlocks(noisechunkaccess, cw, ch);
                                continue;
                            }
                            if (CellProof.CENSUS) {
                                CellProof.SOLID_FALLBACK.increment();
                            }
                            // not eligible / vein could fill here: fall through to normal processing; counter untouched
                        } else if (CellProof.CENSUS) {
                            CellProof.MIXED_CELLS.increment();
                        }
                    }

                    // NORMAL per-block processing (MIXED cells and every non-fast-path fallback).
                    for (int yInCell = ch - 1; yInCell >= 0; --yInCell) {
                        int blockY = (pMinCellY + cellY) * ch + yInCell;
                        int localY = blockY & 15;
                        int newSection = pChunk.m_151564_(blockY);
                        if (sectionIndex != newSection) {
                            sectionIndex = newSection;
                            levelchunksection = pChunk.m_183278_(newSection);
                        }

                        // Fractions run from 0 up to (n-1)/n and never reach 1. Example: height 8
                        // gives 0, 0.125, … 0.875.
                        double yFraction = (double) yInCell / ch;
                        noisechunk.m_209191_(blockY, yFraction);

                        for (int xInCell = 0; xInCell < cw; ++xInCell) {
                            int blockX = minX + cellX * cw + xInCell;
                            int localX = blockX & 15;
                            double xFraction = (double) xInCell / cw;
                            noisechunk.m_209230_(blockX, xFraction);

                            for (int zInCell = 0; zInCell < cw; ++zInCell) {
                                int blockZ = minZ + cellZ * cw + zInCell;
                                int localZ = blockZ & 15;
                                double zFraction = (double) zInCell / cw;
                                noisechunk.m_209241_(blockZ, zFraction);
                                BlockState blockstate = noisechunkaccess.c2me$getInterpolatedState();
                                // A null state means solid, and it maps to the settings' default
                                // block.
                                if (blockstate == null) {
                                    blockstate = fillerBlock;
                                }



                                // Void debug terrain places no blocks.
                                if (blockstate != f_64321_ && !isVoid) {
                                    levelchunksection.m_62991_(localX, localY, localZ, blockstate, false);
                                    oceanFloor.m_64249_(localX, blockY, localZ, blockstate);
                                    worldSurface.m_64249_(localX, blockY, localZ, blockstate);
                                    // Only fluid placements next to possible flow get scheduled
                                    // for ticks.
                                    if (aquifer.m_142203_() && !blockstate.m_60819_().m_76178_()) {
                                        mutablePos.m_122178_(blockX, blockY, blockZ);
                                        pChunk.m_8113_(mutablePos);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Swapping the interpolator slices after each x column makes the next column reuse
            // this column's far face.
            noisechunk.m_188804_();
        }

        if (cellProofs) proofChunk.c2me$armStage2(false);
        noisechunk.m_209248_();
        return pChunk;
    }

    /** Advances the interpolation counter past a skipped cell's blocks. In verify mode the cell's blocks were
     *  already run through the interpolators, so the counter is left alone. */
    @Unique
    private static void c2me$skipBlocks(NoiseChunkInvoker noisechunkaccess, int cw, int ch) {
        // The verify pass has already advanced the counter through real sampling. Adding to it
        // again would double-count.
        if (!CellProof.VERIFY) {
            // The cast to long prevents int overflow in the product before the addition.
            noisechunkaccess.c2me$setInterpolationCounter(noisechunkaccess.c2me$interpolationCounter() + (long) cw * cw * ch);
        }
    }

    /** Verify-mode only: run the interpolators for a skipped cell exactly as vanilla would and check the result matches the predicted constant
     *  (AIR -> air, SOLID -> null), reporting any mismatch with its block coords. */
    @Unique
    private static void c2me$verifyCell(NoiseChunk noisechunk, NoiseChunkInvoker noisechunkaccess, double[] vals, int cellX, int cellY, int cellZ, int cw, int ch, boolean expectAir) {
        (expectAir ? CellProof.VERIFY_AIR_CELLS : CellProof.VERIFY_SOLID_CELLS).increment();
        for (int dy = ch - 1; dy >= 0; --dy) {
            int y = cellY + dy;
            noisechunk.m_209191_(y, (double) dy / ch);
            for (int dx = 0; dx < cw; ++dx) {
                int x = cellX + dx;
                noisechunk.m_209230_(x, (double) dx / cw);
                for (int dz = 0; dz < cw; ++dz) {
                    int z = cellZ + dz;
                    noisechunk.m_209241_(z, (double) dz / cw);
                    BlockState state = noisechunkaccess.c2me$getInterpolatedState();
                    CellProof.VERIFY_BLOCKS.increment();
                    boolean ok = expectAir ? state == f_64321_ : state == null;
                    if (!ok) {
                        // Example: cell width 4, height 8, top row (dy 7), dx 1, dz 2 gives index
                        // (0 * 4 + 1) * 4 + 2 = 6.
                        int idx = ((ch - 1 - dy) * cw + dx) * cw + dz;  // (yIdx*cw+xIdx)*cw+zIdx, y counted from the top
                        CellProof.reportMismatch(expectAir ? "AIR" : "SOLID", x, y, z, state, vals[idx]);
                    }
                }
            }
        }
    }

    /** Proves the cell vein-free from the vein toggle's 8 corner noises. Cells outside the copper (y 0..50)
     *  and iron (y -60..-8) bands are always vein-free; inside them the trilinear interpolant stays within the
     *  corners' range, so bounding the corners bounds the toggle over the whole cell. */
    @Unique
    private static boolean c2me$veinsProvablyAbsent(int cellY0, int ch, boolean veinOn, INoiseInterpolatorCorners vt) {
        if (!veinOn) {
            return true;
        }
        int cy1 = cellY0 + ch - 1;
        // Both bands are inclusive and are tested for overlap with the cell's y span, from cellY0
        // to cy1.
        boolean copper = cy1 >= 0 && cellY0 <= 50;
        boolean iron = cy1 >= -60 && cellY0 <= -8;
        if (!copper && !iron) {
            return true;
        }
        if (vt == null) {  // toggle corners unavailable: stay on the vanilla flow
            return false;
        }
        double a000 = vt.c2me$noise000();
        double a001 = vt.c2me$noise001();
        double a100 = vt.c2me$noise100();
        double a101 = vt.c2me$noise101();
        double a010 = vt.c2me$noise010();
        double a011 = vt.c2me$noise011();
        double a110 = vt.c2me$noise110();
        double a111 = vt.c2me$noise111();
        double max = Math.max(Math.max(Math.max(a000, a001), Math.max(a100, a101)), Math.max(Math.max(a010, a011), Math.max(a110, a111)));
        double min = Math.min(Math.min(Math.min(a000, a001), Math.min(a100, a101)), Math.min(Math.min(a010, a011), Math.min(a110, a111)));
        if (Double.isNaN(max) || Double.isNaN(min)) {  // NaN can't be bounded: stay on the vanilla flow
            return false;
        }
        // Toggle too close to zero for any vein.
        if (Math.max(Math.abs(max), Math.abs(min)) < 0.39999900000000005) {
            return true;
        }
        // A positive toggle can only give copper, a negative one only iron.
        if (min > 1e-6) {
            return !copper;
        }
        if (max < -1e-6) {
            return !iron;
        }
        return false;
    }
}
