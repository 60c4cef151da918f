/*
 * Exercises three storage blocks in a running server level: the feeding trough through its menu,
 * the cockroach trap through its bait slot and light level, and the fluid tank through its fluid
 * capability and its dropped item. A fourth test only asks the server's recipe manager which
 * crafting recipe matches a grid. Where a test changes the day time or a config value, a finally
 * block restores it.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.CockroachTrapBlockEntity;
import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.item.FluidTankItem;
import cz.bravafen.menu.CockroachTrapMenu;
import cz.bravafen.menu.FeedingTroughMenu;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

/** The feeding trough, the cockroach trap and the fluid tank: blocks that hold things. */
class ContainerBlocksTest {
    private static final int X = 28_000;

    @Test
    void theFeedingTroughTakesOnlySlopsAndShowsHowFullItIs() {
        BlockPos pos = new BlockPos(X, 64, 0);
        SlavesExample example = near(pos);
        ServerLevel level = example.server.overworld();
        place(example, pos, ModBlocks.FEEDING_TROUGH.get());
        // Slots 9 and up belong to the main inventory rather than the hotbar; wheat and slops sit
        // side by side, so both can be shift-clicked into the trough.
        example.player.getInventory().setItem(9, new ItemStack(Items.WHEAT, 20));
        example.player.getInventory().setItem(10, new ItemStack(ModItems.SLOPS.get(), 20));

        use(example, pos);
        FeedingTroughMenu menu = assertInstanceOf(FeedingTroughMenu.class, example.player.containerMenu);
        // quickMoveStack takes a menu slot index, so slotOf first maps each inventory slot to its
        // index in this menu.
        menu.quickMoveStack(example.player, slotOf(menu, example, 9));
        menu.quickMoveStack(example.player, slotOf(menu, example, 10));

        FeedingTroughBlockEntity trough = (FeedingTroughBlockEntity) level.getBlockEntity(pos);
        // All 20 slops went in and the wheat was refused; for those 20 items the block state's
        // FILL level reads 2.
        assertEquals(20, trough.getTotalItemCount());
        assertEquals(20, example.player.getInventory().getItem(9).getCount(), "wheat stays with the player");
        assertEquals(2, level.getBlockState(pos).getValue(FeedingTroughBlock.FILL));
    }

    @Test
    void theCockroachTrapCatchesWithRottenFleshOnlyInTheDark() {
        BlockPos pos = new BlockPos(X, 64, 10);
        SlavesExample example = near(pos);
        ServerLevel level = example.server.overworld();
        // The level's day time and the catch-time config are both changed below and put back in
        // finally.
        long dayTime = level.getDayTime();
        try {
            // 6000 is midday, so the open sky above the trap is bright.
            level.setDayTime(6000L);
            // Five seconds is 100 ticks, so each 110-tick wait below covers one full catch time
            // with ten ticks to spare.
            SlavesConfig.COCKROACH_TRAP_CATCH_TIME_SECONDS.set(5);
            place(example, pos, ModBlocks.COCKROACH_TRAP.get());
            use(example, pos);
            CockroachTrapMenu menu = assertInstanceOf(CockroachTrapMenu.class, example.player.containerMenu);
            // The bait slot refuses beef; rotten flesh is inserted instead.
            assertFalse(menu.getSlot(CockroachTrapBlockEntity.BAIT_SLOT).mayPlace(new ItemStack(Items.BEEF)));
            menu.getSlot(CockroachTrapBlockEntity.BAIT_SLOT).safeInsert(new ItemStack(Items.ROTTEN_FLESH, 2));
            CockroachTrapBlockEntity trap = (CockroachTrapBlockEntity) level.getBlockEntity(pos);

            example.tick(110);
            assertTrue(trap.getItem(CockroachTrapBlockEntity.OUTPUT_SLOT).isEmpty(), "daylight keeps the cockroaches away");

            // A cobblestone roof darkens the trap. The next catch time then yields a live
            // cockroach, uses one of the two rotten flesh and leaves the trap shown CLOSED.
            level.setBlockAndUpdate(pos.above(), Blocks.COBBLESTONE.defaultBlockState());
            example.tick(110);
            assertEquals(ModItems.LIVE_COCKROACH.get(), trap.getItem(CockroachTrapBlockEntity.OUTPUT_SLOT).getItem());
            assertEquals(1, trap.getItem(CockroachTrapBlockEntity.BAIT_SLOT).getCount());
            assertEquals(TrapVisualState.CLOSED, level.getBlockState(pos).getValue(CockroachTrapBlock.VISUAL));
        } finally {
            SlavesConfig.COCKROACH_TRAP_CATCH_TIME_SECONDS.set(SlavesConfig.COCKROACH_TRAP_CATCH_TIME_SECONDS.getDefault());
            level.setDayTime(dayTime);
        }
    }

    @Test
    void theFeedingTroughIsCraftedInTheGridFromAnyPlanksAndWoodenSlabs() {
        // No block is placed here; only the server's recipe manager is used.
        SlavesExample example = SlavesExample.load();
        ItemStack planks = new ItemStack(ModItems.RUBBER_PLANKS.get());
        ItemStack rubberSlab = new ItemStack(ModItems.RUBBER_SLAB.get());
        // The pattern's blank top row is trimmed, so the recipe fits the grid's lower two rows.
        CraftingInput grid = CraftingInput.of(3, 3, List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                planks, ItemStack.EMPTY, planks, rubberSlab, new ItemStack(Items.OAK_SLAB), rubberSlab));

        // orElseThrow fails the test if no crafting recipe matches. The oak slab in the middle
        // shows that a wooden slab other than rubber is accepted.
        RecipeHolder<CraftingRecipe> recipe = example.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, example.server.overworld()).orElseThrow();
        assertEquals(ModItems.FEEDING_TROUGH.get(), recipe.value().assemble(grid, example.server.registryAccess()).getItem());
    }

    @Test
    void theFluidTankHoldsUpTo64000OfOneFluidAndKeepsItWhenBroken() {
        BlockPos pos = new BlockPos(X, 64, 20);
        SlavesExample example = near(pos);
        ServerLevel level = example.server.overworld();
        place(example, pos, ModBlocks.FLUID_TANK.get());
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);

        // 70000 water is offered and 64000 is taken; with the tank full of water, 1000 lava is
        // then refused outright.
        assertEquals(64000, tank.fill(new FluidStack(Fluids.WATER, 70000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(0, tank.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(64000, ((FluidTankBlockEntity) level.getBlockEntity(pos)).getStoredFluid().getAmount());

        // removeBlock, with no player involved, still drops the tank as an item. The drop is found
        // within one block, and it is discarded from the world before its stack is read.
        level.removeBlock(pos, false);
        ItemEntity drop = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).getFirst();
        drop.discard();
        // readStoredFluid reads the fluid off the dropped stack, showing that all 64000 went with
        // the item.
        assertEquals(64000, FluidTankItem.readStoredFluid(drop.getItem(), Item.TooltipContext.of(level)).getAmount());
    }

    /**
     * Finds the menu slot backed by the player's inventory at inventorySlot, and throws if the
     * menu shows no such slot.
     */
    private static int slotOf(FeedingTroughMenu menu, SlavesExample example, int inventorySlot) {
        for (Slot slot : menu.slots) {
            if (slot.container == example.player.getInventory() && slot.getContainerSlot() == inventorySlot) {
                return slot.index;
            }
        }
        throw new IllegalStateException("No menu slot for inventory slot " + inventorySlot);
    }
}
