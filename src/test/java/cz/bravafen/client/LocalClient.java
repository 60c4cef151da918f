package cz.bravafen.client;

import cz.bravafen.client.gui.StorageScreen;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.menu.StorageNetworkFixture;
import cz.bravafen.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The example's client side: a LocalPlayer in Minecraft.player, connected as the example's server player, so
 * client-bound payloads reach it. Both sides share the server's level (one process, no client copy).
 */
public final class LocalClient {
    public static final SlavesExample EXAMPLE = SlavesExample.load();

    private LocalClient() {
    }

    public static LocalPlayer join() {
        LocalPlayer player = new LocalPlayer(EXAMPLE.server.overworld(), EXAMPLE.player.getGameProfile());
        Minecraft.getInstance().player = player;
        return player;
    }

    /** Closes any screen and menu and disconnects the client player, so other tests see no client. */
    public static void leave() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.player = null;
        EXAMPLE.player.closeContainer();
    }

    /**
     * Builds a storage network at origin holding the stacks, opens its menu on the server (EXAMPLE.player.containerMenu)
     * and, as the client does with the server's opening data, the client menu and its screen, ticked once.
     */
    public static StorageScreen openStorageScreen(BlockPos origin, ItemStack... stacks) {
        StorageNetworkFixture net = StorageNetworkFixture.build(origin);
        for (ItemStack stack : stacks) {
            net.terminal().deposit(stack);
        }
        StorageMenu serverMenu = net.openMenu();
        LocalPlayer local = join();
        StorageMenu clientMenu = ModMenus.STORAGE_MENU.get().create(serverMenu.containerId, local.getInventory(), EXAMPLE.player.getLastMenuData());
        Minecraft minecraft = Minecraft.getInstance();
        MenuScreens.openScreen(ModMenus.STORAGE_MENU.get(), clientMenu, minecraft, Component.literal("Storage"));
        // One client tick, as the game gives the open screen, after the server's sync has arrived.
        minecraft.screen.tick();
        return (StorageScreen) minecraft.screen;
    }
}
