// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos (only what C2ME-Forge calls).
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** sectionRelative(int): a block coordinate's position inside its section. */
    public static int m_123207_(int blockCoord) {
        return blockCoord & 15;
    }
}
