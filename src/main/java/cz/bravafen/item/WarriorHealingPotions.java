/*
 * Static lookup that maps an item stack to its healing potion tier, or null when the stack is not
 * one of the potions.
 */
package cz.bravafen.item;

import cz.bravafen.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class WarriorHealingPotions {
	private WarriorHealingPotions() {
	}

	public static boolean isHealingPotion(ItemStack stack) {
		return getTier(stack) != null;
	}

	/**
	 * Null for an empty stack or any other item. The instanceof check reads the tier straight from
	 * the item; the registry comparisons after it still give a tier for stacks of the three
	 * registered potions whose item is not a WarriorHealingPotionItem.
	 */
	public static @Nullable WarriorHealingPotionTier getTier(ItemStack stack) {
		if (stack.isEmpty()) {
			return null;
		}
		Item item = stack.getItem();
		if (item instanceof WarriorHealingPotionItem potion) {
			return potion.tier();
		}
		if (stack.is(ModItems.SMALL_HEALING_POTION.get())) {
			return WarriorHealingPotionTier.SMALL;
		}
		if (stack.is(ModItems.MEDIUM_HEALING_POTION.get())) {
			return WarriorHealingPotionTier.MEDIUM;
		}
		if (stack.is(ModItems.LARGE_HEALING_POTION.get())) {
			return WarriorHealingPotionTier.LARGE;
		}
		return null;
	}
}
