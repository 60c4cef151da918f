/*
 * These tests check that the server reports worn anti-gravity disks and night-vision goggles to
 * clients. In one case the wearer's own client has the trap's menu open on the server, so the
 * tests look at the gear slots on the client player. In the other case a second player is
 * connected as the viewer and reads the wearer's gear through the client-side records keyed by the
 * wearer's entity id. Server ticks carry every update, and the tests wait 1, 5 or 20 ticks before
 * checking. Cleanup empties both slots, reconnects the wearer, ticks once and clears the
 * client-side records and the trap block.
 */
package cz.bravafen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import cz.bravafen.block.BlockTestSupport;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.AntiGravityDiskItem;
import cz.bravafen.item.AntiGravityDiskSlot;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server telling clients about worn disks and goggles: the wearer's own slots while a menu hides them, and other players' gear. */
class WornGearSyncTest {
    /**
     * Where each menu test places and opens its cockroach trap.
     */
    private static final BlockPos TRAP = new BlockPos(44000, 64, 44000);
    private final ServerPlayer wearer = LocalClient.EXAMPLE.player;

    @BeforeEach
    void survival() {
        wearer.setGameMode(GameType.SURVIVAL);
    }

    @AfterEach
    void cleanUp() {
        AntiGravityDiskSlot.setDisk(wearer, ItemStack.EMPTY);
        NightVisionGogglesSlot.setGoggles(wearer, ItemStack.EMPTY);
        // Puts the wearer back as the connected player, since anotherPlayersClient replaced it
        // with the viewer.
        NetworkRegistry.setConnectedPlayer(wearer);
        LocalClient.leave();
        // One tick runs with the slots already emptied before the client-side records for the
        // wearer's id are cleared below.
        LocalClient.EXAMPLE.tick(1);
        AntiGravityDiskClient.clearRemoteFlying(wearer.getId());
        NightVisionGogglesClient.clearRemoteEquipped(wearer.getId());
        LocalClient.EXAMPLE.server.overworld().removeBlock(TRAP, false);
    }

    /** The wearer's own client, whose player has the wearer's entity id as in the game, with a cockroach trap's menu open on the server. */
    private LocalPlayer ownClientWithAMenuOpen() {
        BlockTestSupport.near(TRAP);
        BlockTestSupport.place(LocalClient.EXAMPLE, TRAP, ModBlocks.COCKROACH_TRAP.get());
        // Using the trap opens its menu on the server for the wearer.
        BlockTestSupport.use(LocalClient.EXAMPLE, TRAP);
        LocalPlayer local = LocalClient.join();
        // Client-bound payloads name the wearer by entity id, so giving the local player that id
        // makes it the wearer's own client.
        local.setId(wearer.getId());
        return local;
    }

