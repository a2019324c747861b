// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (only what C2ME-Forge calls).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState defaultBlockState;

    public Block() {
        this.defaultBlockState = new BlockState(this, new FluidState(true));
    }

    /** defaultBlockState() */
    public final BlockState m_49966_() {
        return this.defaultBlockState;
    }
}
