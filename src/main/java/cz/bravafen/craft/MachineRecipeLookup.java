/*
 * Answers which non-crafting processing recipes produce an item and whether a placed machine can
 * run them, plus helpers that choose ingredient stacks from a caller-supplied stock function.
 * findAllProcessingByOutput scans every registered recipe type except crafting for results of the
 * same item, and findCompatible filters those through machineCanRun and sorts them. machineCanRun
 * tries, in order, the furnace recipe type, the Mekanism and Powah checks in ModRecipeBridge, then
 * simulated insertion of sample inputs on the server, and otherwise the declared input slot count.
 * The pick methods treat each inner list from ModRecipeBridge.inputOptions as the alternatives for
 * one ingredient slot.
 */
package cz.bravafen.craft;

import cz.bravafen.pipe.ItemPipeTargets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToLongFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Finds processing recipes (furnace / mod equivalents) that produce a given output item and can run
 * in a given machine's block entity.
 */
public final class MachineRecipeLookup {
    private MachineRecipeLookup() {}

    /** Processing recipes whose output matches {@code product} and that the machine can execute. */
    public static List<RecipeHolder<?>> findCompatible(Level level, @Nullable BlockEntity machine, BlockPos machinePos, ItemStack product) {
        // Empty product, null level or null machine return an immutable empty list without
        // scanning recipes.
        if (product.isEmpty() || level == null || machine == null) {
            return List.of();
        }
        List<RecipeHolder<?>> matches = new ArrayList<>();
        for (RecipeHolder<?> holder : findAllProcessingByOutput(level, product)) {
            if (machineCanRun(level, machine, machinePos, holder)) {
                matches.add(holder);
            }
        }
        // Sorting by the id string gives an order independent of registry iteration, e.g. "a:b"
        // before "a:c".
        matches.sort(java.util.Comparator.comparing(h -> h.id().toString()));
        return matches;
    }

    /** True if the placed machine can produce {@code product} via at least one compatible recipe. */
    public static boolean canProduce(Level level, @Nullable BlockEntity machine, BlockPos machinePos, ItemStack product) {
        // Builds and filters the full match list, so every candidate recipe is checked even though
        // only emptiness is used.
        return !findCompatible(level, machine, machinePos, product).isEmpty();
    }

    /** All non-crafting recipes in the world (vanilla, Mekanism, Powah, …) whose result matches {@code product}. */
    public static List<RecipeHolder<?>> findAllProcessingByOutput(Level level, ItemStack product) {
        if (product.isEmpty() || level == null) {
            return List.of();
        }
        RecipeManager recipes = level.getRecipeManager();
        RegistryAccess registries = level.registryAccess();
        List<RecipeHolder<?>> matches = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();

        // Iterating the recipe-type registry includes mod recipe types; crafting is excluded here
        // by type and again below by instance, because a recipe of another type can still
        // implement CraftingRecipe.
        for (RecipeType<?> type : BuiltInRegistries.RECIPE_TYPE) {
            if (type == RecipeType.CRAFTING) {
                continue;
            }
            List<RecipeHolder<?>> holders;
            try {
                // The raw cast is needed because getAllRecipesFor is generic over the recipe type;
                // a type whose lookup throws is skipped instead of aborting the whole scan.
                holders = recipes.getAllRecipesFor((RecipeType) type);
            } catch (RuntimeException ignored) {
                continue;
            }
            for (RecipeHolder<?> holder : holders) {
                Recipe<?> recipe = holder.value();
                if (recipe instanceof CraftingRecipe) {
                    continue;
                }
                ItemStack result = recipe.getResultItem(registries);
                // Only the item is compared, not count or components, so a recipe yielding 2
                // ingots matches a scanned single ingot.
                if (!matchesOutput(result, product)) {
                    continue;
                }
                // Runs after the output test, so only matching ids enter the set, and a holder
                // reached through more than one type is returned once.
                if (!seen.add(holder.id())) {
                    continue;
                }
                matches.add(holder);
            }
        }
        return matches;
    }

    /** Whether the machine's BE can run this recipe type (furnace family, Mekanism, Powah, etc.). */
    public static boolean machineCanRun(Level level, BlockEntity machine, BlockPos machinePos, RecipeHolder<?> holder) {
        Recipe<?> recipe = holder.value();
        if (recipe instanceof CraftingRecipe) {
            return false;
        }
        BlockState state = level.getBlockState(machinePos);

        // Furnace-family block entities accept only their own recipe type, so for example a
        // blasting recipe is rejected by a block whose type is smelting.
        if (machine instanceof AbstractFurnaceBlockEntity furnace) {
            RecipeType<?> machineType = furnace.recipeType;
            if (!recipe.getType().equals(machineType)) {
                return false;
            }
            ItemStack ingredient = firstIngredientOption(recipe);
            if (ingredient == null) {
                return false;
            }
            // Feeds the first sampled input through the furnace's recipe type; any recipe matching
            // that input satisfies the check, not necessarily this holder.
            return level.getRecipeManager().getRecipeFor((RecipeType) machineType, new SingleRecipeInput(ingredient), level).isPresent();
        }

        // A per-block Mekanism match wins first; any other Mekanism machine accepts only vanilla
        // smelting recipes, and only if it is a smelting machine.
        if (ModRecipeBridge.mekanismMachineMatchesRecipe(state, recipe)) {
            return true;
        }
        if (ModRecipeBridge.isMekanismMachine(machine)) {
            if (ModRecipeBridge.isMekanismSmeltingMachine(state) && recipe.getType() == RecipeType.SMELTING) {
                return true;
            }
            return false;
        }
        // The energizing orb is decided solely by whether the recipe is an energizing recipe.
        if (ModRecipeBridge.isPowahEnergizingOrb(machine)) {
            return ModRecipeBridge.isPowahEnergizingRecipe(recipe);
        }

        // Other machines are probed by simulated insertion on the server; on a client level the
        // only test is whether the recipe declares any input slot.
        if (level instanceof ServerLevel serverLevel) {
            return machineAcceptsIngredients(serverLevel, machinePos, recipe);
        }
        return ModRecipeBridge.inputSlotCount(recipe) > 0;
    }

