// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

// The output slot of a crafting grid: nothing can be placed; taking the result uses up one of each input.
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return false; }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override
    protected void onSwapCraft(int numItemsCrafted) { removeCount += numItemsCrafted; }

    // Crafting statistics and recipe unlocks are not kept by the stand-in.
    @Override
    protected void checkTakeAchievements(ItemStack stack) { removeCount = 0; }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        // Unlike NeoForge, this stub does not set the crafting player around the lookup of
        // remaining items, so recipes that consult that player see none here.
        NonNullList<ItemStack> remaining = player.level().getRecipeManager().getRemainingItemsFor(RecipeType.CRAFTING, input, player.level());
        for (int row = 0; row < input.height(); row++) {
            for (int column = 0; column < input.width(); column++) {
                int slot = column + positioned.left() + (row + positioned.top()) * craftSlots.getWidth();
                ItemStack current = craftSlots.getItem(slot);
                ItemStack leftover = remaining.get(column + row * input.width());
                if (!current.isEmpty()) {
                    craftSlots.removeItem(slot, 1);
                    current = craftSlots.getItem(slot);
                }
                if (leftover.isEmpty()) continue;
                if (current.isEmpty()) craftSlots.setItem(slot, leftover);
                else if (ItemStack.isSameItemSameComponents(current, leftover)) {
                    leftover.grow(current.getCount());
                    craftSlots.setItem(slot, leftover);
                } else if (!player.getInventory().add(leftover)) player.drop(leftover, false);
            }
        }
    }

    @Override
    public boolean isFake() { return true; }
}
