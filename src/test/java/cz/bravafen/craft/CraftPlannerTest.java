/*
 * Checks CraftPlanner's planning against the live RecipeManager, with test recipes added by
 * useRecipes and removed again by restoreRecipes, which puts back the list saved when the test
 * instance was built. Each test fills a StorageInventory by depositing stacks, allows a set of
 * recipe ids and optional ProcessingProducers, and checks the crafts per recipe id, the processing
 * requests or the maximum count that plan, planProduct, maxCraftable and maxCraftableProduct
 * report.
 */
package cz.bravafen.craft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cz.bravafen.craft.CraftPlanner.ProcessingProducer;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.recipe.DurabilityShapelessRecipe;
import cz.bravafen.registry.ModItems;
import cz.bravafen.storage.StorageInventory;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CraftPlannerTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    /**
     * Ids have the form test:planner_<name>, built by id.
     */
    private static final ResourceLocation INGOTS = id("ingots_from_block");
    private static final ResourceLocation NUGGETS = id("nuggets_from_ingot");
    private static final ResourceLocation INGOT_FROM_NUGGETS = id("ingot_from_nuggets");
    private static final ResourceLocation BUCKET = id("bucket");
    private static final ResourceLocation SNIPPED = id("snipped");
    private static final ResourceLocation STICK_FROM_ANY_WOOD = id("stick_from_any_wood");
    private static final ResourceLocation STICK_FROM_PLANKS = id("stick_from_planks");
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final RecipeManager recipes = EXAMPLE.server.getRecipeManager();
    /**
     * Recipes present before any test recipe is added, restored after each test.
     */
    private final List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("test", "planner_" + path);
    }

    private static ShapelessRecipe shapeless(ItemStack result, Item... inputs) {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        for (Item input : inputs) {
            ingredients.add(Ingredient.of(input));
        }
        return new ShapelessRecipe("", CraftingBookCategory.MISC, result, ingredients);
    }

    /**
     * Adds the test recipes on top of the saved list; replaceRecipes swaps in the whole list at
     * once.
     */
    private void useRecipes() {
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        Map<ResourceLocation, Recipe<?>> added = Map.of(
                INGOTS, shapeless(new ItemStack(Items.IRON_INGOT, 9), Items.IRON_BLOCK),
                NUGGETS, shapeless(new ItemStack(Items.GOLD_NUGGET, 9), Items.GOLD_INGOT),
                INGOT_FROM_NUGGETS, shapeless(new ItemStack(Items.GOLD_INGOT), Items.GOLD_NUGGET, Items.GOLD_NUGGET, Items.GOLD_NUGGET),
                BUCKET, shapeless(new ItemStack(Items.BUCKET), Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT),
                SNIPPED, new DurabilityShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.GOLD_NUGGET),
                        List.of(Ingredient.of(ModItems.TIN_SNIPS.get()), Ingredient.of(Items.IRON_INGOT)), Ingredient.of(ModItems.TIN_SNIPS.get()), 20),
                STICK_FROM_ANY_WOOD, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.STICK),
                        NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.OAK_PLANKS, Items.OAK_LOG))),
                STICK_FROM_PLANKS, shapeless(new ItemStack(Items.STICK), Items.OAK_PLANKS));
        added.forEach((id, recipe) -> with.add(new RecipeHolder<>(id, recipe)));
        recipes.replaceRecipes(with);
    }

    @AfterEach
    void restoreRecipes() {
        recipes.replaceRecipes(before);
    }

    private static StorageInventory storage(ItemStack... stacks) {
        StorageInventory storage = new StorageInventory();
        for (ItemStack stack : stacks) {
            storage.deposit(stack);
        }
        return storage;
    }

    @Test
    void stockIsUsedFirstAndOnlyTheShortfallIsCraftedFromAllowedRecipes() {
        useRecipes();
        // Two ingots plus one block that the ingots recipe turns into nine.
        StorageInventory storage = storage(new ItemStack(Items.IRON_INGOT, 2), new ItemStack(Items.IRON_BLOCK));
        Set<ResourceLocation> allowed = Set.of(INGOTS, BUCKET);

        // Three buckets need 9 ingots: the 2 stored plus one block craft give 11, so one INGOTS
        // craft suffices; four would need 12 and no plan exists.
        CraftPlanner.CraftPlan plan = CraftPlanner.plan(level, storage, BUCKET, 3, allowed, List.of()).orElseThrow();
        assertEquals(Map.of(INGOTS, 1, BUCKET, 3), plan.craftsByRecipe());
        assertTrue(CraftPlanner.plan(level, storage, BUCKET, 4, allowed, List.of()).isEmpty());
        assertEquals(3, CraftPlanner.maxCraftable(level, storage, BUCKET, allowed, List.of()));
        // Without the block recipe only the two stored ingots are there: not even one bucket.
        assertEquals(0, CraftPlanner.maxCraftable(level, storage, BUCKET, Set.of(BUCKET), List.of()));
        // Planning never touches the storage itself.
        assertEquals(2, storage.getStoredCount(new ItemStack(Items.IRON_INGOT)));
    }

    @Test
    void whenTwoSourcesCountTheSameStockTheWholeNeedIsStillTriedOnOneSource() {
        useRecipes();
        // One plank and one log.
        StorageInventory storage = storage(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.OAK_LOG));
        Set<ResourceLocation> allowed = Set.of(STICK_FROM_ANY_WOOD, STICK_FROM_PLANKS);

        // Each recipe counts the one plank as one stick; the any-wood recipe takes the plank first,
        // and the planks-only one then finds none. The any-wood recipe alone makes both sticks.
        CraftPlanner.CraftPlan plan = CraftPlanner.planProduct(level, storage, new ItemStack(Items.STICK), 2, allowed, List.of()).orElseThrow();
        assertEquals(Map.of(STICK_FROM_ANY_WOOD, 2), plan.craftsByRecipe());
        assertEquals(2, CraftPlanner.maxCraftableProduct(level, storage, new ItemStack(Items.STICK), allowed, List.of()));
    }

    @Test
    void recipesThatWouldLoopThroughTheirOwnProductAreNotPlanned() {
        useRecipes();
        StorageInventory storage = storage(new ItemStack(Items.GOLD_INGOT, 1));
        Set<ResourceLocation> allowed = Set.of(NUGGETS, INGOT_FROM_NUGGETS);

        // Gold ingot from nuggets would need nuggets made from a gold ingot.
        assertTrue(CraftPlanner.plan(level, storage, INGOT_FROM_NUGGETS, 1, allowed, List.of()).isEmpty());
        // Planning the nuggets alone uses the stored ingot in one craft.
        assertEquals(Map.of(NUGGETS, 1), CraftPlanner.plan(level, storage, NUGGETS, 1, allowed, List.of()).orElseThrow().craftsByRecipe());
    }

    @Test
    void aToolIsWornByTheRecipeCostAndItsLastUseMayOvershootItsDurability() {
        useRecipes();
        ItemStack worn = new ItemStack(ModItems.TIN_SNIPS.get());
        // Damage 20 leaves the 44 durability the comment below counts.
        worn.setDamageValue(20);
        // Twenty ingots, so only the snips limit the count.
        StorageInventory storage = storage(worn, new ItemStack(Items.IRON_INGOT, 20));
        Set<ResourceLocation> allowed = Set.of(SNIPPED);

        // 44 durability left at 20 a craft: three uses, the last one breaking the snips.
        assertEquals(3, CraftPlanner.maxCraftable(level, storage, SNIPPED, allowed, List.of()));
        storage.deposit(new ItemStack(ModItems.TIN_SNIPS.get()));
        // A fresh pair adds four more, its durability also rounding up to whole uses at 20 a
        // craft.
        assertEquals(3 + 4, CraftPlanner.maxCraftable(level, storage, SNIPPED, allowed, List.of()));
    }

    @Test
    void aProductIsPlannedThroughProcessingAndNeverTakenFromStoredCopies() {
        useRecipes();
        // A producer of copper ingots whose only input option is two coal per run.
        ProcessingProducer smelter = new ProcessingProducer(new ItemStack(Items.COPPER_INGOT),
                List.of(List.of(new ItemStack(Items.COAL, 2))), 1);
        // Five coal pay for two runs; the ten stored copper ingots are not counted toward the
        // product.
        StorageInventory storage = storage(new ItemStack(Items.COAL, 5), new ItemStack(Items.COPPER_INGOT, 10));

        assertEquals(2, CraftPlanner.maxCraftableProduct(level, storage, new ItemStack(Items.COPPER_INGOT), Set.of(), List.of(smelter)));
        CraftPlanner.CraftPlan plan = CraftPlanner.planProduct(level, storage, new ItemStack(Items.COPPER_INGOT), 2, Set.of(), List.of(smelter)).orElseThrow();
        // No crafting recipe is used; both ingots come from one processing request of amount 2.
        assertTrue(plan.craftsByRecipe().isEmpty());
        assertEquals(1, plan.processingRequests().size());
        assertTrue(plan.processingRequests().getFirst().product().is(Items.COPPER_INGOT));
        assertEquals(2, plan.processingRequests().getFirst().amount());
    }

    @Test
    void aProcessingInputThatFailsPartWayLeavesNoCraftsBehindForTheNextOption() {
        useRecipes();
        // One input option needing a gold ingot and an iron ingot per run.
        ProcessingProducer smelter = new ProcessingProducer(new ItemStack(Items.COPPER_INGOT),
                List.of(List.of(new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.IRON_INGOT))), 1);
        // The nuggets make one gold ingot of the two needed; the iron block makes both iron ingots.
        StorageInventory storage = storage(new ItemStack(Items.GOLD_NUGGET, 3), new ItemStack(Items.IRON_BLOCK));

        // The gold cannot be found for two runs; the plan that comes back holds the iron block
        // craft but no craft of gold ingots from nuggets.
        CraftPlanner.CraftPlan plan = CraftPlanner.planProduct(level, storage, new ItemStack(Items.COPPER_INGOT), 2,
                Set.of(INGOT_FROM_NUGGETS, INGOTS), List.of(smelter)).orElseThrow();
        assertEquals(Map.of(INGOTS, 1), plan.craftsByRecipe());
    }
}
