/*
 * Static helpers that locate an anti-gravity disk on a player and pay for flight from its energy.
 * The disk's dedicated slot is searched first, then the main inventory. findPoweredDisk and
 * consumeFlightEnergy both price the current movement by classifying it as idle, walk or sprint
 * and looking up a configured cost per call. Fractional costs carry over between calls in the
 * player's persistent data, so small per-call costs still drain whole energy units over time.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class AntiGravityDiskHelper {
	public static final double DISK_TOP_HEIGHT = 0.3921875D;

	/**
	 * This key holds the leftover fraction of a unit of energy between consumeFlightEnergy calls.
	 */
	private static final String ENERGY_ACCUMULATOR_TAG = "slaves_anti_gravity_disk_energy_acc";
	/**
	 * A squared horizontal speed, so 0.0001 corresponds to a speed of 0.01 per tick.
	 */
	private static final double IDLE_MOTION_SQR = 0.0001D;

	public enum FlightMotion {
		IDLE,
		WALK,
		SPRINT
	}

	private AntiGravityDiskHelper() {
	}

	public static boolean hasInInventory(Player player) {
		return !findDisk(player).isEmpty();
	}

	/**
	 * Whether the player carries a disk with enough energy for the current flight motion.
	 */
	public static boolean hasPoweredDisk(Player player) {
		return !findPoweredDisk(player).isEmpty();
	}

	public static ItemStack findDisk(Player player) {
		// The dedicated slot wins. After that, the lowest inventory index holding a disk is
		// returned, even if that disk is empty.
		ItemStack equipped = AntiGravityDiskSlot.getDisk(player);
		if (isAntiGravityDisk(equipped)) {
			return equipped;
		}
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (isAntiGravityDisk(stack)) {
				return stack;
			}
		}
		return ItemStack.EMPTY;
	}

	public static ItemStack findPoweredDisk(Player player) {
		final FlightMotion motion = getFlightMotion(player);
		final double consumption = getEnergyConsumption(motion);
		// The cost is rounded up to a whole unit, with a minimum of 1 when positive. A cost of
		// 0.25 needs 1 stored, and 2.3 needs 3. A zero or negative cost needs nothing, so any disk
		// qualifies.
		final int required = consumption <= 0.0D ? 0 : Math.max(1, (int)Math.ceil(consumption));
		ItemStack equipped = AntiGravityDiskSlot.getDisk(player);
		if (isAntiGravityDisk(equipped) && (required <= 0 || AntiGravityDiskItem.readStoredEnergy(equipped) >= required)) {
			return equipped;
		}
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (isAntiGravityDisk(stack) && (required <= 0 || AntiGravityDiskItem.readStoredEnergy(stack) >= required)) {
				return stack;
			}
		}
		return ItemStack.EMPTY;
	}

	public static boolean isAntiGravityDisk(ItemStack stack) {
		return stack.is(ModItems.ANTI_GRAVITY_DISK.get());
	}

	public static boolean isFlyingOnDisk(Player player) {
		// Both conditions are needed: the player's flying ability flag and a disk that can pay for
		// the current motion.
		return hasPoweredDisk(player) && player.getAbilities().flying;
	}

	public static FlightMotion getFlightMotion(Player player) {
		// Sprinting outranks every other signal.
		if (player.isSprinting()) {
			return FlightMotion.SPRINT;
		}

		final Vec3 motion = player.getDeltaMovement();
		final boolean hasMoveInput = Math.abs(player.xxa) > 0.001F
			|| Math.abs(player.zza) > 0.001F;
		// Holding shift counts as vertical travel, as does rising faster than 0.01 per tick.
		final boolean verticalTravel = player.isShiftKeyDown() || motion.y > 0.01D;
		if (hasMoveInput || verticalTravel || motion.horizontalDistanceSqr() > IDLE_MOTION_SQR) {
			return FlightMotion.WALK;
		}
		return FlightMotion.IDLE;
	}

	public static double getEnergyConsumption(FlightMotion motion) {
		return switch (motion) {
			case IDLE -> SlavesConfig.getAntiGravityDiskIdleEnergyConsumption();
			case WALK -> SlavesConfig.getAntiGravityDiskWalkEnergyConsumption();
			case SPRINT -> SlavesConfig.getAntiGravityDiskSprintEnergyConsumption();
		};
	}

	/**
	 * Drains the cost of the current flight motion from the disk, carrying fractional energy over between calls.
	 */
	public static boolean consumeFlightEnergy(Player player, ItemStack disc) {
		final double cost = getEnergyConsumption(getFlightMotion(player));
		// When the motion is free, the carried fraction is dropped so that a stale remainder
		// cannot be charged later.
		if (cost <= 0.0D) {
			clearEnergyAccumulator(player);
			return true;
		}

		final CompoundTag data = player.getPersistentData();
		// The fraction carries over between calls. With a cost of 0.4, the calls extract 0, 0,
		// then 1, leaving 0.2. The remainder is saved before extraction, so it is kept even if the
		// disk then fails to pay.
		double accumulator = data.getDouble(ENERGY_ACCUMULATOR_TAG) + cost;
		final int toExtract = (int)Math.floor(accumulator);
		accumulator -= toExtract;
		data.putDouble(ENERGY_ACCUMULATOR_TAG, accumulator);

		// Nothing whole is owed yet, so the call counts as powered.
		if (toExtract <= 0) {
			return true;
		}

		final IEnergyStorage storage = disc.getCapability(Capabilities.EnergyStorage.ITEM);
		if (storage != null) {
			// Success requires the full amount. A partial extraction still drains what was
			// available but returns false.
			return storage.extractEnergy(toExtract, false) >= toExtract;
		}

		// Without the capability, the raw stored value is used. An insufficient disk is left
		// untouched and reports failure.
		int stored = AntiGravityDiskItem.readStoredEnergy(disc);
		if (stored < toExtract) {
			return false;
		}
		AntiGravityDiskItem.setStoredEnergy(disc, stored - toExtract);
		return true;
	}

	public static void clearEnergyAccumulator(Player player) {
		player.getPersistentData().remove(ENERGY_ACCUMULATOR_TAG);
	}
}
