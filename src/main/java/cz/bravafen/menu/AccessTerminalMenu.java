/*
 * Container menu for an access terminal that shows one card slot over the player inventory and
 * hotbar. The slot edits a menu-local copy of the terminal's card, and changes go back to the
 * block entity through syncCardToTerminal, called when the slot changes and when the menu closes,
 * on the server only. The remaining constants are pixel positions for the screen layout.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.storage.AccessCardHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class AccessTerminalMenu extends AbstractContainerMenu {
	public AccessTerminalBlockEntity getController() {
		return controller;
	}

	public static final int GUI_WIDTH = 230;
	public static final int GUI_HEIGHT = 188;
	public static final int CARD_SLOT_LEFT = 84;
	public static final int CARD_SLOT_TOP = 25;
	public static final int ENERGY_BAR_LEFT = 130;
	public static final int ENERGY_BAR_TOP = 9;
	public static final int ENERGY_BAR_WIDTH = 14;
	public static final int ENERGY_BAR_HEIGHT = 54;
	/**
	 * Inner drawable area (stroke is the 1px border outside these coordinates).
	 */
	public static final int ENERGY_BAR_INNER_LEFT = ENERGY_BAR_LEFT + 1;
	public static final int ENERGY_BAR_INNER_TOP = ENERGY_BAR_TOP + 1;
	public static final int ENERGY_BAR_INNER_WIDTH = ENERGY_BAR_WIDTH - 2;
	public static final int ENERGY_BAR_INNER_HEIGHT = ENERGY_BAR_HEIGHT - 2;
	public static final int ENERGY_INFO_TAB_LEFT = 47;
	public static final int ENERGY_INFO_TAB_TOP = 34;
	public static final int TAB_SIZE = 26;
	public static final int PLAYER_INVENTORY_LEFT = 19;
	public static final int PLAYER_INVENTORY_TOP = 84;
	public static final int HOTBAR_TOP = 157;
	/**
	 * Pixel distance between slot origins, e.g. column 3 starts at x 19 + 66 = 85.
	 */
	private static final int SLOT_STEP = 22;

	private final AccessTerminalBlockEntity controller;
	private final ContainerLevelAccess access;
	/**
	 * Holds a copy of the card; the terminal's own slot stays the stored one.
	 */
	private final SimpleContainer cardInventory = new SimpleContainer(1);

	public AccessTerminalMenu(int containerId, Inventory playerInventory, AccessTerminalBlockEntity controller, BlockPos accessPos) {
		super(ModMenus.ACCESS_TERMINAL_MENU.get(), containerId);
		this.controller = controller;
		this.access = ContainerLevelAccess.create(controller.getLevel(), accessPos);

		// Copied so moving items in the menu never changes the terminal's stack instance; writes
		// reach it only through syncCardToTerminal.
		cardInventory.setItem(0, controller.getItem(0).copy());
		// Added first, so it is slot index 0, which quickMoveStack depends on.
		addSlot(new AccessCardSlot(this, cardInventory, 0, CARD_SLOT_LEFT, CARD_SLOT_TOP));

		// This order makes indices 1 to 27 the main inventory and 28 to 36 the hotbar.
		addPlayerInventory(playerInventory);
		addPlayerHotbar(playerInventory);
	}

	/**
	 * Pulls the terminal's current card into the menu copy, replacing whatever the slot held; does
	 * nothing while the block entity has no level.
	 */
	public void syncCardFromTerminal() {
		if (controller.getLevel() == null) {
			return;
		}
		cardInventory.setItem(0, controller.getItem(0).copy());
	}

	void syncCardToTerminal() {
		// Client menus never write to the block entity.
		if (controller.getLevel() == null || controller.getLevel().isClientSide()) {
			return;
		}
		ItemStack menuStack = cardInventory.getItem(0);
		ItemStack terminalStack = controller.getItem(0);
		// Returns early when the copy already matches the terminal's stack, so no needless setItem
		// reaches the block entity.
		if (ItemStack.matches(menuStack, terminalStack)
				&& (menuStack.isEmpty() || ItemStack.isSameItemSameComponents(menuStack, terminalStack))) {
			return;
		}
		// An empty slot is stored as EMPTY, anything else as a fresh copy so menu and terminal
		// never share one stack.
		controller.setItem(0, menuStack.isEmpty() ? ItemStack.EMPTY : menuStack.copy());
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		syncCardToTerminal();
	}

	@Override
	public ItemStack quickMoveStack(Player player, int slotIndex) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(slotIndex);
		if (slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();
			if (slotIndex == 0) {
				if (!moveItemStackTo(stack, 1, this.slots.size(), true)) {
					return ItemStack.EMPTY;
				}
			} else if (!moveItemStackTo(stack, 0, 1, false)) {
				return ItemStack.EMPTY;
			}
			if (stack.isEmpty()) {
				slot.setByPlayer(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}
		}
		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		// Closes the menu once the block at the stored position is no longer an access terminal or
		// the player is out of reach.
		return stillValid(access, player, ModBlocks.ACCESS_TERMINAL.get());
	}

	private void addPlayerInventory(Inventory playerInventory) {
		for (int row = 0; row < 3; ++row) {
			for (int column = 0; column < 9; ++column) {
				// Inventory indices 9 to 35, e.g. row 2 column 8 is index 35 at x 195, y 128.
				addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_LEFT + column * SLOT_STEP, PLAYER_INVENTORY_TOP + row * SLOT_STEP));
			}
		}
	}

	private void addPlayerHotbar(Inventory playerInventory) {
		for (int column = 0; column < 9; ++column) {
			// Hotbar indices 0 to 8 on a row of their own at y 157.
			addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_LEFT + column * SLOT_STEP, HOTBAR_TOP));
		}
	}

	/**
	 * Card slot that accepts only programmed access cards and pushes each change to the terminal.
	 */
	private static final class AccessCardSlot extends Slot {
		private final AccessTerminalMenu menu;

		private AccessCardSlot(AccessTerminalMenu menu, SimpleContainer cardInventory, int slot, int x, int y) {
			super(cardInventory, slot, x, y);
			this.menu = menu;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return AccessCardHelper.isAccessCard(stack) && AccessCardHelper.isProgrammed(stack);
		}

		@Override
		public void setChanged() {
			super.setChanged();
			// Keeps the terminal in step while the menu is open, not only on close.
			menu.syncCardToTerminal();
		}
	}
}
