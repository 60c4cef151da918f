// Stand-in for JEI: only what this mod calls.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
    Type getType();

    enum Type {
        INTERNAL, USER_FACING, COSMETIC;
    }
}
