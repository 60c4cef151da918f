// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

// There is no keyboard: keys count as held only while a host or test marks them with setKeyDown.
public final class InputConstants {
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) { return KEYS_DOWN.contains(key); }

    public static void setKeyDown(int key, boolean down) {
        if (down) KEYS_DOWN.add(key); else KEYS_DOWN.remove(key);
    }
}
