// Stand-in for Chunky's org.popcraft.chunky.GenerationTask (only what C2ME-Forge reads and redirects).
package org.popcraft.chunky;

import java.util.concurrent.Semaphore;

public class GenerationTask {
    /** Read and written reflectively by the adaptive feed. */
    public static int MAX_WORKING_COUNT = 50;
    /** The task's feed of chunks in flight; C2ME-Forge redirects its creation. */
    private final Semaphore working;

    public GenerationTask() {
        this.working = new Semaphore(MAX_WORKING_COUNT);
    }
}
