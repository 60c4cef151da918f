// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ItemLike;

// Builds a real SmeltingRecipe and hands it to the output.
public class SimpleCookingRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final Ingredient ingredient;
    private final float experience;
    private final int cookingTime;
    private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
    @Nullable private String group;

    private SimpleCookingRecipeBuilder(RecipeCategory category, ItemLike result, Ingredient ingredient, float experience, int cookingTime) {
        this.category = category;
        this.result = result.asItem();
        this.ingredient = ingredient;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public static SimpleCookingRecipeBuilder smelting(Ingredient ingredient, RecipeCategory category, ItemLike result, float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder(category, result, ingredient, experience, cookingTime);
    }

    @Override public SimpleCookingRecipeBuilder unlockedBy(String name, Criterion<?> criterion) { criteria.put(name, criterion); return this; }
    @Override public SimpleCookingRecipeBuilder group(@Nullable String groupName) { this.group = groupName; return this; }
    @Override public Item getResult() { return result; }

    @Override
    public void save(RecipeOutput output, ResourceLocation id) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        // Minecraft picks the book category from the result item (food gives FOOD, a block item
        // BLOCKS, else MISC); this stub passes false, so a smelting recipe here never gets FOOD.
        output.accept(id, new SmeltingRecipe(group == null ? "" : group, RecipeBuilder.determineCookingCategory(category, false), ingredient, new ItemStack(result), experience, cookingTime));
    }
}
