/*
 * Turns integer FE amounts into short labels, scaling to kFE from 1000 and to MFE from 1,000,000.
 */
package cz.bravafen.util;

import java.util.Locale;

/**
 * Short FE labels for tooltips (e.g. {@code 500 FE}, {@code 25 kFE}, {@code 1 MFE}).
 */
public final class EnergyTooltipFormat {
    private EnergyTooltipFormat() {
    }

    public static String formatRate(final int fe) {
        return formatAmount(fe);
    }

    public static String formatAmount(final int fe) {
        if (fe >= 1_000_000) {
            return formatScaled(fe, 1_000_000, "MFE");
        }
        if (fe >= 1000) {
            return formatScaled(fe, 1000, "kFE");
        }
        return String.format(Locale.ROOT, "%d FE", fe);
    }

    public static String formatFraction(final int stored, final int capacity) {
        return formatAmount(stored) + "/" + formatAmount(capacity);
    }

    /**
     * Whole results print without decimals and others with two: 25000 gives "25 kFE" and 1500
     * gives "1.50 kFE". Locale.ROOT keeps the dot as the decimal separator.
     */
    private static String formatScaled(final int fe, final int divisor, final String unit) {
        final double value = (double) fe / divisor;
        if (Math.rint(value) == value) {
            return String.format(Locale.ROOT, "%.0f %s", value, unit);
        }
        return String.format(Locale.ROOT, "%.2f %s", value, unit);
    }
}
