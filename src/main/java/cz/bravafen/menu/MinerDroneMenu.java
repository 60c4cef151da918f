/*
 * Provides the container screen for a miner drone: 27 ghost slots listing items to void, then the
 * player's inventory and hotbar. The ghost slots read and write the block entity's void list
 * through VoidContainer, so every edit reaches the miner at once, with no pending copy. The
 * miner's own ContainerData is registered as data slots, which isEnabled reads, and button 0 asks
 * the miner to toggle itself. The menu closes when the miner is fill-locked, removed or in another
 * level, or when the player is more than 8 blocks from both the dock and the drone.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MinerDroneMenu extends AbstractContainerMenu {

    public static final int GUI_WIDTH = 230;
    public static final int GUI_HEIGHT = 245;
    public static final int TOGGLE_LEFT = 59;
    public static final int TOGGLE_TOP = 0;
    public static final int TOGGLE_WIDTH = 112;
    public static final int TOGGLE_HEIGHT = 28;

    public static final int VOID_COLUMNS = 9;
    public static final int VOID_ROWS = 3;
    /**
     * 27 slots at menu indices 0 to 26; the main inventory follows at 27 to 53 and the hotbar at
     * 54 to 62.
     */
    public static final int VOID_SLOT_COUNT = VOID_COLUMNS * VOID_ROWS;
    public static final int VOID_SLOT_LEFT = 15;
    public static final int VOID_SLOT_TOP = 53;
    public static final int VOID_SLOT_STEP = 23;
    public static final int PLAYER_INVENTORY_LEFT = 15;
    public static final int PLAYER_INVENTORY_TOP = 141;
    public static final int HOTBAR_TOP = 214;
    public static final int PLAYER_SLOT_STEP = 23;

    private final MinerDroneBlockEntity miner;
    private final ContainerData data;
    private final VoidContainer voidContainer;

    public MinerDroneMenu(int containerId, Inventory playerInventory, MinerDroneBlockEntity miner, BlockPos accessPos) {
        super(ModMenus.MINER_DRONE_MENU.get(), containerId);
        this.miner = miner;
        // The block entity's own data object, not a copy, registered below so its values sync to
        // the client.
        this.data = miner.getDataAccess();
        this.voidContainer = new VoidContainer(miner);

        for (int row = 0; row < VOID_ROWS; row++) {
            for (int col = 0; col < VOID_COLUMNS; col++) {
                int slot = col + row * VOID_COLUMNS;
                addSlot(new GhostVoidSlot(voidContainer, slot, VOID_SLOT_LEFT + col * VOID_SLOT_STEP, VOID_SLOT_TOP + row * VOID_SLOT_STEP));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INVENTORY_LEFT + col * PLAYER_SLOT_STEP, PLAYER_INVENTORY_TOP + row * PLAYER_SLOT_STEP));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, PLAYER_INVENTORY_LEFT + col * PLAYER_SLOT_STEP, HOTBAR_TOP));
        }

        addDataSlots(data);
    }

    public MinerDroneBlockEntity getMiner() {
        return miner;
    }

    /**
     * Reads the synced value at DATA_ENABLED; any nonzero value counts as enabled.
     */
    public boolean isEnabled() {
        return data.get(MinerDroneBlockEntity.DATA_ENABLED) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button 0 is the only one handled; while fill-locked it is swallowed but still reported
        // as handled, so the click changes nothing.
        if (id == 0) {
            if (miner.isFillLocked()) {
                return true;
            }
            miner.toggleEnabled(player);
            return true;
        }
        return false;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any click type or button on a void slot is handled here: a carried stack puts a
        // one-count copy in the slot and stays on the cursor, and an empty cursor clears it.
        // Slot.set passes the stack to VoidContainer.setItem, which stores it on the miner.
        if (slotId >= 0 && slotId < VOID_SLOT_COUNT) {
            Slot slot = this.slots.get(slotId);
            if (slot instanceof GhostVoidSlot) {
                ItemStack carried = getCarried();
                if (carried.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                } else {
                    slot.set(carried.copyWithCount(1));
                }
                return;
            }
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking a void slot clears it instead of moving anything.
        if (index < VOID_SLOT_COUNT) {
            this.slots.get(index).set(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
        ItemStack source = this.slots.get(index).getItem();
        if (source.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Scans void slots in order and stops at the first one that is empty, which gets a
        // one-count copy, or that already holds the same item, which changes nothing; the player's
        // stack is never reduced.
        for (int i = 0; i < VOID_SLOT_COUNT; i++) {
            if (this.slots.get(i).getItem().isEmpty()) {
                this.slots.get(i).set(source.copyWithCount(1));
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItem(this.slots.get(i).getItem(), source)) {
                return ItemStack.EMPTY;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (miner.isFillLocked()) {
            return false;
        }
        if (miner.isRemoved() || miner.getLevel() != player.level()) {
            return false;
        }
        // 64 is 8 squared, measured to block centres: standing 7 blocks from the drone (49) keeps
        // the menu open even when the dock is 20 blocks away (400).
        double maxDistSq = 64.0D;
        BlockPos dock = miner.getBlockPos();
        if (player.distanceToSqr(dock.getX() + 0.5, dock.getY() + 0.5, dock.getZ() + 0.5) <= maxDistSq) {
            return true;
        }
        return player.distanceToSqr(miner.getDroneX() + 0.5, miner.getDroneY() + 0.5, miner.getDroneZ() + 0.5) <= maxDistSq;
    }

    private static final class VoidContainer implements Container {

        private final MinerDroneBlockEntity miner;

        private VoidContainer(MinerDroneBlockEntity miner) {
            this.miner = miner;
        }

        /**
         * Fixed at 27, so the miner's void list must hold at least that many entries for getItem.
         */
        @Override
        public int getContainerSize() {
            return VOID_SLOT_COUNT;
        }

        @Override
        public boolean isEmpty() {
            for (ItemStack stack : miner.getVoidItems()) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            return miner.getVoidItems().get(slot);
        }

        /**
         * Always clears the slot and returns EMPTY, so no real item is ever taken out.
         */
        @Override
        public ItemStack removeItem(int slot, int amount) {
            miner.setVoidItem(slot, ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack stack = getItem(slot).copy();
            miner.setVoidItem(slot, ItemStack.EMPTY);
            return stack;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Stores the stack unchanged; the menu trims it to one item before calling.
            miner.setVoidItem(slot, stack);
        }

        @Override
        public void setChanged() {
            miner.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        /**
         * Clears all 27 entries one at a time through the miner's setter.
         */
        @Override
        public void clearContent() {
            for (int i = 0; i < VOID_SLOT_COUNT; i++) {
                miner.setVoidItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Placing is allowed and taking is not. Clicks on these indexes are handled in
     * MinerDroneMenu.clicked before any default logic runs.
     */
    private static final class GhostVoidSlot extends Slot {

        private GhostVoidSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return true;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
