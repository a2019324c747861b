package com.solranex.c2me.fixes.general.deadlock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solranex.c2me.base.common.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/**
 * The complaint after 600 END ticks without the bypass, driven as the server drives it. The state is static and
 * one-shot, so each test registers a freshly loaded DeadlockBypassState, after ticking out the ones registered before.
 */
class DeadlockBypassStateTest {

    /**
     * Matched as a substring, so the rest of the logged line is free to change.
     */
    private static final String COMPLAINT = "re-entrant chunk load protection has NOT run after";

    private static Class<?> freshlyRegistered() throws Exception {
        tick(600); // earlier registrations complain (or stay quiet) now, not while this test counts
        // A new loader gives a fresh copy of the static, one-shot state. The copy loaded here has
        // already fired or been marked by earlier tests.
        final Class<?> state = new TestHost.ModLoader().loadClass(DeadlockBypassState.class.getName());
        state.getMethod("register").invoke(null);
        return state;
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }

    /** Complaints logged (slf4j-simple writes to System.err) while {@code ticks} server ticks run. */
    private static long complaintsDuring(int ticks) {
        // Kept so the real stream is restored in finally, even when ticking throws.
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            tick(ticks);
        } finally {
            System.setErr(err);
        }
        // Counts matching lines, so two complaints within one window count as two.
        return log.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(COMPLAINT)).count();
    }

    @Test
    void complainsOnceOnThe600thEndTickWhenTheBypassNeverRan() throws Exception {
        freshlyRegistered();
        // 599 quiet ticks followed by one complaining tick pin the complaint to exactly the 600th
        // END tick after registration.
        assertEquals(0, complaintsDuring(599));
        assertEquals(1, complaintsDuring(1));
        // One-shot: it does not repeat in the next 1000 ticks.
        assertEquals(0, complaintsDuring(1_000));
    }

    @Test
    void neverComplainsOnceTheBypassRan() throws Exception {
        final Class<?> state = freshlyRegistered();
        assertEquals(0, complaintsDuring(300));
        state.getMethod("markSeen").invoke(null); // the bypass ran in getChunk
        assertEquals(0, complaintsDuring(1_000));
    }
}
