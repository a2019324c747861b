// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (only what C2ME-Forge calls).
package net.minecraft.world.level;

public interface LevelAccessor extends LevelHeightAccessor {
}
