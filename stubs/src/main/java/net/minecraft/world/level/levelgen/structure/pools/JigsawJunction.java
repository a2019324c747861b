// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pools.JigsawJunction (only what C2ME-Forge calls; no projection).
package net.minecraft.world.level.levelgen.structure.pools;

public class JigsawJunction {
    private final int sourceX;
    private final int sourceGroundY;
    private final int sourceZ;
    private final int deltaY;

    public JigsawJunction(int sourceX, int sourceGroundY, int sourceZ, int deltaY) {
        this.sourceX = sourceX;
        this.sourceGroundY = sourceGroundY;
        this.sourceZ = sourceZ;
        this.deltaY = deltaY;
    }

    /** getSourceX() */
    public int m_210252_() {
        return this.sourceX;
    }

    /** getSourceGroundY() */
    public int m_210257_() {
        return this.sourceGroundY;
    }

    /** getSourceZ() */
    public int m_210258_() {
        return this.sourceZ;
    }
}
