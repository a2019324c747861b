// Stand-in for Forge's net.minecraftforge.event.entity.EntityEvent (only what C2ME-Forge uses; entity events are posted by the game).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {

    public Entity getEntity() {
        // Throws here; Forge returns the event's entity.
        throw new UnsupportedOperationException("entities are the game's");
    }
}
