// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (only what C2ME-Forge calls).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** getSeed(int, int, int) */
    public static long m_14130_(int x, int y, int z) {
        long i = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        i = i * i * 42317861L + i * 11L;
        return i >> 16;
    }
}
