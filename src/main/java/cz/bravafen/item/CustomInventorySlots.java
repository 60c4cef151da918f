/*
 * Holds pixel constants for placing a two-cell frame and two extra slots; negative Y values place
 * them above the origin they are measured from.
 */
package cz.bravafen.item;

public final class CustomInventorySlots {

    public static final int CELL_SIZE = 32;
    public static final int FRAME_WIDTH = CELL_SIZE * 2;
    public static final int FRAME_HEIGHT = CELL_SIZE;
    public static final int SLOT_SIZE = 18;
    /**
     * Worked through: (32 - 18) / 2 = 7, which centres an 18-pixel slot inside a 32-pixel cell.
     */
    public static final int SLOT_INSET = (CELL_SIZE - SLOT_SIZE) / 2;

    /**
     * Worked through: -32 - 2 = -34, so the frame's bottom edge sits 2 pixels above y = 0.
     */
    public static final int FRAME_Y = -FRAME_HEIGHT - 2;
    public static final int FRAME_X = 34;

    /**
     * Worked through: 34 + 8 = 42.
     */
    public static final int DISK_SLOT_X = FRAME_X + 8;
    public static final int DISK_SLOT_Y = -26;
    public static final int GOGGLES_SLOT_X = 74;
    public static final int GOGGLES_SLOT_Y = -26;

    private CustomInventorySlots() {
    }
}
