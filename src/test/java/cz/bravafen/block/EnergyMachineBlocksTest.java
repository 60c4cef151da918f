/*
 * Runs the mod's power machines in a running server level. Generators and a solar panel make
 * energy, cables and direct contact carry it, the electric furnace spends it, and the orb stores
 * it and pushes it out of chosen sides. Each test places blocks with the shared helpers, ticks the
 * server, then reads stored energy, slots and block states. The furnace test swaps in a smelting
 * recipe and the solar test sets the day time, and both are restored in finally.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.energy.EnergyOrbRelativeSide;
import cz.bravafen.energy.EnergyOrbSideMode;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.item.EnergyOrbItem;
import cz.bravafen.menu.CombustionGeneratorMenu;
import cz.bravafen.menu.ElectricFurnaceMenu;
import cz.bravafen.menu.EnergyOrbMenu;
import cz.bravafen.network.payload.EnergyOrbSideConfigPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Generators, the furnace, the solar panel and the orb, each placed, ticked and used as in the game. */
class EnergyMachineBlocksTest {
    private static final int X = 20_000;

    @Test
    void combustionGeneratorBurnsFuelAndACableCarriesTheEnergyToAnOrb() {
        BlockPos generatorPos = new BlockPos(X, 64, 0);
        SlavesExample example = near(generatorPos);
        ServerLevel level = example.server.overworld();
        place(example, generatorPos, ModBlocks.COMBUSTION_GENERATOR.get());
        place(example, generatorPos.east(), ModBlocks.ENERGY_CABLE.get());
        place(example, generatorPos.east(2), ModBlocks.ENERGY_ORB.get());

        use(example, generatorPos);
        CombustionGeneratorMenu menu = assertInstanceOf(CombustionGeneratorMenu.class, example.player.containerMenu);
        // Two coal go into the fuel slot through the open menu, as a player would put them in.
        menu.getSlot(0).safeInsert(new ItemStack(Items.COAL, 2));
        // After 40 ticks one coal is burning, so one is left. LIT is set, the menu reports
        // production, and energy has reached the orb two blocks east through the cable.
        example.tick(40);

        assertTrue(level.getBlockState(generatorPos).getValue(CombustionGeneratorBlock.LIT));
        assertEquals(1, ((CombustionGeneratorBlockEntity) level.getBlockEntity(generatorPos)).getItem(0).getCount());
        assertTrue(menu.getProduction() > 0);
        assertTrue(((EnergyOrbBlockEntity) level.getBlockEntity(generatorPos.east(2))).getStoredEnergy() > 0);
    }

    @Test
    void combustionGeneratorLeavesTheEmptyBucketOfABurningLavaBucket() {
        BlockPos generatorPos = new BlockPos(X, 64, 40);
        SlavesExample example = near(generatorPos);
        ServerLevel level = example.server.overworld();
        place(example, generatorPos, ModBlocks.COMBUSTION_GENERATOR.get());
        CombustionGeneratorBlockEntity generator = (CombustionGeneratorBlockEntity) level.getBlockEntity(generatorPos);

        // The lava bucket is set straight into the fuel slot, without the menu.
        generator.setItem(0, new ItemStack(Items.LAVA_BUCKET));
        example.tick(2);

        assertTrue(generator.isBurning());
        // Once burning starts, the slot holds the empty bucket in place of the lava bucket.
        assertEquals(Items.BUCKET, generator.getItem(0).getItem());
    }

    @Test
    void combustionGeneratorLosesNoProducedEnergyWhileItsBufferFeedsANeighbour() {
        BlockPos generatorPos = new BlockPos(X, 64, 50);
        SlavesExample example = near(generatorPos);
        ServerLevel level = example.server.overworld();
        place(example, generatorPos, ModBlocks.COMBUSTION_GENERATOR.get());
        CombustionGeneratorBlockEntity generator = (CombustionGeneratorBlockEntity) level.getBlockEntity(generatorPos);
        generator.setItem(0, new ItemStack(Items.COAL));
        // With no neighbour, the first ticks fill the buffer.
        example.tick(10);
        // Energy buffered with no consumer nearby is the baseline for the balance below.
        int buffered = generator.getStoredEnergy();
        assertTrue(buffered > 0);

        // A furnace east of the generator gives the buffer a neighbour to feed.
        place(example, generatorPos.east(), ModBlocks.ELECTRIC_FURNACE.get());
        ElectricFurnaceBlockEntity furnace = (ElectricFurnaceBlockEntity) level.getBlockEntity(generatorPos.east());
        example.tick(10);

        assertTrue(furnace.getStoredEnergy() > 0);
        // Conservation over the next 10 ticks: the baseline plus ten ticks of current production
        // must equal what the generator still holds plus what the furnace received. For example, a
        // baseline of 400 and 40 per tick give 800 across the two.
        assertEquals(buffered + 10 * generator.getCurrentProduction(), generator.getStoredEnergy() + furnace.getStoredEnergy());
    }

