// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Pair (only what C2ME-Forge uses).
package com.mojang.datafixers.util;

public class Pair<F, S> {

    private final F first;

    /**
     * Drops second, which DataFixerUpper's Pair keeps for getSecond.
     */
    public Pair(final F first, final S second) {
        this.first = first;
    }

    public static <F, S> Pair<F, S> of(final F first, final S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }
}
