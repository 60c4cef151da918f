/*
 * A placeable item form of the access terminal block. It has a fixed name colour, two help keys
 * shown as a tooltip image, and an energy line.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public class AccessTerminalItem extends BlockItem {
	public AccessTerminalItem(Block block, Properties properties) {
		super(block, properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.access_terminal").withStyle(ChatFormatting.AQUA);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		return HelpTooltips.forKeys("block.slaves.access_terminal.desc", "block.slaves.access_terminal.desc2");
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		// The stored amount is always 0 here and the stack is never read. Only the configured
		// capacity varies, so the line reads as empty out of capacity. The label key is shared
		// with the energy orb block.
		final int capacity = SlavesConfig.getAccessTerminalEnergyCapacity();
		tooltipComponents.add(SlaveMessages.text("block.slaves.energy_orb.stored_energy")
			.withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
			.append(Component.literal(EnergyTooltipFormat.formatFraction(0, capacity))
				.withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))));
	}
}
