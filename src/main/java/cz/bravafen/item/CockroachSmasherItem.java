/*
 * Iron-tier sword that stays in the crafting grid as a remainder, taking one point of damage per
 * craft until the last use consumes it.
 */
package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

public class CockroachSmasherItem extends SwordItem {

    public CockroachSmasherItem(Properties properties) {
        // Adds 4 to the tier's attack damage and applies a -2.6 attack speed modifier.
        super(
                Tiers.IRON,
                properties.attributes(SwordItem.createAttributes(Tiers.IRON, 4, -2.6F))
        );
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.cockroach_smasher").withStyle(ChatFormatting.GOLD);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(SlaveMessages.text("item.slaves.cockroach_smasher.desc").withStyle(ChatFormatting.GRAY));
    }

    /**
     * A remainder exists only while the stack can take damage and is not already fully worn.
     */
    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return stack.isDamageableItem() && stack.getDamageValue() < stack.getMaxDamage();
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        if (!this.hasCraftingRemainingItem(stack)) {
            return ItemStack.EMPTY;
        }

        // Works on a copy so the input stack is left alone. For example, with a maximum of 250,
        // damage 248 returns a copy at 249, while damage 249 would reach 250 and returns EMPTY, so
        // the final craft uses the tool up.
        ItemStack remaining = stack.copy();
        int newDamage = remaining.getDamageValue() + 1;
        if (newDamage >= remaining.getMaxDamage()) {
            return ItemStack.EMPTY;
        }

        remaining.setDamageValue(newDamage);
        return remaining;
    }
}
