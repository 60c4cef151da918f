/*
 * Plain item with a white translated name and a help tooltip image built from two description
 * keys.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SquashedCockroachItem extends Item {
	public SquashedCockroachItem(Properties properties) {
		super(properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.squashed_cockroach").withStyle(ChatFormatting.WHITE);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		// Both keys feed one tooltip image, passed to HelpTooltips in the order written here.
		return HelpTooltips.forKeys("item.slaves.squashed_cockroach.desc1", "item.slaves.squashed_cockroach.desc2");
	}

}
