package com.solranex.c2me.fixes.chunkio.threading_issues.common;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A codec that encodes and decodes through its delegate under one re-entrant lock, for a shared codec that is not
 * safe to run on several threads at once. Re-entrant because a codec may reach itself for nested values.
 */
public final class SynchronizedCodec<A> implements Codec<A> {

    /**
     * One lock for both directions, so an encode and a decode never overlap either.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Codec<A> delegate;

    public SynchronizedCodec(Codec<A> delegate) {
        // The delegate is only guarded when it is reached through this wrapper. A direct call
        // bypasses the lock.
        this.delegate = delegate;
    }

    @Override
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        lock.lock();
        try {
            return delegate.decode(ops, input);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        lock.lock();
        try {
            return delegate.encode(input, ops, prefix);
        } finally {
            lock.unlock();
        }
    }
}
