package cz.bravafen.menu.crafting;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A recipe matrix with its one-slot result. Every matrix change recomputes the result against
 * the level from the supplier, then runs onChange.
 */
public class RecipeMatrix<R extends Recipe<I>, I extends RecipeInput> {
    private final RecipeType<R> recipeType;
    private final Function<RecipeMatrixContainer, I> inputFactory;
    private final Runnable onChange;
    private final Supplier<Level> levelSupplier;
    private final ResultContainer result = new ResultContainer();
    private final RecipeMatrixContainer matrix;

    private RecipeMatrix(RecipeType<R> recipeType, Function<RecipeMatrixContainer, I> inputFactory,
                         Runnable onChange, Supplier<Level> levelSupplier) {
        this.recipeType = recipeType;
        this.inputFactory = inputFactory;
        this.onChange = onChange;
        this.levelSupplier = levelSupplier;
        this.matrix = new RecipeMatrixContainer(this::onMatrixChanged);
    }

    public static RecipeMatrix<CraftingRecipe, CraftingInput> crafting(Runnable onChange, Supplier<Level> levelSupplier) {
        return new RecipeMatrix<>(RecipeType.CRAFTING, RecipeMatrixContainer::asCraftInput, onChange, levelSupplier);
    }

    public RecipeMatrixContainer getMatrix() {
        return matrix;
    }

    public ResultContainer getResult() {
        return result;
    }

    private void onMatrixChanged() {
        updateResult(levelSupplier.get());
        onChange.run();
    }

    /**
     * Without a level the result stays empty. The recipe used is kept on the result container,
     * which awards it to the player who takes the result.
     */
    public void updateResult(@Nullable Level level) {
        I input = inputFactory.apply(matrix);
        Optional<RecipeHolder<R>> recipe = level == null
                ? Optional.empty()
                : level.getRecipeManager().getRecipeFor(recipeType, input, level);
        result.setRecipeUsed(recipe.orElse(null));
        result.setItem(0, recipe.map(holder -> holder.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY));
    }

    /**
     * Replaces the whole matrix with the saved items; slots missing from the tag become empty.
     */
    public void readFromTag(CompoundTag tag, HolderLookup.Provider registries) {
        NonNullList<ItemStack> items = NonNullList.withSize(matrix.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        for (int i = 0; i < items.size(); i++) {
            matrix.setItem(i, items.get(i));
        }
    }

    /**
     * Writes the matrix under "Items" with slot numbers, leaving empty slots out.
     */
    public CompoundTag writeToTag(HolderLookup.Provider registries) {
        NonNullList<ItemStack> items = NonNullList.withSize(matrix.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, matrix.getItem(i));
        }
        return ContainerHelper.saveAllItems(new CompoundTag(), items, registries);
    }
}
