// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (only what C2ME-Forge calls).
package net.minecraft.world.level.block;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block();
    /** VOID_AIR */
    public static final Block f_50626_ = new Block();

    private Blocks() {
    }
}
