/*
 * Turns item counts into text for the storage grid: a compact form with a K, M, B or T suffix, and
 * a full form with thousands separators. Both use the root locale, so the decimal point and
 * grouping mark stay the same on every client.
 */
package cz.bravafen.storage;

import java.util.Locale;

public final class StorageCountFormat {

    private StorageCountFormat() {}

    public static String shortCount(long count) {
        // Zero and negative counts give an empty string, so nothing is drawn.
        if (count <= 0) return "";
        if (count < 1_000L) return Long.toString(count);
        if (count < 1_000_000L) return formatScaled(count, 1_000L, "K");
        if (count < 1_000_000_000L) return formatScaled(count, 1_000_000L, "M");
        if (count < 1_000_000_000_000L) return formatScaled(count, 1_000_000_000L, "B");
        return formatScaled(count, 1_000_000_000_000L, "T");
    }

    public static String fullCount(long count) {
        // For example, 1234567 gives "1,234,567".
        return String.format(Locale.ROOT, "%,d", count);
    }

    private static String formatScaled(long count, long unit, String suffix) {
        // For example, 1500 with unit 1000 gives 1.5, which ends as "1.5K", and 12345 gives
        // 12.345, which prints as "12K".
        double scaled = (double) count / unit;
        if (scaled >= 100.0) {
            return String.format(Locale.ROOT, "%.0f%s", scaled, suffix);
        }
        if (scaled >= 10.0) {
            return String.format(Locale.ROOT, "%.0f%s", scaled, suffix);
        }
        // Rounds to one decimal. If that decimal is zero the value prints without it: 2000 gives
        // "2K", and 9960 gives 9.96, which rounds to 10.0 and prints "10K".
        double rounded = Math.round(scaled * 10.0) / 10.0;
        if (Math.abs(rounded - Math.rint(rounded)) < 0.05) {
            return String.format(Locale.ROOT, "%.0f%s", rounded, suffix);
        }
        return String.format(Locale.ROOT, "%.1f%s", rounded, suffix);
    }
}
