// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** LEFT_RIGHT flips along z, FRONT_BACK along x: a facing on the flipped axis turns round. */
    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        return (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public Direction mirror(Direction direction) { return getRotation(direction).rotate(direction); }
}
