/*
 * Holds permits on two semaphores made by the feed, resizes all live ones down to 2 and then up to
 * 8, and checks that held permits stay counted, so that available equals the new size minus the
 * permits held.
 */
package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Semaphore;

import org.junit.jupiter.api.Test;

/** Running Chunky tasks' semaphores, made as MixinGenerationTask's redirect makes them, resized by the feed. */
class ChunkyFeedTest {

    @Test
    void liveSemaphoresAreResizedUpAndDownWhilePermitsAreHeld() throws Exception {
        final Semaphore a = ChunkyFeed.create(4), b = ChunkyFeed.create(6);
        a.acquire(3);
        b.acquire(6);

        assertTrue(ChunkyFeed.resizeAll(2) >= 2);
        assertEquals(2, ChunkyFeed.livePermits());
        assertEquals(-1, a.availablePermits()); // holders keep theirs: 3 held of 2
        assertEquals(-4, b.availablePermits());
        a.release(3);
        assertEquals(2, a.availablePermits());

        ChunkyFeed.resizeAll(8);
        assertEquals(8, ChunkyFeed.livePermits());
        // a's 3 permits were released while its size was 2, so after growing to 8 all of them are
        // free.
        assertEquals(8, a.availablePermits());
        assertEquals(2, b.availablePermits()); // 6 still held of 8
        assertTrue(b.tryAcquire(2));
        assertFalse(b.tryAcquire());
        // Gives back the 6 permits held from the start plus the 2 just taken.
        b.release(8);
        assertEquals(8, b.availablePermits());
    }
}
