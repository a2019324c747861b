// Stand-in for Minecraft 1.20.1's net.minecraft.SharedConstants (only what C2ME-Forge calls).
package net.minecraft;

import net.minecraft.world.level.ChunkPos;

public class SharedConstants {

    /** Vanilla's debug switch for square void-bordered test terrain; off in a normal game. */
    private static final boolean debugGenerateSquareTerrainWithoutNoise = false;

    /** debugVoidTerrain: true for chunks outside the debug terrain square while that debug mode is on. */
    public static boolean m_183707_(ChunkPos pos) {
        int x = pos.m_45604_();
        int z = pos.m_45605_();
        if (!debugGenerateSquareTerrainWithoutNoise) {
            return false;
        }
        return x > 8192 || x < 0 || z > 1024 || z < 0;
    }
}
