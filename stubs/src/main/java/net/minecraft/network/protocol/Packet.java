// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

// Stand-in: a packet is handed to its listener in the same process; nothing is sent over a wire.
public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
