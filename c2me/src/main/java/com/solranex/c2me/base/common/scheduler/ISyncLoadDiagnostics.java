package com.solranex.c2me.base.common.scheduler;

/**
 * Optional hook for synchronous chunk-load holders to emit a diagnostic snapshot of their internal state.
 *
 * <p>Used by {@link SyncLoadStallWatchdog} when a synchronous chunk load stalls.</p>
 */
public interface ISyncLoadDiagnostics {

    /**
     * Returns a human-readable, possibly multi-line diagnostic dump of the synchronous loader's state.
     */
    default String c2me$dumpSyncLoadDiagnostics(long chunkPosLong) {
        // The default lets implementers without holder state still satisfy the interface, so the
        // watchdog always gets a printable line.
        return "(chunk-system rewrite not present; no holder diagnostics)";
    }
}
