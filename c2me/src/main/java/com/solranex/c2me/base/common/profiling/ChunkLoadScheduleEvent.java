/*
 * A JFR event timing a chunk load from its scheduling to completion, with chunk and block
 * coordinates, target status and level. It stays off until a recording enables
 * c2me.ChunkLoadSchedule; MixinJfrProfiler checks TYPE, builds the event, calls begin and returns
 * commit as the duration that ends it.
 */
package com.solranex.c2me.base.common.profiling;

import jdk.jfr.Category;
import jdk.jfr.Enabled;
import jdk.jfr.Event;
import jdk.jfr.EventType;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * JFR event: from scheduling a chunk load up to a status until the load completes. Off unless a recording enables
 * {@code c2me.ChunkLoadSchedule}.
 */
@Name(ChunkLoadScheduleEvent.NAME)
@Label("Chunk Load Schedule")
@Category({"Minecraft", "C2ME"})
@StackTrace(false)
@Enabled(false)
public final class ChunkLoadScheduleEvent extends Event {

    public static final String NAME = "c2me.ChunkLoadSchedule";
    // Resolved once at class load so callers can test isEnabled before building any event.
    public static final EventType TYPE = EventType.getEventType(ChunkLoadScheduleEvent.class);

    @Label("First Block X World Position")
    public final int worldPosX;
    @Label("First Block Z World Position")
    public final int worldPosZ;
    @Label("Chunk X Position")
    public final int chunkPosX;
    @Label("Chunk Z Position")
    public final int chunkPosZ;
    @Label("Target Status")
    public final String targetStatus;
    @Label("Level")
    public final String level;

    public ChunkLoadScheduleEvent(ChunkPos pos, ResourceKey<Level> world, String targetStatus) {
        this.worldPosX = pos.m_45604_();
        this.worldPosZ = pos.m_45605_();
        this.chunkPosX = pos.f_45578_;
        this.chunkPosZ = pos.f_45579_;
        this.targetStatus = targetStatus;
        // JFR fields take primitives and strings, not keys, so the level is kept as text.
        this.level = world.m_135782_().toString();
    }
}
