/*
 * Provides the container screen for a processing interface: 27 ghost slots naming its products,
 * then the player's inventory and hotbar. ProductContainer reads and writes the block entity's
 * product list directly, so every click changes the block entity at once. The ghost slots are
 * edited only through clicked and quickMoveStack, which place one-count copies without taking
 * items from the player. Validity is checked at accessPos, which may differ from the block
 * entity's own position, and requires a processing interface block there.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ProcessingInterfaceMenu extends AbstractContainerMenu {

    public static final int GUI_WIDTH = 230;
    public static final int GUI_HEIGHT = 207;
    public static final int PRODUCT_COLUMNS = 9;
    public static final int PRODUCT_ROWS = 3;
    /**
     * Product slots are menu indices 0 to 26; the main inventory follows at 27 to 53 and the
     * hotbar at 54 to 62.
     */
    public static final int PRODUCT_SLOT_COUNT = PRODUCT_COLUMNS * PRODUCT_ROWS;
    public static final int PRODUCT_SLOT_LEFT = 15;
    public static final int PRODUCT_SLOT_TOP = 15;
    public static final int PRODUCT_SLOT_STEP = 23;
    public static final int PLAYER_INVENTORY_LEFT = 15;
    public static final int PLAYER_INVENTORY_TOP = 103;
    public static final int HOTBAR_TOP = 176;
    public static final int PLAYER_SLOT_STEP = 23;

    private final ProcessingInterfaceBlockEntity processing;
    private final ContainerLevelAccess access;
    private final ProductContainer productContainer;

    public ProcessingInterfaceMenu(int containerId, Inventory playerInventory, ProcessingInterfaceBlockEntity processing, BlockPos accessPos) {
        super(ModMenus.PROCESSING_INTERFACE_MENU.get(), containerId);
        this.processing = processing;
        // Built from accessPos rather than the block entity's position; stillValid checks the
        // block at this position.
        this.access = ContainerLevelAccess.create(processing.getLevel(), accessPos);
        this.productContainer = new ProductContainer(processing);

        for (int row = 0; row < PRODUCT_ROWS; row++) {
            for (int col = 0; col < PRODUCT_COLUMNS; col++) {
                int slot = col + row * PRODUCT_COLUMNS;
                addSlot(new GhostProductSlot(productContainer, slot, PRODUCT_SLOT_LEFT + col * PRODUCT_SLOT_STEP, PRODUCT_SLOT_TOP + row * PRODUCT_SLOT_STEP));
            }
        }

        // Inventory indices 9 to 35 form the three main rows, and 0 to 8 the hotbar below.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INVENTORY_LEFT + col * PLAYER_SLOT_STEP, PLAYER_INVENTORY_TOP + row * PLAYER_SLOT_STEP));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, PLAYER_INVENTORY_LEFT + col * PLAYER_SLOT_STEP, HOTBAR_TOP));
        }
    }

    public ProcessingInterfaceBlockEntity getProcessing() {
        return processing;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any click on a product slot is handled here: a carried stack puts a one-count copy in
        // the slot and stays on the cursor, and an empty cursor clears it. Slot.set routes the
        // stack through ProductContainer.setItem to the block entity.
        if (slotId >= 0 && slotId < PRODUCT_SLOT_COUNT) {
            Slot slot = this.slots.get(slotId);
            if (slot instanceof GhostProductSlot) {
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
        // Shift-clicking a product slot clears it instead of moving anything.
        if (index < PRODUCT_SLOT_COUNT) {
            this.slots.get(index).set(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
        ItemStack source = this.slots.get(index).getItem();
        if (source.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Fills the first empty product slot with a one-count copy; there is no check for an item
        // already listed, so shift-clicking stone twice lists it in two slots, and nothing happens
        // once all 27 are filled.
        for (int i = 0; i < PRODUCT_SLOT_COUNT; i++) {
            if (this.slots.get(i).getItem().isEmpty()) {
                this.slots.get(i).set(source.copyWithCount(1));
                return ItemStack.EMPTY;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Uses the base-class helper, which closes the menu once the block at accessPos is no
        // longer a processing interface or the player is out of range.
        return stillValid(access, player, ModBlocks.PROCESSING_INTERFACE.get());
    }

    private static final class ProductContainer implements Container {

        private final ProcessingInterfaceBlockEntity processing;

        private ProductContainer(ProcessingInterfaceBlockEntity processing) {
            this.processing = processing;
        }

        @Override
        public int getContainerSize() {
            // Fixed at 27, so the product list must hold at least that many entries for getItem.
            return PRODUCT_SLOT_COUNT;
        }

        @Override
        public boolean isEmpty() {
            for (ItemStack stack : processing.getProducts()) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            return processing.getProducts().get(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // Always clears the slot and returns EMPTY, so no real item is ever taken out.
            processing.setProduct(slot, ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            // Returns a copy of the stack taken before the slot is cleared.
            ItemStack stack = getItem(slot).copy();
            processing.setProduct(slot, ItemStack.EMPTY);
            return stack;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Passes the stack on unchanged; the menu trims it to one item before calling.
            processing.setProduct(slot, stack);
        }

        @Override
        public void setChanged() {
            // Forwards to the block entity so a product edit marks it changed.
            processing.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void clearContent() {
            for (int i = 0; i < PRODUCT_SLOT_COUNT; i++) {
                processing.setProduct(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Placing is allowed and taking is not. Clicks on these indexes are handled in
     * ProcessingInterfaceMenu.clicked before any default logic runs.
     */
    private static final class GhostProductSlot extends Slot {

        private GhostProductSlot(Container container, int slot, int x, int y) {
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
