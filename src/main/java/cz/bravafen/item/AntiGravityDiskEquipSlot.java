package cz.bravafen.item;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The real slot over the player's hidden disk slot, placed where the inventory screen draws its
 * frame. The handler accepts only disks, one at a time.
 */
public class AntiGravityDiskEquipSlot extends SlotItemHandler {

	public AntiGravityDiskEquipSlot(Player player) {
		super(AntiGravityDiskSlot.getHandler(player), 0, AntiGravityDiskSlot.SLOT_X, AntiGravityDiskSlot.SLOT_Y);
	}
}
