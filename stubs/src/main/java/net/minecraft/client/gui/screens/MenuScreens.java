// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

// Screen constructors by menu type, filled by RegisterMenuScreensEvent.
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) { return (ScreenConstructor<T, ?>) SCREENS.get(type); }

    // Opens the screen for a client-side menu made by the caller (e.g. from the server's opening data).
    public static <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, T menu, Minecraft minecraft, Component title) {
        ScreenConstructor<T, ?> constructor = getConstructor(type);
        if (constructor != null && minecraft.player != null) {
            Screen screen = constructor.create(menu, minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = menu;
            minecraft.setScreen(screen);
        }
    }

    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        if (minecraft.player != null) openScreen(type, type.create(containerId, minecraft.player.getInventory()), minecraft, title);
    }

    @FunctionalInterface
    // U is bounded by Screen only (not also MenuAccess) so that implicitly typed lambdas infer.
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
