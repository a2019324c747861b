// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pools.JigsawJunction (only what C2ME-Forge calls; structures are the game's).
package net.minecraft.world.level.levelgen.structure.pools;

/**
 * These getters throw here; Minecraft's return the junction's stored coordinates.
 */
public class JigsawJunction {
    /** getSourceX() */
    public int m_210252_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** getSourceGroundY() */
    public int m_210257_() {
        throw new UnsupportedOperationException("structures are the game's");
    }

    /** getSourceZ() */
    public int m_210258_() {
        throw new UnsupportedOperationException("structures are the game's");
    }
}
