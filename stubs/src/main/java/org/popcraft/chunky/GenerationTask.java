// Stand-in for Chunky's org.popcraft.chunky.GenerationTask (only what C2ME-Forge reads and redirects).
package org.popcraft.chunky;

import java.util.concurrent.Semaphore;

public class GenerationTask implements Runnable {
    /** Read and written reflectively by the adaptive feed. */
    public static int MAX_WORKING_COUNT = Integer.getInteger("chunky.maxWorkingCount", 50);

    /** The task's feed of chunks in flight is made here, as a local; C2ME-Forge redirects its creation. Generating is Chunky's. */
    @Override
    public void run() {
        final Semaphore working = new Semaphore(MAX_WORKING_COUNT);
    }
}
