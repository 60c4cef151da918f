/*
 * Holds the per-player storage for the single equipped disk, plus the layout constants for drawing
 * that slot on the inventory screen. The handler lives in a player data attachment, so every
 * accessor goes through getHandler. createHandler builds the kind of handler that slot expects.
 */
package cz.bravafen.item;

import cz.bravafen.registry.ModAttachments;
import cz.bravafen.registry.ModItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Hidden 1-slot inventory for the anti-gravity disk, stored as a player attachment.
 */
public final class AntiGravityDiskSlot {
	/**
	 * Still feeds SLOT_INSET: (32 - 18) / 2 = 7.
	 */
	@Deprecated
	public static final int FRAME_SIZE = 32;
	public static final int SLOT_SIZE = 18;
	public static final int SLOT_INSET = (FRAME_SIZE - SLOT_SIZE) / 2;
	/** Top-left of the slot frame on the inventory GUI. */
	public static final int FRAME_X = 34;
	/**
	 * A negative offset places the frame above the GUI origin.
	 */
	public static final int FRAME_Y = -34;
	/** Top-left of the real {@link net.minecraft.world.inventory.Slot}. */
	public static final int SLOT_X = 42;
	public static final int SLOT_Y = -26;

	private AntiGravityDiskSlot() {
	}

	public static ItemStackHandler getHandler(Player player) {
		return player.getData(ModAttachments.ANTI_GRAVITY_DISK_SLOT.get());
	}

	public static ItemStack getDisk(Player player) {
		// Slot 0 is the only slot. The stack returned may be empty or a non-disk, which is why
		// hasDisk checks the item type.
		return getHandler(player).getStackInSlot(0);
	}

	public static void setDisk(Player player, ItemStack stack) {
		getHandler(player).setStackInSlot(0, stack);
	}

	public static boolean hasDisk(Player player) {
		return AntiGravityDiskHelper.isAntiGravityDisk(getDisk(player));
	}

	/**
	 * Builds a one-slot handler that accepts only anti-gravity disks, one at a time.
	 */
	public static ItemStackHandler createHandler() {
		return new ItemStackHandler(1) {
			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				return stack.is(ModItems.ANTI_GRAVITY_DISK.get());
			}

			@Override
			public int getSlotLimit(int slot) {
				return 1;
			}
		};
	}
}
