/*
 * Potion item bound to one WarriorHealingPotionTier, which supplies both its name key and the
 * numbers in its gray description line. The help tooltip key is the same for every tier.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class WarriorHealingPotionItem extends Item {
	private final WarriorHealingPotionTier tier;

	public WarriorHealingPotionItem(Properties properties, WarriorHealingPotionTier tier) {
		super(properties);
		this.tier = tier;
	}

	public WarriorHealingPotionTier tier() {
		return tier;
	}

	@Override
	public Component getName(ItemStack stack) {
		// The name key comes from the tier constant, e.g. MEDIUM becomes
		// "item.slaves.medium_healing_potion"; Locale.ROOT keeps the lowercasing the same whatever
		// the system locale.
		return SlaveMessages.text("item.slaves." + tier.name().toLowerCase(Locale.ROOT) + "_healing_potion")
				.withStyle(ChatFormatting.AQUA);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		return HelpTooltips.forKeys("item.slaves.healing_potion.warrior_only");
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
		// The description takes total heal and seconds as arguments, e.g. SMALL passes 10 and 8.
		lines.add(SlaveMessages.text("item.slaves.healing_potion.desc", tier.totalHeal(), tier.durationSeconds())
				.withStyle(ChatFormatting.GRAY));
	}
}
