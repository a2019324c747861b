package com.solranex.c2me.base.mixin.profiling;

import com.solranex.c2me.base.common.profiling.ChunkLoadScheduleEvent;
import com.solranex.c2me.base.common.profiling.IVanillaJfrProfiler;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.profiling.jfr.JfrProfiler;
import net.minecraft.util.profiling.jfr.callback.ProfiledDuration;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Gives vanilla's JFR profiler the chunk-load scheduling event, in the way it records its own chunk generation event.
 */
@Mixin(JfrProfiler.class)
public abstract class MixinJfrProfiler implements IVanillaJfrProfiler {

    /**
     * Returns null when the event type is disabled, so every caller must check for null.
     */
    @Override
    public ProfiledDuration startChunkLoadSchedule(ChunkPos pos, ResourceKey<Level> world, String targetStatus) {
        // No event object is made unless a recording wants the event.
        if (!ChunkLoadScheduleEvent.TYPE.isEnabled()) {
            return null;
        }
        // begin marks the start of the timed span.
        final ChunkLoadScheduleEvent event = new ChunkLoadScheduleEvent(pos, world, targetStatus);
        event.begin();
        // Calling the returned duration commits the event. JFR ends its timing at commit if it was
        // not ended earlier.
        return event::commit;
    }
}
