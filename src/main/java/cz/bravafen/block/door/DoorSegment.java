/*
 * Lists the nine cells of a three-by-three door, each as a column from −1 to 1 and a row from 0 to
 * 2, with BOTTOM_CENTER as the master; offsetFromMaster turns these into block offsets for a given
 * facing.
 */
package cz.bravafen.block.door;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public enum DoorSegment implements StringRepresentable {
    BOTTOM_LEFT(-1, 0),
    BOTTOM_CENTER(0, 0),
    BOTTOM_RIGHT(1, 0),
    MIDDLE_LEFT(-1, 1),
    MIDDLE_CENTER(0, 1),
    MIDDLE_RIGHT(1, 1),
    TOP_LEFT(-1, 2),
    TOP_CENTER(0, 2),
    TOP_RIGHT(1, 2);

    private final int widthOffset;
    private final int heightOffset;

    DoorSegment(int widthOffset, int heightOffset) {
        this.widthOffset = widthOffset;
        this.heightOffset = heightOffset;
    }

    public int getWidthOffset() {
        return widthOffset;
    }

    public int getHeightOffset() {
        return heightOffset;
    }

    public boolean isMaster() {
        return this == BOTTOM_CENTER;
    }

    /**
     * Width runs along the counter-clockwise side with its sign flipped: for NORTH that side is
     * WEST (x step −1), so BOTTOM_LEFT gives (−1, 0, 0) and TOP_RIGHT gives (1, 2, 0).
     */
    public BlockPos offsetFromMaster(Direction facing) {
        Direction left = facing.getCounterClockWise();
        return new BlockPos(
                left.getStepX() * -widthOffset,
                heightOffset,
                left.getStepZ() * -widthOffset);
    }

    @Override
    public String getSerializedName() {
        // Serialized names are the lower-cased constant names, such as top_left, which become the
        // segment property's values.
        return name().toLowerCase(Locale.ROOT);
    }
}
