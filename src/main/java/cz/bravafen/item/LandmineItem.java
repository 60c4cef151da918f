/*
 * Block item for the landmine. It shows an aqua name and a three-line help tooltip image. Unlike
 * most items here, it passes ready-built components to HelpTooltips.forLines, so individual lines
 * can carry their own styling.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class LandmineItem extends BlockItem {

    public LandmineItem(Block block, Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.landmine").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // Building the components directly lets only the third line be styled red; the first two
        // keep default styling.
        return HelpTooltips.forLines(
                SlaveMessages.text("block.slaves.landmine.desc1"),
                SlaveMessages.text("block.slaves.landmine.desc2"),
                SlaveMessages.text("block.slaves.landmine.desc3").withStyle(ChatFormatting.RED)
        );
    }
}
