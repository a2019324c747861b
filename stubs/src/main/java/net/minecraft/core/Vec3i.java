// Stand-in for Minecraft 1.20.1's net.minecraft.core.Vec3i (only what C2ME-Forge calls).
package net.minecraft.core;

public class Vec3i {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() {
        return this.x;
    }

    /** getY */
    public int m_123342_() {
        return this.y;
    }

    /** getZ */
    public int m_123343_() {
        return this.z;
    }

    /** Used by the mutable subclass only. */
    void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
