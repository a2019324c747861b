// Stand-in for Lost Cities' mcjty.lostcities.varia.TodoQueue (only what C2ME-Forge uses).
package mcjty.lostcities.varia;

import java.util.function.BiConsumer;

public class TodoQueue {

    /** Runs the queued work through {@code consumer} for at most {@code maxTime}; returns how much ran. */
    public int forEach(int maxTime, BiConsumer<?, ?> consumer) {
        // This always throws, whereas Lost Cities' own runs the work.
        throw new UnsupportedOperationException("Lost Cities is not part of this stand-in");
    }
}
