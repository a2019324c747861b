/*
 * Keyed counterpart of SimpleAsyncLock: asyncutil's AsyncNamedLock keeps a fair lock per key, so
 * holders of different keys do not wait on each other.
 */
package com.solranex.c2me.base.common.util;

import com.ibm.asyncutil.locks.AsyncNamedLock;

import java.util.concurrent.CompletableFuture;

public final class SimpleAsyncNamedLock<T> {

    private final AsyncNamedLock<T> delegate;

    private SimpleAsyncNamedLock(AsyncNamedLock<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> SimpleAsyncNamedLock<T> createFair() {
        return new SimpleAsyncNamedLock<>(AsyncNamedLock.createFair());
    }

    /**
     * Completes once this key's lock is held; its token must be released before the next waiter on
     * the same key proceeds.
     */
    public CompletableFuture<SimpleLockToken> acquireLock(T key) {
        return this.delegate.acquireLock(key).toCompletableFuture()
                .thenApply(SimpleLockToken::new);
    }

}
