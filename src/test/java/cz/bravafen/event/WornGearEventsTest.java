/*
 * Checks the mod's disk and goggles slots on death, and the right-clicks a disk in hand blocks, by
 * posting NeoForge events for the shared example player. die posts a drops event with an empty
 * list and returns that list, so whatever the listeners add is what would fall on death; the
 * player is not actually killed. cleanUp resets the keepInventory rule and both slots because the
 * player and server are shared with other tests.
 */
package cz.bravafen.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.item.AntiGravityDiskSlot;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The disk and goggles slots when the player dies, and the disk held in hand. */
class WornGearEventsTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private final ServerPlayer player = EXAMPLE.player;
    /**
     * Read once from the overworld's game rules and switched per test through set with the server.
     */
    private final GameRules.BooleanValue keepInventory = EXAMPLE.server.overworld().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);

    @AfterEach
    void cleanUp() {
        keepInventory.set(false, EXAMPLE.server);
        AntiGravityDiskSlot.setDisk(player, ItemStack.EMPTY);
        NightVisionGogglesSlot.setGoggles(player, ItemStack.EMPTY);
        player.getInventory().clearContent();
    }

    private List<ItemEntity> die() {
        List<ItemEntity> drops = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(player, EXAMPLE.server.overworld().damageSources().generic(), drops, false));
        return drops;
    }

    @Test
    void wornDiskAndGogglesDropOnDeathUnlessInventoryIsKept() {
        AntiGravityDiskSlot.setDisk(player, new ItemStack(ModItems.ANTI_GRAVITY_DISK.get()));
        NightVisionGogglesSlot.setGoggles(player, new ItemStack(ModItems.NIGHTVISION_GOOGLES.get()));
        // With keepInventory on, nothing is added to the drops and the disk stays in its slot.
        keepInventory.set(true, EXAMPLE.server);
        assertTrue(die().isEmpty());
        assertTrue(AntiGravityDiskSlot.hasDisk(player));

        keepInventory.set(false, EXAMPLE.server);
        // With it off, the two worn items become exactly two drops and both slots end up empty.
        List<ItemEntity> drops = die();
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(ModItems.ANTI_GRAVITY_DISK.get())));
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(ModItems.NIGHTVISION_GOOGLES.get())));
        assertFalse(AntiGravityDiskSlot.hasDisk(player));
        assertTrue(NightVisionGogglesSlot.getGoggles(player).isEmpty());
    }

    @Test
    void aDiskInHandNeitherUsesBlocksNorItself() {
        // No block is placed at this position; the event is built directly with a hit on the top
        // face at the block centre.
        BlockPos pos = new BlockPos(42000, 64, 42000);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANTI_GRAVITY_DISK.get()));
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled());

        // Slops in hand leave the item right-click uncancelled, so the cancelling depends on
        // holding the disk.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SLOPS.get()));
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled());
    }
}
