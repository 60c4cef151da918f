/*
 * Provides the container screen for configuring one side of an item pipe: a 9x2 grid of ghost
 * filter slots, then the player's inventory and hotbar. Edits go into pending fields and into
 * pendingFilter, the same list FilterContainer wraps, so slot writes and direct list writes change
 * the same stacks. Each button action and each filter edit copies the whole pending state into the
 * pipe's endpoint config through applyPendingConfig and then broadcasts. A ContainerData view of
 * the pending fields carries mode, filter mode and the IO flag to the client, and closing the menu
 * on the server writes the pending state once more.
 */
package cz.bravafen.menu;

import cz.bravafen.pipe.ItemPipeHost;
import cz.bravafen.pipe.ItemPipeNetworkAccess;
import cz.bravafen.pipe.PipeEndpointConfig;
import cz.bravafen.pipe.PipeEndpointMode;
import cz.bravafen.pipe.PipeFilterMode;
import cz.bravafen.pipe.PipeNetworkRegistry;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;

import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ItemPipeEndpointMenu extends AbstractContainerMenu {

    public static final int GUI_WIDTH = 230;
    public static final int GUI_HEIGHT = 204;
    public static final int FILTER_COLUMNS = 9;
    public static final int FILTER_ROWS = 2;
    /**
     * 18 slots at menu indices 0 to 17, so the 27 main inventory slots follow at 18 to 44 and the
     * hotbar at 45 to 53.
     */
    public static final int FILTER_SLOT_COUNT = FILTER_COLUMNS * FILTER_ROWS;
    public static final int FILTER_SLOT_LEFT = 15;
    public static final int FILTER_SLOT_TOP = 15;
    public static final int FILTER_SLOT_STEP = 23;
    public static final int MODE_BUTTON_LEFT = 24;
    public static final int MODE_BUTTON_TOP = 60;
    public static final int MODE_BUTTON_SIZE = 16;
    public static final int IO_BUTTON_LEFT = 107;
    public static final int IO_BUTTON_TOP = 60;
    public static final int FILTER_MODE_BUTTON_LEFT = 190;
    public static final int FILTER_MODE_BUTTON_TOP = 60;
    public static final int PLAYER_INVENTORY_LEFT = 15;
    public static final int PLAYER_INVENTORY_TOP = 100;
    /**
     * 173: the inventory rows sit at 100, 123 and 146, so the hotbar stands a little apart below
     * them.
     */
    public static final int HOTBAR_TOP = PLAYER_INVENTORY_TOP + 73;
    public static final int PLAYER_SLOT_STEP = 23;
    /**
     * Menu index of the first player slot; every index below it is a filter slot.
     */
    public static final int PLAYER_INVENTORY_SLOT_START = FILTER_SLOT_COUNT;

    private final ItemPipeHost pipe;
    private final Direction direction;
    private final ContainerLevelAccess access;
    private final FilterContainer filterContainer;
    private final ContainerData dataAccess;
    /**
     * The same list object FilterContainer holds, so GhostFilterSlot writes and quickMoveStack's
     * direct writes land in one place.
     */
    private final NonNullList<ItemStack> pendingFilter;

    /**
     * Working copies seeded from the pipe's config; the pipe sees them only when
     * applyPendingConfig runs.
     */
    private PipeEndpointMode pendingMode;
    private PipeFilterMode pendingFilterMode;
    private boolean pendingIoEnabled;

    public ItemPipeEndpointMenu(int containerId, Inventory playerInventory, ItemPipeHost pipe, Direction direction) {
        super(ModMenus.ITEM_PIPE_ENDPOINT_MENU.get(), containerId);
        this.pipe = pipe;
        this.direction = direction;
        this.access = ContainerLevelAccess.create(pipe.getLevel(), pipe.getBlockPos());

        // The config's filter must hold at least FILTER_SLOT_COUNT entries, since every index up
        // to 17 is read; stacks are copied so menu edits leave the config alone until applied.
        PipeEndpointConfig config = pipe.getEndpointConfig(direction);
        this.pendingMode = config.getMode();
        this.pendingFilterMode = config.getFilterMode();
        this.pendingIoEnabled = config.isIoEnabled();

        this.pendingFilter = NonNullList.withSize(FILTER_SLOT_COUNT, ItemStack.EMPTY);
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            this.pendingFilter.set(slot, config.getFilter().get(slot).copy());
        }
        this.filterContainer = new FilterContainer(pendingFilter);
        // get and set are overridden to read and write the pending fields, so addDataSlots syncs
        // them and client-side set calls update the client's pending values; set needs a valid
        // ordinal because values()[value] is indexed directly.
        this.dataAccess = new SimpleContainerData(3) {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> pendingMode.ordinal();
                    case 1 -> pendingFilterMode.ordinal();
                    case 2 -> pendingIoEnabled ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                switch (index) {
                    case 0 -> pendingMode = PipeEndpointMode.values()[value];
                    case 1 -> pendingFilterMode = PipeFilterMode.values()[value];
                    case 2 -> pendingIoEnabled = value != 0;
                    default -> {
                    }
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        };

        for (int row = 0; row < FILTER_ROWS; row++) {
            for (int column = 0; column < FILTER_COLUMNS; column++) {
                // Row-major index: row 1, column 2 gives slot 11 at x 15 + 2*23 = 61, y 15 + 23 =
                // 38.
                int slot = column + row * FILTER_COLUMNS;
                addSlot(new GhostFilterSlot(filterContainer, slot, FILTER_SLOT_LEFT + column * FILTER_SLOT_STEP, FILTER_SLOT_TOP + row * FILTER_SLOT_STEP));
            }
        }

        // Filter slots must be added first so they own indices 0 to 17, which clicked and
        // quickMoveStack test against FILTER_SLOT_COUNT.
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        addDataSlots(dataAccess);
    }

    public ItemPipeHost getPipe() {
        return pipe;
    }

    public Direction getDirection() {
        return direction;
    }

    public PipeEndpointMode getMode() {
        return pendingMode;
    }

    public PipeFilterMode getFilterMode() {
        return pendingFilterMode;
    }

    public boolean isIoEnabled() {
        return pendingIoEnabled;
    }

    public boolean showsImportFilterMode() {
        return pendingMode == PipeEndpointMode.EXTRACT;
    }

    /**
     * Each of these three actions advances or flips one pending field, writes the whole config to
     * the pipe and broadcasts so the client's data slots follow.
     */
    public void cycleMode() {
        pendingMode = pendingMode.next();
        dataAccess.set(0, pendingMode.ordinal());
        applyPendingConfig();
        broadcastChanges();
    }

    public void cycleFilterMode() {
        pendingFilterMode = pendingFilterMode.next();
        dataAccess.set(1, pendingFilterMode.ordinal());
        applyPendingConfig();
        broadcastChanges();
    }

    public void toggleIoEnabled() {
        pendingIoEnabled = !pendingIoEnabled;
        dataAccess.set(2, pendingIoEnabled ? 1 : 0);
        applyPendingConfig();
        broadcastChanges();
    }

    public void refreshSyncedState() {
        broadcastChanges();
    }

    /**
     * Only the server writes the pending state again on close, so the pipe keeps whatever the menu
     * last held; the client never touches the pipe config.
     */
    @Override
    public void removed(Player player) {
        if (!player.level().isClientSide()) {
            applyPendingConfig();
        }
        super.removed(player);
    }

    /**
     * Overwrites mode, filter mode, IO flag and every filter stack with copies, so later edits to
     * pendingFilter don't leak into the config. The pipe is then marked changed and its visuals
     * refreshed, and on a server the network registry is told the pipe at this position changed.
     */
    private void applyPendingConfig() {
        PipeEndpointConfig config = pipe.getEndpointConfig(direction);
        config.setMode(pendingMode);
        config.setFilterMode(pendingFilterMode);
        config.setIoEnabled(pendingIoEnabled);
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            config.getFilter().set(slot, pendingFilter.get(slot).copy());
        }
        pipe.setChanged();
        pipe.refreshVisualState();
        if (pipe.getLevel() instanceof ServerLevel serverLevel) {
            PipeNetworkRegistry.get(serverLevel).onPipeChanged(pipe.getBlockPos());
        }
    }

    /**
     * The slot index is only a bounds check; a valid one writes the whole pending config, not just
     * that slot.
     */
    public void applyFilterSlot(int slot) {
        if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
            return;
        }
        applyPendingConfig();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Left or right pickup clicks on a filter slot skip the default logic: a carried stack
        // puts a one-count copy in the slot and stays on the cursor, and an empty cursor clears
        // the slot. Other click types fall through to the default logic, where GhostFilterSlot
        // refuses both placing and pickup.
        if (slotId >= 0 && slotId < FILTER_SLOT_COUNT && clickType == ClickType.PICKUP && (button == 0 || button == 1)) {
            Slot slot = this.slots.get(slotId);
            ItemStack carried = getCarried();
            if (!carried.isEmpty()) {
                slot.set(carried.copyWithCount(1));
            } else if (!slot.getItem().isEmpty()) {
                slot.set(ItemStack.EMPTY);
            }
            applyFilterSlot(slotId);
            broadcastChanges();
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-clicking a filter slot does nothing.
        if (slotIndex < FILTER_SLOT_COUNT) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // Scans filter slots in order and stops at the first one that is empty, which gets a
        // one-count copy, or that holds the same item, which leaves the filter as it is. Example:
        // with filter [stone, empty, ...], a shift-clicked stone stops at slot 0. The player's
        // stack is never reduced, and returning EMPTY keeps the caller from repeating the move.
        for (int filterSlot = 0; filterSlot < FILTER_SLOT_COUNT; filterSlot++) {
            ItemStack existing = pendingFilter.get(filterSlot);
            if (existing.isEmpty()) {
                pendingFilter.set(filterSlot, stack.copyWithCount(1));
                applyFilterSlot(filterSlot);
                broadcastChanges();
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItem(existing, stack)) {
                return ItemStack.EMPTY;
            }
        }
        return ItemStack.EMPTY;
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main storage; indices 0 to 8 are the hotbar,
                // added by addPlayerHotbar.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP, PLAYER_INVENTORY_TOP + row * PLAYER_SLOT_STEP));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP, HOTBAR_TOP));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // On a server the player must also pass ItemPipeNetworkAccess.canPlayerManage for this
        // position, or the menu closes.
        if (pipe.getLevel() instanceof ServerLevel serverLevel && !ItemPipeNetworkAccess.canPlayerManage(serverLevel, player, pipe.getBlockPos())) {
            return false;
        }
        // The player must reach the block within 8.0 blocks and it must still be an item pipe or a
        // camouflage block; false is the fallback when the access has no level.
        return access.evaluate((level, pos) -> {
            if (!player.canInteractWithBlock(pos, 8.0D)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            return state.is(ModBlocks.ITEM_PIPE.get()) || state.is(ModBlocks.CAMOUFLAGE_BLOCK.get());
        }, false);
    }

    /**
     * Backs the filter slots with the shared pendingFilter list and holds at most one item per
     * slot; setChanged does nothing because changes reach the pipe through applyPendingConfig.
     */
    private static final class FilterContainer implements Container {

        private final NonNullList<ItemStack> items;

        private FilterContainer(NonNullList<ItemStack> items) {
            this.items = items;
        }

        @Override
        public int getContainerSize() {
            return items.size();
        }

        @Override
        public boolean isEmpty() {
            return items.stream().allMatch(ItemStack::isEmpty);
        }

        @Override
        public ItemStack getItem(int slot) {
            return items.get(slot);
        }

        /**
         * amount is ignored: any removal returns a one-count copy and empties the slot.
         */
        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack result = stack.copyWithCount(1);
            items.set(slot, ItemStack.EMPTY);
            return result;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack stack = items.get(slot);
            items.set(slot, ItemStack.EMPTY);
            return stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void clearContent() {
            for (int slot = 0; slot < items.size(); slot++) {
                items.set(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * The default click logic can neither fill nor empty this slot; it changes only through set,
     * which stores one-count copies, and remove, which clears it and hands nothing to the cursor.
     */
    private static final class GhostFilterSlot extends Slot {

        private GhostFilterSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
        }

        @Override
        public ItemStack remove(int amount) {
            set(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public void set(ItemStack stack) {
            if (stack.isEmpty()) {
                super.set(ItemStack.EMPTY);
                return;
            }

            super.set(stack.copyWithCount(1));
        }
    }
}
