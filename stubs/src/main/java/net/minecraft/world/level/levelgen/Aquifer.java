// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Aquifer (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import java.util.Arrays;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface Aquifer {

    static Aquifer create(NoiseChunk noiseChunk, ChunkPos chunkPos, NoiseRouter router, PositionalRandomFactory random, int minY, int height,
                          FluidPicker globalFluidPicker) {
        return new NoiseBasedAquifer(noiseChunk, chunkPos, router, random, minY, height, globalFluidPicker);
    }

    /** The disabled aquifer: the first (and only) anonymous class of this file, so it is {@code Aquifer$1} as in the game. */
    static Aquifer createDisabled(final FluidPicker fluidPicker) {
        return new Aquifer() {
            @Nullable
            @Override
            public BlockState m_207104_(DensityFunction.FunctionContext context, double density) {
                return density > 0.0D ? null : fluidPicker.m_183538_(context.m_207115_(), context.m_207114_(), context.m_207113_()).at(context.m_207114_());
            }

            @Override
            public boolean m_142203_() {
                return false;
            }
        };
    }

    /** computeSubstance(FunctionContext, double): null for solid, else the fluid or air there. */
    @Nullable
    BlockState m_207104_(DensityFunction.FunctionContext context, double density);

    /** shouldScheduleFluidUpdate() */
    boolean m_142203_();

    interface FluidPicker {
        /** computeFluid(int, int, int) */
        FluidStatus m_183538_(int x, int y, int z);
    }

    final class FluidStatus {
        /** fluidLevel */
        final int f_188400_;
        final BlockState fluidType;

        public FluidStatus(int fluidLevel, BlockState fluidType) {
            this.f_188400_ = fluidLevel;
            this.fluidType = fluidType;
        }

        public BlockState at(int y) {
            return y < this.f_188400_ ? this.fluidType : Blocks.f_50016_.m_49966_();
        }
    }

    class NoiseBasedAquifer implements Aquifer {
        private final NoiseChunk noiseChunk;
        private final DensityFunction barrierNoise;
        private final DensityFunction fluidLevelFloodednessNoise;
        private final DensityFunction fluidLevelSpreadNoise;
        private final DensityFunction lavaNoise;
        /** positionalRandomFactory */
        private final PositionalRandomFactory f_188410_;
        /** aquiferCache */
        private final FluidStatus[] f_157998_;
        /** aquiferLocationCache */
        private final long[] f_157999_;
        /** globalFluidPicker */
        private final FluidPicker f_188411_;
        private final DensityFunction erosion;
        private final DensityFunction depth;
        private boolean shouldScheduleFluidUpdate;
        /** minGridX */
        private final int f_158002_;
        /** minGridY */
        private final int f_158003_;
        /** minGridZ */
        private final int f_158004_;
        /** gridSizeX */
        private final int f_158005_;
        /** gridSizeZ */
        private final int f_158006_;

        NoiseBasedAquifer(NoiseChunk noiseChunk, ChunkPos chunkPos, NoiseRouter router, PositionalRandomFactory random, int minY, int height,
                          FluidPicker globalFluidPicker) {
            this.noiseChunk = noiseChunk;
            this.barrierNoise = router.barrierNoise();
            this.fluidLevelFloodednessNoise = router.fluidLevelFloodednessNoise();
            this.fluidLevelSpreadNoise = router.fluidLevelSpreadNoise();
            this.lavaNoise = router.lavaNoise();
            this.erosion = router.erosion();
            this.depth = router.depth();
            this.f_188410_ = random;
            this.f_158002_ = gridX(chunkPos.m_45604_()) - 1;
            this.f_188411_ = globalFluidPicker;
            int maxGridX = gridX(chunkPos.m_45604_() + 15) + 1;
            this.f_158005_ = maxGridX - this.f_158002_ + 1;
            this.f_158003_ = gridY(minY) - 1;
            int maxGridY = gridY(minY + height) + 1;
            int gridSizeY = maxGridY - this.f_158003_ + 1;
            this.f_158004_ = gridZ(chunkPos.m_45605_()) - 1;
            int maxGridZ = gridZ(chunkPos.m_45605_() + 15) + 1;
            this.f_158006_ = maxGridZ - this.f_158004_ + 1;
            int size = this.f_158005_ * gridSizeY * this.f_158006_;
            this.f_157998_ = new FluidStatus[size];
            this.f_157999_ = new long[size];
            Arrays.fill(this.f_157999_, Long.MAX_VALUE);
        }

        private static int gridX(int x) {
            return Math.floorDiv(x, 16);
        }

        private static int gridY(int y) {
            return Math.floorDiv(y, 12);
        }

        private static int gridZ(int z) {
            return Math.floorDiv(z, 16);
        }

        @Nullable
        @Override
        public BlockState m_207104_(DensityFunction.FunctionContext context, double density) {
            throw new UnsupportedOperationException("the noise aquifer's fluid placement needs the game's fluids and surface estimate; not run here");
        }

        @Override
        public boolean m_142203_() {
            return this.shouldScheduleFluidUpdate;
        }

        /** computeFluid(int, int, int) */
        private FluidStatus m_188447_(int x, int y, int z) {
            throw new UnsupportedOperationException("the noise aquifer's fluid levels need the game's fluids and surface estimate; not run here");
        }
    }
}
