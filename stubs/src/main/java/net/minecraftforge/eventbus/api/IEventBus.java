// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (only what C2ME-Forge and its host call).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    /** Adds a listener for the event type {@code T} resolved from the consumer (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Hands {@code event} to every listener of its type or a supertype; true when it was cancelled (never, here). */
    boolean post(Event event);
}
