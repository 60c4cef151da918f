// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() { return getString; }
}
