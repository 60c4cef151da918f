/*
 * Checks network permissions with two live server players. The guest first fails to open or break
 * a linked storage module. Then the owner, holding a programmed access card, interacts with the
 * guest through the event bus to grant access. This is confirmed through NetworkAccess, the card's
 * granted entries and the module's menu, while the terminal stays unbreakable for the guest. A
 * sneaking interaction revokes the grant and removes the entry from the card.
 */
package cz.bravafen.storage;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.programmedCard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import cz.bravafen.data.GrantedPlayerEntry;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.registry.ModBlocks;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/**
 * Who may use and break a network: the card owner grants and revokes other players with the card,
 * granted players may open and break modules but never the terminal.
 */
class NetworkAccessTest {
    /**
     * The processing tests build at x 31_000, so this network does not overlap theirs.
     */
    private static final int X = 23_000;

    @Test
    void theCardOwnerGrantsAndRevokesAccessToAnotherPlayer() {
        BlockPos terminalPos = new BlockPos(X, 64, 0);
        BlockPos modulePos = terminalPos.east(3);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        // The guest's UUID is derived from its name, so it is the same on every run. Placing it in
        // the player list makes it a connected server player.
        ServerPlayer guest = new ServerPlayer(example.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("Guest".getBytes(StandardCharsets.UTF_8)), "Guest"), ClientInformation.createDefault());
        example.server.getPlayerList().placeNewPlayer(guest);
        try {
            place(example, modulePos, ModBlocks.STORAGE_MODULE.get());
            link(example, terminalPos, modulePos);
            // The guest stands one and a half blocks north of the module's centre, within reach of
            // it.
            guest.moveTo(modulePos.getX() + 0.5, modulePos.getY(), modulePos.getZ() - 1.5, 0.0F, 0.0F);
            UUID owner = example.player.getUUID();

            openModule(level, guest, modulePos);
            assertFalse(guest.containerMenu instanceof StorageMenu, "no access yet");
            assertFalse(guest.gameMode.destroyBlock(modulePos), "nor may the guest break the module");

            ItemStack card = programmedCard(example);
            example.player.setItemInHand(InteractionHand.MAIN_HAND, card);
            // With the programmed card in the main hand, an interaction with the guest adds the
            // guest to the card's grants.
            interact(example, guest);
            assertTrue(NetworkAccess.canAccess(level, owner, guest.getUUID()));
            assertEquals(List.of(new GrantedPlayerEntry(guest.getUUID(), "Guest")), AccessCardHelper.getGrantedEntries(card));
            openModule(level, guest, modulePos);
            assertInstanceOf(StorageMenu.class, guest.containerMenu);
            guest.closeContainer();
            // Access does not extend to breaking the terminal.
            assertFalse(guest.gameMode.destroyBlock(terminalPos), "only the owner may break the terminal");

            // Sneaking turns the same interaction into a revoke.
            example.player.setShiftKeyDown(true);
            interact(example, guest);
            example.player.setShiftKeyDown(false);
            assertFalse(NetworkAccess.canAccess(level, owner, guest.getUUID()));
            assertTrue(AccessCardHelper.getGrantedEntries(card).isEmpty());
            openModule(level, guest, modulePos);
            assertFalse(guest.containerMenu instanceof StorageMenu);
        } finally {
            // Sneak, inventory, the guest and the terminal are reset in the finally block, so a
            // failed assert leaves no state behind for later tests.
            example.player.setShiftKeyDown(false);
            example.player.getInventory().clearContent();
            example.server.getPlayerList().remove(guest);
            level.removeBlock(terminalPos, false);
        }
    }

    private static void openModule(ServerLevel level, ServerPlayer player, BlockPos modulePos) {
        // Opens the module as an empty-hand use aimed at the centre of its north face.
        level.getBlockState(modulePos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(modulePos), Direction.NORTH, modulePos, false));
    }

    private static void interact(SlavesExample example, ServerPlayer target) {
        // The interaction event is posted straight to the NeoForge event bus, so the mod's
        // listener handles it without going through vanilla entity interaction.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(example.player, InteractionHand.MAIN_HAND, target));
    }
}
