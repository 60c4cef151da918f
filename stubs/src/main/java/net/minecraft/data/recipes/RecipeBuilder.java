// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.data.recipes;

import javax.annotation.Nullable;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.CraftingBookCategory;

public interface RecipeBuilder {
    RecipeBuilder unlockedBy(String name, Criterion<?> criterion);

    RecipeBuilder group(@Nullable String groupName);

    Item getResult();

    void save(RecipeOutput output, ResourceLocation id);

    default void save(RecipeOutput output) { save(output, getDefaultRecipeId(getResult())); }

    /**
     * Minecraft throws an IllegalStateException when the parsed id equals the default recipe id of
     * the result; this stub saves under it without that check.
     */
    default void save(RecipeOutput output, String id) { save(output, ResourceLocation.parse(id)); }

    static ResourceLocation getDefaultRecipeId(Item item) { return BuiltInRegistries.ITEM.getKey(item); }

    static CraftingBookCategory determineBookCategory(RecipeCategory category) {
        return switch (category) {
            case BUILDING_BLOCKS -> CraftingBookCategory.BUILDING;
            case TOOLS, COMBAT -> CraftingBookCategory.EQUIPMENT;
            case REDSTONE -> CraftingBookCategory.REDSTONE;
            default -> CraftingBookCategory.MISC;
        };
    }

    static CookingBookCategory determineCookingCategory(RecipeCategory category, boolean isFood) {
        return isFood ? CookingBookCategory.FOOD : category == RecipeCategory.BUILDING_BLOCKS ? CookingBookCategory.BLOCKS : CookingBookCategory.MISC;
    }
}
