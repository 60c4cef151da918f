/*
 * Works out, on a simulated copy of a storage inventory, whether a recipe or an item can be made
 * in a given quantity, and which crafting recipes and processing-machine jobs that takes. `plan`
 * and `planProduct` build a `SimStock` from storage and call `expand` or `coverItemNeed`. These
 * recurse through `collectSources` and `applySource` into further `expand` or `expandProcessing`
 * calls, sharing one stock, crafts map, processing maps and three visiting sets that mark the
 * items and recipes on the current path. `maxCraftable` and `maxCraftableProduct` find the largest
 * feasible count by calling the planners repeatedly. `collectProcessingProducers` turns the
 * machines linked to a terminal into the producer list the planners take as input.
 */
package cz.bravafen.craft;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;
import cz.bravafen.processing.ProcessingMachineAccess;
import cz.bravafen.recipe.DurabilityShapelessRecipe;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.storage.StorageInventory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CraftPlanner {

    /**
     * Upper bound of the doubling search in both max methods, so neither ever reports more than
     * this many.
     */
    public static final int MAX_ROOT_CRAFTS = 10_000;

    /**
     * `expand` and `expandProcessing` fail once depth exceeds this. Depth grows by one each time
     * `applySource` goes into another recipe or producer, so a nesting chain of 17 or more sources
     * cannot be planned.
     */
    private static final int MAX_DEPTH = 16;
    /**
     * Used as the root recipe id of plans built by `planProduct`, which start from an item rather
     * than from a recipe.
     */
    public static final ResourceLocation AUTO_PRODUCT_RECIPE =
            ResourceLocation.fromNamespaceAndPath("slaves", "auto_product");

    private CraftPlanner() {
    }

    /**
     * `inputOptions` holds one list per input slot, and each list holds alternatives for that
     * slot. An option's count is how many of it one operation consumes, and `resultPerCraft` is
     * how many products one operation yields.
     */
    public record ProcessingProducer(ItemStack product, List<List<ItemStack>> inputOptions, int resultPerCraft) {
    }

    /**
     * `product` is a count-one template, and `amount` is the total number of items to produce, not
     * a number of operations.
     */
    public record ProcessingRequest(ItemStack product, int amount) {
    }

    /**
     * `craftsByRecipe` holds the total crafts per recipe id, including the root recipe when
     * planned by `plan`. `rootAmount` counts crafts for `plan` and items for `planProduct`.
     */
    public record CraftPlan(
            ResourceLocation rootRecipeId,
            ItemStack rootResult,
            int rootAmount,
            Map<ResourceLocation, Integer> craftsByRecipe,
            List<ProcessingRequest> processingRequests
    ) {
        /**
         * A plan with a positive amount still counts as empty when it schedules neither crafting
         * nor processing.
         */
        public boolean isEmpty() {
            return this.rootAmount <= 0 || (this.craftsByRecipe.isEmpty() && this.processingRequests.isEmpty());
        }
    }

    /**
     * Returns the largest number of root crafts, from 1 to MAX_ROOT_CRAFTS, that `plan` accepts,
     * or 0. The search takes each count below a feasible one as feasible too. Each probe rebuilds
     * the simulated stock from storage, so this costs many full plans.
     */
    public static int maxCraftable(
            ServerLevel level,
            StorageInventory storage,
            ResourceLocation rootRecipeId,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers
    ) {
        Optional<Recipe<?>> recipe = resolve(level, rootRecipeId);
        if (recipe.isEmpty()) {
            return 0;
        }

        // If even one craft fails there is nothing to search.
        if (plan(level, storage, rootRecipeId, 1, allowedRecipes, processingProducers).isEmpty()) {
            return 0;
        }

        // Doubling phase: hi runs 1, 2, 4 … 4096, 8192 and then jumps to MAX_ROOT_CRAFTS. `lo`
        // always holds the last count that planned successfully.
        int lo = 1;
        int hi = 1;
        while (hi < MAX_ROOT_CRAFTS && plan(level, storage, rootRecipeId, hi, allowedRecipes, processingProducers).isPresent()) {
            lo = hi;
            // Doubling past half the cap would overshoot it, so the cap itself is used instead.
            // For example, 8192 is above 5000, so the next probe is 10000.
            hi = hi <= MAX_ROOT_CRAFTS / 2 ? hi * 2 : MAX_ROOT_CRAFTS;
            if (hi == lo) {
                break;
            }
        }

        // Reached when the doubling stopped on a failed count, or when the capped count fails.
        // Bisection then keeps lo feasible and hi infeasible. For example, if 5 is the true
        // maximum, probes 1, 2, 4 succeed and 8 fails; mid 6 fails and mid 5 succeeds, so the
        // result is 5.
        if (plan(level, storage, rootRecipeId, hi, allowedRecipes, processingProducers).isEmpty()) {
            while (lo + 1 < hi) {
                int mid = lo + (hi - lo) / 2;
                if (plan(level, storage, rootRecipeId, mid, allowedRecipes, processingProducers).isPresent()) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            return plan(level, storage, rootRecipeId, lo, allowedRecipes, processingProducers).isPresent() ? lo : 0;
        }

        // Only reached when the capped count itself planned, so the cap is returned.
        return hi;
    }

    /**
     * Same doubling-then-bisection search as `maxCraftable`, but over item counts of `product`
     * through `planProduct`.
     */
    public static int maxCraftableProduct(
            ServerLevel level,
            StorageInventory storage,
            ItemStack product,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers
    ) {
        if (product.isEmpty()) {
            return 0;
        }
        if (planProduct(level, storage, product, 1, allowedRecipes, processingProducers).isEmpty()) {
            return 0;
        }

        int lo = 1;
        int hi = 1;
        while (hi < MAX_ROOT_CRAFTS && planProduct(level, storage, product, hi, allowedRecipes, processingProducers).isPresent()) {
            lo = hi;
            hi = hi <= MAX_ROOT_CRAFTS / 2 ? hi * 2 : MAX_ROOT_CRAFTS;
            if (hi == lo) {
                break;
            }
        }

        if (planProduct(level, storage, product, hi, allowedRecipes, processingProducers).isEmpty()) {
            while (lo + 1 < hi) {
                int mid = lo + (hi - lo) / 2;
                if (planProduct(level, storage, product, mid, allowedRecipes, processingProducers).isPresent()) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            return planProduct(level, storage, product, lo, allowedRecipes, processingProducers).isPresent() ? lo : 0;
        }

        return hi;
    }

    /**
     * Plans `amount` items of the product's item from whatever allowed recipes or processing
     * producers yield it. Any stack of that item matches, since the need is an `Ingredient` built
     * from the item alone.
     */
    public static Optional<CraftPlan> planProduct(
            ServerLevel level,
            StorageInventory storage,
            ItemStack product,
            int amount,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers
    ) {
        if (product.isEmpty() || amount <= 0) {
            return Optional.empty();
        }

        // Each call works on a fresh snapshot, so planning never changes the real storage.
        SimStock stock = SimStock.from(storage);
        Map<ResourceLocation, Integer> crafts = new LinkedHashMap<>();
        Map<String, Integer> processingAmounts = new LinkedHashMap<>();
        Map<String, ItemStack> processingTemplates = new HashMap<>();
        Ingredient needed = Ingredient.of(product.getItem());
        // The need goes straight to recipe and producer sources and never draws the product from
        // stock. A successful plan therefore always schedules production. The three new sets start
        // an empty visiting path at depth 0.
        if (!coverItemNeed(level, stock, needed, amount, allowedRecipes, processingProducers, crafts,
                processingAmounts, processingTemplates, new HashSet<>(), new HashSet<>(), new HashSet<>(), 0)) {
            return Optional.empty();
        }

        List<ProcessingRequest> processingRequests = new ArrayList<>();
        // Processing totals are keyed by item key, and the template map recovers the stack for
        // each key. `List.copyOf` keeps the first-produced order of the `LinkedHashMap`.
        for (Map.Entry<String, Integer> entry : processingAmounts.entrySet()) {
            ItemStack template = processingTemplates.get(entry.getKey());
            if (template != null && !template.isEmpty() && entry.getValue() > 0) {
                processingRequests.add(new ProcessingRequest(template.copyWithCount(1), entry.getValue()));
            }
        }

        if (crafts.isEmpty() && processingRequests.isEmpty()) {
            return Optional.empty();
        }

        // `Map.copyOf` yields an immutable map without the insertion order the `LinkedHashMap`
        // kept.
        return Optional.of(new CraftPlan(
                AUTO_PRODUCT_RECIPE,
                product.copyWithCount(1),
                amount,
                Map.copyOf(crafts),
                List.copyOf(processingRequests)
        ));
    }

    /**
     * Plans `rootAmount` crafts of one recipe, drawing its ingredients from simulated stock first
     * and planning sub-crafts or processing for any shortfall.
     */
    public static Optional<CraftPlan> plan(
            ServerLevel level,
            StorageInventory storage,
            ResourceLocation rootRecipeId,
            int rootAmount,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers
    ) {
        if (rootAmount <= 0) {
            return Optional.empty();
        }

        Optional<Recipe<?>> root = resolve(level, rootRecipeId);
        if (root.isEmpty()) {
            return Optional.empty();
        }

        ItemStack rootResult = root.get().getResultItem(level.registryAccess());
        if (rootResult.isEmpty()) {
            return Optional.empty();
        }

        SimStock stock = SimStock.from(storage);
        Map<ResourceLocation, Integer> crafts = new LinkedHashMap<>();
        Map<String, Integer> processingAmounts = new LinkedHashMap<>();
        Map<String, ItemStack> processingTemplates = new HashMap<>();
        // Unlike `planProduct`, the root recipe's own ingredients are first taken directly from
        // stock inside `expand`.
        if (!expand(level, stock, rootRecipeId, rootAmount, allowedRecipes, processingProducers, crafts,
                processingAmounts, processingTemplates, new HashSet<>(), new HashSet<>(), new HashSet<>(), 0)) {
            return Optional.empty();
        }

        List<ProcessingRequest> processingRequests = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : processingAmounts.entrySet()) {
            ItemStack template = processingTemplates.get(entry.getKey());
            if (template != null && !template.isEmpty() && entry.getValue() > 0) {
                processingRequests.add(new ProcessingRequest(template.copyWithCount(1), entry.getValue()));
            }
        }

        return Optional.of(new CraftPlan(
                rootRecipeId,
                rootResult.copy(),
                rootAmount,
                Map.copyOf(crafts),
                List.copyOf(processingRequests)
        ));
    }

    /**
     * Plans `times` crafts of one recipe. Each ingredient slot is settled in order: it is drawn
     * from stock, or it uses tool durability, or its shortfall goes to `coverItemNeed`. On failure
     * this method clears only its visiting marks and leaves stock and result maps partly changed.
     * `coverItemNeed` rolls those back through its snapshot or branch copy, and `plan` discards
     * them.
     */
    private static boolean expand(
            ServerLevel level,
            SimStock stock,
            ResourceLocation recipeId,
            int times,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers,
            Map<ResourceLocation, Integer> crafts,
            Map<String, Integer> processingAmounts,
            Map<String, ItemStack> processingTemplates,
            Set<ResourceLocation> visitingCraft,
            Set<String> visitingProcessing,
            Set<String> visitingProducts,
            int depth
    ) {
        // Zero crafts succeed without marking anything, so callers may pass a computed count of 0.
        if (times <= 0) {
            return true;
        }

        // A recipe already on the current path would recurse forever, so re-entering it fails the
        // branch.
        if (depth > MAX_DEPTH || !visitingCraft.add(recipeId)) {
            return false;
        }

        Optional<Recipe<?>> recipe = resolve(level, recipeId);
        if (recipe.isEmpty()) {
            visitingCraft.remove(recipeId);
            return false;
        }

        Recipe<?> resolved = recipe.get();
        ItemStack result = resolved.getResultItem(level.registryAccess());
        if (result.isEmpty()) {
            visitingCraft.remove(recipeId);
            return false;
        }

        // Also marks the result item as being made. Another recipe for the same item found deeper
        // in this expansion is then rejected by `collectSources`.
        String productKey = itemKey(result);
        if (!visitingProducts.add(productKey)) {
            visitingCraft.remove(recipeId);
            return false;
        }

        NonNullList<Ingredient> ingredients = resolved.getIngredients();
        DurabilityShapelessRecipe durabilityRecipe = resolved instanceof DurabilityShapelessRecipe durability ? durability : null;

        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty()) {
                continue;
            }

            // A positive cost means the slot is a tool that loses durability instead of being
            // consumed, so no item count is drawn for it.
            int toolCost = toolDurabilityCost(durabilityRecipe, ingredient);
            if (toolCost > 0) {
                // The recipe's declared tool ingredient is matched when this slot is the tool.
                // Otherwise the slot itself is, as for damageable items whose crafting remainder
                // is themselves.
                Ingredient toolMatch = durabilityRecipe != null && isToolIngredient(durabilityRecipe, ingredient)
                        ? durabilityRecipe.tool()
                        : ingredient;
                if (!consumeToolUses(stock, toolMatch, toolCost, times)) {
                    visitingProducts.remove(productKey);
                    visitingCraft.remove(recipeId);
                    return false;
                }
                continue;
            }

            // Every non-empty slot needs one item per craft, and repeated slots add up. For
            // example, three plank slots at times 4 draw 4 planks each, 12 in total.
            int need = times;
            need -= stock.takeMatching(ingredient, need);
            if (need <= 0) {
                continue;
            }

            // Passes the same depth; `applySource` adds one only when it enters a further recipe
            // or producer.
            if (!coverItemNeed(level, stock, ingredient, need, allowedRecipes, processingProducers,
                    crafts, processingAmounts, processingTemplates, visitingCraft, visitingProcessing, visitingProducts, depth)) {
                visitingProducts.remove(productKey);
                visitingCraft.remove(recipeId);
                return false;
            }
        }

        // Recorded only after every slot succeeded. Merging sums crafts of a recipe reached
        // through several branches of the plan.
        crafts.merge(recipeId, times, Integer::sum);
        visitingProducts.remove(productKey);
        visitingCraft.remove(recipeId);
        return true;
    }

    /**
     * Covers `need` items matching the ingredient using crafting recipes and processing producers
     * only, never plain stock. On success the shared stock and maps hold the combined result. On
     * failure they are restored to their state at entry.
     */
    private static boolean coverItemNeed(
            ServerLevel level,
            SimStock stock,
            Ingredient ingredient,
            int need,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers,
            Map<ResourceLocation, Integer> crafts,
            Map<String, Integer> processingAmounts,
            Map<String, ItemStack> processingTemplates,
            Set<ResourceLocation> visitingCraft,
            Set<String> visitingProcessing,
            Set<String> visitingProducts,
            int depth
    ) {
        if (need <= 0) {
            return true;
        }

        List<SourceCandidate> sources = collectSources(level, stock, ingredient, allowedRecipes, processingProducers,
                visitingCraft, visitingProcessing, visitingProducts);
        if (sources.isEmpty()) {
            return false;
        }

        // Sources that can make the most right now come first, and the sort key breaks ties so the
        // order does not depend on set iteration.
        sources.sort(Comparator
                .comparingInt((SourceCandidate candidate) -> -candidate.immediateItems())
                .thenComparing(candidate -> candidate.sortKey()));

        List<SourceAllocation> allocations = new ArrayList<>();
        int remaining = need;

        // Prefer one source that can satisfy the whole need from current stock alone.
        SourceCandidate best = sources.getFirst();
        // Worked example: need 10 with immediate capacities A=6, B=3, C=0. A cannot cover 10
        // alone, so A gets 6, B gets 3 and C is skipped, leaving `remaining` at 1.
        if (best.immediateItems() >= need) {
            allocations.add(new SourceAllocation(best, need));
            remaining = 0;
        } else {
            // Fall back to filling the need greedily from several immediately-available sources.
            for (SourceCandidate source : sources) {
                if (remaining <= 0) {
                    break;
                }
                if (source.immediateItems() <= 0) {
                    continue;
                }
                int take = Math.min(remaining, source.immediateItems());
                allocations.add(new SourceAllocation(source, take));
                remaining -= take;
            }
        }

        // Shallow copies of the maps suffice because the planning code only puts, merges and
        // clears entries and does not change stored values.
        SimStock savedStock = stock.copy();
        Map<ResourceLocation, Integer> savedCrafts = new LinkedHashMap<>(crafts);
        Map<String, Integer> savedProcAmounts = new LinkedHashMap<>(processingAmounts);
        Map<String, ItemStack> savedProcTemplates = new HashMap<>(processingTemplates);
        // Immediate capacity is only an estimate from one option per slot, so applying an
        // allocation can still fail. Any failure restores the whole snapshot and resets remaining
        // to the full need.
        for (SourceAllocation allocation : allocations) {
            if (!applySource(level, stock, allocation.source(), allocation.items(), allowedRecipes, processingProducers,
                    crafts, processingAmounts, processingTemplates, visitingCraft, visitingProcessing, visitingProducts, depth)) {
                stock.become(savedStock);
                crafts.clear();
                crafts.putAll(savedCrafts);
                processingAmounts.clear();
                processingAmounts.putAll(savedProcAmounts);
                processingTemplates.clear();
                processingTemplates.putAll(savedProcTemplates);
                remaining = need;
                break;
            }
        }

        // Allocations that succeeded stay applied even when they fell short. In the example above,
        // A's 6 and B's 3 are kept and only 1 remains.
        if (remaining <= 0) {
            return true;
        }

        // Each source in turn is tried alone for everything still missing, on private copies, and
        // the first that succeeds is adopted with `become` and the map swaps.
        for (SourceCandidate source : sources) {
            SimStock branchStock = stock.copy();
            Map<ResourceLocation, Integer> branchCrafts = new LinkedHashMap<>(crafts);
            Map<String, Integer> branchProcAmounts = new LinkedHashMap<>(processingAmounts);
            Map<String, ItemStack> branchProcTemplates = new HashMap<>(processingTemplates);

            if (applySource(level, branchStock, source, remaining, allowedRecipes, processingProducers,
                    branchCrafts, branchProcAmounts, branchProcTemplates, visitingCraft, visitingProcessing, visitingProducts, depth)) {
                stock.become(branchStock);
                crafts.clear();
                crafts.putAll(branchCrafts);
                processingAmounts.clear();
                processingAmounts.putAll(branchProcAmounts);
                processingTemplates.clear();
                processingTemplates.putAll(branchProcTemplates);
                return true;
            }
        }

        // A failed cover leaves no trace, so a caller that tries another option plans on the stock
        // and results it had before.
        stock.become(savedStock);
        crafts.clear();
        crafts.putAll(savedCrafts);
        processingAmounts.clear();
        processingAmounts.putAll(savedProcAmounts);
        processingTemplates.clear();
        processingTemplates.putAll(savedProcTemplates);
        return false;
    }

    /**
     * `processing` selects which of `recipeId` or `producer` is set. `immediateItems` is the
     * number of crafts possible from current stock times the items per craft.
     */
    private record SourceCandidate(
            boolean processing,
            @Nullable ResourceLocation recipeId,
            @Nullable ProcessingProducer producer,
            int immediateItems,
            String sortKey
    ) {
    }

    /**
     * Number of items a source is asked to supply in the first, stock-based phase of
     * `coverItemNeed`.
     */
    private record SourceAllocation(SourceCandidate source, int items) {
    }

    /**
     * Lists every allowed recipe and processing producer whose output matches the ingredient, with
     * its immediate capacity. It leaves out anything that would close a cycle with the current
     * path: a recipe being expanded, an output already being made, or a recipe with any ingredient
     * option that is an item on the path.
     */
    private static List<SourceCandidate> collectSources(
            ServerLevel level,
            SimStock stock,
            Ingredient ingredient,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers,
            Set<ResourceLocation> visitingCraft,
            Set<String> visitingProcessing,
            Set<String> visitingProducts
    ) {
        List<SourceCandidate> sources = new ArrayList<>();

        for (ResourceLocation id : allowedRecipes) {
            if (visitingCraft.contains(id)) {
                continue;
            }
            Optional<Recipe<?>> recipe = resolve(level, id);
            if (recipe.isEmpty()) {
                continue;
            }
            ItemStack result = recipe.get().getResultItem(level.registryAccess());
            if (result.isEmpty() || !ingredient.test(result)
                    || visitingProducts.contains(itemKey(result))
                    || recipeConsumesVisiting(recipe.get(), visitingProducts)) {
                continue;
            }

            // A result count of 0 is read as 1, so capacity and crafts-needed arithmetic never
            // divides by or multiplies with zero.
            int perCraft = Math.max(1, result.getCount());
            int craftsPossible = immediateCraftsFromStock(stock, recipe.get(), level);
            int items = craftsPossible * perCraft;
            sources.add(new SourceCandidate(false, id, null, items, "craft:" + id));
        }

        for (ProcessingProducer producer : processingProducers) {
            if (producer.product().isEmpty() || !ingredient.test(producer.product())) {
                continue;
            }
            String key = itemKey(producer.product());
            if (visitingProcessing.contains(key) || visitingProducts.contains(key)) {
                continue;
            }

            int perCraft = Math.max(1, producer.resultPerCraft());
            // Capacity is counted from raw stock only, so a producer whose inputs must themselves
            // be crafted lists 0 and sorts last.
            int craftsPossible = immediateProcessingCraftsFromStock(stock, producer);
            int items = craftsPossible * perCraft;
            sources.add(new SourceCandidate(true, null, producer, items, "proc:" + key));
        }

        return sources;
    }

    /**
     * Supplies `itemNeed` items from one source and takes them from stock, so the caller sees them
     * as consumed. Depth grows by one here for both kinds of source.
     */
    private static boolean applySource(
            ServerLevel level,
            SimStock stock,
            SourceCandidate source,
            int itemNeed,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers,
            Map<ResourceLocation, Integer> crafts,
            Map<String, Integer> processingAmounts,
            Map<String, ItemStack> processingTemplates,
            Set<ResourceLocation> visitingCraft,
            Set<String> visitingProcessing,
            Set<String> visitingProducts,
            int depth
    ) {
        if (itemNeed <= 0) {
            return true;
        }

        if (source.processing()) {
            return expandProcessing(level, stock, source.producer(), itemNeed, allowedRecipes, processingProducers,
                    crafts, processingAmounts, processingTemplates, visitingCraft, visitingProcessing, visitingProducts, depth + 1);
        }

        Optional<Recipe<?>> recipe = resolve(level, source.recipeId());
        if (recipe.isEmpty()) {
            return false;
        }
        ItemStack produced = recipe.get().getResultItem(level.registryAccess());
        int perCraft = Math.max(1, produced.getCount());
        // Ceiling division: a need of 5 with 4 per craft gives 2 crafts.
        int craftsNeeded = (itemNeed + perCraft - 1) / perCraft;

        if (!expand(level, stock, source.recipeId(), craftsNeeded, allowedRecipes, processingProducers,
                crafts, processingAmounts, processingTemplates, visitingCraft, visitingProcessing, visitingProducts, depth + 1)) {
            return false;
        }

        // Following that example, 8 items are added and 5 taken, and the 3 left over stay in
        // simulated stock for later needs in the same plan.
        stock.add(produced, (long) craftsNeeded * perCraft);
        return stock.take(produced, itemNeed) >= itemNeed;
    }

    /**
     * Estimates how many crafts current stock allows. For each consumed slot it picks the option
     * with the most stock, sums slots that picked the same item, and divides. Stock split across
     * one slot's alternatives counts only the largest pile. For example, two stick slots and one
     * plank slot with 5 sticks and 10 planks give min(5/2, 10/1) = 2.
     */
    private static int immediateCraftsFromStock(SimStock stock, Recipe<?> recipe, ServerLevel level) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        DurabilityShapelessRecipe durabilityRecipe = recipe instanceof DurabilityShapelessRecipe durability ? durability : null;
        Map<String, Integer> needPerCraft = new HashMap<>();
        boolean any = false;
        for (Ingredient ingredient : ingredients) {
            // Tool slots lose durability instead of being consumed, so they do not limit the
            // estimate.
            if (ingredient.isEmpty() || toolDurabilityCost(durabilityRecipe, ingredient) > 0) {
                continue;
            }
            ItemStack best = null;
            long bestCount = -1;
            for (ItemStack option : ingredient.getItems()) {
                if (option.isEmpty()) {
                    continue;
                }
                long count = stock.countOf(option);
                if (count > bestCount) {
                    bestCount = count;
                    best = option;
                }
            }
            if (best == null) {
                for (ItemStack option : ingredient.getItems()) {
                    if (!option.isEmpty()) {
                        best = option;
                        break;
                    }
                }
            }
            if (best == null || best.isEmpty()) {
                return 0;
            }
            any = true;
            needPerCraft.merge(itemKey(best), 1, Integer::sum);
        }
        // A recipe with no consumed slots reports 0 rather than unlimited capacity.
        if (!any) {
            return 0;
        }

        int maxCrafts = Integer.MAX_VALUE;
        for (Map.Entry<String, Integer> e : needPerCraft.entrySet()) {
            long available = stock.countByKey(e.getKey());
            int need = Math.max(1, e.getValue());
            maxCrafts = Math.min(maxCrafts, (int) Math.min(Integer.MAX_VALUE, available / need));
        }
        return Math.max(0, maxCrafts == Integer.MAX_VALUE ? 0 : maxCrafts);
    }

    /**
     * A processing recipe accepts each listed slot with any of its alternatives. Immediate capacity is
     * therefore: sum each slot's usable alternatives, take the scarcest slot.
     */
    private static int immediateProcessingCraftsFromStock(SimStock stock, ProcessingProducer producer) {
        int maxCrafts = Integer.MAX_VALUE;
        boolean anySlot = false;
        for (List<ItemStack> slotOptions : producer.inputOptions()) {
            if (slotOptions == null || slotOptions.isEmpty()) {
                continue;
            }
            anySlot = true;
            // A slot's per-operation amount is its largest option count, applied to every
            // alternative. For example, options 2 iron and 1 gold give unit 2; with 3 iron and 5
            // gold the slot allows (3+5)/2 = 4 operations.
            int unit = 1;
            for (ItemStack option : slotOptions) {
                if (!option.isEmpty()) {
                    unit = Math.max(unit, option.getCount());
                }
            }
            long available = 0L;
            for (ItemStack option : slotOptions) {
                if (!option.isEmpty()) {
                    available += stock.countOf(option);
                }
            }
            int crafts = (int) Math.min(Integer.MAX_VALUE, available / Math.max(1, unit));
            maxCrafts = Math.min(maxCrafts, crafts);
        }
        // A producer without any listed slot reports 0, not unlimited capacity.
        return anySlot ? Math.max(0, maxCrafts == Integer.MAX_VALUE ? 0 : maxCrafts) : 0;
    }

    /**
     * True when any option of any ingredient is an item currently being produced further up the
     * path. Such a recipe would need that item to make its own input.
     */
    private static boolean recipeConsumesVisiting(Recipe<?> recipe, Set<String> visitingProducts) {
        if (visitingProducts.isEmpty()) {
            return false;
        }
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            for (ItemStack option : ingredient.getItems()) {
                if (!option.isEmpty() && visitingProducts.contains(itemKey(option))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plans enough operations of one processing producer to yield `itemNeed` products. Each slot
     * is drawn from stock and any shortfall is covered by making one of its alternatives. The
     * result is recorded as an item total in `processingAmounts`. Like `expand`, it leaves partial
     * stock changes on failure for the calling `coverItemNeed` to roll back.
     */
    private static boolean expandProcessing(
            ServerLevel level,
            SimStock stock,
            ProcessingProducer producer,
            int itemNeed,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers,
            Map<ResourceLocation, Integer> crafts,
            Map<String, Integer> processingAmounts,
            Map<String, ItemStack> processingTemplates,
            Set<ResourceLocation> visitingCraft,
            Set<String> visitingProcessing,
            Set<String> visitingProducts,
            int depth
    ) {
        if (itemNeed <= 0) {
            return true;
        }
        if (depth > MAX_DEPTH) {
            return false;
        }

        String procKey = itemKey(producer.product());
        // Fails when the product is already on the path as either a processing target or an item
        // being made.
        if (!visitingProcessing.add(procKey) || !visitingProducts.add(procKey)) {
            visitingProcessing.remove(procKey);
            return false;
        }

        int perCraft = Math.max(1, producer.resultPerCraft());
        // Ceiling division: a need of 5 at 2 per operation gives 3 operations and 6 products, with
        // 1 left in stock afterwards.
        int craftsNeeded = (itemNeed + perCraft - 1) / perCraft;

        for (List<ItemStack> slotOptions : producer.inputOptions()) {
            if (slotOptions == null || slotOptions.isEmpty()) {
                continue;
            }
            int unit = 1;
            for (ItemStack option : slotOptions) {
                if (!option.isEmpty()) {
                    unit = Math.max(unit, option.getCount());
                }
            }
            // The per-operation unit is worked out the same way as in
            // `immediateProcessingCraftsFromStock`.
            int inputNeed = craftsNeeded * unit;
            // Takes from the best-stocked alternatives first; only the remainder is planned.
            inputNeed -= stock.takeAny(slotOptions, inputNeed);
            if (inputNeed <= 0) {
                continue;
            }

            boolean covered = false;
            List<ItemStack> preferred = preferOptionsWithStockOrProducers(level, stock, slotOptions, allowedRecipes,
                    processingProducers, visitingCraft, visitingProcessing, visitingProducts);
            // The whole remainder must come from a single alternative item. A failed
            // `coverItemNeed` leaves no changes, so the next alternative starts from the same
            // state.
            for (ItemStack option : preferred) {
                if (option.isEmpty()) {
                    continue;
                }
                Ingredient asIngredient = Ingredient.of(option.getItem());
                if (coverItemNeed(level, stock, asIngredient, inputNeed, allowedRecipes, processingProducers,
                        crafts, processingAmounts, processingTemplates, visitingCraft, visitingProcessing, visitingProducts, depth)) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                visitingProcessing.remove(procKey);
                visitingProducts.remove(procKey);
                return false;
            }
        }

        // The record holds products made, not operations: 3 operations at 2 each add 6.
        long produced = (long) craftsNeeded * perCraft;
        stock.add(producer.product(), produced);
        processingAmounts.merge(procKey, (int) Math.min(Integer.MAX_VALUE, produced), Integer::sum);
        processingTemplates.putIfAbsent(procKey, producer.product().copyWithCount(1));
        visitingProcessing.remove(procKey);
        visitingProducts.remove(procKey);
        // The produced items were just added, so this take can only fall short if the key of
        // `producer.product()` differs from what was added, which is the same stack here.
        return stock.take(producer.product(), itemNeed) >= itemNeed;
    }

    /**
     * Orders a slot's alternatives by stock held, largest first. Among equal counts, items some
     * recipe or producer can make come before those none can, and the item key settles the rest.
     * The middle comparison rebuilds a source list each time the sort compares two options.
     */
    private static List<ItemStack> preferOptionsWithStockOrProducers(
            ServerLevel level,
            SimStock stock,
            List<ItemStack> slotOptions,
            Set<ResourceLocation> allowedRecipes,
            List<ProcessingProducer> processingProducers,
            Set<ResourceLocation> visitingCraft,
            Set<String> visitingProcessing,
            Set<String> visitingProducts
    ) {
        List<ItemStack> sorted = new ArrayList<>(slotOptions);
        sorted.sort(Comparator
                .comparingLong((ItemStack option) -> -stock.countOf(option))
                .thenComparing(option -> {
                    Ingredient ing = Ingredient.of(option.getItem());
                    boolean hasProducer = !collectSources(level, stock, ing, allowedRecipes, processingProducers,
                            visitingCraft, visitingProcessing, visitingProducts).isEmpty();
                    return hasProducer ? 0 : 1;
                })
                .thenComparing(option -> itemKey(option)));
        return sorted;
    }

    /**
     * Returns how much durability one craft costs for a tool slot, or 0 for a slot whose item is
     * consumed. The recipe's declared tool uses the recipe's cost, at least 1. Otherwise the first
     * damageable option whose crafting remainder is the same item sets the cost from the damage
     * difference between the two.
     */
    private static int toolDurabilityCost(@Nullable DurabilityShapelessRecipe recipe, Ingredient ingredient) {
        if (recipe != null && isToolIngredient(recipe, ingredient)) {
            return Math.max(1, recipe.durabilityCost());
        }
        for (ItemStack option : ingredient.getItems()) {
            if (option.isEmpty() || !option.isDamageableItem() || !option.getItem().hasCraftingRemainingItem(option)) {
                continue;
            }
            ItemStack remaining = option.getItem().getCraftingRemainingItem(option);
            if (remaining.isEmpty() || remaining.getItem() != option.getItem()) {
                continue;
            }
            int cost = remaining.getDamageValue() - option.getDamageValue();
            return Math.max(1, cost);
        }
        return 0;
    }

    private static boolean isToolIngredient(DurabilityShapelessRecipe recipe, Ingredient ingredient) {
        for (ItemStack option : ingredient.getItems()) {
            if (!option.isEmpty() && recipe.tool().test(option)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spends durability for `times` crafts across matching tools, always starting with the
     * least-damaged one. A worn-out tool disappears and the search continues with the next, and
     * the method fails if uses run out.
     */
    private static boolean consumeToolUses(SimStock stock, Ingredient tool, int durabilityCost, int times) {
        int remainingUses = times;
        while (remainingUses > 0) {
            ItemStack toolStack = stock.takeOneMatching(tool);
            if (toolStack == null || !toolStack.isDamageableItem()) {
                return false;
            }

            int damage = toolStack.getDamageValue();
            int maxDamage = toolStack.getMaxDamage();
            // Uses left by ceiling division: max 250, damage 240 and cost 3 give (10 + 2) / 3 = 4
            // uses.
            int craftsFromTool = Math.max(0, (maxDamage - damage + durabilityCost - 1) / durabilityCost);
            if (craftsFromTool <= 0) {
                return false;
            }

            int used = Math.min(remainingUses, craftsFromTool);
            remainingUses -= used;

            // In that example, 4 uses reach damage 252, which is at least the max, so the tool is
            // not returned. Using only 2 would give 246 and return it. Damage is part of the item
            // key, so the returned tool becomes its own stock entry.
            int newDamage = damage + used * durabilityCost;
            if (newDamage < maxDamage) {
                ItemStack damaged = toolStack.copy();
                damaged.setDamageValue(newDamage);
                stock.add(damaged, 1L);
            }
        }
        return true;
    }

    /**
     * Rejects recipes whose result is empty, so every recipe the planner handles yields something.
     */
    private static Optional<Recipe<?>> resolve(ServerLevel level, ResourceLocation recipeId) {
        Optional<RecipeHolder<?>> optional = level.getRecipeManager().byKey(recipeId);
        if (optional.isEmpty()) {
            return Optional.empty();
        }
        Recipe<?> recipe = optional.get().value();
        if (recipe.getResultItem(level.registryAccess()).isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(recipe);
    }

    /**
     * Two stacks share a key only when both their item and their component patch match.
     * Differently damaged copies of a tool, for example, are counted apart.
     */
    private static String itemKey(ItemStack stack) {
        return stack.getItem().toString() + stack.getComponentsPatch();
    }

    /**
     * Builds one producer per distinct product offered by the operational processing interfaces
     * linked to the terminal. Each product needs a bound machine with at least one compatible
     * recipe. Products are deduplicated by item key across all devices, so the first device
     * listing a product defines it.
     */
    public static List<ProcessingProducer> collectProcessingProducers(ServerLevel level, AccessTerminalBlockEntity terminal) {
        List<ProcessingProducer> producers = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (BlockPos devicePos : terminal.getLinkedCraftDevices()) {
            BlockEntity entity = level.getBlockEntity(devicePos);
            if (!(entity instanceof ProcessingInterfaceBlockEntity processing) || !processing.isOperational()) {
                continue;
            }
            for (ItemStack product : processing.getFilledProducts()) {
                if (product.isEmpty() || !processing.canProcessProduct(level, product)) {
                    continue;
                }
                String key = itemKey(product);
                if (!seen.add(key)) {
                    continue;
                }

                ProcessingMachineAccess.BoundMachine machine =
                        ProcessingMachineAccess.findMachineForProduct(level, processing.getBlockPos(), product);
                if (machine == null) {
                    continue;
                }

                List<RecipeHolder<?>> recipes = MachineRecipeLookup.findCompatible(
                        level,
                        ProcessingMachineAccess.getMachineEntity(level, machine),
                        machine.machinePos(),
                        product
                );
                if (recipes.isEmpty()) {
                    continue;
                }

                // A processing recipe can consume multiple *different* ingredients in one
                // operation. Key the union of options by slot: one alternative per slot must
                // be present to start the operation; collapsing everything into one pile of
                // options lets two needed inputs be treated as substitutes of one another.
                int resultPerCraft = 1;
                List<ItemStack> singleSlotAlternatives = new ArrayList<>();
                List<List<ItemStack>> multiSlotOptions = null;
                Set<String> altSeen = new HashSet<>();
                for (RecipeHolder<?> holder : recipes) {
                    Recipe<?> recipe = holder.value();
                    // The largest result count among compatible recipes becomes the yield per
                    // operation.
                    resultPerCraft = Math.max(resultPerCraft, Math.max(1, recipe.getResultItem(level.registryAccess()).getCount()));

                    List<List<ItemStack>> opts = ModRecipeBridge.inputOptions(recipe);
                    if (opts.isEmpty()) {
                        // No per-slot options known: treat all sample inputs as one slot.
                        // Correct for single-input recipes, best-effort otherwise.
                        List<ItemStack> samples = ModRecipeBridge.sampleInputs(recipe);
                        if (!samples.isEmpty()) {
                            opts = List.of(samples);
                        }
                    }
                    if (opts.isEmpty()) {
                        continue;
                    }
                    if (opts.size() == 1) {
                        for (ItemStack option : opts.get(0)) {
                            if (option.isEmpty()) {
                                continue;
                            }
                            if (altSeen.add(itemKey(option))) {
                                // Option counts are kept, at least 1, because they are the
                                // per-operation amounts read by the capacity and expansion code.
                                singleSlotAlternatives.add(option.copyWithCount(Math.max(1, option.getCount())));
                            }
                        }
                    } else if (multiSlotOptions == null) {
                        // Adopt the first multi-slot shape; later multi-slot recipes are ignored.
                        multiSlotOptions = new ArrayList<>();
                        // Empty options are dropped, and a slot left with none is left out
                        // entirely, so it no longer constrains the producer.
                        for (List<ItemStack> slot : opts) {
                            List<ItemStack> copy = new ArrayList<>();
                            for (ItemStack option : slot) {
                                if (!option.isEmpty()) {
                                    copy.add(option.copyWithCount(Math.max(1, option.getCount())));
                                }
                            }
                            if (!copy.isEmpty()) {
                                multiSlotOptions.add(copy);
                            }
                        }
                    }
                }

                List<List<ItemStack>> inputOptions;
                // A multi-slot shape takes precedence, and pooled single-slot alternatives are
                // used only when no multi-slot recipe gave one.
                if (multiSlotOptions != null && !multiSlotOptions.isEmpty()) {
                    inputOptions = multiSlotOptions;
                } else if (!singleSlotAlternatives.isEmpty()) {
                    inputOptions = List.of(List.copyOf(singleSlotAlternatives));
                } else {
                    continue;
                }

                producers.add(new ProcessingProducer(product.copyWithCount(1), inputOptions, resultPerCraft));
            }
        }
        return producers;
    }

    /**
     * Simulated inventory keyed by item key. `counts` holds amounts, and `templates` keeps a
     * count-one stack per key for ingredient tests. `take` removes keys from `counts` at zero but
     * never from `templates`, so templates can name items no longer in stock.
     */
    private static final class SimStock {
        private final Map<String, Long> counts = new HashMap<>();
        private final Map<String, ItemStack> templates = new HashMap<>();

        /**
         * Templates are stored as count-one copies, so the simulation never touches the storage's
         * own stacks.
         */
        private static SimStock from(StorageInventory storage) {
            SimStock stock = new SimStock();
            for (StorageEntry entry : storage.getSortedEntries()) {
                String key = itemKey(entry.stack());
                stock.counts.put(key, entry.count());
                stock.templates.put(key, entry.stack().copyWithCount(1));
            }
            return stock;
        }

        /**
         * Template stacks are duplicated so that branch copies do not share stack objects.
         */
        private SimStock copy() {
            SimStock copy = new SimStock();
            copy.counts.putAll(this.counts);
            for (Map.Entry<String, ItemStack> entry : this.templates.entrySet()) {
                copy.templates.put(entry.getKey(), entry.getValue().copyWithCount(1));
            }
            return copy;
        }

        /**
         * Replaces contents in place: callers keep their reference to this stock while adopting a
         * branch or restoring a snapshot.
         */
        private void become(SimStock other) {
            this.counts.clear();
            this.counts.putAll(other.counts);
            this.templates.clear();
            for (Map.Entry<String, ItemStack> entry : other.templates.entrySet()) {
                this.templates.put(entry.getKey(), entry.getValue().copyWithCount(1));
            }
        }

        /**
         * Draws from the ingredient's listed options first, in listed order. It then falls back to
         * any stored template the ingredient accepts, such as a variant whose components give it a
         * key differing from every listed option. Returns how many were taken, at most `amount`.
         */
        private int takeMatching(Ingredient ingredient, int amount) {
            if (amount <= 0) {
                return 0;
            }

            int taken = 0;
            for (ItemStack option : ingredient.getItems()) {
                if (option.isEmpty() || taken >= amount) {
                    break;
                }
                taken += take(option, amount - taken);
            }
            if (taken >= amount) {
                return taken;
            }

            for (ItemStack template : List.copyOf(this.templates.values())) {
                if (taken >= amount) {
                    break;
                }
                if (!ingredient.test(template)) {
                    continue;
                }
                taken += take(template, amount - taken);
            }
            return taken;
        }

        /**
         * Takes from the best-stocked option first. For example, options A with 2 and B with 7 and
         * an amount of 8 take 7 of B and then 1 of A.
         */
        private int takeAny(List<ItemStack> options, int amount) {
            if (amount <= 0 || options == null || options.isEmpty()) {
                return 0;
            }
            List<ItemStack> ordered = new ArrayList<>(options);
            ordered.sort(Comparator.comparingLong(stack -> -countOf(stack)));
            int taken = 0;
            for (ItemStack option : ordered) {
                if (option.isEmpty() || taken >= amount) {
                    break;
                }
                taken += take(option, amount - taken);
            }
            return taken;
        }

        /**
         * Exact-key lookup, so stacks with other components are not counted.
         */
        private long countOf(ItemStack template) {
            if (template.isEmpty()) {
                return 0;
            }
            return this.counts.getOrDefault(itemKey(template), 0L);
        }

        private long countByKey(String key) {
            return this.counts.getOrDefault(key, 0L);
        }

        /**
         * Sums stock for every key the ingredient accepts, from listed options and stored
         * templates alike, counting each key once.
         */
        private long countMatching(Ingredient ingredient) {
            if (ingredient.isEmpty()) {
                return 0;
            }

            long total = 0;
            Set<String> seen = new HashSet<>();
            for (ItemStack option : ingredient.getItems()) {
                if (option.isEmpty()) {
                    continue;
                }
                String key = itemKey(option);
                if (!seen.add(key)) {
                    continue;
                }
                total += this.counts.getOrDefault(key, 0L);
            }
            for (Map.Entry<String, ItemStack> entry : this.templates.entrySet()) {
                if (seen.contains(entry.getKey()) || !ingredient.test(entry.getValue())) {
                    continue;
                }
                seen.add(entry.getKey());
                total += this.counts.getOrDefault(entry.getKey(), 0L);
            }
            return total;
        }

        /**
         * Returns a count-one copy of the least-damaged matching damageable tool and removes one
         * from stock, or null if none is held. On equal damage, the first template found is kept.
         */
        @Nullable
        private ItemStack takeOneMatching(Ingredient ingredient) {
            ItemStack best = null;
            for (ItemStack template : List.copyOf(this.templates.values())) {
                if (!ingredient.test(template) || !template.isDamageableItem()) {
                    continue;
                }
                long available = this.counts.getOrDefault(itemKey(template), 0L);
                if (available <= 0 || (best != null && template.getDamageValue() >= best.getDamageValue())) {
                    continue;
                }
                best = template;
            }

            if (best == null) {
                return null;
            }

            ItemStack taken = best.copyWithCount(1);
            take(best, 1);
            return taken;
        }

        /**
         * Removes up to `amount` and returns how much was removed. A key that reaches zero is
         * dropped, so `counts` never holds zero or negative values.
         */
        private int take(ItemStack template, int amount) {
            if (template.isEmpty() || amount <= 0) {
                return 0;
            }
            String key = itemKey(template);
            long available = this.counts.getOrDefault(key, 0L);
            int taken = (int) Math.min(available, amount);
            if (taken <= 0) {
                return 0;
            }
            long remaining = available - taken;
            if (remaining <= 0) {
                this.counts.remove(key);
            } else {
                this.counts.put(key, remaining);
            }
            return taken;
        }

        /**
         * The template is recorded only the first time a key appears.
         */
        private void add(ItemStack template, long amount) {
            if (template.isEmpty() || amount <= 0) {
                return;
            }
            String key = itemKey(template);
            this.counts.merge(key, amount, Long::sum);
            this.templates.putIfAbsent(key, template.copyWithCount(1));
        }
    }
}
