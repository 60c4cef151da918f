// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.util;

import java.util.Arrays;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByIdMap {
    private ByIdMap() {}

    // The ids must be 0..n-1 (in any order).
    public static <T> IntFunction<T> continuous(ToIntFunction<T> keyExtractor, T[] values, OutOfBoundsStrategy strategy) {
        // The game throws on duplicate or missing ids; this stub checks neither.
        @SuppressWarnings("unchecked") T[] byId = (T[]) Arrays.copyOf(values, values.length);
        for (T value : values) byId[keyExtractor.applyAsInt(value)] = value;
        int n = byId.length;
        return switch (strategy) {
            case ZERO -> id -> id >= 0 && id < n ? byId[id] : byId[0];
            case WRAP -> id -> byId[Math.floorMod(id, n)];
            case CLAMP -> id -> byId[Math.max(0, Math.min(n - 1, id))];
        };
    }

    public enum OutOfBoundsStrategy {
        ZERO,
        WRAP,
        CLAMP
    }
}
