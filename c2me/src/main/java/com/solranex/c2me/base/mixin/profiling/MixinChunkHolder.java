/*
 * Records a profiled duration for each chunk future that is still pending when it is handed out,
 * for a JFR-based profiler. After ChunkHolder.getOrScheduleFuture returns, a duration is started
 * only when three things hold: the global JvmProfiler instance implements IVanillaJfrProfiler, the
 * holder's height accessor is a ServerLevel, and the returned future is not yet done. The
 * duration's m_185413_ then runs once that future completes.
 */
package com.solranex.c2me.base.mixin.profiling;

import com.solranex.c2me.base.common.profiling.IVanillaJfrProfiler;
import com.mojang.datafixers.util.Either;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.profiling.jfr.JvmProfiler;
import net.minecraft.util.profiling.jfr.callback.ProfiledDuration;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkHolder.class)
public abstract class MixinChunkHolder {

    @Shadow @Final private LevelHeightAccessor f_142983_;

    @Shadow public abstract ChunkPos m_140092_();

    @Inject(method = "getOrScheduleFuture", at = @At("RETURN"))
    private void postGetOrScheduleFuture(ChunkStatus targetStatus, ChunkMap chunkMap, CallbackInfoReturnable<CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>>> cir) {
        if (JvmProfiler.f_185340_ instanceof IVanillaJfrProfiler profiler
                && f_142983_ instanceof ServerLevel serverLevel
                && !cir.getReturnValue().isDone()) {
            ProfiledDuration duration = profiler.startChunkLoadSchedule(m_140092_(), serverLevel.m_46472_(), targetStatus.toString());
            if (duration != null) {
                // exceptionally maps a failure to a null result, so the derived stage still
                // completes normally and thenRun fires after errors too. Callers keep the original
                // future, unchanged.
                cir.getReturnValue()
                        .exceptionally(t -> null)
                        .thenRun(duration::m_185413_);
            }
        }
    }

}