    /** The client of another player in the wearer's level, connected instead of the wearer. */
    private static void anotherPlayersClient() {
        // A second server player in the overworld, with a name-based UUID made from the bytes of
        // "Viewer".
        ServerPlayer viewer = new ServerPlayer(LocalClient.EXAMPLE.server, LocalClient.EXAMPLE.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Viewer".getBytes()), "Viewer"), ClientInformation.createDefault());
        NetworkRegistry.setConnectedPlayer(viewer);
        LocalPlayer local = new LocalPlayer(viewer.level(), viewer.getGameProfile());
        // The local player takes the viewer's id, so on this client the wearer's id belongs to
        // someone else.
        local.setId(viewer.getId());
        Minecraft.getInstance().player = local;
    }

    private static ItemStack goggles(int energy) {
        ItemStack goggles = new ItemStack(ModItems.NIGHTVISION_GOOGLES.get());
        NightVisionGogglesItem.setStoredEnergy(goggles, energy);
        return goggles;
    }

    @Test
    void diskSlotReachesTheWearersClientWhileAnotherMenuIsOpen() {
        LocalPlayer local = ownClientWithAMenuOpen();
        ItemStack disk = new ItemStack(ModItems.ANTI_GRAVITY_DISK.get());
        // A distinct energy value shows that the stack's data reaches the client, not just the
        // item.
        AntiGravityDiskItem.setStoredEnergy(disk, 1234);
        AntiGravityDiskSlot.setDisk(wearer, disk);

        LocalClient.EXAMPLE.tick(5);
        // Five ticks pass while the trap's menu is open, and the disk still arrives in the client
        // player's slot.
        assertTrue(AntiGravityDiskSlot.getDisk(local).is(ModItems.ANTI_GRAVITY_DISK.get()));
        assertEquals(1234, AntiGravityDiskItem.readStoredEnergy(AntiGravityDiskSlot.getDisk(local)));
        AntiGravityDiskSlot.setDisk(wearer, ItemStack.EMPTY);
        LocalClient.EXAMPLE.tick(5);
        assertTrue(AntiGravityDiskSlot.getDisk(local).isEmpty());
    }

    @Test
    void gogglesSlotReachesTheWearersClientWhileAnotherMenuIsOpen() {
        LocalPlayer local = ownClientWithAMenuOpen();
        NightVisionGogglesSlot.setGoggles(wearer, goggles(77));

        LocalClient.EXAMPLE.tick(5);
        assertEquals(77, NightVisionGogglesItem.readStoredEnergy(NightVisionGogglesSlot.getGoggles(local)));
        // The goggles must appear both in the client player's slot and through the client's
        // worn-goggles lookup.
        assertEquals(77, NightVisionGogglesItem.readStoredEnergy(NightVisionGogglesClient.getWornGoggles(local)));
        NightVisionGogglesSlot.setGoggles(wearer, ItemStack.EMPTY);
        LocalClient.EXAMPLE.tick(5);
        assertTrue(NightVisionGogglesSlot.getGoggles(local).isEmpty());
    }

    @Test
    void otherPlayersSeeTheGogglesThatAPlayerWears() {
        anotherPlayersClient();
        NightVisionGogglesSlot.setGoggles(wearer, goggles(88));

        // With no other menu open, players around are told every second.
        LocalClient.EXAMPLE.tick(20);
        // Looked up for the wearer's entity, which on this client is another player.
        assertEquals(88, NightVisionGogglesItem.readStoredEnergy(NightVisionGogglesClient.getWornGoggles(wearer)));
        NightVisionGogglesSlot.setGoggles(wearer, ItemStack.EMPTY);
        LocalClient.EXAMPLE.tick(20);
        assertTrue(NightVisionGogglesClient.getWornGoggles(wearer).isEmpty());
    }

    @Test
    void otherPlayersSeeWhenAPlayerStartsAndStopsFlyingOnTheDisk() {
        anotherPlayersClient();
        ItemStack disk = new ItemStack(ModItems.ANTI_GRAVITY_DISK.get());
        // A full disk, so running out of energy plays no part in the flying state.
        AntiGravityDiskItem.setStoredEnergy(disk, SlavesConfig.getAntiGravityDiskEnergyCapacity());
        AntiGravityDiskSlot.setDisk(wearer, disk);
        LocalClient.EXAMPLE.tick(1);
        // Wearing the disk while not flying must not count as flying on it.
        assertFalse(AntiGravityDiskClient.isFlyingOnDisk(wearer));

        // The wearer's flying flag set on the server reaches the viewer after one tick.
        wearer.getAbilities().flying = true;
        LocalClient.EXAMPLE.tick(1);
        assertTrue(AntiGravityDiskClient.isFlyingOnDisk(wearer));
        // Removing the disk while the flying flag is still set ends the flying-on-disk state.
        AntiGravityDiskSlot.setDisk(wearer, ItemStack.EMPTY);
        LocalClient.EXAMPLE.tick(1);
        assertFalse(AntiGravityDiskClient.isFlyingOnDisk(wearer));
    }
}
