/*
 * Exposes two locks from an implementing object: a single AsyncLock and an AsyncNamedLock keyed by
 * ChunkPos.
 */
package com.solranex.c2me.threading.worldgen.common;

import com.ibm.asyncutil.locks.AsyncLock;
import com.ibm.asyncutil.locks.AsyncNamedLock;

import net.minecraft.world.level.ChunkPos;

public interface IWorldGenLockable {

    AsyncLock getWorldGenSingleThreadedLock();

    AsyncNamedLock<ChunkPos> getWorldGenChunkLock();

}
