package com.solranex.c2me.fixes.worldgen.entity_add.mixin;

import com.solranex.c2me.opts.chunk_access.common.CurrentWorldGenState;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Contains {@code addFreshEntity} calls made on the server level off the server thread. If a
 * {@link WorldGenRegion} for this level is currently generating, the entity is handed to that
 * region; otherwise the add is scheduled on the server thread. Each offending entity type is
 * reported once.
 */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevel {

    @Unique
    private static final Logger c2me$LOGGER = LoggerFactory.getLogger("C2ME-Forge");

    /**
     * Keyed by the entity type's string form; concurrent because reports come from several
     * generation threads.
     */
    @Unique
    private static final Set<String> c2me$REPORTED = ConcurrentHashMap.newKeySet();

    @Inject(
            method = "addFreshEntity",
            at = @At("HEAD"), cancellable = true, require = 0
    )
    private void c2me$containOffThreadWorldgenEntityAdd(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        ServerLevel self = (ServerLevel) (Object) this;
        // The server thread keeps vanilla behaviour; everything below applies only off that
        // thread.
        if (self.m_7654_().m_18695_()) return; // on the server thread — vanilla path, untouched

        c2me$reportOnce(entity);

        WorldGenRegion genRegion = CurrentWorldGenState.getCurrentRegion();
        // The region must belong to this same level; a region for another dimension would place
        // the entity in the wrong world.
        if (genRegion != null && genRegion.m_6018_() == self) {
            // Generation in progress for this level: let the region take the entity.
            try {
                // The region's own result becomes the return value, so a false from the region is
                // passed back unchanged.
                cir.setReturnValue(genRegion.m_7967_(entity));
                return;
            } catch (RuntimeException ignored) {
                // The region rejected the entity; fall back to the server thread.
            }
        }

        // No matching generation region — schedule the add on the server thread.
        self.m_7654_().execute(() -> self.m_7967_(entity));
        // Reports success before the add actually happens; the real outcome on the server thread
        // is never passed back.
        cir.setReturnValue(true);
    }

    @Unique
    private static void c2me$reportOnce(Entity entity) {
        String entityType = entity.m_6095_().toString();
        // Only the first caller per type goes on to walk the stack, keeping the cost off later
        // calls.
        if (!c2me$REPORTED.add(entityType)) return;
        // Name the likely culprit: the first stack frame outside minecraft, c2me and the java runtime.
        String caller = "unknown";
        // Frames run innermost first, so the first frame left after the skipped packages is the
        // nearest outside caller.
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            String cls = frame.getClassName();
            if (cls.startsWith("net.minecraft.")
                    || cls.startsWith("com.solranex.c2me.")
                    || cls.startsWith("java.")) continue;
            // If every frame falls in a skipped package, the caller stays "unknown".
            caller = cls + "." + frame.getMethodName();
            break;
        }
        c2me$LOGGER.warn(
                "[C2ME-Forge] {} added entity {} to the level from world-generation thread {}; "
                        + "routed through the generation region instead. This is a bug in that mod "
                        + "(entities must go through WorldGenRegion during generation); reported once per entity type.",
                caller, entityType, Thread.currentThread().getName()
        );
    }
}
