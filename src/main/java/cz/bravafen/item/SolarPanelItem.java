/*
 * Block item for the solar panel block that gives it an aqua translated name, a help tooltip image
 * from one description key, and one gray hover line with the energy generation rate. The rate
 * comes from SlavesConfig on every hover call and is not stored in the item.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public class SolarPanelItem extends BlockItem {
	public SolarPanelItem(Block block, Properties properties) {
		super(block, properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.solar_panel").withStyle(ChatFormatting.AQUA);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		return HelpTooltips.forKeys("block.slaves.solar_panel.desc");
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// Read again on each call, so the line always shows what SlavesConfig returns at hover
		// time; EnergyTooltipFormat turns the number into the argument for the translation key.
		int generation = SlavesConfig.getSolarPanelGeneration();
		tooltip.add(
				SlaveMessages.text("item.slaves.solar_panel.generates", EnergyTooltipFormat.formatRate(generation))
						.withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))
		);
	}
}
