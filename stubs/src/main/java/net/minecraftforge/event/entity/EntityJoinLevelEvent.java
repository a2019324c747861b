// Stand-in for Forge's net.minecraftforge.event.entity.EntityJoinLevelEvent (only what C2ME-Forge uses; posted by the game).
package net.minecraftforge.event.entity;

import net.minecraft.world.level.Level;

public class EntityJoinLevelEvent extends EntityEvent {

    /**
     * Throws here; Forge returns the level joined.
     */
    public Level getLevel() {
        throw new UnsupportedOperationException("entities are the game's");
    }
}
