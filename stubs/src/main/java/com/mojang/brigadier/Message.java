// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
