// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

// The brewing table: NeoForge brewing recipes, tried in the order they were added.
public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of());

    private final List<IBrewingRecipe> recipes;

    PotionBrewing(List<IBrewingRecipe> recipes) { this.recipes = List.copyOf(recipes); }

    // Built when the server starts: the mods add their recipes through RegisterBrewingRecipesEvent.
    public static PotionBrewing bootstrap() {
        Builder builder = new Builder();
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder));
        return builder.build();
    }

    public List<IBrewingRecipe> getRecipes() { return recipes; }

    public boolean isIngredient(ItemStack stack) { return recipes.stream().anyMatch(recipe -> recipe.isIngredient(stack)); }

    public boolean isInput(ItemStack stack) { return recipes.stream().anyMatch(recipe -> recipe.isInput(stack)); }

    public boolean hasMix(ItemStack input, ItemStack ingredient) { return !mix(ingredient, input).isEmpty(); }

    // The first recipe giving an output wins; empty when none does.
    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        if (input.isEmpty() || ingredient.isEmpty()) return ItemStack.EMPTY;
        for (IBrewingRecipe recipe : recipes) {
            ItemStack output = recipe.getOutput(input, ingredient);
            if (!output.isEmpty()) return output;
        }
        return ItemStack.EMPTY;
    }

    public static class Builder {
        private final List<IBrewingRecipe> recipes = new ArrayList<>();

        public Builder() {}

        public void addRecipe(IBrewingRecipe recipe) { recipes.add(recipe); }

        public void addRecipe(Ingredient input, Ingredient ingredient, ItemStack output) { addRecipe(new IngredientRecipe(input, ingredient, output)); }

        public PotionBrewing build() { return new PotionBrewing(recipes); }
    }

    // NeoForge's BrewingRecipe: any input matching one ingredient plus the other gives a copy of the output.
    private record IngredientRecipe(Ingredient input, Ingredient ingredient, ItemStack output) implements IBrewingRecipe {
        @Override
        public boolean isInput(ItemStack stack) { return input.test(stack); }

        @Override
        public boolean isIngredient(ItemStack stack) { return ingredient.test(stack); }

        @Override
        public ItemStack getOutput(ItemStack inputStack, ItemStack ingredientStack) {
            return isInput(inputStack) && isIngredient(ingredientStack) ? output.copy() : ItemStack.EMPTY;
        }
    }
}
