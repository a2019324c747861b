// Stand-in for Forge's net.minecraftforge.common.MinecraftForge (only what C2ME-Forge and its host use).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {

    /** The game's event bus (server lifecycle, ticks, chunk and entity events). */
    public static final IEventBus EVENT_BUS = new EventBus();
}
