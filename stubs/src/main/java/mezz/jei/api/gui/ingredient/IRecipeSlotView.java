// Stand-in for JEI: only what this mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Optional<ItemStack> getDisplayedItemStack();

    boolean isEmpty();
}
