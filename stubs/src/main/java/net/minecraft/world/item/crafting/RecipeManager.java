// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Holds recipes by id in insertion order; replaceRecipes() loads them (no recipe files are read).
public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public RecipeManager() {}

    public RecipeManager(HolderLookup.Provider registries) {}

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        // A duplicate id throws here after byName was cleared, leaving only earlier recipes
        // loaded; the game builds new maps first, swaps them in on success, and fails with
        // IllegalArgumentException.
        byName.clear();
        for (RecipeHolder<?> holder : recipes) {
            if (byName.putIfAbsent(holder.id(), holder) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + holder.id());
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableCollection(byName.values()); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> result = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type) result.add((RecipeHolder<T>) holder);
        }
        return result;
    }

    /**
     * Matches come back in insertion order; the game sorts them by the result item's description
     * id.
     */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return List.of();
        List<RecipeHolder<T>> result = new ArrayList<>();
        for (RecipeHolder<T> holder : this.<I, T>getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) result.add(holder);
        }
        return result;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, @Nullable RecipeHolder<T> lastRecipe) {
        if (input.isEmpty()) return Optional.empty();
        if (lastRecipe != null && lastRecipe.value().getType() == type && lastRecipe.value().matches(input, level)) return Optional.of(lastRecipe);
        return getRecipesFor(type, input, level).stream().findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> recipe = getRecipeFor(type, input, level);
        if (recipe.isPresent()) return recipe.get().value().getRemainingItems(input);
        NonNullList<ItemStack> items = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) items.set(i, input.getItem(i));
        return items;
    }
}
