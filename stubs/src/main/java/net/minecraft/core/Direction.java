// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.Iterator;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    public static final StringRepresentable.EnumCodec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    private static final IntFunction<Direction> BY_ID = ByIdMap.continuous(Direction::get3DDataValue, values(), ByIdMap.OutOfBoundsStrategy.WRAP);
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, Direction::get3DDataValue);

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = normal;
    }

    public int get3DDataValue() { return data3d; }

    public Axis getAxis() { return axis; }

    public Direction getOpposite() { return from3DDataValue(oppositeIndex); }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public int getStepX() { return normal.getX(); }

    public int getStepY() { return normal.getY(); }

    public int getStepZ() { return normal.getZ(); }

    public float toYRot() { return (data2d & 3) * 90; }

    public String getName() { return name; }

    @Override
    public String getSerializedName() { return name; }

    public static Direction from3DDataValue(int value) { return BY_ID.apply(value); }

    /**
     * A negative value counts back from the end here (-1 gives EAST), while the game takes the
     * absolute remainder (-1 gives WEST).
     */
    public static Direction from2DDataValue(int value) { return BY_2D[Math.floorMod(value, 4)]; }

    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    // All six directions, nearest to where the entity looks first and its opposite last.
    public static Direction[] orderedByNearest(Entity entity) {
        double pitch = Math.toRadians(entity.getXRot()), yaw = Math.toRadians(entity.getYRot());
        double x = -Math.sin(yaw) * Math.cos(pitch), y = -Math.sin(pitch), z = Math.cos(yaw) * Math.cos(pitch);
        return Arrays.stream(values()).sorted(java.util.Comparator.comparingDouble(d -> -(d.getStepX() * x + d.getStepY() * y + d.getStepZ() * z))).toArray(Direction[]::new);
    }

    @Nullable
    // The direction whose normal points most along (x, y, z); NORTH for a zero vector.
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return bestDot > 0 ? best : NORTH;
    }

    public static Direction byName(@Nullable String name) { return CODEC.byName(name); }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    public static Direction get(AxisDirection direction, Axis axis) { return fromAxisAndDirection(axis, direction); }

    @Override
    public String toString() { return name; }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"),
        Y("y"),
        Z("z");

        public static final StringRepresentable.EnumCodec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);

        private final String name;

        Axis(String name) { this.name = name; }

        public String getName() { return name; }

        @Override
        public String getSerializedName() { return name; }

        public boolean isVertical() { return this == Y; }

        public boolean isHorizontal() { return this != Y; }

        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }

        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }

        public Plane getPlane() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }

        @Override
        public boolean test(@Nullable Direction direction) { return direction != null && direction.getAxis() == this; }

        @Override
        public String toString() { return name; }
    }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) { this.step = step; this.name = name; }

        public String getName() { return name; }

        @Override
        public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}, new Axis[] {Axis.X, Axis.Z}),
        VERTICAL(new Direction[] {UP, DOWN}, new Axis[] {Axis.Y});

        private final Direction[] faces;
        private final Axis[] axis;

        Plane(Direction[] faces, Axis[] axis) { this.faces = faces; this.axis = axis; }

        @Override
        public boolean test(@Nullable Direction direction) { return direction != null && direction.getAxis().getPlane() == this; }

        @Override
        public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }

        public Stream<Direction> stream() { return Arrays.stream(faces); }

        public int length() { return faces.length; }
    }
}
