// Stand-in for Forge's net.minecraftforge.eventbus.api.Event (only what C2ME-Forge uses).
package net.minecraftforge.eventbus.api;

public class Event {

    public Event() {
    }
}
