// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (only what C2ME-Forge calls).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> {
    /** getKey(T) */
    @Nullable
    ResourceLocation m_7981_(T value);
}
