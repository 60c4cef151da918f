/*
 * Cycles the storage screen sizes in declaration order and maps each size to a row cap; only
 * STRETCH takes its cap from the caller.
 */
package cz.bravafen.client.gui.storage;

public enum ScreenSize {
    STRETCH,
    SMALL,
    MEDIUM,
    LARGE,
    EXTRA_LARGE;

    public ScreenSize toggle() {
        return switch (this) {
            case STRETCH -> SMALL;
            case SMALL -> MEDIUM;
            case MEDIUM -> LARGE;
            case LARGE -> EXTRA_LARGE;
            case EXTRA_LARGE -> STRETCH;
        };
    }

    /**
     * STRETCH returns the argument unchanged, so passing 12 gives 12, while SMALL gives 3 whatever
     * is passed.
     */
    public int maxRows(int stretchMaxRows) {
        return switch (this) {
            case STRETCH -> stretchMaxRows;
            case SMALL -> 3;
            case MEDIUM -> 5;
            case LARGE -> 8;
            case EXTRA_LARGE -> 12;
        };
    }
}
