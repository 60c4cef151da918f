// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

// There is no keyboard: no key counts as held.
public final class InputConstants {
    public static final int KEY_E = 69;
    public static final int KEY_M = 77;
    public static final int KEY_N = 78;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPAD9 = 329;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) { return KEYS_DOWN.contains(key); }

    public static Key getKey(int keysym, int scancode) { return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Makes a new Key on every call, where Minecraft caches one Key per code; as records, keys
         * with equal type and value still compare equal.
         */
        public Key getOrCreate(int keyCode) { return new Key(this, keyCode); }
    }

    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }
    }
}
