// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelHeightAccessor (only what C2ME-Forge calls).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getHeight() */
    int m_141928_();

    /** getMinBuildHeight() */
    int m_141937_();

    /** getMaxBuildHeight() */
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    /** getSectionsCount() */
    default int m_151559_() {
        return maxSection() - minSection();
    }

    /** getSectionIndex(int): index of the section holding block y. */
    default int m_151564_(int y) {
        return (y >> 4) - minSection();
    }

    private int minSection() {
        return m_141937_() >> 4;
    }

    private int maxSection() {
        return (m_151558_() - 1 >> 4) + 1;
    }
}
