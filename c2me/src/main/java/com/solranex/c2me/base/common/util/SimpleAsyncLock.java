/*
 * Adapts a fair asyncutil AsyncLock to CompletableFuture, handing each acquirer a SimpleLockToken
 * whose release or close frees the lock.
 */
package com.solranex.c2me.base.common.util;

import com.ibm.asyncutil.locks.AsyncLock;

import java.util.concurrent.CompletableFuture;

public final class SimpleAsyncLock {

    private final AsyncLock delegate;

    private SimpleAsyncLock(AsyncLock delegate) {
        this.delegate = delegate;
    }

    public static SimpleAsyncLock createFair() {
        return new SimpleAsyncLock(AsyncLock.createFair());
    }

    /**
     * Completes only once the lock is held; the token must be released before the next waiter can
     * proceed.
     */
    public CompletableFuture<SimpleLockToken> acquireLock() {
        return this.delegate.acquireLock().toCompletableFuture()
                .thenApply(SimpleLockToken::new);
    }

}
