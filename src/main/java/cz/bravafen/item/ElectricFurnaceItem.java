/*
 * Block item for the electric furnace. It gives an aqua name, a two-line help tooltip image, and a
 * hover line for stored energy. appendHoverText reads nothing from the stack, so the stored part
 * always shows 0 against the buffer capacity set in config.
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

public class ElectricFurnaceItem extends BlockItem {

    public ElectricFurnaceItem(Block block, Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        // The name uses a fixed key with aqua styling instead of the block's description id.
        return SlaveMessages.text("item.slaves.electric_furnace").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("block.slaves.electric_furnace.desc", "block.slaves.electric_furnace.desc2");
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        // The capacity is read from SlavesConfig each time the tooltip is built, so the line
        // follows the current config value.
        int capacity = SlavesConfig.getElectricFurnaceBufferCapacity();
        // This reuses the energy orb's stored-energy translation key. The label is green, and the
        // "0 / capacity" fraction from EnergyTooltipFormat is appended in gray.
        tooltipComponents.add(
                SlaveMessages.text("block.slaves.energy_orb.stored_energy")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
                        .append(Component.literal(EnergyTooltipFormat.formatFraction(0, capacity))
                                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)))
        );
    }
}
