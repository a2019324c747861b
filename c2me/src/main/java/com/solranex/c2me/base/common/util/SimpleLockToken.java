/*
 * Holds one acquired asyncutil lock token; releaseLock and close both release it, so it fits
 * try-with-resources.
 */
package com.solranex.c2me.base.common.util;

import com.ibm.asyncutil.locks.AsyncLock;

public final class SimpleLockToken implements AutoCloseable {

    private final AsyncLock.LockToken delegate;

    /**
     * Package-private, so only code in this package can create tokens.
     */
    SimpleLockToken(AsyncLock.LockToken delegate) {
        this.delegate = delegate;
    }

    public void releaseLock() {
        this.delegate.releaseLock();
    }

    @Override
    public void close() {
        this.delegate.releaseLock();
    }

}
