/*
 * Exercises the miner drone dock in a live server world: it is placed near an active terminal,
 * linked to it, switched on through button 0 of its menu, and the server is ticked until the drone
 * mines and returns. Further tests ban the overworld through SlavesConfig while the drone is out
 * or before it is placed. One checks that a double-click gather in the menu skips the void filter
 * slots, and one looks up the drone's crafting recipe. Config values are shared, so each test that
 * changes one restores its default in finally.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.tryPlace;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.MinerDroneHitboxEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.MinerDroneMenu;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import cz.bravafen.world.MinerChunkData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The miner drone, linked to a powered network, flies down to the ores of its chunk, mines them and comes home. */
class MinerDroneBlockTest {
    /**
     * 29_000 is 1812 × 16 + 8, so x values X to X + 7 share one chunk column with the dock; the
     * ore at X + 3 falls in it.
     */
    private static final int X = 29_000;

    @Test
    void anEnabledDroneMinesTheOreBelowItsDockAndFliesHome() {
        BlockPos dock = new BlockPos(X, 64, 8);
        // Ore at z 5 and dock at z 8 both fall in chunk z 0 (blocks 0 to 15); the ore is four
        // blocks lower than the dock.
        BlockPos ore = new BlockPos(X + 3, 60, 5);
        // z 40 lies two chunks further south, which keeps the terminal out of the dock's chunk.
        BlockPos terminalPos = new BlockPos(X, 64, 40);
        SlavesExample example = near(dock);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        try {
            level.setBlockAndUpdate(ore, Blocks.DIAMOND_ORE.defaultBlockState());
            place(example, dock, ModBlocks.MINER_DRONE.get());
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, dock));
            // Gives the dock one tick with the link in place before isOperational is checked.
            example.tick(1);
            MinerDroneBlockEntity miner = (MinerDroneBlockEntity) level.getBlockEntity(dock);
            assertTrue(miner.isOperational());

            use(example, dock);
            MinerDroneMenu menu = assertInstanceOf(MinerDroneMenu.class, example.player.containerMenu);
            // Button 0 is the one that turns the drone on, as isEnabled then shows; closing the
            // menu afterwards leaves the drone to work on its own.
            menu.clickMenuButton(example.player, 0);
            assertTrue(miner.isEnabled());
            example.player.closeContainer();

            // 120 ticks are enough for the ore to be gone; 200 more let the drone find nothing
            // else, switch itself off and dock, and leave the chunk marked as mined in
            // MinerChunkData.
            example.tick(120);
            assertTrue(level.getBlockState(ore).isAir(), "the ore is mined");
            example.tick(200);
            assertFalse(miner.isEnabled(), "nothing left to mine");
            assertTrue(miner.isAtDock());
            assertTrue(MinerChunkData.get(level, dock).mined());
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void aDroneAwayFromItsDockFliesHomeWhenItsDimensionIsBanned() {
        BlockPos dock = new BlockPos(X, 64, 88);
        BlockPos terminalPos = new BlockPos(X, 64, 120);
        SlavesExample example = near(dock);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        try {
            // Ore in the dock's chunk (z 88 and 85 both lie in 80 to 95) gives the drone a reason
            // to leave the dock.
            level.setBlockAndUpdate(new BlockPos(X + 3, 60, 85), Blocks.DIAMOND_ORE.defaultBlockState());
            place(example, dock, ModBlocks.MINER_DRONE.get());
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, dock));
            example.tick(1);
            MinerDroneBlockEntity miner = (MinerDroneBlockEntity) level.getBlockEntity(dock);
            use(example, dock);
            assertInstanceOf(MinerDroneMenu.class, example.player.containerMenu).clickMenuButton(example.player, 0);
            example.player.closeContainer();
            // After 30 ticks the drone must be away from the dock, so the ban below hits it
            // mid-trip.
            example.tick(30);
            assertFalse(miner.isAtDock(), "the drone is out");

            // Banning the overworld while the drone is out: within 80 ticks it is switched off,
            // back at the dock, and no MinerDroneHitboxEntity is left within 32 blocks.
            SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.set(List.of("overworld"));
            example.tick(80);
            assertFalse(miner.isEnabled());
            assertTrue(miner.isAtDock(), "the drone is home");
            assertTrue(level.getEntitiesOfClass(MinerDroneHitboxEntity.class, new AABB(dock).inflate(32)).isEmpty(), "no hitbox left");
        } finally {
            // Restored before the terminal is removed, and even if an assertion fails.
            SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.set(SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.getDefault());
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void collectingAStackByDoubleClickLeavesTheVoidFiltersAlone() {
        BlockPos dock = new BlockPos(X, 64, 104);
        // Same terminal position as the previous test; each test places it with activeTerminal and
        // removes it in finally.
        BlockPos terminalPos = new BlockPos(X, 64, 120);
        SlavesExample example = near(dock);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        try {
            place(example, dock, ModBlocks.MINER_DRONE.get());
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, dock));
            MinerDroneBlockEntity miner = (MinerDroneBlockEntity) level.getBlockEntity(dock);
            use(example, dock);
            MinerDroneMenu menu = assertInstanceOf(MinerDroneMenu.class, example.player.containerMenu);
            example.player.getInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 10));
            example.player.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 5));

            // Menu slot 54 is hotbar slot 0: pick the stack up, set it as void filter 0, then
            // double-click to gather the rest of the cobblestone.
            menu.clicked(54, 0, ClickType.PICKUP, example.player);
            menu.clicked(0, 0, ClickType.PICKUP, example.player);
            menu.clicked(54, 0, ClickType.PICKUP_ALL, example.player);
            assertTrue(miner.getVoidItems().get(0).is(Items.COBBLESTONE));
            // 15 is the 10 cobblestone still carried after the filter click plus the 5 gathered
            // from hotbar slot 1: setting the filter did not use up the carried stack, and the
            // gather left the filter slot's cobblestone in place.
            assertEquals(15, menu.getCarried().getCount());
            example.player.closeContainer();
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void theDroneCannotBePlacedInABannedDimension() {
        BlockPos dock = new BlockPos(X, 64, 60);
        SlavesExample example = near(dock);
        // Set before placement, so the placement attempt itself is refused: FAIL, and the dock
        // position stays air.
        SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.set(List.of("overworld"));
        try {
            assertEquals(InteractionResult.FAIL, tryPlace(example, dock, new ItemStack(ModBlocks.MINER_DRONE.get())));
            assertTrue(example.server.overworld().getBlockState(dock).isAir());
        } finally {
            SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.set(SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.getDefault());
        }
    }

    @Test
    void theDroneIsCraftedInACraftingGrid() {
        // Only the server's recipe manager is needed, so no position or terminal is set up.
        SlavesExample example = SlavesExample.load();
        ItemStack sheet = new ItemStack(ModItems.QUANTUM_SHEET.get());
        // The grid is read row by row: an empty top row, then CPU, battery and advanced chip, then
        // sheet, wire, sheet.
        CraftingInput grid = CraftingInput.of(3, 3, List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                new ItemStack(ModItems.QUANTUM_CPU.get()), new ItemStack(ModItems.QUANTUM_BATTERY.get()), new ItemStack(ModItems.ADVANCED_CHIP.get()),
                sheet, new ItemStack(ModItems.QUANTUM_WIRE.get()), sheet));
        ServerLevel level = example.server.overworld();
        CraftingRecipe recipe = example.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow().value();
        assertTrue(recipe.assemble(grid, level.registryAccess()).is(ModItems.MINER_DRONE.get()));
    }
}
