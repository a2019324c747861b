// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (only what C2ME-Forge calls).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block owner;
    private final FluidState fluidState;

    public BlockState(Block owner, FluidState fluidState) {
        this.owner = owner;
        this.fluidState = fluidState;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return this.owner == block;
    }

    /** getFluidState() */
    public FluidState m_60819_() {
        return this.fluidState;
    }
}
