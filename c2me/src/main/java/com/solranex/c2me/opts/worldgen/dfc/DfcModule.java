package com.solranex.c2me.opts.worldgen.dfc;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;

/**
 * Switchboard of the density function compiler.
 *
 *  - {@link #ENABLED}: compile density function trees; on unless {@code -Dc2me.dfc=false}.
 *  - {@link #VERIFY}: run every compiled tree side by side with its original and count the points
 *    whose values differ; off unless {@code -Dc2me.dfc.verify=true}. A digest is logged every 10 s.
 */
public final class DfcModule {

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Boolean.parseBoolean treats only "true", in any case, as true, so any other value given for
     * c2me.dfc, such as "yes" or "1", turns compilation off.
     */
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("c2me.dfc", "true"));
    /**
     * Boolean.getBoolean is true only when the property is set to "true", in any case; if it is
     * absent or has any other value, verification stays off.
     */
    public static final boolean VERIFY = Boolean.getBoolean("c2me.dfc.verify");

    /** Points compared by the verifier, and those whose compiled and original values differ. */
    public static final LongAdder VERIFY_POINTS = new LongAdder();
    public static final LongAdder VERIFY_MISMATCH = new LongAdder();

    static {
        // The digest thread starts only when both flags are on. The static block runs once, when
        // the class is first loaded.
        if (ENABLED && VERIFY) {
            final Thread t = new Thread(() -> {
                // Sums are never negative, so the first check always differs from -1 and logs
                // once, even with zero points.
                long last = -1;
                while (true) {
                    try {
                        Thread.sleep(10_000L);
                    } catch (final InterruptedException e) {
                        return;
                    }
                    final long points = VERIFY_POINTS.sum();
                    if (points == last) continue; // nothing verified since the last digest
                    last = points;
                    LOGGER.info("[C2ME dfc verify] points compared {} | mismatches {}", points, VERIFY_MISMATCH.sum());
                }
            }, "c2me-dfc-verify");
            // As a daemon, this endless loop does not keep the JVM alive at shutdown.
            t.setDaemon(true);
            t.start();
        }
    }

    private DfcModule() {
    }
}
