// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.BoundingBox (only what C2ME-Forge calls; structures are the game's).
package net.minecraft.world.level.levelgen.structure;

/**
 * Every getter throws here, while Minecraft's returns the box's stored coordinate.
 */
public class BoundingBox {
    /** minX() */
    public int m_162395_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** minY() */
    public int m_162396_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** minZ() */
    public int m_162398_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** maxX() */
    public int m_162399_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** maxY() */
    public int m_162400_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** maxZ() */
    public int m_162401_() {
        throw new UnsupportedOperationException("structures are the game's");
    }
}
