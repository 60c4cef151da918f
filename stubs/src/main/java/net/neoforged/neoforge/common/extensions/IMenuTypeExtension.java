// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

// MenuType's supplier is then the factory itself: a caller that has the opening data checks for
// IContainerFactory and passes the buffer.
public interface IMenuTypeExtension<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) { return new MenuType<>(factory); }
}
