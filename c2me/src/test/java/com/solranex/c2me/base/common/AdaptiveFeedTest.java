package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.popcraft.chunky.GenerationTask;

/**
 * The adaptive Chunky feed as the host starts it: FML constructs C2MEForge (from a fresh mod class loader, so the
 * controller's one-shot start and the config classes are new each time) and posts common setup; the controller then
 * writes the starting feed into Chunky's GenerationTask.MAX_WORKING_COUNT once it finds Chunky.
 */
class AdaptiveFeedTest {

    private static final String FEED = "chunky.maxWorkingCount";
    private static final String ADAPTIVE = "c2me.adaptiveFeed";
    /**
     * Sentinel for "not written yet": fedToChunky polls until the field no longer holds it.
     */
    private static final int NOT_WRITTEN = -1;

    @TempDir
    Path gameDir;

    private String savedFeed;
    private String savedAdaptive;
    private int savedMaxWorking;
    private TestHost.CleanHost host;

    @BeforeEach
    void saveState() {
        FMLPaths.loadAbsolutePaths(gameDir);
        // clearProperty returns the old value, so this line saves it and clears it in one step.
        savedFeed = System.clearProperty(FEED);
        savedAdaptive = System.clearProperty(ADAPTIVE);
        savedMaxWorking = GenerationTask.MAX_WORKING_COUNT;
        // Set before the mod starts, so any write by the controller shows as a change.
        GenerationTask.MAX_WORKING_COUNT = NOT_WRITTEN;
        host = new TestHost.CleanHost();
    }

    @AfterEach
    void restoreState() throws Exception {
        host.restore();
        GenerationTask.MAX_WORKING_COUNT = savedMaxWorking;
        restore(FEED, savedFeed);
        restore(ADAPTIVE, savedAdaptive);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    private static TestHost.ModLoader startMod(boolean chunkyInstalled) throws Exception {
        final TestHost.ModLoader mod = new TestHost.ModLoader();
        // Hiding Chunky's package makes the loader act as if Chunky were absent. The predicate is
        // read again on every lookup, so a test can swap it later.
        if (!chunkyInstalled) mod.hidden = name -> name.startsWith("org.popcraft.chunky.");
        mod.constructMod();
        // Posted on the mod bus after construction, as FML does; the controller starts from this
        // event.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        return mod;
    }

    /** The feed the controller writes into Chunky (it looks for Chunky every 2 s). */
    private static int fedToChunky() throws InterruptedException {
        // Waits at most 500 × 20 ms = 10 s, which covers several 2 s lookups. Returns -1 if
        // nothing was ever written.
        for (int i = 0; i < 500 && GenerationTask.MAX_WORKING_COUNT == NOT_WRITTEN; i++) Thread.sleep(20);
        return GenerationTask.MAX_WORKING_COUNT;
    }

    private void endFeed() throws Exception {
        // Stops whatever the previous start launched, so the next start gets a fresh host,
        // sentinel and property.
        host.restore();
        host = new TestHost.CleanHost();
        GenerationTask.MAX_WORKING_COUNT = NOT_WRITTEN;
        System.clearProperty(FEED);
    }

    @Test
    void heapAwareSeedIsPublishedAndFedToChunkyOnceItIsInstalled() throws Exception {
        final long heapMB = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        // Seed = heap MB / 64, clamped to 64..256. For example, 8192 MB gives 128; 2048 MB gives
        // 32, raised to 64; 32768 MB gives 512, capped to 256.
        final int seed = (int) Math.max(64, Math.min(256, heapMB / 64));
        final TestHost.ModLoader mod = startMod(false);
        assertEquals(Integer.toString(seed), System.getProperty(FEED));

        // Longer than one 2 s interval, so at least one lookup has already missed Chunky.
        Thread.sleep(2_500); // the controller looked for Chunky once and did not find it
        assertEquals(NOT_WRITTEN, GenerationTask.MAX_WORKING_COUNT);
        mod.hidden = name -> false; // Chunky installed now: the next look finds it
        assertEquals(seed, fedToChunky());
    }

    @Test
    void userValueIsPassedOnAndAnUnparsableOneGives128() throws Exception {
        // An explicit value is passed on unchanged instead of the heap-based seed.
        System.setProperty(FEED, "300");
        startMod(true);
        assertEquals(300, fedToChunky());
        // healthy, and the worker pool counts as in flight: the feed climbs on the next ticks
        for (int i = 0; i < 150 && GenerationTask.MAX_WORKING_COUNT <= 300; i++) Thread.sleep(20);
        assertTrue(GenerationTask.MAX_WORKING_COUNT > 300);
        endFeed();

        System.setProperty(FEED, "lots");
        startMod(true);
        // An unparsable value falls back to 128, not to the heap-based seed.
        assertEquals(128, fedToChunky());
        assertEquals("128", System.getProperty(FEED)); // the controller mirrors what it wrote
    }

    @Test
    void adaptiveFeedOffWithNothingSetSeedsAndStartsNothing() throws Exception {
        System.setProperty(ADAPTIVE, "false");
        startMod(true);
        // With the adaptive feed off and no user value, the property stays unset and no
        // c2me-adaptive-feed thread starts.
        assertNull(System.getProperty(FEED));
        assertTrue(host.started("c2me-adaptive-feed").isEmpty());
    }
}
