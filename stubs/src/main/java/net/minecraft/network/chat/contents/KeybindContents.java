// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

// Stand-in: no key mappings are known, so the text is the key name itself.
public record KeybindContents(String name) implements ComponentContents {
    @Override
    public String text() { return name; }
}
