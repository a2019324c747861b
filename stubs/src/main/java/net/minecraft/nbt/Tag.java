// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag (only what C2ME-Forge calls).
package net.minecraft.nbt;

public interface Tag {
}
