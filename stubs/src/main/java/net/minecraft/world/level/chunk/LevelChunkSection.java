// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunkSection (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];
    private int nonEmptyBlockCount;

    public LevelChunkSection(Registry<Biome> biomeRegistry) {
        Arrays.fill(this.states, Blocks.f_50016_.m_49966_());
    }

    /** hasOnlyAir() */
    public boolean m_188008_() {
        return this.nonEmptyBlockCount == 0;
    }

    /** setBlockState(int, int, int, BlockState, boolean): returns the state replaced. */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        // Unlike the game, this stub ignores the lock flag and keeps no ticking-block or fluid
        // counts, only the non-air count.
        int index = (y << 8) | (z << 4) | x;
        BlockState old = this.states[index];
        this.states[index] = state;
        if (!isAir(old)) this.nonEmptyBlockCount--;
        if (!isAir(state)) this.nonEmptyBlockCount++;
        return old;
    }

    /** The state at section-relative x, y, z. */
    BlockState getState(int x, int y, int z) {
        return this.states[(y << 8) | (z << 4) | x];
    }

    private static boolean isAir(BlockState state) {
        return state.m_60713_(Blocks.f_50016_) || state.m_60713_(Blocks.f_50626_);
    }
}
