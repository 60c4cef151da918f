package cz.bravafen.menu.crafting;

import cz.bravafen.storage.IStorageProvider;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Result slot of the storage menu's crafting grid. Each craft takes one item from every filled
 * matrix slot; a slot that runs empty is refilled with one matching item from network storage,
 * so the grid keeps crafting while storage has stock. Refills happen on the server only.
 */
public class CraftingGridResultSlot extends ResultSlot {
    private final RecipeMatrix<CraftingRecipe, CraftingInput> recipe;
    private final IStorageProvider provider;

    public CraftingGridResultSlot(Player player, RecipeMatrix<CraftingRecipe, CraftingInput> recipe, IStorageProvider provider, int x, int y) {
        super(player, recipe.getMatrix(), recipe.getResult(), 0, x, y);
        this.recipe = recipe;
        this.provider = provider;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        try (StorageExtractTransaction transaction = openTransaction(player)) {
            craft(player, stack, transaction);
        }
        markStorageUpdated(player);
    }

    /**
     * Crafts repeatedly while the result stays the same item and the total still fits in one
     * stack, and returns everything crafted. The caller hands it to the player.
     */
    public ItemStack onQuickCraft(Player player) {
        ItemStack crafted = ItemStack.EMPTY;
        try (StorageExtractTransaction transaction = openTransaction(player)) {
            while (hasItem() && (crafted.isEmpty()
                    || ItemStack.isSameItemSameComponents(crafted, getItem())
                    && crafted.getCount() + getItem().getCount() <= crafted.getMaxStackSize())) {
                ItemStack made = remove(getItem().getCount());
                craft(player, made, transaction);
                if (crafted.isEmpty()) {
                    crafted = made;
                } else {
                    crafted.grow(made.getCount());
                }
            }
        }
        markStorageUpdated(player);
        return crafted;
    }

    /**
     * The storage is withdrawn from only when the transaction closes. The client predicts the
     * craft without refills and is corrected by the server's sync.
     */
    private StorageExtractTransaction openTransaction(Player player) {
        return player.level().isClientSide()
                ? StorageExtractTransaction.NOOP
                : new StorageExtractTransaction(provider.getInventory(), recipe.getMatrix());
    }

    private void markStorageUpdated(Player player) {
        if (!player.level().isClientSide()) {
            provider.markStorageUpdated();
        }
    }

    /**
     * Same bookkeeping as a vanilla crafting result, plus the refill. Leftovers such as damaged
     * tools or empty buckets go back into their slot when it is empty or holds the same item,
     * else to the player's inventory, else they are dropped.
     */
    private void craft(Player player, ItemStack stack, StorageExtractTransaction transaction) {
        checkTakeAchievements(stack);
        RecipeMatrixContainer matrix = recipe.getMatrix();
        CraftingInput.Positioned positioned = matrix.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        NonNullList<ItemStack> remaining = player.level().getRecipeManager().getRemainingItemsFor(RecipeType.CRAFTING, input, player.level());
        for (int row = 0; row < input.height(); row++) {
            for (int column = 0; column < input.width(); column++) {
                int slot = positioned.left() + column + (positioned.top() + row) * matrix.getWidth();
                ItemStack current = matrix.getItem(slot);
                if (!current.isEmpty()) {
                    ItemStack template = current.copyWithCount(1);
                    matrix.removeItem(slot, 1);
                    if (matrix.getItem(slot).isEmpty() && transaction.extract(template, player)) {
                        matrix.setItem(slot, template);
                    }
                    current = matrix.getItem(slot);
                }

                ItemStack leftover = remaining.get(column + row * input.width());
                if (leftover.isEmpty()) {
                    continue;
                }
                if (current.isEmpty()) {
                    matrix.setItem(slot, leftover);
                } else if (ItemStack.isSameItemSameComponents(current, leftover)) {
                    leftover.grow(current.getCount());
                    matrix.setItem(slot, leftover);
                } else if (!player.getInventory().add(leftover)) {
                    player.drop(leftover, false);
                }
            }
        }
    }
}
