// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.BoundingBox (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        if (maxX < minX || maxY < minY || maxZ < minZ) {
            this.minX = Math.min(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.minZ = Math.min(minZ, maxZ);
            this.maxX = Math.max(minX, maxX);
            this.maxY = Math.max(minY, maxY);
            this.maxZ = Math.max(minZ, maxZ);
        }
    }

    /** minX() */
    public int m_162395_() {
        return this.minX;
    }

    /** minY() */
    public int m_162396_() {
        return this.minY;
    }

    /** minZ() */
    public int m_162398_() {
        return this.minZ;
    }

    /** maxX() */
    public int m_162399_() {
        return this.maxX;
    }

    /** maxY() */
    public int m_162400_() {
        return this.maxY;
    }

    /** maxZ() */
    public int m_162401_() {
        return this.maxZ;
    }

    @Override
    public String toString() {
        return "BoundingBox{minX=" + this.minX + ", minY=" + this.minY + ", minZ=" + this.minZ + ", maxX=" + this.maxX + ", maxY=" + this.maxY
                + ", maxZ=" + this.maxZ + "}";
    }
}
