// Stand-in for JEI: only what this mod calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/**
 * Only three of JEI's recipe types are defined here.
 */
public final class RecipeTypes {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = new RecipeType<>(ResourceLocation.withDefaultNamespace("crafting"), (Class) RecipeHolder.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<SmeltingRecipe>> SMELTING = new RecipeType<>(ResourceLocation.withDefaultNamespace("furnace"), (Class) RecipeHolder.class);
    public static final RecipeType<IJeiBrewingRecipe> BREWING = RecipeType.create("minecraft", "brewing", IJeiBrewingRecipe.class);

    private RecipeTypes() {}
}
