// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

// Creates menus from a supplier; the vanilla types here have no menu class of their own and create null.
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> CRAFTING = new MenuType<>((containerId, inventory) -> null);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
