/*
 * Adds an update entry point to SectionStorage: a caller passes a chunk position and a
 * CompoundTag, and the call is forwarded to the storage's own shadowed method with registry-aware
 * NBT ops.
 */
package com.solranex.c2me.threading.chunkio.mixin;

import com.solranex.c2me.threading.chunkio.common.ISerializingRegionBasedStorage;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.SectionStorage;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(SectionStorage.class)
public abstract class MixinSerializingRegionBasedStorage implements ISerializingRegionBasedStorage {

    @Shadow @Final private RegistryAccess f_223507_;

    @Shadow protected abstract <T> void m_63801_(ChunkPos pos, DynamicOps<T> ops, @Nullable T data);

    @Override
    public void update(ChunkPos pos, CompoundTag tag) {
        // The ops wrap NbtOps with the storage's stored registry access, so the tag is read with
        // registry lookups available instead of plain NbtOps.
        this.m_63801_(pos, RegistryOps.m_255058_(NbtOps.f_128958_, f_223507_), tag);
    }
}
