// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderLookup (only what C2ME-Forge calls).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
