/*
 * Makes a single-stack item with durability that returns a copy of itself as the crafting
 * remainder, one damage point worse each time, until the next point would use it up.
 * hasCraftingRemainingItem decides whether any remainder exists, and getCraftingRemainingItem
 * relies on it before doing the damage step. The name is styled through
 * SlaveTooltipStyle.eliteTierName from the translated description id.
 */
package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CraftingDurabilityItem extends SlaveNamedItem {

    /**
     * Both constructors force a stack size of 1, because damage values only work on unstacked
     * items.
     */
    public CraftingDurabilityItem(Properties properties, int maxDamage) {
        super(properties.stacksTo(1).durability(maxDamage));
    }

    public CraftingDurabilityItem(Properties properties, int maxDamage, String... helpTranslationKeys) {
        super(properties.stacksTo(1).durability(maxDamage), helpTranslationKeys);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveTooltipStyle.eliteTierName(SlaveMessages.text(this.getDescriptionId()));
    }

    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        // A remainder is offered only while damage is still below the maximum.
        return stack.isDamageableItem() && stack.getDamageValue() < stack.getMaxDamage();
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        if (!this.hasCraftingRemainingItem(stack)) {
            return ItemStack.EMPTY;
        }

        ItemStack remainingStack = stack.copy();
        // For example, with max damage 10 and damage 8, the remainder gets damage 9. At damage 9
        // the next value is 10, which reaches the maximum, so EMPTY is returned and nothing is
        // left in the grid.
        int nextDamage = remainingStack.getDamageValue() + 1;
        if (nextDamage >= remainingStack.getMaxDamage()) {
            return ItemStack.EMPTY;
        }

        remainingStack.setDamageValue(nextDamage);
        return remainingStack;
    }
}
