// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.storage.SectionStorage (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk.storage;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public class SectionStorage<R> {
    /** registryAccess */
    private final RegistryAccess f_223507_;

    public SectionStorage(RegistryAccess registryAccess) {
        this.f_223507_ = registryAccess;
    }

    /** readColumn(ChunkPos, DynamicOps, T): decodes a chunk column's sections; the codecs are the host's. */
    private <T> void m_63801_(ChunkPos pos, DynamicOps<T> ops, @Nullable T data) {
        throw new UnsupportedOperationException("section decoding is the host's");
    }
}
