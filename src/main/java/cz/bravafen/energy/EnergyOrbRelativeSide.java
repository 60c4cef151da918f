/*
 * Names the six faces of an energy orb relative to its facing and converts them to and from world
 * directions; also gives each face a lowercase serialized name and a network codec.
 */
package cz.bravafen.energy;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.function.IntFunction;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

public enum EnergyOrbRelativeSide implements StringRepresentable {
	FRONT,
	LEFT,
	RIGHT,
	BACK,
	TOP,
	BOTTOM;

	/**
	 * Lookup by ordinal wraps out-of-range ids instead of failing: id 7 gives LEFT (7 mod 6 = 1).
	 */
	public static final IntFunction<EnergyOrbRelativeSide> BY_ID = ByIdMap.continuous(Enum::ordinal, values(),
		ByIdMap.OutOfBoundsStrategy.WRAP);
	/**
	 * Encoded by ordinal, so reordering the constants changes the wire format.
	 */
	public static final StreamCodec<ByteBuf, EnergyOrbRelativeSide> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID,
		Enum::ordinal);

	private final String serializedName;

	EnergyOrbRelativeSide() {
		this.serializedName = name().toLowerCase(Locale.ROOT);
	}

	/**
	 * For horizontal facings, left is clockwise and right counter-clockwise, so a north-facing
	 * orb's LEFT is EAST. For up or down facings, left and right are fixed at east and west, and
	 * top and bottom become north or south.
	 */
	public Direction toDirection(Direction facing) {
		return switch (this) {
			case FRONT -> facing;
			case LEFT -> facing.getAxis().isVertical() ? Direction.EAST : facing.getClockWise();
			case RIGHT -> facing.getAxis().isVertical() ? Direction.WEST : facing.getCounterClockWise();
			case BACK -> facing.getOpposite();
			case TOP -> switch (facing) {
				case DOWN -> Direction.NORTH;
				case UP -> Direction.SOUTH;
				default -> Direction.UP;
			};
			case BOTTOM -> switch (facing) {
				case DOWN -> Direction.SOUTH;
				case UP -> Direction.NORTH;
				default -> Direction.DOWN;
			};
		};
	}

	/**
	 * Inverse of `toDirection` for the same facing. Example: facing DOWN, side NORTH gives TOP,
	 * and `toDirection(DOWN)` on TOP returns NORTH.
	 */
	public static EnergyOrbRelativeSide fromDirection(Direction facing, Direction side) {
		if (side == facing) {
			return FRONT;
		}
		if (side == facing.getOpposite()) {
			return BACK;
		}
		if (facing.getAxis().isVertical()) {
			return switch (side) {
				case NORTH -> facing == Direction.DOWN ? TOP : BOTTOM;
				case SOUTH -> facing == Direction.DOWN ? BOTTOM : TOP;
				case WEST -> RIGHT;
				case EAST -> LEFT;
				default -> throw new IllegalStateException("Unexpected side: " + side);
			};
		}
		if (side == Direction.DOWN) {
			return BOTTOM;
		}
		if (side == Direction.UP) {
			return TOP;
		}
		if (side == facing.getCounterClockWise()) {
			return RIGHT;
		}
		if (side == facing.getClockWise()) {
			return LEFT;
		}
		return FRONT;
	}

	@Override
	public String getSerializedName() {
		return this.serializedName;
	}
}
