package com.solranex.c2me.base.common.threadstate;

/**
 * Implemented by running work items so that they can be described in diagnostics.
 */
public interface RunningWork {

    /**
     * A short, human-readable description of the work item for diagnostics.
     */
    @Override
    String toString();

    /**
     * Defaults to false, so work items are not treated as a re-entrant chunk-load barrier unless
     * they override this.
     */
    default boolean isReentrantChunkLoadBarrier() {
        return false;
    }
}
