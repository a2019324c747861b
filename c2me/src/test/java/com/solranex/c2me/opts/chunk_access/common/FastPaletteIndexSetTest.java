package com.solranex.c2me.opts.chunk_access.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.solranex.c2me.opts.chunk_access.mixin.palette.MixinPalettedContainer;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArraySet;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The set PalettedContainer.getAll collects its palette ids into answers as vanilla's IntArraySet does. */
class FastPaletteIndexSetTest {

    /** The set getAll makes, through the mixin's redirect of its {@code new IntArraySet()}. */
    private static IntArraySet redirected() throws Exception {
        // The redirect is private in the mixin, hence the reflection. Each call makes a new set,
        // so the cases share no contents.
        final Method m = MixinPalettedContainer.class.getDeclaredMethod("c2me$fastDistinctPaletteIndices");
        m.setAccessible(true);
        return (IntArraySet) m.invoke(new MixinPalettedContainer());
    }

    /** Adds the ids as getAll does (storage.getAll(set::add)) to both sets and compares what they hold. */
    private static void assertSameAsVanilla(final IntArraySet set, final int... ids) {
        final IntArraySet vanilla = new IntArraySet();
        // The result of add must match too: true only for a new id, false for a repeat such as the
        // second -1.
        for (final int id : ids) assertEquals(vanilla.add(id), set.add(id), "add " + id);
        assertEquals(vanilla.size(), set.size());
        assertEquals(vanilla.isEmpty(), set.isEmpty());
        // Probes a range wider than every id used, negatives and 8191 included, so stray members
        // in grown storage would show.
        for (int k = -200; k < 9000; k++) assertEquals(vanilla.contains(k), set.contains(k), "contains " + k);
        // getAll hands each id on through forEach
        final IntArrayList seen = new IntArrayList();
        set.forEach((int id) -> seen.add(id));
        final int[] expected = vanilla.toIntArray();
        Arrays.sort(expected);
        // Both sides are sorted so that only contents are compared, not iteration order.
        seen.sort(null);
        assertArrayEquals(expected, seen.toIntArray());
        final int[] array = set.toIntArray();
        Arrays.sort(array);
        assertArrayEquals(expected, array);
        assertArrayEquals(expected, set.intStream().sorted().toArray());
    }

    @Test
    void getAllsSetHoldsThePaletteIdsItIsGivenNegativeAndPastTheBitsetToo() throws Exception {
        assertInstanceOf(FastPaletteIndexSet.class, redirected());
        assertSameAsVanilla(redirected());
        // A repeated negative id must count once.
        assertSameAsVanilla(redirected(), -1, -1);
        // 200 needs word 3 when one word doubled gives 2; 8191 grows it again; negatives share the count
        assertSameAsVanilla(redirected(), 63, 64, -70, 200, 0, 63, 8191, -1, 200, -70, 127, 128);
    }
}
