// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

// Posted around each client tick (the host posts them).
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {}

    public static class Post extends ClientTickEvent {}
}
