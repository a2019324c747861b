// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.blending.BlendingData (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen.blending;

public class BlendingData {
}
