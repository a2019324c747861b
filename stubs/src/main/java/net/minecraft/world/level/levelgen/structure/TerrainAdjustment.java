// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.TerrainAdjustment (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen.structure;

public enum TerrainAdjustment {
    NONE, BURY, BEARD_THIN, BEARD_BOX
}
