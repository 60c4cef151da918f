/*
 * Checks the access terminal and storage modules in a loaded server's overworld. One test opens
 * the terminal, places a two-block module and links it. It then deposits a stack by shift-clicking
 * it from the player inventory in the module's menu and withdraws through a shift-click action
 * payload, comparing counts against a baseline taken first. The other test breaks the upper half
 * of a module and expects exactly one module item to drop.
 */
package cz.bravafen.storage;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.AccessTerminalMenu;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.network.payload.StorageActionPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The access terminal and its storage modules: linking, opening, depositing and withdrawing. */
class StorageNetworkTest {
    /**
     * The processing and access tests build at x 31_000 and 23_000, so this network has its own
     * ground.
     */
    private static final int X = 22_000;

    @Test
    void aLinkedStorageModuleStoresItemsInTheNetworkAndGivesThemBack() {
        BlockPos terminalPos = new BlockPos(X, 64, 0);
        BlockPos modulePos = terminalPos.east(3);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        try {
            use(example, terminalPos);
            assertInstanceOf(AccessTerminalMenu.class, example.player.containerMenu);
            example.player.closeContainer();

            place(example, modulePos, ModBlocks.STORAGE_MODULE.get());
            // Placing the module also places a second module block above it.
            assertTrue(level.getBlockState(modulePos.above()).is(ModBlocks.STORAGE_MODULE.get()), "the upper half");
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, modulePos));
            // The LINKED property is checked only after one tick has passed.
            example.tick(1);
            assertTrue(level.getBlockState(modulePos).getValue(StorageModuleBlock.LINKED));

            ItemStack shells = new ItemStack(Items.NAUTILUS_SHELL, 5);
            // The baseline allows for shells already stored in the network by earlier runs.
            long before = terminal.getStoredCount(shells);
            // Slot 9 is the first main inventory slot after the hotbar.
            example.player.getInventory().setItem(9, shells);
            // Using the upper half must open the same storage menu as the lower half.
            use(example, modulePos.above());
            StorageMenu menu = assertInstanceOf(StorageMenu.class, example.player.containerMenu);
            int slot = menuSlotOfPlayerSlot(menu, example, 9);
            // Quick-moving the player's slot deposits the whole stack of 5 into the network.
            menu.quickMoveStack(example.player, slot);
            assertEquals(before + 5, terminal.getStoredCount(shells));
            assertTrue(example.player.getInventory().getItem(9).isEmpty());

            PacketDistributor.sendToServer(new StorageActionPayload(menu.containerId, StorageActionPayload.Interaction.SHIFT_CLICK, new ItemStack(Items.NAUTILUS_SHELL)));
            // A shift-click withdraws at most one stack of 64, or everything stored if less.
            long withdrawn = Math.min(before + 5, 64);
            assertEquals(before + 5 - withdrawn, terminal.getStoredCount(shells));
            assertEquals(withdrawn, example.player.getInventory().countItem(Items.NAUTILUS_SHELL));
        } finally {
            example.player.getInventory().clearContent();
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void aBrokenStorageModuleDropsItselfOnceForBothHalves() {
        BlockPos modulePos = new BlockPos(X, 64, 20);
        SlavesExample example = near(modulePos);
        ServerLevel level = example.server.overworld();
        place(example, modulePos, ModBlocks.STORAGE_MODULE.get());

        // Breaking the upper half must also remove the lower half.
        assertTrue(example.player.gameMode.destroyBlock(modulePos.above()));
        assertTrue(level.getBlockState(modulePos).isAir());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(modulePos).inflate(2));
        drops.forEach(Entity::discard);
        // Exactly one item entity means the two halves did not drop twice.
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.STORAGE_MODULE.get()));
        assertEquals(1, drops.getFirst().getItem().getCount());
    }

    /**
     * Finds the menu slot index that shows the given player inventory slot. It throws if the menu
     * has no such slot.
     */
    private static int menuSlotOfPlayerSlot(StorageMenu menu, SlavesExample example, int inventorySlot) {
        for (Slot slot : menu.slots) {
            if (slot.container == example.player.getInventory() && slot.getContainerSlot() == inventorySlot) {
                return slot.index;
            }
        }
        throw new IllegalStateException("No menu slot for inventory slot " + inventorySlot);
    }
}
