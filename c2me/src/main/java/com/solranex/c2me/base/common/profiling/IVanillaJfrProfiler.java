package com.solranex.c2me.base.common.profiling;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.profiling.jfr.callback.ProfiledDuration;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Added to vanilla's JFR profiler by {@code MixinJfrProfiler}.
 */
public interface IVanillaJfrProfiler {

    /**
     * Starts timing the scheduling of a chunk load up to {@code targetStatus}; the returned duration is finished when
     * the load completes. Null when the event is not enabled in the running recording.
     */
    @Nullable
    ProfiledDuration startChunkLoadSchedule(ChunkPos pos, ResourceKey<Level> world, String targetStatus);
}
