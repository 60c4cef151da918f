/*
 * Tick durations for slave food: 27,000 ticks per food piece and 864,000 for starvation.
 */
package cz.bravafen.entity;

public final class SlaveFoodConstants {
    public static final int FOOD_PIECE_DURATION_TICKS = 1350 * 20;

    /** 12 hours of ticks (20 TPS). */
    public static final int STARVATION_DURATION_TICKS = 12 * 60 * 60 * 20;

    private SlaveFoodConstants() {
    }
}
