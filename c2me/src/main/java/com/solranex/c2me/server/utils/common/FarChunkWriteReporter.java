/*
 * Counts worldgen writes that land outside the chunk being generated, grouped by a key cut from
 * each message. report normalizes the message, bumps a per-key counter and a shared total, warns
 * when a new key arrives while few keys exist, and every thousandth report calls summarize to log
 * the largest counts. All state is static and held in concurrent structures, so report can be
 * called from several threads at once.
 */
package com.solranex.c2me.server.utils.common;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks cross-chunk worldgen writes.
 *
 * These are counted and periodically summarized instead of being logged one by one.
 * The first few unique offenders are still warned for context.
 */
public final class FarChunkWriteReporter {

    private FarChunkWriteReporter() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("C2ME Worldgen Diagnostics");
    private static final int MAX_DISTINCT_LOGGED = 16;
    private static final long SUMMARY_EVERY = 1_000L;
    private static final int MAX_KEY_LENGTH = 160;

    private static final Map<String, LongAdder> COUNTS = new ConcurrentHashMap<>();
    private static final AtomicLong TOTAL = new AtomicLong();

    /**
     * Record one violation. Only the first distinct offenders are logged; all of them are counted.
     */
    public static void report(String message) {
        final String key = key(message);
        LongAdder adder = COUNTS.get(key);
        if (adder == null) {
            final LongAdder created = new LongAdder();
            // putIfAbsent settles races on a new key: every racing thread uses whichever adder was
            // stored, and only the thread that stored it may warn.
            final LongAdder prev = COUNTS.putIfAbsent(key, created);
            adder = prev == null ? created : prev;
            // Size is checked after insertion, so the sixteenth distinct key still warns and the
            // seventeenth does not.
            if (prev == null && COUNTS.size() <= MAX_DISTINCT_LOGGED) {
                LOGGER.warn("[C2ME-Forge] A worldgen feature wrote blocks outside the chunk it is generating; vanilla DROPS those blocks, so this feature may generate incomplete structures. Offender: {}. Further occurrences are counted instead of logged.", key);
            }
        }
        adder.increment();
        final long total = TOTAL.incrementAndGet();
        // Totals 1000, 2000 and so on each trigger one summary, from whichever thread reached that
        // total.
        if (total % SUMMARY_EVERY == 0L) {
            summarize(total);
        }
    }

    /**
     * Sorts keys by their current sums, highest first, and joins up to five as "Nx key" with " |
     * "; an empty map gives "none".
     */
    public static void summarize(long total) {
        final String top = COUNTS.entrySet().stream()
                .sorted(Comparator.<Map.Entry<String, LongAdder>>comparingLong(e -> e.getValue().sum()).reversed())
                .limit(5)
                .map(e -> e.getValue().sum() + "x " + e.getKey())
                .reduce((a, b) -> a + " | " + b)
                .orElse("none");
        LOGGER.warn("[C2ME-Forge] {} cross-chunk worldgen writes dropped so far from {} distinct feature(s). Top offenders: {}",
                total, COUNTS.size(), top);
    }

    public static long total() {
        return TOTAL.get();
    }

    /**
     * Keeps the text after "currently generating: " when present, strips "@" plus hex digits,
     * trims, and cuts to 160 characters plus "..."; for example "... currently generating:
     * Foo@1a2b" becomes "Foo", and a null or empty result becomes "unknown".
     */
    private static String key(String message) {
        if (message == null) return "unknown";
        final int idx = message.indexOf("currently generating: ");
        String s = idx >= 0 ? message.substring(idx + "currently generating: ".length()) : message;
        s = s.replaceAll("@[0-9a-fA-F]+", "");
        s = s.trim();
        if (s.isEmpty()) return "unknown";
        return s.length() > MAX_KEY_LENGTH ? s.substring(0, MAX_KEY_LENGTH) + "..." : s;
    }
}
