// Stand-in for JEI: only what this mod calls.
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import net.minecraft.client.gui.GuiGraphics;

public interface IRecipeTransferError {
    Type getType();

    // Draws the error over the recipe; the stand-in draws nothing.
    default void showError(GuiGraphics guiGraphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlotsView, int recipeX, int recipeY) {
    }

    enum Type {
        INTERNAL, USER_FACING, COSMETIC;
    }
}
