package cz.bravafen.menu;

import cz.bravafen.block.entity.CockroachTrapBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu slot 0 is the bait, 1 the caught cockroaches, 2-28 the player's main inventory and 29-37
 * the hotbar. quickMoveStack and the screen's bait hint depend on this order.
 */
public class CockroachTrapMenu extends AbstractContainerMenu {
    /**
     * The bait slot sits under the screen's rotten flesh hint; the output mirrors it about the
     * panel's centre.
     */
    public static final int BAIT_SLOT_LEFT = 85;
    public static final int OUTPUT_SLOT_LEFT = 129;
    public static final int SLOT_TOP = 21;

    public static final int PLAYER_INVENTORY_LEFT = 19;
    public static final int PLAYER_INVENTORY_TOP = 84;
    public static final int HOTBAR_TOP = 157;
    private static final int PLAYER_SLOT_STEP = 22;
    private static final int TRAP_SLOTS = CockroachTrapBlockEntity.SLOT_COUNT;

    private final ContainerLevelAccess access;
    private final ContainerData data;

    public CockroachTrapMenu(int containerId, Inventory playerInventory, CockroachTrapBlockEntity trap, BlockPos accessPos) {
        super(ModMenus.COCKROACH_TRAP_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(trap.getLevel(), accessPos);
        this.data = trap.getDataAccess();

        addSlot(new TrapSlot(trap, CockroachTrapBlockEntity.BAIT_SLOT, BAIT_SLOT_LEFT, SLOT_TOP));
        addSlot(new TrapSlot(trap, CockroachTrapBlockEntity.OUTPUT_SLOT, OUTPUT_SLOT_LEFT, SLOT_TOP));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP,
                        PLAYER_INVENTORY_TOP + row * PLAYER_SLOT_STEP));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP, HOTBAR_TOP));
        }
        addDataSlots(data);
    }

    /**
     * Progress is shown while bait is in the trap.
     */
    public boolean showsProgress() {
        return getSlot(0).hasItem() && data.get(CockroachTrapBlockEntity.DATA_TOTAL) > 0;
    }

    /**
     * 0-100 towards the next catch; a total of zero or less gives 0.
     */
    public int getProgressPercent() {
        int total = data.get(CockroachTrapBlockEntity.DATA_TOTAL);
        if (total <= 0) {
            return 0;
        }
        return Math.min(100, data.get(CockroachTrapBlockEntity.DATA_PROGRESS) * 100 / total);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();

        int playerEnd = slots.size();
        int hotbarStart = playerEnd - 9;

        // Trap stacks go to the player, hotbar first. Bait from the player goes to the bait slot;
        // anything else moves between the main inventory and the hotbar.
        if (slotIndex < TRAP_SLOTS) {
            if (!moveItemStackTo(stack, TRAP_SLOTS, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slots.get(0).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < hotbarStart) {
            if (!moveItemStackTo(stack, hotbarStart, playerEnd, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, TRAP_SLOTS, hotbarStart, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.COCKROACH_TRAP.get());
    }

    /**
     * Only bait can be placed, as the trap allows; the output slot is take-only.
     */
    private static final class TrapSlot extends Slot {
        private TrapSlot(CockroachTrapBlockEntity trap, int slot, int x, int y) {
            super(trap, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return container.canPlaceItem(getContainerSlot(), stack);
        }
    }
}
