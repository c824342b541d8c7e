// Stand-in for Minecraft Forge 1.16's event bus: the bus interface.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static listener methods; any other object its instance listener methods. */
    void register(Object target);

    /** Listens at NORMAL priority, skipping cancelled events, to the type the consumer accepts. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Delivers the event to its listeners and returns whether it ended up cancelled. */
    boolean post(Event event);
}
