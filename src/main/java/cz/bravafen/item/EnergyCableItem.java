/*
 * Block item for the energy cable. It gives a name styled by eliteTierName, a three-line help
 * tooltip image, and one hover line with the per-tick transfer capacity of a cable segment read
 * from config.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public class EnergyCableItem extends BlockItem {

    public EnergyCableItem(Block block, Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        // The name comes from the item's own description id and is then wrapped in the elite tier
        // style.
        return SlaveTooltipStyle.eliteTierName(SlaveMessages.text(this.getDescriptionId()));
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // One item key and two block keys are mixed here, each becoming one help line.
        return HelpTooltips.forKeys(
                "item.slaves.energy_cable.desc",
                "block.slaves.energy_cable.capable_of_transferring",
                "block.slaves.energy_cable.help_fe"
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The segment capacity is read from SlavesConfig at every tooltip build, formatted as a
        // rate, then wrapped into a capacity-per-tick line.
        tooltipComponents.add(SlaveTooltipStyle.capacityPerTickLine(
                EnergyTooltipFormat.formatRate(SlavesConfig.getEnergyCableSegmentCapacity())));
    }
}
