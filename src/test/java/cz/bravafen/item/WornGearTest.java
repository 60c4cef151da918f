/*
 * Equips the anti-gravity disk and the night vision goggles as the inventory screen does, by
 * carrying the stack and left-clicking its equip slot in the player's own menu. The test then
 * ticks the shared server and reads the result from the player's abilities and the worn stack.
 * Each test starts in survival with an empty inventory. Afterwards both slots are emptied and one
 * tick runs, so no flight or gear effect carries into the next test.
 */
package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.items.SlotItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The anti-gravity disk and the night vision goggles, worn in their own slots while the game ticks. */
class WornGearTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private final ServerPlayer player = EXAMPLE.player;

    @BeforeEach
    void survivalPlayer() {
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.teleportTo(EXAMPLE.server.overworld(), 36000.5, 64, 36000.5, 0, 0);
    }

    @AfterEach
    void takeOff() {
        AntiGravityDiskSlot.setDisk(player, ItemStack.EMPTY);
        NightVisionGogglesSlot.setGoggles(player, ItemStack.EMPTY);
        // The tick lets the empty slots take effect before the next test.
        EXAMPLE.tick(1);
    }

    /** Puts the stack on through its slot in the player's own inventory menu, as the inventory screen does. */
    private void putOn(ItemStack stack, Predicate<Slot> equipSlot) {
        // The caller supplies the slot test, because the two items sit in different kinds of slot.
        Slot slot = player.inventoryMenu.slots.stream().filter(equipSlot).findFirst().orElseThrow();
        player.inventoryMenu.setCarried(stack);
        // Button 0 with PICKUP is a left click, which drops the carried stack into the empty slot.
        player.inventoryMenu.clicked(slot.index, 0, ClickType.PICKUP, player);
    }

    @Test
    void aPoweredDiskGrantsFlightThatCostsEnergyAndEndsWhenTheDiskIsRemoved() {
        ItemStack disk = new ItemStack(ModItems.ANTI_GRAVITY_DISK.get());
        // A full charge lets the disk pay for the whole flight.
        AntiGravityDiskItem.setStoredEnergy(disk, SlavesConfig.getAntiGravityDiskEnergyCapacity());
        putOn(disk, slot -> slot instanceof AntiGravityDiskEquipSlot);
        assertTrue(AntiGravityDiskSlot.hasDisk(player));
        // Flight permission is checked only after a tick has run with the disk worn.
        EXAMPLE.tick(1);
        assertTrue(player.getAbilities().mayfly);

        // Flying is switched on directly so that the disk has flight to pay for over the next
        // forty ticks.
        player.getAbilities().flying = true;
        EXAMPLE.tick(40);
        assertTrue(player.getAbilities().flying);
        // The energy is read from the worn stack through the slot.
        assertTrue(AntiGravityDiskItem.readStoredEnergy(AntiGravityDiskSlot.getDisk(player)) < SlavesConfig.getAntiGravityDiskEnergyCapacity());

        AntiGravityDiskSlot.setDisk(player, ItemStack.EMPTY);
        EXAMPLE.tick(1);
        // Once the disk is gone, one tick withdraws both the permission and the flight itself.
        assertFalse(player.getAbilities().mayfly);
        assertFalse(player.getAbilities().flying);
    }

    @Test
    void enabledGogglesDrainEnergyAndSwitchOffWhenEmpty() {
        ItemStack goggles = new ItemStack(ModItems.NIGHTVISION_GOOGLES.get());
        // At 0.2 FE a tick, 3 FE lasts 15 ticks.
        NightVisionGogglesItem.setStoredEnergy(goggles, 3);
        NightVisionGogglesItem.setEnabled(goggles, true);
        putOn(goggles, slot -> slot instanceof SlotItemHandler handlerSlot && handlerSlot.getItemHandler() == NightVisionGogglesSlot.getHandler(player));
        assertTrue(NightVisionGogglesSlot.hasGoggles(player));

        // The default 0.2 FE a tick is drawn as one whole FE every fifth tick.
        EXAMPLE.tick(5);
        assertEquals(2, NightVisionGogglesItem.readStoredEnergy(NightVisionGogglesSlot.getGoggles(player)));
        assertTrue(NightVisionGogglesItem.isEnabled(NightVisionGogglesSlot.getGoggles(player)));
        // Twenty more ticks make 25 in all, well past the 15 that 3 FE lasts, and at zero the
        // goggles switch themselves off.
        EXAMPLE.tick(20);
        // The stack is fetched again from the slot after ticking.
        ItemStack worn = NightVisionGogglesSlot.getGoggles(player);
        assertEquals(0, NightVisionGogglesItem.readStoredEnergy(worn));
        assertFalse(NightVisionGogglesItem.isEnabled(worn));
    }
}
