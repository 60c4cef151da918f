/*
 * Acts as a crafting menu with no slots whose only job is to pass slot-change notifications to an
 * optional callback; it gives no quick-move result and is never reported as still valid.
 */
package cz.bravafen.menu.crafting;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class CraftingMatrixContainerMenu extends AbstractContainerMenu {
    @Nullable
    private final Runnable listener;

    public CraftingMatrixContainerMenu(@Nullable Runnable listener) {
        super(MenuType.CRAFTING, 0);
        this.listener = listener;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return false;
    }

    @Override
    public void slotsChanged(Container container) {
        // A null listener turns slot changes into a no-op.
        if (listener != null) {
            listener.run();
        }
    }
}
