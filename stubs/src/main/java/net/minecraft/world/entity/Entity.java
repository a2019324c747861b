// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (only what C2ME-Forge calls).
package net.minecraft.world.entity;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final double x;
    private final double z;
    /** removalReason */
    @Nullable
    private Entity.RemovalReason f_146795_;
    /** levelCallback */
    private EntityInLevelCallback f_146801_ = EntityInLevelCallback.f_156799_;

    protected Entity(EntityType<?> type, Level level, double x, double y, double z) {
        this.type = type;
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /** level() */
    public Level m_9236_() {
        return this.level;
    }

    /** getType() */
    public EntityType<?> m_6095_() {
        return this.type;
    }

    /** chunkPosition() */
    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(this.x) >> 4, (int) Math.floor(this.z) >> 4);
    }

    /** setRemoved(RemovalReason): the first reason sticks. */
    public void m_142467_(Entity.RemovalReason reason) {
        // Unlike the game, this stub only records the first reason; it does not dismount riders or
        // passengers, and it does not tell the level callback that the entity was removed.
        if (this.f_146795_ == null) {
            this.f_146795_ = reason;
        }
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
