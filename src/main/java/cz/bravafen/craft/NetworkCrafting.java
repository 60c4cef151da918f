/*
 * Crafts against a network's shared storage, which it looks up through PlayerNetworkStorage by the
 * network's UUID. tryCraftOnce resolves a grid crafting recipe and picks one concrete stack for
 * each non-empty ingredient through planWithdrawals, findAvailable and availableAfterReserve. It
 * then withdraws those stacks one unit at a time and deposits the result plus any leftovers the
 * recipe reports. listUnlockedCraftable runs the same planning as a dry run to flag which unlocked
 * recipes can be crafted right now. Quantity planning and max-count queries go to CraftPlanner
 * with the same storage. Each exit of tryCraftOnce that has changed storage marks the storage
 * dirty.
 */
package cz.bravafen.craft;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.storage.PlayerNetworkStorage;
import cz.bravafen.storage.StorageInventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class NetworkCrafting {
    public static final int MAX_CRAFTS_PER_INTERVAL = 16;

    private NetworkCrafting() {
    }

    /**
     * Returns the union of the filled selected recipes from every linked fabricator that is
     * operational. Positions whose block entity is missing or is not a fabricator are skipped, and
     * the set removes recipes that several fabricators offer.
     */
    public static Set<ResourceLocation> collectSelectedRecipes(ServerLevel level, AccessTerminalBlockEntity terminal) {
        Set<ResourceLocation> selected = new HashSet<>();
        for (BlockPos devicePos : terminal.getLinkedCraftDevices()) {
            BlockEntity blockEntity = level.getBlockEntity(devicePos);
            if (blockEntity instanceof FabricatorBlockEntity fabricator && fabricator.isOperational()) {
                selected.addAll(fabricator.getFilledSelectedRecipes());
            }
        }
        return selected;
    }

    /**
     * Looks up the network's storage from its identity and returns whatever
     * CraftPlanner.maxCraftable computes with the caller's allowed recipes and processing
     * producers.
     */
    public static int maxCraftableCount(
            ServerLevel level,
            UUID networkIdentity,
            ResourceLocation recipeId,
            Set<ResourceLocation> allowedRecipes,
            List<CraftPlanner.ProcessingProducer> processingProducers
    ) {
        StorageInventory storage = PlayerNetworkStorage.get(level, networkIdentity);
        return CraftPlanner.maxCraftable(
                level,
                storage,
                recipeId,
                allowedRecipes,
                processingProducers
        );
    }

    /**
     * Looks up storage the same way as maxCraftableCount and returns CraftPlanner's plan for the
     * requested amount unchanged.
     */
    public static Optional<CraftPlanner.CraftPlan> planCraft(
            ServerLevel level,
            UUID networkIdentity,
            ResourceLocation recipeId,
            int amount,
            Set<ResourceLocation> allowedRecipes,
            List<CraftPlanner.ProcessingProducer> processingProducers
    ) {
        StorageInventory storage = PlayerNetworkStorage.get(level, networkIdentity);
        return CraftPlanner.plan(
                level,
                storage,
                recipeId,
                amount,
                allowedRecipes,
                processingProducers
        );
    }

    /**
     * Makes exactly one result. It returns false before touching storage when the id is not a
     * crafting recipe with a non-empty result, or when the ingredients cannot all be matched.
     */
    public static boolean tryCraftOnce(ServerLevel level, UUID networkIdentity, ResourceLocation recipeId) {
        Optional<Recipe<?>> optional = resolveRecipe(level, recipeId);
        if (optional.isEmpty()) {
            return false;
        }

        Recipe<?> recipe = optional.get();
        ItemStack result = recipe.getResultItem(level.registryAccess());
        if (result.isEmpty()) {
            return false;
        }

        StorageInventory storage = PlayerNetworkStorage.get(level, networkIdentity);
        // Only checks and reserves, without removing anything, so a recipe needing two planks
        // passes only when at least two matching planks are stored.
        List<ItemStack> toWithdraw = planWithdrawals(storage, recipe.getIngredients());
        if (toWithdraw == null) {
            return false;
        }

        List<ItemStack> taken = new ArrayList<>();
        for (ItemStack template : toWithdraw) {
            // Withdrawals run in plan order. If one comes back empty, every unit taken so far is
            // deposited back before returning false, which undoes the partial withdrawal.
            ItemStack stack = storage.withdraw(template, 1);
            if (stack.isEmpty()) {
                for (ItemStack already : taken) {
                    storage.deposit(already);
                }
                PlayerNetworkStorage.markDirty(level);
                return false;
            }
            taken.add(stack);
        }

        // Deposits a copy so the stack kept in storage is a separate instance from the recipe's
        // own result stack.
        storage.deposit(result.copy());
        depositRemainingItems(storage, recipe, taken);
        PlayerNetworkStorage.markDirty(level);
        return true;
    }

    /**
     * Only crafting recipes with at least one taken item are handled, and all other cases deposit
     * nothing extra.
     */
    private static void depositRemainingItems(StorageInventory storage, Recipe<?> recipe, List<ItemStack> taken) {
        if (recipe instanceof CraftingRecipe craftingRecipe && !taken.isEmpty()) {
            // Lay the withdrawn items into a 3x3 grid so the recipe can report its leftovers (e.g. empty buckets).
            List<ItemStack> matrix = new ArrayList<>(9);
            // Taken items fill slots 0 to 8 in withdrawal order rather than in the recipe's shape,
            // items beyond nine are ignored, and unused slots stay empty.
            for (int i = 0; i < 9; i++) {
                matrix.add(i < taken.size() ? taken.get(i) : ItemStack.EMPTY);
            }

            CraftingInput input = CraftingInput.of(3, 3, matrix);
            NonNullList<ItemStack> remaining = craftingRecipe.getRemainingItems(input);
            for (ItemStack leftover : remaining) {
                if (!leftover.isEmpty()) {
                    storage.deposit(leftover);
                }
            }
            return;
        }
    }

    /**
     * Returns a copy of the crafting result, or null when the id does not resolve to a crafting
     * recipe with a non-empty result.
     */
    @Nullable
    public static ItemStack getResult(ServerLevel level, ResourceLocation recipeId) {
        Optional<Recipe<?>> optional = resolveRecipe(level, recipeId);
        if (optional.isEmpty()) {
            return null;
        }
        ItemStack result = optional.get().getResultItem(level.registryAccess());
        return result.isEmpty() ? null : result.copy();
    }

    /**
     * Narrows a recipe manager lookup to crafting recipes with a non-empty result, so other recipe
     * types such as smelting come back empty and tryCraftOnce and getResult reject them.
     */
    private static Optional<Recipe<?>> resolveRecipe(ServerLevel level, ResourceLocation recipeId) {
        Optional<RecipeHolder<?>> optional = level.getRecipeManager().byKey(recipeId);
        if (optional.isEmpty()) {
            return Optional.empty();
        }

        Recipe<?> recipe = optional.get().value();
        if (!(recipe instanceof CraftingRecipe)) {
            return Optional.empty();
        }

        if (recipe.getResultItem(level.registryAccess()).isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(recipe);
    }

    /**
     * Skips unlocked ids that no longer resolve, are not crafting recipes or have an empty result.
     * canCraft is a dry run of a single craft against current storage.
     */
    public static List<UnlockedRecipeEntry> listUnlockedCraftable(ServerLevel level, UUID networkIdentity) {
        List<UnlockedRecipeEntry> entries = new ArrayList<>();
        RegistryAccess registryAccess = level.registryAccess();
        StorageInventory storage = PlayerNetworkStorage.get(level, networkIdentity);

        for (ResourceLocation id : NetworkRecipeUnlocks.getUnlocked(level, networkIdentity)) {
            Optional<RecipeHolder<?>> optional = level.getRecipeManager().byKey(id);
            if (optional.isEmpty()) {
                continue;
            }

            Recipe<?> recipe = optional.get().value();
            if (!(recipe instanceof CraftingRecipe)) {
                continue;
            }

            ItemStack result = recipe.getResultItem(registryAccess);
            if (result.isEmpty()) {
                continue;
            }

            boolean canCraft = planWithdrawals(storage, recipe.getIngredients()) != null;
            entries.add(new UnlockedRecipeEntry(id, result.copy(), canCraft, RecipePreviewHelper.toIngredientSlots(recipe)));
        }

        // Sorts by the displayed result name, ignoring case. List.sort is stable, so entries with
        // equal names keep their iteration order.
        entries.sort((a, b) -> a.result().getHoverName().getString().compareToIgnoreCase(b.result().getHoverName().getString()));
        return entries;
    }

    /**
     * Returns one count-1 template per non-empty ingredient, in ingredient order, or null as soon
     * as any ingredient has no match. Each match joins planned before the next lookup, so later
     * ingredients see it as already reserved.
     */
    private static List<ItemStack> planWithdrawals(StorageInventory storage, NonNullList<Ingredient> ingredients) {
        List<ItemStack> planned = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty()) {
                continue;
            }

            ItemStack match = findAvailable(storage, ingredient, planned);
            if (match == null) {
                return null;
            }
            planned.add(match);
        }
        return planned;
    }

    /**
     * Tries the ingredient's listed items in order and returns the first with at least one
     * unreserved unit. Example: oak or birch planks are accepted, one oak is stored and an earlier
     * slot reserved it, so oak gives 1 - 1 = 0 and birch is tried next.
     */
    private static ItemStack findAvailable(StorageInventory storage, Ingredient ingredient, List<ItemStack> reserved) {
        for (ItemStack option : ingredient.getItems()) {
            if (option.isEmpty()) {
                continue;
            }
            ItemStack template = option.copyWithCount(1);
            if (availableAfterReserve(storage, template, reserved) > 0) {
                return template;
            }
        }

        // Fall back to any stored stack the ingredient accepts (e.g. one carrying extra components).
        ItemStack found = storage.findMatchingTemplate(ingredient);
        // The reserve check also applies here, so a stored stack found this way cannot be planned
        // more times than its stored count.
        if (found != null && availableAfterReserve(storage, found, reserved) > 0) {
            return found;
        }
        return null;
    }

    /**
     * Takes the stored count and subtracts one for each reserved stack with the same item and
     * components, since every planned template stands for a single unit.
     */
    private static long availableAfterReserve(StorageInventory storage, ItemStack template, List<ItemStack> reserved) {
        long available = storage.getStoredCount(template);
        for (ItemStack reservedStack : reserved) {
            if (ItemStack.isSameItemSameComponents(reservedStack, template)) {
                available--;
            }
        }
        return available;
    }
}