    /** Machine can receive one of each ingredient (sided or unsided item handler insert). */
    public static boolean machineAcceptsIngredients(ServerLevel level, BlockPos machinePos, Recipe<?> recipe) {
        // Each sample is tested on its own with a count of 1, so success means every input could
        // enter somewhere, not that all fit at once.
        List<ItemStack> samples = ModRecipeBridge.sampleInputs(recipe);
        // A recipe exposing no sample inputs counts as not runnable.
        if (samples.isEmpty()) {
            return false;
        }
        for (ItemStack sample : samples) {
            if (!canInsertSomewhere(level, machinePos, sample)) {
                return false;
            }
        }
        return true;
    }

    private static boolean canInsertSomewhere(ServerLevel level, BlockPos pos, ItemStack stack) {
        // Sided handlers from ItemPipeTargets are tried for all six directions first, then the
        // unsided capability, so machines that expose their inventory only without a side still
        // count.
        for (Direction dir : Direction.values()) {
            IItemHandler handler = ItemPipeTargets.getHandler(level, pos, dir);
            if (handler != null && canInsert(handler, stack)) {
                return true;
            }
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            IItemHandler unsided = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, level.getBlockState(pos), be, null);
            if (unsided != null && canInsert(unsided, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canInsert(IItemHandler handler, ItemStack stack) {
        // Simulate mode moves no items; the whole single item must be accepted, since any leftover
        // means failure.
        ItemStack leftover = ItemHandlerHelper.insertItem(handler, stack.copyWithCount(1), true);
        return leftover.isEmpty();
    }

    /**
     * Picks the option of the first ingredient slot with the highest stock in {@code stockCounts}.
     * Returns null if no option is stocked (or the recipe has no inputs).
     */
    @Nullable
    public static ItemStack pickBestIngredient(Recipe<?> recipe, java.util.function.ToLongFunction<ItemStack> stockCounts) {
        List<List<ItemStack>> options = ModRecipeBridge.inputOptions(recipe);
        if (options.isEmpty()) {
            return null;
        }
        // Only the first ingredient slot is considered; the other slots are ignored.
        List<ItemStack> firstSlot = options.get(0);
        ItemStack best = null;
        // Starting at -1 lets a zero-stock option become best, and the strict comparison keeps the
        // earliest of tied options: stocks 0, 5, 5 pick the second option.
        long bestCount = -1L;
        for (ItemStack option : firstSlot) {
            if (option.isEmpty()) {
                continue;
            }
            ItemStack template = option.copyWithCount(1);
            long count = stockCounts.applyAsLong(template);
            if (count > bestCount) {
                bestCount = count;
                best = template;
            }
        }
        // A best count of 0 means nothing is stocked, so null is returned instead of an unstocked
        // template.
        return bestCount > 0 ? best : null;
    }

    /**
     * One stack per recipe ingredient slot, each with the highest available stock.
     * Returns null if any slot has no stocked option or the recipe has no ingredients.
     */
    @Nullable
    public static List<ItemStack> pickAllIngredients(Recipe<?> recipe, java.util.function.ToLongFunction<ItemStack> stockCounts) {
        List<List<ItemStack>> options = ModRecipeBridge.inputOptions(recipe);
        if (options.isEmpty()) {
            return null;
        }
        List<ItemStack> picked = new ArrayList<>();
        for (List<ItemStack> slotOptions : options) {
            ItemStack best = null;
            long bestCount = -1L;
            for (ItemStack option : slotOptions) {
                if (option.isEmpty()) {
                    continue;
                }
                ItemStack template = option.copyWithCount(1);
                long count = stockCounts.applyAsLong(template);
                if (count > bestCount) {
                    bestCount = count;
                    best = template;
                }
            }
            // One slot with no stocked option aborts the whole pick: two slots with stocks 64 and
            // 0 return null.
            if (best == null || bestCount <= 0) {
                return null;
            }
            picked.add(best);
        }
        return picked.isEmpty() ? null : picked;
    }

    /**
     * Uses the declared slot count when it is positive; otherwise 1 if sample inputs exist, else
     * 0.
     */
    public static int ingredientCount(Recipe<?> recipe) {
        int count = ModRecipeBridge.inputSlotCount(recipe);
        if (count > 0) {
            return count;
        }
        return ModRecipeBridge.sampleInputs(recipe).isEmpty() ? 0 : 1;
    }

    /**
     * Returns the first sampled input or null when the recipe exposes none; the furnace check
     * treats null as not runnable.
     */
    @Nullable
    private static ItemStack firstIngredientOption(Recipe<?> recipe) {
        List<ItemStack> samples = ModRecipeBridge.sampleInputs(recipe);
        return samples.isEmpty() ? null : samples.get(0);
    }

    private static boolean matchesOutput(ItemStack result, ItemStack scanned) {
        return ItemStack.isSameItem(result, scanned);
    }
}
