/*
 * Registers the mod's content with JEI. It adds two extra brewing recipes, a transfer handler that
 * moves JEI crafting recipes into the storage menu, and two blocks as catalysts for the crafting
 * and smelting categories. JEI finds the class through its annotation and calls its overridden
 * hooks.
 */
package cz.bravafen.compat.jei;

import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

@JeiPlugin
public class SlavesJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // The namespace and path together form the id JEI uses to tell this plugin apart from
        // every other plugin.
        return ResourceLocation.fromNamespaceAndPath("slaves", "jei");
    }

    @Override
    public void registerRecipes(final IRecipeRegistration registration) {
        // Each recipe is built as ingredient list, input stack, output stack. The crimson leaf
        // turns a strong healing potion into the small healing potion, and dragon's breath
        // upgrades the medium potion to the large one.
        IVanillaRecipeFactory vanilla = registration.getVanillaRecipeFactory();
        registration.addRecipes(RecipeTypes.BREWING, List.of(
            vanilla.createBrewingRecipe(
                List.of(new ItemStack(ModItems.CRIMSON_LEAF.get())),
                PotionContents.createItemStack(Items.POTION, Potions.STRONG_HEALING),
                new ItemStack(ModItems.SMALL_HEALING_POTION.get())),
            vanilla.createBrewingRecipe(
                List.of(new ItemStack(Items.DRAGON_BREATH)),
                new ItemStack(ModItems.MEDIUM_HEALING_POTION.get()),
                new ItemStack(ModItems.LARGE_HEALING_POTION.get()))));
    }

    @Override
    public void registerRecipeTransferHandlers(final IRecipeTransferRegistration registration) {
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        // The handler is bound to the crafting category, so crafting recipes shown while the
        // storage menu is open go through it.
        registration.addRecipeTransferHandler(
            new StorageCraftingRecipeTransferHandler(helper),
            RecipeTypes.CRAFTING);
    }

    @Override
    public void registerRecipeCatalysts(final IRecipeCatalystRegistration registration) {
        // A catalyst lists the block's item in that category, so players can look up crafting
        // recipes from the storage module and smelting recipes from the electric furnace.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STORAGE_MODULE.get()), RecipeTypes.CRAFTING);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.ELECTRIC_FURNACE.get()), RecipeTypes.SMELTING);
    }
}
