// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

// Creates menus from a supplier. A supplier that is an IContainerFactory (NeoForge) also receives the
// extra data the server wrote when opening the menu. The vanilla types here have no menu class of their own and create null.
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> CRAFTING = new MenuType<>((containerId, inventory) -> null);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    // NeoForge's IMenuTypeExtension.create(windowId, playerInv, extraData).
    public T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> factory ? factory.create(containerId, inventory, extraData) : create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
