package cz.bravafen.farming;

/**
 * Prahy (v tickách) pro útěk farmáře při zaseknutí.
 */
public final class FarmStuckHelper {
    /**
     * At 20 ticks per second this is 20 seconds.
     */
    public static final int IDLE_ESCAPE_TICKS = 400;
    /**
     * This is 30 seconds.
     */
    public static final int TROUGH_REFILL_ESCAPE_TICKS = 600;

    private FarmStuckHelper() {
    }
}
