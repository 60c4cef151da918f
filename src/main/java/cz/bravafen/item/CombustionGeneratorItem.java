/*
 * Block item for the combustion generator with an aqua name and a help image. Its tooltip shows an
 * empty stored-energy fraction against the configured buffer capacity and the configured maximum
 * output rate. Both values are read from SlavesConfig each time the tooltip is built.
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

public class CombustionGeneratorItem extends BlockItem {

    public CombustionGeneratorItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.combustion_generator").withStyle(ChatFormatting.AQUA);
    }

    @Override
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("block.slaves.combustion_generator.desc");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Re-read from config on every call, so the capacity shown matches whatever the config
        // currently returns.
        int capacity = SlavesConfig.getCombustionGeneratorBufferCapacity();
        // The label reuses the energy orb's stored-energy key, and the stored amount is fixed at 0
        // rather than read from the stack, so every stack shows 0 over the capacity.
        tooltip.add(SlaveMessages.text("block.slaves.energy_orb.stored_energy")
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
                .append(Component.literal(EnergyTooltipFormat.formatFraction(0, capacity))
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))));
        // The rate is passed through formatRate as an argument to the translated text and the line
        // is shown in gray.
        tooltip.add(SlaveMessages.text("gui.slaves.combustion_generator.max_output",
                        EnergyTooltipFormat.formatRate(SlavesConfig.getCombustionGeneratorMaxOutput()))
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)));
    }
}
