// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos (only what C2ME-Forge calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    /** asLong(int, int) */
    public static long m_45589_(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    /** toLong() */
    public long m_45588_() {
        return m_45589_(this.f_45578_, this.f_45579_);
    }

    /** getMinBlockX() */
    public int m_45604_() {
        return this.f_45578_ << 4;
    }

    /** getMinBlockZ() */
    public int m_45605_() {
        return this.f_45579_ << 4;
    }

    /** getMiddleBlockX() */
    public int m_151390_() {
        return (this.f_45578_ << 4) + 7;
    }

    /** getMiddleBlockZ() */
    public int m_151393_() {
        return (this.f_45579_ << 4) + 7;
    }

    /** getWorldPosition(): the chunk's minimum corner at y 0. */
    public BlockPos m_45615_() {
        return new BlockPos(m_45604_(), 0, m_45605_());
    }

    @Override
    public int hashCode() {
        int i = 1664525 * this.f_45578_ + 1013904223;
        int j = 1664525 * (this.f_45579_ ^ -559038737) + 1013904223;
        return i ^ j;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ChunkPos p && this.f_45578_ == p.f_45578_ && this.f_45579_ == p.f_45579_;
    }

    @Override
    public String toString() {
        return "[" + this.f_45578_ + ", " + this.f_45579_ + "]";
    }
}
