package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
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
        EXAMPLE.tick(1);
    }

    @Test
    void aPoweredDiskGrantsFlightThatCostsEnergyAndEndsWhenTheDiskIsRemoved() {
        ItemStack disk = new ItemStack(ModItems.ANTI_GRAVITY_DISK.get());
        AntiGravityDiskItem.setStoredEnergy(disk, SlavesConfig.getAntiGravityDiskEnergyCapacity());
        // Put on through the equip slot of the player's own inventory menu, as the inventory screen does.
        Slot equipSlot = player.inventoryMenu.slots.stream().filter(slot -> slot instanceof AntiGravityDiskEquipSlot).findFirst().orElseThrow();
        player.inventoryMenu.setCarried(disk);
        player.inventoryMenu.clicked(equipSlot.index, 0, ClickType.PICKUP, player);
        assertTrue(AntiGravityDiskSlot.hasDisk(player));
        EXAMPLE.tick(1);
        assertTrue(player.getAbilities().mayfly);

        player.getAbilities().flying = true;
        EXAMPLE.tick(40);
        assertTrue(player.getAbilities().flying);
        assertTrue(AntiGravityDiskItem.readStoredEnergy(AntiGravityDiskSlot.getDisk(player)) < SlavesConfig.getAntiGravityDiskEnergyCapacity());

        AntiGravityDiskSlot.setDisk(player, ItemStack.EMPTY);
        EXAMPLE.tick(1);
        assertFalse(player.getAbilities().mayfly);
        assertFalse(player.getAbilities().flying);
    }

    @Test
    void enabledGogglesDrainEnergyAndSwitchOffWhenEmpty() {
        ItemStack goggles = new ItemStack(ModItems.NIGHTVISION_GOOGLES.get());
        NightVisionGogglesItem.setStoredEnergy(goggles, 3);
        NightVisionGogglesItem.setEnabled(goggles, true);
        NightVisionGogglesSlot.setGoggles(player, goggles);

        // The default 0.2 FE a tick is drawn as one whole FE every fifth tick.
        EXAMPLE.tick(5);
        assertEquals(2, NightVisionGogglesItem.readStoredEnergy(NightVisionGogglesSlot.getGoggles(player)));
        assertTrue(NightVisionGogglesItem.isEnabled(NightVisionGogglesSlot.getGoggles(player)));
        EXAMPLE.tick(20);
        ItemStack worn = NightVisionGogglesSlot.getGoggles(player);
        assertEquals(0, NightVisionGogglesItem.readStoredEnergy(worn));
        assertFalse(NightVisionGogglesItem.isEnabled(worn));
    }
}
