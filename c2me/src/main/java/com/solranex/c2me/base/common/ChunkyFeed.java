package com.solranex.c2me.base.common;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

/**
 * Tracks every resizable {@link java.util.concurrent.Semaphore} created via {@link #create(int)} so all of them can be
 * observed via {@link #livePermits()} and resized via {@link #resizeAll(int)}.
 *
 * <p>Membership is a {@link WeakHashMap} key set, so a semaphore that gets garbage-collected drops out on its own and
 * never leaks.</p>
 */
public final class ChunkyFeed {

    /** The weakly-held live set. Guarded by its own monitor. */
    private static final Set<Resizable> LIVE =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** A semaphore whose permit count can be moved after creation. */
    public static final class Resizable extends Semaphore {
        /**
         * Target size, not available permits; the two differ while permits are held or after
         * shrinking.
         */
        private int size;

        Resizable(int permits) {
            super(permits);
            this.size = permits;
        }

        /** Move the target size: widening releases the difference; shrinking reduces the available permits,
         *  while current holders keep theirs until they release. */
        synchronized void resize(int newSize) {
            // Synchronized so concurrent resizes compute the delta from a consistent size.
            // Example: size 8 to 5 reduces by 3 (availability can go negative); 5 to 8 releases 3.
            if (newSize > size) {
                release(newSize - size);
            } else if (newSize < size) {
                reducePermits(size - newSize);
            }
            size = newSize;
        }

        /** Current target size -- the last value set at creation or by {@link #resize(int)}. */
        synchronized int size() {
            return size;
        }
    }

    /** Create with the given size and track it. */
    public static Semaphore create(int permits) {
        final Resizable s = new Resizable(permits);
        // WeakHashMap is not thread-safe, so every access to LIVE, including iteration, holds its
        // monitor.
        synchronized (LIVE) {
            LIVE.add(s);
        }
        return s;
    }

    /** Push {@code permits} as the target size on every live semaphore. Returns the number of semaphores resized. */
    public static int resizeAll(int permits) {
        synchronized (LIVE) {
            for (Resizable s : LIVE) s.resize(permits);
            // Counted inside the lock, so it matches the set just iterated; collected entries are
            // already gone.
            return LIVE.size();
        }
    }

    /** The max current size across the live semaphores (-1 if none). */
    public static int livePermits() {
        synchronized (LIVE) {
            // -1 distinguishes "no live semaphore" from a real size of 0.
            int max = -1;
            for (Resizable s : LIVE) {
                max = Math.max(max, s.size());
            }
            return max;
        }
    }

    private ChunkyFeed() {
    }
}
