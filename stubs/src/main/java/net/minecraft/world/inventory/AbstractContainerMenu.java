// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

// Holds slots, data slots and the carried stack; nothing is sent anywhere (broadcastChanges does nothing).
// clicked() does pickup/place, quick move, hotbar swap, clone, throw and pick-all like the game; drag-splitting (QUICK_CRAFT) is ignored.
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }

    public void broadcastChanges() {}

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }

    public void slotsChanged(Container container) { broadcastChanges(); }

    public void removed(Player player) {
        // Acts for any player here, unlike the game, which does this only for a server player and
        // drops the stack when that player is dead or disconnected.
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    // Gives the container's items back to the player, dropping what does not fit.
    protected void clearContainer(Player player, Container container) {
        // Skips the game's check for a dead or disconnected player, for whom the game drops every
        // item instead of offering it to the inventory.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    public static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.canInteractWithBlock(pos, 4.0), true);
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /**
     * Calls doClick directly, without the game's wrapping of exceptions into a crash report.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) { doClick(slotId, button, clickType, player); }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    if (button == 0) {
                        player.drop(carried, true);
                        carried = ItemStack.EMPTY;
                    } else player.drop(carried.split(1), true);
                }
            } else if (slotId >= 0 && clickType == ClickType.QUICK_MOVE) {
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else if (slotId >= 0) {
                // Skips the game's item click overrides, so a stack such as a bundle acts on a
                // click like any other item.
                pickupOrPlace(slots.get(slotId), button, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0 && (button >= 0 && button < 9 || button == 40)) {
            swapWithInventory(slots.get(slotId), player.getInventory(), button, player);
        } else if (clickType == ClickType.CLONE && player.getAbilities().instabuild && carried.isEmpty() && slotId >= 0) {
            ItemStack stack = slots.get(slotId).getItem();
            if (!stack.isEmpty()) carried = stack.copyWithCount(stack.getMaxStackSize());
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0 && !carried.isEmpty()) {
            Slot clicked = slots.get(slotId);
            if (clicked.hasItem() && clicked.mayPickup(player)) return;
            // Makes one forward pass, unlike the game, which takes partly filled stacks before
            // full ones and runs backwards for button 1.
            for (int i = 0; i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i++) {
                Slot slot = slots.get(i);
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried) && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)) {
                    ItemStack taken = slot.safeTake(slot.getItem().getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }

    private void pickupOrPlace(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                Optional<ItemStack> taken = slot.tryRemove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    carried = stack;
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = carried;
                    carried = inSlot;
                    slot.setByPlayer(previous);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(stack -> {
                    carried.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    private void swapWithInventory(Slot slot, Inventory inventory, int inventorySlot, Player player) {
        ItemStack other = inventory.getItem(inventorySlot);
        ItemStack inSlot = slot.getItem();
        if (other.isEmpty() && inSlot.isEmpty()) return;
        if (other.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(inventorySlot, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(other)) {
                int max = slot.getMaxStackSize(other);
                if (other.getCount() > max) slot.setByPlayer(other.split(max));
                else {
                    inventory.setItem(inventorySlot, ItemStack.EMPTY);
                    slot.setByPlayer(other);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(other)) {
            int max = slot.getMaxStackSize(other);
            if (other.getCount() > max) {
                slot.setByPlayer(other.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) player.drop(inSlot, true);
            } else {
                inventory.setItem(inventorySlot, inSlot);
                slot.setByPlayer(other);
                slot.onTake(player, inSlot);
            }
        }
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    // Merges into matching stacks of slots [start, end) first, then into the first empty slot that accepts the stack.
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; !stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex); i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack existing = slot.getItem();
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(stack, existing)) {
                    int total = existing.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(existing);
                    if (total <= max) {
                        stack.setCount(0);
                        existing.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (existing.getCount() < max) {
                        stack.shrink(max - existing.getCount());
                        existing.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverseDirection ? endIndex - 1 : startIndex; reverseDirection ? i >= startIndex : i < endIndex; i += reverseDirection ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
