// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppingEvent (only what C2ME-Forge and its host use).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {

    public ServerStoppingEvent() {
    }
}
