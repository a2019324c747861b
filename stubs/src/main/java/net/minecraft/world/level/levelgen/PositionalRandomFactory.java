// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.PositionalRandomFactory (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    /** at(int, int, int) */
    RandomSource m_213715_(int x, int y, int z);

    /** fromHashOf(String) */
    RandomSource m_214111_(String name);
}
