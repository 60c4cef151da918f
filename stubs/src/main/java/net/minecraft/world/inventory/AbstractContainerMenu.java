// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Holds slots, data slots and the carried stack; nothing is sent anywhere (broadcastChanges does nothing).
public abstract class AbstractContainerMenu {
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

    protected Slot addSlot(Slot slot) {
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

    public void removed(Player player) {}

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
