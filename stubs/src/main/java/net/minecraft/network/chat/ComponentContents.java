// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.chat;

// Stand-in: contents give their own plain text directly.
public interface ComponentContents {
    String text();
}
