// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (only what C2ME-Forge and its host use).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod event bus once all mods are constructed. */
public class FMLCommonSetupEvent extends Event {

    public FMLCommonSetupEvent() {
    }
}
