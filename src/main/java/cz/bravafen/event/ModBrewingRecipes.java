/*
 * Registers three brewing steps with the game's brewing builder. A vanilla strong healing potion
 * plus a crimson leaf gives the small healing potion, a small potion plus a golden apple gives the
 * medium one, and a medium potion plus dragon's breath gives the large one. The first step needs
 * its own recipe class because it must read the potion contents component; a plain item ingredient
 * for the potion item would accept every potion.
 */
package cz.bravafen.event;

import cz.bravafen.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

@EventBusSubscriber(modid = "slaves")
public final class ModBrewingRecipes {
    private ModBrewingRecipes() {
    }

    @SubscribeEvent
    public static void registerBrewingRecipes(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder builder = event.getBuilder();

        builder.addRecipe(new StrongHealingToSmallRecipe());

        builder.addRecipe(
            Ingredient.of(ModItems.SMALL_HEALING_POTION.get()),
            Ingredient.of(Items.GOLDEN_APPLE),
            new ItemStack(ModItems.MEDIUM_HEALING_POTION.get())
        );
        builder.addRecipe(
            Ingredient.of(ModItems.MEDIUM_HEALING_POTION.get()),
            Ingredient.of(Items.DRAGON_BREATH),
            new ItemStack(ModItems.LARGE_HEALING_POTION.get())
        );
    }

    /**
     * Matches only the drinkable potion item; splash and lingering potions are different items, so
     * they fail the first check.
     */
    private static final class StrongHealingToSmallRecipe implements IBrewingRecipe {
        @Override
        public boolean isInput(ItemStack stack) {
            if (!stack.is(Items.POTION)) {
                return false;
            }

            // A potion with no contents component is read as empty contents, so it never matches
            // strong healing.
            PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);

            return contents.is(Potions.STRONG_HEALING);
        }

        @Override
        public boolean isIngredient(ItemStack stack) {
            return stack.is(ModItems.CRIMSON_LEAF.get());
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            // Checks both slots again and returns the empty stack for any other pair, which the
            // brewing stand reads as no result.
            if (!isInput(input) || !isIngredient(ingredient)) {
                return ItemStack.EMPTY;
            }

            return new ItemStack(ModItems.SMALL_HEALING_POTION.get());
        }
    }
}
