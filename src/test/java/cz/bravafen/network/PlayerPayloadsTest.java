/*
 * Tests the server's handling of two payloads: renaming the slave whose menu is open, and toggling
 * the night-vision goggles worn in the goggles slot. Before each test the shared example player is
 * put into survival mode, given an empty inventory and moved to a fixed spot. After each test any
 * open menu is closed, the inventory is cleared and the goggles slot is emptied. lastMessage reads
 * the latest chat message, which is where refusals and toggle feedback appear.
 */
package cz.bravafen.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.menu.SlaveMenu;
import cz.bravafen.network.payload.RenameSlavePayload;
import cz.bravafen.network.payload.ToggleNightVisionGogglesPayload;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Payloads the client sends about the player's own things: the slave menu and the worn goggles. */
class PlayerPayloadsTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final ServerPlayer player = EXAMPLE.player;

    @BeforeEach
    void survivalPlayer() {
        // Survival mode gives the checks below the conditions a normal player has.
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.teleportTo(level, 38000.5, 64, 38000.5, 0, 0);
    }

    @AfterEach
    void cleanUp() {
        player.closeContainer();
        player.getInventory().clearContent();
        // Empties the goggles slot so goggles from one test never carry over into the next.
        NightVisionGogglesSlot.setGoggles(player, ItemStack.EMPTY);
    }

    private String lastMessage() {
        return player.getReceivedMessages().getLast().getString();
    }

    @Test
    void renameSlavePayloadRenamesTheSlaveBehindTheOpenMenuOnly() {
        // The slave is placed one block east of the player and owned by them, so interacting with
        // it opens a SlaveMenu for this player.
        SlaveEntity slave = ModEntities.SLAVE.get().create(level);
        slave.moveTo(38001.5, 64, 38000.5, 0, 0);
        level.addFreshEntity(slave);
        slave.setOwner(player);
        slave.interact(player, InteractionHand.MAIN_HAND);
        SlaveMenu menu = assertInstanceOf(SlaveMenu.class, player.containerMenu);

        // A container id one above the open menu's id must be ignored, so the slave stays unnamed.
        PacketDistributor.sendToServer(new RenameSlavePayload(menu.containerId + 1, "Wrong"));
        assertFalse(slave.hasCustomName());
        // The expected name shows what the server does with this input. It trims the spaces and
        // removes the colour code, then keeps 20 characters, "RenamedSlaveWithAVer". Cutting
        // before removing the code would give a shorter name.
        PacketDistributor.sendToServer(new RenameSlavePayload(menu.containerId, "  \u00a7cRenamedSlaveWithAVeryLongName "));
        assertEquals("RenamedSlaveWithAVer", slave.getName().getString());
        // Removes the slave from the level so it doesn't stay near the spot later tests use.
        slave.discard();
    }

    @Test
    void toggleGogglesPayloadSwitchesChargedGogglesAndRefusesEmptyOnes() {
        // A new goggles stack holds no stored energy, so the first toggle must be refused.
        ItemStack goggles = new ItemStack(ModItems.NIGHTVISION_GOOGLES.get());
        NightVisionGogglesSlot.setGoggles(player, goggles);
        PacketDistributor.sendToServer(new ToggleNightVisionGogglesPayload());
        assertFalse(NightVisionGogglesItem.isEnabled(NightVisionGogglesSlot.getGoggles(player)));
        assertEquals("The goggles have no energy.", lastMessage());

        // The stack is charged to 100 and placed in the goggles slot again before the next toggle.
        NightVisionGogglesItem.setStoredEnergy(goggles, 100);
        NightVisionGogglesSlot.setGoggles(player, goggles);
        PacketDistributor.sendToServer(new ToggleNightVisionGogglesPayload());
        assertTrue(NightVisionGogglesItem.isEnabled(NightVisionGogglesSlot.getGoggles(player)));
        assertEquals("Night vision on", lastMessage());
        // A second toggle with charge left switches the goggles back off.
        PacketDistributor.sendToServer(new ToggleNightVisionGogglesPayload());
        assertFalse(NightVisionGogglesItem.isEnabled(NightVisionGogglesSlot.getGoggles(player)));
    }
}
