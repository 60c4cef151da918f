package cz.bravafen.menu;

import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Chest-style menu over the trough's slots, laid out on the generic container texture: the
 * trough's rows of nine first, then the player's main inventory and the hotbar. quickMoveStack
 * depends on this order.
 */
public class FeedingTroughMenu extends AbstractContainerMenu {
    private static final int SLOT_STEP = 18;

    private final ContainerLevelAccess access;
    private final int rowCount;

    public FeedingTroughMenu(int containerId, Inventory playerInventory, FeedingTroughBlockEntity trough, BlockPos accessPos) {
        super(ModMenus.FEEDING_TROUGH_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(trough.getLevel(), accessPos);
        this.rowCount = trough.getSlotCount() / 9;

        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new SlopsSlot(trough, column + row * 9, 8 + column * SLOT_STEP, 18 + row * SLOT_STEP));
            }
        }

        // The player inventory starts 13 pixels below the last trough row, as in a chest screen.
        int inventoryTop = 18 + rowCount * SLOT_STEP + 13;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * SLOT_STEP, inventoryTop + row * SLOT_STEP));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * SLOT_STEP, inventoryTop + 58));
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        int troughSlots = rowCount * 9;

        // Trough stacks go to the player, hotbar first; player stacks go to the trough, which
        // takes only slops.
        if (slotIndex < troughSlots) {
            if (!moveItemStackTo(stack, troughSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, troughSlots, false)) {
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
        return stillValid(access, player, ModBlocks.FEEDING_TROUGH.get());
    }

    private static final class SlopsSlot extends Slot {
        private SlopsSlot(FeedingTroughBlockEntity trough, int slot, int x, int y) {
            super(trough, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return container.canPlaceItem(getContainerSlot(), stack);
        }
    }
}
