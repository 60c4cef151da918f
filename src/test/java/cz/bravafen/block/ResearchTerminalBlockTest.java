/*
 * Tests the research terminal end to end. addPlanksRecipe injects a test recipe into the server's
 * RecipeManager before each test and restoreRecipes puts the saved list back afterwards.
 * openWithAPlank places, links and opens a research terminal with one oak plank in slot 0. The
 * tests then send ResearchUnlockPayload through PacketDistributor and tick the server until the
 * recipe shows as unlocked for the terminal's network identity in NetworkRecipeUnlocks.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.ResearchTerminalMenu;
import cz.bravafen.network.payload.ResearchUnlockPayload;
import cz.bravafen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The research terminal unlocks a crafting recipe for the network by scanning the recipe's result. */
class ResearchTerminalBlockTest {
    private static final int X = 30_000;
    /**
     * Id of the injected recipe; its result is oak planks, so a plank in the terminal lists this
     * recipe as a variant.
     */
    private static final ResourceLocation PLANKS = ResourceLocation.fromNamespaceAndPath("slaves_test", "research_planks");

    /**
     * Snapshot taken before the injection, so restoring it also drops any recipes a test adds on
     * top.
     */
    private List<RecipeHolder<?>> recipesBefore;

    @BeforeEach
    void addPlanksRecipe() {
        RecipeManager recipes = SlavesExample.load().server.getRecipeManager();
        // Copied into its own list so that later replaceRecipes calls cannot change the snapshot.
        recipesBefore = new ArrayList<>(recipes.getRecipes());
        List<RecipeHolder<?>> with = new ArrayList<>(recipesBefore);
        // One oak log makes four oak planks, shapeless; NonNullList.of takes Ingredient.EMPTY as
        // its default element and the log as its only entry.
        with.add(new RecipeHolder<>(PLANKS, new ShapelessRecipe("", CraftingBookCategory.MISC,
                new ItemStack(Items.OAK_PLANKS, 4), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.OAK_LOG)))));
        recipes.replaceRecipes(with);
    }

    /** Places a research terminal linked to the active terminal, opens it and puts one plank in. */
    private static ResearchTerminalMenu openWithAPlank(SlavesExample example, BlockPos terminalPos, BlockPos researchPos) {
        place(example, researchPos, ModBlocks.RESEARCH_TERMINAL.get());
        assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, researchPos));
        use(example, researchPos);
        ResearchTerminalMenu menu = assertInstanceOf(ResearchTerminalMenu.class, example.player.containerMenu);
        // Slot 0 is the scan input; safeInsert puts the plank in through the slot, as a player
        // would.
        menu.getSlot(0).safeInsert(new ItemStack(Items.OAK_PLANKS));
        // Callers read getVariants right after this tick.
        example.tick(1);
        return menu;
    }

    @AfterEach
    void restoreRecipes() {
        SlavesExample.load().server.getRecipeManager().replaceRecipes(recipesBefore);
    }

    @Test
    void theResearchTerminalUnlocksTheRecipeOfTheScannedItem() {
        BlockPos terminalPos = new BlockPos(X, 64, 0);
        BlockPos researchPos = terminalPos.east(3);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        try {
            ResearchTerminalMenu menu = openWithAPlank(example, terminalPos, researchPos);
            // Only the injected recipe is offered for the plank.
            assertEquals(List.of(PLANKS), menu.getVariants().stream().map(variant -> variant.recipeId()).toList());

            // Asks for variant 0 of this menu by its container id; the scan starts and the plank
            // is used up at once, as the next assertions check.
            PacketDistributor.sendToServer(new ResearchUnlockPayload(menu.containerId, 0));
            ResearchTerminalBlockEntity research = (ResearchTerminalBlockEntity) level.getBlockEntity(researchPos);
            assertTrue(research.isScanning());
            assertTrue(research.getItem(0).isEmpty(), "the scanned item is used up");
            UUID identity = terminal.getNetworkIdentity();

            // SECONDS_PER_INGREDIENT times 20 ticks per second for this single-ingredient recipe,
            // plus two ticks: the second test shows the unlock lands one tick after the countdown
            // reaches zero.
            example.tick(ResearchTerminalBlockEntity.SECONDS_PER_INGREDIENT * 20 + 2);
            assertFalse(research.isScanning());
            assertTrue(NetworkRecipeUnlocks.isUnlocked(level, identity, PLANKS));
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void aScanStartedBeforeTheFinishedOneIsUnlockedDoesNotReplaceIt() {
        // Two more recipes with oak planks as result, each made from a stick, so the plank offers
        // several variants; restoreRecipes removes them too, since its snapshot predates them.
        ResourceLocation first = ResourceLocation.fromNamespaceAndPath("slaves_test", "research_planks_first");
        ResourceLocation second = ResourceLocation.fromNamespaceAndPath("slaves_test", "research_planks_second");
        RecipeManager recipes = SlavesExample.load().server.getRecipeManager();
        List<RecipeHolder<?>> with = new ArrayList<>(recipes.getRecipes());
        for (ResourceLocation id : List.of(first, second)) {
            with.add(new RecipeHolder<>(id, new ShapelessRecipe("", CraftingBookCategory.MISC,
                    new ItemStack(Items.OAK_PLANKS, 4), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.STICK)))));
        }
        recipes.replaceRecipes(with);
        BlockPos terminalPos = new BlockPos(X, 64, 20);
        BlockPos researchPos = terminalPos.east(3);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        try {
            ResearchTerminalMenu menu = openWithAPlank(example, terminalPos, researchPos);
            List<ResourceLocation> ids = menu.getVariants().stream().map(variant -> variant.recipeId()).toList();
            // Variants are looked up by id with indexOf, so the test does not depend on their
            // order.
            PacketDistributor.sendToServer(new ResearchUnlockPayload(menu.containerId, ids.indexOf(first)));
            ResearchTerminalBlockEntity research = (ResearchTerminalBlockEntity) level.getBlockEntity(researchPos);
            assertTrue(research.isScanning());
            UUID identity = terminal.getNetworkIdentity();
            // Ticks one at a time to stop exactly when the countdown reaches zero, before the
            // unlock tick.
            while (research.getScanTicksRemaining() > 0) {
                example.tick(1);
            }
            assertFalse(NetworkRecipeUnlocks.isUnlocked(level, identity, first), "finished, not yet unlocked");

            // Between the countdown's end and the tick that unlocks the recipe, the slot is free
            // again: the player puts in another plank and asks for the other recipe.
            menu.getSlot(0).safeInsert(new ItemStack(Items.OAK_PLANKS));
            // Pushes the new slot contents out before the variant list is read again.
            menu.broadcastChanges();
            ids = menu.getVariants().stream().map(variant -> variant.recipeId()).toList();
            PacketDistributor.sendToServer(new ResearchUnlockPayload(menu.containerId, ids.indexOf(second)));
            example.tick(1);
            // After one more tick the first recipe is unlocked: the second request did not replace
            // the finished scan.
            assertTrue(NetworkRecipeUnlocks.isUnlocked(level, identity, first));
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }
}
