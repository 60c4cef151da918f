/*
 * Builds the electric furnace's container menu. It holds nine input slots and nine output slots
 * backed by the furnace block entity, then the player's 27 main inventory slots and nine hotbar
 * slots. The furnace's ContainerData is added so that energy, consumption and per-slot cook
 * progress reach the client. The screen reads those synced values through the getters, places
 * widgets with the layout constants and uses arrowLeft to position each slot's progress arrow.
 * quickMoveStack routes shift-clicks by menu slot range, and stillValid adds a server-side
 * ownership check when the furnace is linked to an access terminal.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.storage.NetworkOwnership;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ElectricFurnaceMenu extends AbstractContainerMenu {
    public static final int GUI_WIDTH = 242;
    public static final int GUI_HEIGHT = 188;

    public static final int INPUT_SLOT_LEFT = 11;
    public static final int INPUT_SLOT_TOP = 9;
    public static final int OUTPUT_SLOT_TOP = 47;
    /**
     * Horizontal distance between machine slots; input slots, output slots and progress arrows all
     * use it, so each column lines up vertically.
     */
    public static final int MACHINE_SLOT_STEP = 24;
    public static final int ARROW_TOP = 28;
    public static final int ARROW_WIDTH = 16;
    public static final int ARROW_HEIGHT = 16;

    public static final int ENERGY_BAR_LEFT = 226;
    public static final int ENERGY_BAR_TOP = 9;
    public static final int ENERGY_BAR_WIDTH = 10;
    public static final int ENERGY_BAR_HEIGHT = 54;
    public static final int ENERGY_BAR_INNER_LEFT = 228;
    public static final int ENERGY_BAR_INNER_TOP = 11;
    public static final int ENERGY_BAR_INNER_WIDTH = 6;
    public static final int ENERGY_BAR_INNER_HEIGHT = 52;

    public static final int ENERGY_INFO_TAB_LEFT = -28;
    public static final int ENERGY_INFO_TAB_TOP = 9;
    public static final int TAB_SIZE = 26;

    public static final int PLAYER_INVENTORY_LEFT = 25;
    public static final int PLAYER_INVENTORY_TOP = 84;
    public static final int HOTBAR_TOP = 157;
    private static final int PLAYER_SLOT_STEP = 22;

    private final ElectricFurnaceBlockEntity furnace;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    public ElectricFurnaceBlockEntity getFurnace() {
        return furnace;
    }

    /**
     * accessPos only feeds the block and distance check in stillValid; the slots and synced data
     * come from the furnace object itself.
     */
    public ElectricFurnaceMenu(int containerId, Inventory playerInventory, ElectricFurnaceBlockEntity furnace, BlockPos accessPos) {
        super(ModMenus.ELECTRIC_FURNACE_MENU.get(), containerId);
        this.furnace = furnace;
        this.access = ContainerLevelAccess.create(furnace.getLevel(), accessPos);
        this.data = furnace.getDataAccess();

        // Container slots 0-8 are inputs, 9-17 are outputs
        for (int column = 0; column < 9; column++) {
            // The x position is INPUT_SLOT_LEFT + column * MACHINE_SLOT_STEP, so column 4 sits at
            // 11 + 96 = 107.
            addSlot(new InputSlot(furnace, column,
                    INPUT_SLOT_LEFT + column * MACHINE_SLOT_STEP, INPUT_SLOT_TOP));
        }
        for (int column = 0; column < 9; column++) {
            // Output slots reuse the input x positions, so each output sits directly below its
            // input. Their menu indices follow the inputs whatever OUTPUT_SLOT_START is, and
            // quickMoveStack relies on those menu positions rather than on furnace indices.
            addSlot(new OutputSlot(furnace, ElectricFurnaceBlockEntity.OUTPUT_SLOT_START + column,
                    INPUT_SLOT_LEFT + column * MACHINE_SLOT_STEP, OUTPUT_SLOT_TOP));
        }

        // The main inventory must be added before the hotbar, because quickMoveStack takes the
        // last nine menu slots (slots.size() - 9) as the hotbar.
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        // Registers the furnace data so changed values are sent on each broadcast; the getters
        // below read from this object on either side.
        addDataSlots(data);
    }

    public int getStoredEnergy() {
        return data.get(ElectricFurnaceBlockEntity.DATA_ENERGY);
    }

    public int getEnergyCapacity() {
        return data.get(ElectricFurnaceBlockEntity.DATA_CAPACITY);
    }

    public int getConsumption() {
        return data.get(ElectricFurnaceBlockEntity.DATA_CONSUMPTION);
    }

    public int getCookTotal() {
        return data.get(ElectricFurnaceBlockEntity.DATA_COOK_TOTAL);
    }

    /**
     * An index outside the input range returns 0 instead of reading another data entry; valid
     * slots read DATA_COOK_PROGRESS_START + slot.
     */
    public int getCookProgress(int slot) {
        if (slot < 0 || slot >= ElectricFurnaceBlockEntity.INPUT_SLOT_COUNT) {
            return 0;
        }
        return data.get(ElectricFurnaceBlockEntity.DATA_COOK_PROGRESS_START + slot);
    }

    /**
     * Derived from the synced consumption alone, so it is true whenever the furnace reports a
     * draw, whichever slot is cooking.
     */
    public boolean isSmelting() {
        return getConsumption() > 0;
    }

    /**
     * All slots share one cook total. A zero or negative total returns 0 so nothing is divided by
     * it. Progress 50 of total 200 gives 0.25, and progress above the total is clamped to 1.
     */
    public float getCookProgressRatio(int slot) {
        int total = getCookTotal();
        if (total <= 0) {
            return 0.0F;
        }
        return Mth.clamp((float) getCookProgress(slot) / total, 0.0F, 1.0F);
    }

    /**
     * Matches the x of the input slot in that column, e.g. arrowLeft(2) = 11 + 2 * 24 = 59.
     */
    public static int arrowLeft(int slot) {
        return INPUT_SLOT_LEFT + slot * MACHINE_SLOT_STEP;
    }

    /**
     * Returns a copy of the original stack when something moved and EMPTY when nothing could move.
     * playerStart takes SLOT_COUNT as the machine slot count, so that constant must equal the 18
     * slots added in the constructor for the ranges to line up.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        result = stack.copy();

        int machineSlots = ElectricFurnaceBlockEntity.SLOT_COUNT;
        int playerStart = machineSlots;
        int playerEnd = slots.size();
        int hotbarStart = playerEnd - 9;

        // Input and output stacks both go to the player slots, filled from the end so the hotbar
        // is tried first.
        if (slotIndex < ElectricFurnaceBlockEntity.INPUT_SLOT_COUNT) {
            if (!moveItemStackTo(stack, playerStart, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < machineSlots) {
            if (!moveItemStackTo(stack, playerStart, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (ElectricFurnaceBlockEntity.isSmeltable(player.level(), stack)) {
            if (!moveItemStackTo(stack, 0, ElectricFurnaceBlockEntity.INPUT_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < hotbarStart) {
            // Main inventory goes to the hotbar, hotbar goes to the main inventory
            if (!moveItemStackTo(stack, hotbarStart, playerEnd, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, playerStart, hotbarStart, false)) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place. A fully moved stack is cleared through
        // setByPlayer, while a partial move only marks the slot changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    /**
     * Runs the block and distance check first, and an unlinked furnace needs nothing more. The
     * client always returns true and leaves closing to the server. On the server, a linked furnace
     * stays open only while its access terminal exists, is active and has a network identity, and
     * NetworkOwnership grants this player access; any failure returns false and the menu closes.
     */
    @Override
    public boolean stillValid(Player player) {
        if (!stillValid(access, player, ModBlocks.ELECTRIC_FURNACE.get())) {
            return false;
        }
        if (!furnace.isLinked()) {
            return true;
        }
        if (player.level().isClientSide() || !(player.level() instanceof ServerLevel serverLevel)) {
            return true;
        }
        AccessTerminalBlockEntity controller = furnace.getLinkedAccessTerminal();
        if (controller == null || !controller.isActive()) {
            return false;
        }
        UUID identity = controller.getNetworkIdentity();
        if (identity == null) {
            return false;
        }
        return NetworkOwnership.canPlayerAccessIdentity(serverLevel, player, identity);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9-35 hold the main inventory. For example, row 1, column 3
                // maps to index 3 + 9 + 9 = 21 and sits at x 25 + 66 = 91, y 84 + 22 = 106.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP,
                        PLAYER_INVENTORY_TOP + row * PLAYER_SLOT_STEP));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0-8 use the same column spacing as the main inventory, on the
            // HOTBAR_TOP row.
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP, HOTBAR_TOP));
        }
    }

    private static final class InputSlot extends Slot {
        private InputSlot(ElectricFurnaceBlockEntity furnace, int slot, int x, int y) {
            super(furnace, slot, x, y);
        }

        /**
         * Only stacks the furnace reports as smeltable in its level are accepted, which governs
         * both manual placement and shift-click moves into inputs.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return ElectricFurnaceBlockEntity.isSmeltable(((ElectricFurnaceBlockEntity) container).getLevel(), stack);
        }
    }

    private static final class OutputSlot extends Slot {
        private OutputSlot(ElectricFurnaceBlockEntity furnace, int slot, int x, int y) {
            super(furnace, slot, x, y);
        }

        /**
         * Outputs refuse all placement, so players can only take items out of them.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
