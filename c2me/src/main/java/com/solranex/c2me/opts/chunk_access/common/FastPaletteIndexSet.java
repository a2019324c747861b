package com.solranex.c2me.opts.chunk_access.common;

import it.unimi.dsi.fastutil.ints.IntArraySet;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntIterators;
import it.unimi.dsi.fastutil.ints.IntSpliterator;
import it.unimi.dsi.fastutil.ints.IntSpliterators;

import java.util.Arrays;

/**
 * Set of palette slot indices seen in a {@link net.minecraft.world.level.chunk.PalettedContainer},
 * as used by {@code PalettedContainer.getAll}. Indices {@code >= 0} are recorded into an
 * internal long-array-backed bitset, which doubles in size when an index falls outside it;
 * negative indices fall back to the original {@link IntArraySet} behaviour.
 *
 * <p>Iteration yields the bitset indices in ascending order, followed by the
 * indices held by the backing {@link IntArraySet}.
 */
public final class FastPaletteIndexSet extends IntArraySet {
    /**
     * Bit i of words[i >>> 6] marks non-negative index i; index 130 lands in word 2, bit 2.
     */
    private long[] words = new long[1];
    /**
     * Count of set bits in words, kept in step by add so size() never rescans the array.
     */
    private int bitCount;

    @Override
    public boolean add(int k) {
        // Negative indices cannot map to a bit position, so they stay in the backing IntArraySet.
        if (k < 0) return super.add(k);
        final int w = k >>> 6;
        if (w >= words.length) {
            // Grows to at least twice the current length; with one word, index 200 needs word 3,
            // so length becomes max(4, 2) = 4.
            words = Arrays.copyOf(words, Math.max(w + 1, words.length << 1));
        }
        final long bit = 1L << (k & 63);
        // An index already present leaves bitCount untouched and reports false, as Set.add
        // requires.
        if ((words[w] & bit) != 0L) return false;
        words[w] |= bit;
        bitCount++;
        return true;
    }

    @Override
    public boolean contains(int k) {
        if (k < 0) return super.contains(k);
        final int w = k >>> 6;
        // A word past the end has never been allocated, so nothing there was added.
        if (w >= words.length) return false;
        return (words[w] & (1L << (k & 63))) != 0L;
    }

    @Override
    public int size() {
        // Bitset and backing set never share an index, since the sign decides where each one goes.
        return bitCount + super.size();
    }

    @Override
    public boolean isEmpty() {
        return bitCount == 0 && super.isEmpty();
    }

    @Override
    public int[] toIntArray() {
        final int[] out = new int[size()];
        int idx = 0;
        // Bitset bits first, in ascending order, then the negative indices
        // held by the backing IntArraySet.
        for (int w = 0; w < words.length; w++) {
            long word = words[w];
            while (word != 0L) {
                // Lowest set bit first gives ascending order within each word.
                final int bit = Long.numberOfTrailingZeros(word);
                out[idx++] = (w << 6) + bit;
                // Clears the lowest set bit so the loop runs once per recorded index.
                word &= word - 1L;
            }
        }
        for (IntIterator it = super.iterator(); it.hasNext(); ) {
            out[idx++] = it.nextInt();
        }
        return out;
    }

    @Override
    public IntIterator iterator() {
        // Iterates a snapshot, so removing through this iterator does not touch the set.
        return IntIterators.wrap(toIntArray());
    }

    @Override
    public IntSpliterator spliterator() {
        return IntSpliterators.wrap(toIntArray());
    }
}
