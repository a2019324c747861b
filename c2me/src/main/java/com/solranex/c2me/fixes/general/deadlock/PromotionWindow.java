package com.solranex.c2me.fixes.general.deadlock;

import it.unimi.dsi.fastutil.longs.LongArrayList;

/**
 * Tracks, per thread, the chunk positions whose promotion the thread is currently inside.
 * <p>
 * Entries of the same position may stack within one thread; {@link #exit} removes only the
 * most recent one.
 */
public final class PromotionWindow {

    private static final ThreadLocal<LongArrayList> ACTIVE = ThreadLocal.withInitial(LongArrayList::new);

    private PromotionWindow() {
    }

    /**
     * Must be paired with exit for the same position, or the entry stays on this thread and later
     * lookups see a stale window.
     */
    public static void enter(final long pos) {
        ACTIVE.get().add(pos);
    }

    public static void exit(final long pos) {
        final LongArrayList active = ACTIVE.get();
        // Removes the most recent entry only, so nested enters of the same position unwind one at
        // a time; exit without a matching enter does nothing.
        final int i = active.lastIndexOf(pos);
        if (i >= 0) {
            active.removeLong(i);
        }
    }

    public static boolean isPromoting(final long pos) {
        final LongArrayList active = ACTIVE.get();
        // The isEmpty test skips the scan in the usual case of no open window.
        return !active.isEmpty() && active.contains(pos);
    }
}
