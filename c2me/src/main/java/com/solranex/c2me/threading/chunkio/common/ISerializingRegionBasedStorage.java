package com.solranex.c2me.threading.chunkio.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/**
 * Added to {@code SectionStorage} by {@code MixinSerializingRegionBasedStorage}: loads one chunk's sections from a
 * tag read elsewhere.
 */
public interface ISerializingRegionBasedStorage {

    /**
     * pos is the chunk whose sections the tag holds.
     */
    void update(ChunkPos pos, CompoundTag tag);
}
