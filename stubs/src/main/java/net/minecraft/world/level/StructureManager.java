// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager (only what C2ME-Forge calls).
package net.minecraft.world.level;

public class StructureManager {
}
