// Stand-in for Forge's net.minecraftforge.event.server.ServerStartedEvent (only what C2ME-Forge and its host use).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartedEvent extends Event {

    public ServerStartedEvent() {
    }
}
