// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldGenLevel (only what C2ME-Forge calls).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    /** getLevel() */
    ServerLevel m_6018_();

    /** registryAccess() */
    RegistryAccess m_9598_();
}
