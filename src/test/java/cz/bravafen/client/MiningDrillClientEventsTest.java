/*
 * These tests check the drill's cycle-mode key. They click its key mapping and post a client tick
 * event, which sends a payload to the server, and then read the drill's mode from the server
 * player's hands. Client and server are separate player objects, so each test gives the
 * LocalPlayer and the ServerPlayer their own drills. A new drill reads as mode ONE, the first
 * cycle gives THREE_FLAT and the next THREE_CUBE. After each test the client leaves and both
 * server hands are emptied.
 */
package cz.bravafen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.item.MiningDrillMode;
import cz.bravafen.registry.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cycle-mode key on the client, the payload it sends and the server cycling the held drill. */
class MiningDrillClientEventsTest {
    private final ServerPlayer server = LocalClient.EXAMPLE.player;
    /**
     * A new LocalPlayer becomes Minecraft.player for each test instance.
     */
    private final LocalPlayer local = LocalClient.join();

    @AfterEach
    void leave() {
        LocalClient.leave();
        server.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        server.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    private static ItemStack drill() {
        return MiningDrillItem.createFilledStack((MiningDrillItem) ModItems.MINING_DRILL.get());
    }

    /** The player presses the key once, then one client tick runs. */
    private static void pressAndTick() {
        // KeyMapping.click counts one click on the key; the handler sees it only when the tick
        // event below is posted.
        KeyMapping.click(MiningDrillClientEvents.CYCLE_MODE.getKey());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static MiningDrillMode mode(ItemStack stack) {
        return MiningDrillItem.getMode(stack);
    }

    @Test
    void cycleKeyCyclesTheHeldDrillOnTheServer() {
        server.setItemInHand(InteractionHand.MAIN_HAND, drill());
        local.setItemInHand(InteractionHand.MAIN_HAND, drill());
        // Counts the server player's messages first, so the check below can tell that the cycle
        // told the player something.
        int messages = server.getReceivedMessages().size();

        pressAndTick();
        assertEquals(MiningDrillMode.THREE_FLAT, mode(server.getMainHandItem()));
        assertTrue(server.getReceivedMessages().size() > messages);
        pressAndTick();
        assertEquals(MiningDrillMode.THREE_CUBE, mode(server.getMainHandItem()));
    }

    @Test
    void pressesWithoutADrillAreDroppedAndPressesUnderAScreenWait() {
        server.setItemInHand(InteractionHand.MAIN_HAND, drill());
        // The client holds no drill here, so this press must be dropped and not kept for later.
        pressAndTick();
        local.setItemInHand(InteractionHand.MAIN_HAND, drill());
        // A tick after the client gets its drill, with no new click, still leaves the mode at ONE,
        // which proves the earlier press was discarded.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(MiningDrillMode.ONE, mode(server.getMainHandItem()));

        // An open screen makes the press wait: the mode stays ONE, and the first tick after the
        // screen closes applies the waiting click without a new one.
        Minecraft.getInstance().setScreen(new Screen(Component.empty()) {});
        pressAndTick();
        assertEquals(MiningDrillMode.ONE, mode(server.getMainHandItem()));
        Minecraft.getInstance().setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(MiningDrillMode.THREE_FLAT, mode(server.getMainHandItem()));
    }

    @Test
    void serverCyclesTheMainHandDrillFirstAndTheOffhandDrillOtherwise() {
        // Only the client's offhand holds a drill and the server's main hand holds a stick, so the
        // server must cycle the offhand drill.
        local.setItemInHand(InteractionHand.OFF_HAND, drill());
        server.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        server.setItemInHand(InteractionHand.OFF_HAND, drill());
        pressAndTick();
        assertEquals(MiningDrillMode.THREE_FLAT, mode(server.getOffhandItem()));

        server.setItemInHand(InteractionHand.MAIN_HAND, drill());
        // With drills in both server hands, only the main-hand one cycles; the offhand stays at
        // the THREE_FLAT it reached before.
        pressAndTick();
        assertEquals(MiningDrillMode.THREE_FLAT, mode(server.getMainHandItem()));
        assertEquals(MiningDrillMode.THREE_FLAT, mode(server.getOffhandItem()));
    }
}
