/*
 * Describes the closed door as one panel 4/16 thick, centred in the master cell, running three
 * blocks wide (from −1 to 2) and three tall; the axis of FACING picks whether it runs along X or
 * Z, and the open shape is empty.
 */
package cz.bravafen.block.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AutomaticDoorCollision {
    private static final double PANEL_MIN = 6.0 / 16.0;
    private static final double PANEL_MAX = 10.0 / 16.0;
    private static final double OPEN_SLIDE_PADDING = 1.25;

    private static final VoxelShape CLOSED_NS = Shapes.box(-1.0, 0.0, PANEL_MIN, 2.0, 3.0, PANEL_MAX);
    private static final VoxelShape CLOSED_EW = Shapes.box(PANEL_MIN, 0.0, -1.0, PANEL_MAX, 3.0, 2.0);

    private AutomaticDoorCollision() {
    }

    public static VoxelShape getClosedShape(Direction facing) {
        return facing.getAxis() == Direction.Axis.X ? CLOSED_EW : CLOSED_NS;
    }

    public static VoxelShape getOpenShape() {
        return Shapes.empty();
    }

    /**
     * Grows the closed box by 1.25 on each horizontal side and 0.1 vertically, then moves it to
     * pos: a NORTH door at the origin gets x from −2.25 to 3.25 and y from −0.1 to 3.1.
     */
    public static AABB getWorldRenderBounds(BlockPos pos, Direction facing) {
        return getClosedShape(facing).bounds()
                .inflate(OPEN_SLIDE_PADDING, 0.1, OPEN_SLIDE_PADDING)
                .move(pos.getX(), pos.getY(), pos.getZ());
    }
}
