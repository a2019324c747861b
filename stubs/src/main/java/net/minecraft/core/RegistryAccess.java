// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess (only what C2ME-Forge calls).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** registryOrThrow(ResourceKey) */
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);
}