    @Test
    void electricFurnaceSmeltsOnlyWhileItHasEnergy() {
        BlockPos furnacePos = new BlockPos(X, 64, 10);
        SlavesExample example = near(furnacePos);
        ServerLevel level = example.server.overworld();
        RecipeManager recipes = level.getRecipeManager();
        // The original recipe list is copied so finally can restore it; the added oak-log-to-coal
        // smelting recipe gives the furnace a known input and output.
        List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        with.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("slaves_test", "log_smelting"),
                new SmeltingRecipe("", CookingBookCategory.MISC, Ingredient.of(Items.OAK_LOG), new ItemStack(Items.COAL), 0.0F, 200)));
        recipes.replaceRecipes(with);
        try {
            place(example, furnacePos, ModBlocks.ELECTRIC_FURNACE.get());
            use(example, furnacePos);
            ElectricFurnaceMenu menu = assertInstanceOf(ElectricFurnaceMenu.class, example.player.containerMenu);
            ElectricFurnaceBlockEntity furnace = (ElectricFurnaceBlockEntity) level.getBlockEntity(furnacePos);
            furnace.setItem(0, new ItemStack(Items.OAK_LOG, 2));
            // The cook time comes from config; waiting five ticks past it covers one full cook.
            int cookTime = SlavesConfig.getElectricFurnaceCookTimeTicks();

            example.tick(cookTime + 5);
            // With no energy source nothing cooks, even after a full cook time.
            assertTrue(furnace.getItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START).isEmpty(), "no energy, no smelting");

            // An orb filled to the brim, facing the furnace, feeds it through its front.
            place(example, furnacePos.north(), EnergyOrbItem.createFilledStack(ModItems.ENERGY_ORB.get()));
            example.tick(cookTime + 5);

            // One log became coal and one log is left, LIT is on, and the menu's output slot shows
            // the same item.
            assertEquals(Items.COAL, furnace.getItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START).getItem());
            assertEquals(1, furnace.getItem(0).getCount());
            assertTrue(level.getBlockState(furnacePos).getValue(ElectricFurnaceBlock.LIT));
            assertTrue(menu.getSlot(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START).hasItem());

            // Topped up halfway through the next log, as an item handler does (setItem with a
            // larger copy): that cook goes on.
            example.tick(cookTime / 2);
            // One log is left here; a copy with count 2 replaces it halfway through the cook. Two
            // coal after the second half means the cook carried on rather than starting again.
            furnace.setItem(0, furnace.getItem(0).copyWithCount(2));
            example.tick(cookTime / 2);
            assertEquals(2, furnace.getItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START).getCount());
        } finally {
            recipes.replaceRecipes(before);
        }
    }

    @Test
    void solarPanelFeedsTheBlockBelowByDayOnly() {
        // The panel sits at y 65, with the furnace directly below it at y 64.
        BlockPos panelPos = new BlockPos(X, 65, 20);
        SlavesExample example = near(panelPos);
        ServerLevel level = example.server.overworld();
        long dayTime = level.getDayTime();
        try {
            // 6000 is midday; finally puts the original day time back.
            level.setDayTime(6000L);
            place(example, panelPos.below(), ModBlocks.ELECTRIC_FURNACE.get());
            place(example, panelPos, ModBlocks.SOLAR_PANEL.get());
            ElectricFurnaceBlockEntity furnace = (ElectricFurnaceBlockEntity) level.getBlockEntity(panelPos.below());
            example.tick(10);
            int byDay = furnace.getStoredEnergy();
            // Ten ticks by day must bring at least nine ticks' generation, allowing one tick
            // before the panel starts feeding.
            assertTrue(byDay >= 9 * SlavesConfig.getSolarPanelGeneration(), "got " + byDay);

            // 18000 is midnight. One tick lets any last transfer settle, and the ten ticks after
            // it must add nothing.
            level.setDayTime(18000L);
            example.tick(1);
            int atDusk = furnace.getStoredEnergy();
            example.tick(10);
            assertEquals(atDusk, furnace.getStoredEnergy());
        } finally {
            level.setDayTime(dayTime);
        }
    }

    @Test
    void energyOrbPushesOutOfItsFrontUntilThatSideIsSwitchedOff() {
        BlockPos orbPos = new BlockPos(X, 64, 30);
        SlavesExample example = near(orbPos);
        ServerLevel level = example.server.overworld();
        place(example, orbPos.south(), ModBlocks.ELECTRIC_FURNACE.get());
        // The filled orb is placed with the player standing south of it, so it faces SOUTH, toward
        // the furnace.
        place(example, orbPos, EnergyOrbItem.createFilledStack(ModItems.ENERGY_ORB.get()));
        EnergyOrbBlockEntity orb = (EnergyOrbBlockEntity) level.getBlockEntity(orbPos);
        ElectricFurnaceBlockEntity furnace = (ElectricFurnaceBlockEntity) level.getBlockEntity(orbPos.south());
        assertEquals(Direction.SOUTH, orb.getFacing());

        // The orb's menu is opened before the side payload is sent, as it would be with the screen
        // showing.
        use(example, orbPos);
        assertInstanceOf(EnergyOrbMenu.class, example.player.containerMenu);
        example.tick(2);
        // Two ticks of output from the front give the furnace some energy, which becomes the
        // baseline.
        int received = furnace.getStoredEnergy();
        assertTrue(received > 0);

        // FRONT goes OUTPUT -> DISABLED through the screen's payload.
        PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(orbPos, EnergyOrbRelativeSide.FRONT));
        assertEquals(EnergyOrbSideMode.DISABLED, orb.getSideMode(Direction.SOUTH));
        example.tick(5);
        // With the front switched off the furnace gains nothing in five ticks, while the back side
        // (NORTH) stays enabled.
        assertEquals(received, furnace.getStoredEnergy());
        assertFalse(orb.getSideMode(Direction.NORTH) == EnergyOrbSideMode.DISABLED);
    }
}
