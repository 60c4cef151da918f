// Stand-in for JEI: only what this mod calls.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.resources.ResourceLocation;

// No JEI runtime is present; a test may call these with its own registrations.
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerRecipes(IRecipeRegistration registration) {}
    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {}
    default void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {}
}
