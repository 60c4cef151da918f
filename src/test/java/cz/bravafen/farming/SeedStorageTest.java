/*
 * Tests SeedStorage and SeedSlotHelper. SeedStorage counts stacks in a container that match a
 * template by item and data components, and caps how many may be taken. SeedSlotHelper decides
 * what a profession may plant and which block state a seed item places.
 */
package cz.bravafen.farming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.profession.SlaveProfessionDefinition;
import cz.bravafen.profession.SlaveProfessions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import org.junit.jupiter.api.Test;

/** Seed counting and withdrawal limits, and which seeds each profession may plant. */
class SeedStorageTest {
    static {
        // Loads the shared example before any test touches the game's items or the mod's
        // professions.
        SlavesExample.load();
    }

    @Test
    void matchingSeedsAreCountedByItemAndComponentsAndWithdrawalKeepsTheReserve() {
        CompoundTag marker = new CompoundTag();
        marker.putBoolean("marked", true);
        ItemStack markedSeeds = new ItemStack(Items.WHEAT_SEEDS, 5);
        markedSeeds.set(DataComponents.CUSTOM_DATA, CustomData.of(marker));
        SimpleContainer chest = new SimpleContainer(new ItemStack(Items.WHEAT_SEEDS, 10), markedSeeds,
                new ItemStack(Items.CARROT, 7), new ItemStack(Items.WHEAT_SEEDS, 3));

        // Plain wheat seeds count 10 + 3 = 13: the marked stack differs by its custom data and
        // carrots differ by item. The marked template counts only its own 5, read through an item
        // handler wrapping the same chest.
        assertEquals(13, SeedStorage.countMatchingItems(chest, new ItemStack(Items.WHEAT_SEEDS)));
        assertEquals(5, SeedStorage.countMatchingItems(new InvWrapper(chest), markedSeeds));

        // 13 with 1 kept back leaves 12, and 100 with 2 kept is capped at 16. Holding 1 with 1
        // kept gives 0, and an empty store gives 0 rather than a negative count.
        assertEquals(12, SeedStorage.maxWithdrawable(13, 64, 1));
        assertEquals(16, SeedStorage.maxWithdrawable(100, 16, 2));
        assertEquals(0, SeedStorage.maxWithdrawable(1, 64, 1));
        assertEquals(0, SeedStorage.maxWithdrawable(0, 64, 2));
    }

    @Test
    void farmersPlantCropsLumberjacksPlantSaplingsAndEachSeedGivesItsPlant() {
        SlaveProfessionDefinition farmer = SlaveProfessions.get(SlaveProfession.FARMER);
        SlaveProfessionDefinition lumberjack = SlaveProfessions.get(SlaveProfession.LUMBERJACK);
        ItemStack seeds = new ItemStack(Items.WHEAT_SEEDS);
        ItemStack sapling = new ItemStack(Items.OAK_SAPLING);

        // Wheat seeds suit only the farmer and an oak sapling only the lumberjack; the wheat crop
        // item and an empty stack suit neither.
        assertTrue(SeedSlotHelper.canUseAsSeed(seeds, farmer));
        assertFalse(SeedSlotHelper.canUseAsSeed(seeds, lumberjack));
        assertTrue(SeedSlotHelper.canUseAsSeed(sapling, lumberjack));
        assertFalse(SeedSlotHelper.canUseAsSeed(sapling, farmer));
        assertFalse(SeedSlotHelper.canUseAsSeed(new ItemStack(Items.WHEAT), farmer));
        assertFalse(SeedSlotHelper.canUseAsSeed(ItemStack.EMPTY, farmer));

        assertEquals(Blocks.WHEAT.defaultBlockState(), SeedSlotHelper.getPlantState(seeds));
        // A carrot plants the carrots block, and cobblestone has no plant state, so it gives null.
        assertEquals(Blocks.CARROTS.defaultBlockState(), SeedSlotHelper.getPlantState(new ItemStack(Items.CARROT)));
        assertEquals(Blocks.OAK_SAPLING.defaultBlockState(), SeedSlotHelper.getPlantState(sapling));
        assertNull(SeedSlotHelper.getPlantState(new ItemStack(Items.COBBLESTONE)));
        assertTrue(SeedSlotHelper.isTallPlantBlock(Blocks.SUGAR_CANE));
    }
}
