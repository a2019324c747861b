// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The first free y above the highest block matching the type's predicate, per column of a chunk. */
public class Heightmap {
    // The stand-in block states know only their block and fluid: air is AIR/VOID_AIR, motion blocking
    // is any non-air state without fluid, and fluids count for MOTION_BLOCKING.
    private static final Predicate<BlockState> NOT_AIR = state -> !state.m_60713_(Blocks.f_50016_) && !state.m_60713_(Blocks.f_50626_);
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = state -> NOT_AIR.test(state) && state.m_60819_().m_76178_();

    private final Predicate<BlockState> isOpaque;
    private final int[] data = new int[256];
    private final ChunkAccess chunk;

    public Heightmap(ChunkAccess chunk, Types type) {
        this.isOpaque = type.m_64299_();
        this.chunk = chunk;
    }

    /** update(int, int, int, BlockState): whether the column's height changed. */
    public boolean m_64249_(int x, int y, int z, BlockState state) {
        int firstAvailable = this.getFirstAvailable(x, z);
        if (y <= firstAvailable - 2) {
            return false;
        }
        if (this.isOpaque.test(state)) {
            if (y >= firstAvailable) {
                this.setHeight(x, z, y + 1);
                return true;
            }
        } else if (firstAvailable - 1 == y) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int j = y - 1; j >= this.chunk.m_141937_(); --j) {
                pos.m_122178_(x, j, z);
                if (this.isOpaque.test(this.chunk.m_8055_(pos))) {
                    this.setHeight(x, z, j + 1);
                    return true;
                }
            }
            this.setHeight(x, z, this.chunk.m_141937_());
            return true;
        }
        return false;
    }

    private int getFirstAvailable(int x, int z) {
        return this.data[(x & 15) + (z & 15) * 16] + this.chunk.m_141937_();
    }

    private void setHeight(int x, int z, int height) {
        this.data[(x & 15) + (z & 15) * 16] = height - this.chunk.m_141937_();
    }

    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR),
        WORLD_SURFACE(NOT_AIR),
        OCEAN_FLOOR_WG(MATERIAL_MOTION_BLOCKING),
        OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING(state -> MATERIAL_MOTION_BLOCKING.test(state) || !state.m_60819_().m_76178_()),
        /**
         * Leaves count here, unlike the game's MOTION_BLOCKING_NO_LEAVES, which also rejects any
         * LeavesBlock state.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> MATERIAL_MOTION_BLOCKING.test(state) || !state.m_60819_().m_76178_());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** isOpaque() */
        public Predicate<BlockState> m_64299_() {
            return this.isOpaque;
        }
    }
}
