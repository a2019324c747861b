// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.WorldGenRegion (only what C2ME-Forge calls; regions are made by the game's world generation).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;

public abstract class WorldGenRegion implements WorldGenLevel {

    /** addFreshEntity(Entity) */
    public boolean m_7967_(Entity entity) {
        throw new UnsupportedOperationException("entities are the host's");
    }

    /** ensureCanWrite(BlockPos): the write-radius check is the host's. */
    public boolean m_180807_(BlockPos pos) {
        throw new UnsupportedOperationException("the host's");
    }
}
