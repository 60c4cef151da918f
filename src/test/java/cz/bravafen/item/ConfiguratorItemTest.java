/*
 * Tests the configurator, which first binds to an access terminal and then links storage and
 * crafting devices to it, on networks built by StorageNetworkFixture at separate origins. Each use
 * goes through useItemOn, and the player's last chat message shows why a use failed. The bound
 * terminal position is kept on the configurator stack as a data component, which is dropped once
 * that terminal no longer exists.
 */
package cz.bravafen.item;

import static cz.bravafen.block.BlockTestSupport.useItemOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import cz.bravafen.block.entity.LinkedNetworkDeviceBlockEntity;
import cz.bravafen.menu.StorageNetworkFixture;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModItems;
import cz.bravafen.storage.AccessCardHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfiguratorItemTest {
    private static final ServerPlayer PLAYER = StorageNetworkFixture.EXAMPLE.player;

    @AfterEach
    void removeNetwork() {
        StorageNetworkFixture.removePlaced();
        PLAYER.getInventory().clearContent();
    }

    /**
     * The text of the newest message the shared player received.
     */
    private static String lastMessage() {
        return PLAYER.getReceivedMessages().getLast().getString();
    }

    @Test
    void bindsToTheOwnTerminalThenLinksStorageAndMachines() {
        BlockPos origin = new BlockPos(34000, 64, 34000);
        StorageNetworkFixture net = StorageNetworkFixture.build(origin);
        // The fixture's network already has its module linked to the terminal at origin, counted
        // as one linked storage.
        assertEquals(origin, net.module().getLinkedAccessTerminalPos());
        assertEquals(1, net.terminal().countLinkedStorages());

        StorageNetworkFixture.place(ModItems.FABRICATOR.get(), origin.west(2));
        ItemStack configurator = new ItemStack(ModItems.CONFIGURATOR.get());
        // A use on the terminal binds the configurator and stores the terminal's position on the
        // stack.
        assertEquals(InteractionResult.SUCCESS, useItemOn(StorageNetworkFixture.EXAMPLE, origin, configurator));
        assertEquals(origin, configurator.get(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get()).accessTerminalPos());
        // A second use, on the unlinked fabricator two blocks west, marks its block entity linked
        // and adds it to the terminal's craft devices.
        assertEquals(InteractionResult.SUCCESS, useItemOn(StorageNetworkFixture.EXAMPLE, origin.west(2), configurator));
        assertEquals("Fabricator linked.", lastMessage());
        assertTrue(((LinkedNetworkDeviceBlockEntity) StorageNetworkFixture.level().getBlockEntity(origin.west(2))).isLinked());
        assertTrue(net.terminal().getLinkedCraftDevices().contains(origin.west(2)));
    }

    @Test
    void refusesUnboundLinkedOrForeignTargetsAndForgetsAVanishedTerminal() {
        BlockPos origin = new BlockPos(34100, 64, 34000);
        StorageNetworkFixture net = StorageNetworkFixture.build(origin);
        ItemStack configurator = new ItemStack(ModItems.CONFIGURATOR.get());

        // Unbound, the configurator refuses the module east of the terminal; once bound, it
        // refuses again because that module is already linked.
        assertEquals(InteractionResult.FAIL, useItemOn(StorageNetworkFixture.EXAMPLE, origin.east(2), configurator));
        assertEquals("Select an access terminal first.", lastMessage());
        useItemOn(StorageNetworkFixture.EXAMPLE, origin, configurator);
        assertEquals(InteractionResult.FAIL, useItemOn(StorageNetworkFixture.EXAMPLE, origin.east(2), configurator));
        assertEquals("This device is already linked.", lastMessage());

        GameProfile stranger = new GameProfile(UUID.nameUUIDFromBytes("Stranger".getBytes()), "Stranger");
        ItemStack foreignCard = new ItemStack(ModItems.ACCESS_CARD.get());
        AccessCardHelper.program(foreignCard, new ServerPlayer(StorageNetworkFixture.EXAMPLE.server, StorageNetworkFixture.level(), stranger, ClientInformation.createDefault()));
        // A card programmed to another player in the terminal's first slot makes the terminal
        // foreign, so binding fails.
        net.terminal().setItem(0, foreignCard);
        assertEquals(InteractionResult.FAIL, useItemOn(StorageNetworkFixture.EXAMPLE, origin, configurator));
        assertEquals("You can only link to your own access terminal with an access card in it.", lastMessage());

        // Removing the terminal block leaves the stored link stale, so the next use fails and the
        // link component is removed from the stack.
        StorageNetworkFixture.level().removeBlock(origin, false);
        assertEquals(InteractionResult.FAIL, useItemOn(StorageNetworkFixture.EXAMPLE, origin.east(2), configurator));
        assertEquals("The selected access terminal no longer exists.", lastMessage());
        assertFalse(configurator.has(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get()));
    }
}
