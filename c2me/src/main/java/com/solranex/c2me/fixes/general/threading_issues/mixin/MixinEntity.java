package com.solranex.c2me.fixes.general.threading_issues.mixin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removals of server-side entities that happen off the server thread are deferred onto the
 * server thread instead of running on the calling worker thread. Each offending entity type is
 * reported once.
 */
@Mixin(Entity.class)
public abstract class MixinEntity {

    @Unique
    private static final Logger c2me$LOGGER = LoggerFactory.getLogger("C2ME-Forge");
    /**
     * The set is shared across worker threads, so it must be concurrent; add() returning true
     * picks the single thread that logs a given type.
     */
    @Unique
    private static final Set<EntityType<?>> c2me$reportedTypes = ConcurrentHashMap.newKeySet();

    @Shadow
    public abstract Level m_9236_();

    @Shadow
    public abstract EntityType<?> m_6095_();

    @Shadow
    private Entity.RemovalReason f_146795_;

    @Shadow
    public abstract void m_142467_(Entity.RemovalReason reason);

    @Shadow
    private EntityInLevelCallback f_146801_;

    /**
     * Runs before vanilla removal logic; cancelling here means the caller's thread never touches
     * level state for this entity.
     */
    @Inject(method = "setRemoved", at = @At("HEAD"), cancellable = true)
    private void c2me$removeOnServerThread(Entity.RemovalReason removalReason, CallbackInfo ci) {
        if (this.f_146801_ == EntityInLevelCallback.f_156799_) return; // no level callback attached
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        // Removals already on the server thread take the unchanged path, so only off-thread calls
        // are deferred.
        if (server.m_18695_()) return; // already on the server thread — vanilla path, untouched

        if (c2me$reportedTypes.add(this.m_6095_())) {
            // Report the off-thread removal once per entity type, with the stack of the caller.
            c2me$LOGGER.warn(
                    "[C2ME-Forge] A {} in the server world was removed from thread \"{}\"; removing it on the server thread instead (the mod doing this should remove server entities on the server thread)",
                    EntityType.m_20613_(this.m_6095_()),
                    Thread.currentThread().getName(),
                    new Throwable("removed from here")
            );
        }
        // Only remove if the entity has not been removed in the meantime.
        server.execute(() -> {
            // The removal runs later on the server thread, so a removal that happened in between
            // wins and this one becomes a no-op instead of a second removal.
            if (this.f_146795_ == null) this.m_142467_(removalReason);
        });
        // The caller sees the call return with the entity still present; removal happens only once
        // the server thread drains the task.
        ci.cancel();
    }
}
