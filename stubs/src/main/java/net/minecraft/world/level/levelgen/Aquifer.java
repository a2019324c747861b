// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Aquifer (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface Aquifer {

    static Aquifer create(NoiseChunk noiseChunk, ChunkPos chunkPos, NoiseRouter router, PositionalRandomFactory random, int minY, int height,
                          FluidPicker globalFluidPicker) {
        // This throws here, while the game builds a NoiseBasedAquifer from these arguments.
        throw new UnsupportedOperationException("noise aquifers are the game's");
    }

    /** The disabled aquifer: the first (and only) anonymous class of this file, so it is {@code Aquifer$1} as in the game. */
    static Aquifer createDisabled(final FluidPicker fluidPicker) {
        return new Aquifer() {
            @Nullable
            @Override
            public BlockState m_207104_(DensityFunction.FunctionContext context, double density) {
                throw new UnsupportedOperationException("fluids are the game's");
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

        private FluidStatus() {
            throw new UnsupportedOperationException("fluids are the game's");
        }
    }

    /** The noise aquifer's state that C2ME-Forge reads; making and running one is the game's. */
    class NoiseBasedAquifer implements Aquifer {
        /** positionalRandomFactory */
        private final PositionalRandomFactory f_188410_;
        /** aquiferCache */
        private final FluidStatus[] f_157998_;
        /** aquiferLocationCache */
        private final long[] f_157999_;
        /** globalFluidPicker */
        private final FluidPicker f_188411_;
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

        private NoiseBasedAquifer() {
            throw new UnsupportedOperationException("noise aquifers are the game's");
        }

        @Nullable
        @Override
        public BlockState m_207104_(DensityFunction.FunctionContext context, double density) {
            throw new UnsupportedOperationException("noise aquifers are the game's");
        }

        @Override
        public boolean m_142203_() {
            throw new UnsupportedOperationException("noise aquifers are the game's");
        }

        /** computeFluid(int, int, int) */
        private FluidStatus m_188447_(int x, int y, int z) {
            throw new UnsupportedOperationException("noise aquifers are the game's");
        }
    }
}
