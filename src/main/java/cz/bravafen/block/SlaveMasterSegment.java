package cz.bravafen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * One position inside the SlaveMaster structure.
 *
 * The center holds the master block; the front and back segments lie one block to either side of it along the facing direction.
 */
public enum SlaveMasterSegment implements StringRepresentable {
    /**
     * Declaration order sets the iteration order in getStructurePositions, placeStructure and
     * ensureStructure.
     */
    FRONT,
    CENTER,
    BACK;

    public boolean isMaster() {
        return this == CENTER;
    }

    /**
     * One-block horizontal steps. For EAST (step x = 1), FRONT is (1,0,0) and BACK is (-1,0,0).
     */
    public BlockPos offsetFromMaster(Direction facing) {
        return switch (this) {
            case FRONT -> new BlockPos(facing.getStepX(), 0, facing.getStepZ());
            case CENTER -> BlockPos.ZERO;
            case BACK -> new BlockPos(-facing.getStepX(), 0, -facing.getStepZ());
        };
    }

    @Override
    public String getSerializedName() {
        // Lowercase constant names, used as the SEGMENT values in block states.
        return name().toLowerCase();
    }
}
