// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (only what C2ME-Forge calls).
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    private final ResourceLocation key;

    public EntityType(ResourceLocation key) {
        this.key = key;
    }

    /** getKey(EntityType): the type's registry name. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.key;
    }

    /** The description id, as the game prints a type. */
    @Override
    public String toString() {
        return "entity." + this.key.toString().replace(':', '.').replace('/', '.');
    }
}
