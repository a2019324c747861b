package com.solranex.c2me.opts.worldgen.cellproof;

import com.solranex.c2me.opts.worldgen.vanilla.common.Config;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Switchboard for the cell proofs.
 *
 *  - {@link #ENABLED}: the config switch is on and the environment is compatible (no Cave Tweaks,
 *    no foreign mixins found by {@link ForeignHooks}).
 *  - {@link #STATS}/{@link #VERIFY}: a digest log every 10 s and, when verifying, the replay
 *    counters. {@link #CENSUS} = per-cell counting at all (on when either is set).
 *  - {@link #STAGE2}: the in-place stage-2 density cache; on unless the system property
 *    {@code c2me.cellproof.stage2} is set to false.
 */
public final class CellProof {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Config switch AND environment compatibility — the optional hooks never fire when false. */
    public static final boolean ENABLED = Config.cellProofs && compatible();

    /**
     * Decides whether the switchboard may arm:
     *  - Cave Tweaks changes the aquifer, so its presence turns the proofs off;
     *  - any other mod's mixin on the hooked classes (see {@link ForeignHooks}) does the same.
     * The reason is logged when the proofs stay off.
     */
    private static boolean compatible() {
        String blocker = null;
        // ModList is asked twice, so a null from either call only skips this check; any exception
        // from the query is swallowed and leaves the blocker unset.
        try {
            // guarded so an unexpected runtime state can't take the mod down
            if (ModList.get() != null && ModList.get().isLoaded("cavetweaks")) {
                blocker = "Cave Tweaks is installed (it changes the aquifer)";
            }
        } catch (final Throwable ignored) {
        }
        // The mixin scan runs only when Cave Tweaks didn't already block, so the logged reason is
        // always the first blocker found.
        if (blocker == null) blocker = ForeignHooks.find();
        if (blocker != null) {
            LOGGER.info("[C2ME cell-proof] cell proofs off: {}", blocker);
            return false;
        }
        return true;
    }

    /**
     * Boolean.getBoolean reads a system property and is false unless it is set to "true", so stats
     * and verification are off by default.
     */
    public static final boolean STATS = Boolean.getBoolean("c2me.cellproof.stats");
    public static final boolean VERIFY = Boolean.getBoolean("c2me.cellproof.verify");
    /** Stage-2 is on by default; -Dc2me.cellproof.stage2=false turns it off. */
    public static final boolean STAGE2 = Boolean.parseBoolean(System.getProperty("c2me.cellproof.stage2", "true"));
    /**
     * Per-cell counting is needed by both the digest and the replay counters, so either switch
     * turns it on.
     */
    public static final boolean CENSUS = STATS || VERIFY;

    /** results of {@link #classify}: */
    public static final int MIXED = 0, ALL_NONPOSITIVE = 1, ALL_POSITIVE = 2;

    // census (LongAdders: bumped from many threads)
    public static final LongAdder CHUNKS = new LongAdder();
    public static final LongAdder CHUNKS_NO_CAPTURE = new LongAdder();
    /** every counted cell */
    public static final LongAdder CELLS = new LongAdder();
    /** proven-air cells skipped */
    public static final LongAdder AIR_SKIPPED = new LongAdder();
    /** air cells that still ran the regular path */
    public static final LongAdder AIR_FALLBACK = new LongAdder();
    /** proven-solid cells filled in bulk */
    public static final LongAdder SOLID_BULK = new LongAdder();
    /** mixed cells that ran the regular path */
    public static final LongAdder MIXED_CELLS = new LongAdder();
    /** solid cells that still ran the regular path */
    public static final LongAdder SOLID_FALLBACK = new LongAdder();
    /** cells where the stage-2 cache fill was skipped */
    public static final LongAdder STAGE2_SKIPPED = new LongAdder();

    // verification
    public static final LongAdder VERIFY_AIR_CELLS = new LongAdder();
    public static final LongAdder VERIFY_SOLID_CELLS = new LongAdder();
    public static final LongAdder VERIFY_BLOCKS = new LongAdder();
    public static final LongAdder VERIFY_MISMATCH = new LongAdder();
    /**
     * Only gates how many mismatches reach the log; VERIFY_MISMATCH still counts every one.
     */
    private static final AtomicInteger VERIFY_LOGGED = new AtomicInteger();

    // Vanilla's disabled (constant) aquifer is an anonymous subclass of Aquifer.
    private static final String DISABLED_AQUIFER_CLASS = "net.minecraft.world.level.levelgen.Aquifer$1";

    static {
        if (CENSUS) {
            // The thread is started only when CENSUS is on, so without stats or verification there
            // is no background thread at all.
            final Thread t = new Thread(() -> {
                // Digest of the counter totals every 10 s while cells are being processed
                long lastCells = 0;
                while (true) {
                    try {
                        Thread.sleep(10_000L);
                    } catch (final InterruptedException e) {
                        return;
                    }
                    final long cells = CELLS.sum();
                    // Idle periods skip the log, but the compare is on CELLS alone; chunk-only
                    // changes don't trigger a digest.
                    if (cells == lastCells) continue; // nothing ran since the last digest
                    lastCells = cells;
                    // Each LongAdder sum is read separately while workers keep bumping them, so
                    // the numbers in one line may not add up exactly.
                    final long air = AIR_SKIPPED.sum(), airFb = AIR_FALLBACK.sum();
                    final long solid = SOLID_BULK.sum(), solidFb = SOLID_FALLBACK.sum();
                    final long mixed = MIXED_CELLS.sum();
                    LOGGER.info("[C2ME cell-proof] chunks={} (noCapture={}) cells={} | air: skipped {} ({}%) fallback {} | solid: bulk {} ({}%) fallback {} | mixed {} ({}%) | per-block share {}% | stage2 cache-fills skipped {} ({}%)",
                            CHUNKS.sum(), CHUNKS_NO_CAPTURE.sum(), cells,
                            air, pct(air, cells), airFb,
                            solid, pct(solid, cells), solidFb,
                            mixed, pct(mixed, cells),
                            // share of cells that ran the per-block path
                            pct(airFb + solidFb + mixed, cells),
                            STAGE2_SKIPPED.sum(), pct(STAGE2_SKIPPED.sum(), cells));
                    if (VERIFY) {
                        LOGGER.info("[C2ME cell-proof verify] replayed air cells {} solid cells {} ({} blocks) | proof mismatches: {}",
                                VERIFY_AIR_CELLS.sum(), VERIFY_SOLID_CELLS.sum(), VERIFY_BLOCKS.sum(), VERIFY_MISMATCH.sum());
                    }
                }
            }, "c2me-cellproof-stats");
            // Daemon, so this endless loop never keeps the JVM from exiting.
            t.setDaemon(true);
            t.start();
        }
    }

    /** Counts a wrong proof; the first 16 are logged with the vanilla state and the cell density. */
    public static void reportMismatch(final String kind, final int x, final int y, final int z, final BlockState vanillaState, final double density) {
        VERIFY_MISMATCH.increment();
        // getAndIncrement keeps counting past 16, so once 16 threads have claimed a slot no more
        // are logged, even under races.
        if (VERIFY_LOGGED.getAndIncrement() < 16) {
            LOGGER.error("[C2ME cell-proof verify] {} cell proof WRONG at ({}, {}, {}): vanilla state {} (cell density {})",
                    kind, x, y, z, vanillaState, density);
        }
    }

    private static String pct(final long part, final long whole) {
        // Guards the division: with no cells the share prints as "0.0" instead of NaN.
        if (whole == 0) return "0.0";
        // Example: part 3, whole 8 gives 37.5; the format follows the default locale.
        return String.format("%.1f", 100.0 * part / whole);
    }

    /** Classify density values by sign; an empty array counts as all non-positive. */
    public static int classify(final double[] values) {
        boolean anyPositive = false, anyNonPositive = false;
        final int n = values.length;
        for (int i = 0; i < n; i++) {
            // NaN is not greater than 0.0, so it lands in the non-positive branch.
            if (values[i] > 0.0) {
                anyPositive = true;
                // Once both signs are seen the answer can't change, so the rest of the array is
                // not read.
                if (anyNonPositive) return MIXED; // early out: both signs already present
            } else {
                anyNonPositive = true;
                if (anyPositive) return MIXED;
            }
        }
        return anyPositive ? ALL_POSITIVE : ALL_NONPOSITIVE;
    }

    /** Whether the aquifer is vanilla's disabled aquifer, detected by its concrete class name. */
    public static boolean isVanillaDisabledAquifer(final Aquifer aquifer) {
        // Matching by name avoids needing the anonymous class object; a null aquifer is never the
        // disabled one.
        return aquifer != null && aquifer.getClass().getName().equals(DISABLED_AQUIFER_CLASS);
    }

    private CellProof() {
    }
}
