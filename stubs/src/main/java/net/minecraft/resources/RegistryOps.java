// Stand-in for Minecraft 1.20.1's net.minecraft.resources.RegistryOps (only what C2ME-Forge calls).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private RegistryOps() {
    }

    /** create(DynamicOps, HolderLookup.Provider) */
    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        // Ignores both arguments, unlike the game, which wraps them.
        return new RegistryOps<>();
    }
}
