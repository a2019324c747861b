// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.entity.EntityInLevelCallback (only what C2ME-Forge calls).
package net.minecraft.world.level.entity;

public interface EntityInLevelCallback {
    /** NULL: the callback of an entity that is in no level. */
    EntityInLevelCallback f_156799_ = new EntityInLevelCallback() {
    };
}
