/*
 * Block item for the feeding trough. It shows an aqua name from a fixed translation key and a
 * two-line help tooltip image built from the trough's block description keys.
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

public class FeedingTroughItem extends BlockItem {

    public FeedingTroughItem(Block block, Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        // The name uses the block key, not an item key, styled aqua.
        return SlaveMessages.text("block.slaves.feeding_trough").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // Each key becomes one line of the help image.
        return HelpTooltips.forKeys("block.slaves.feeding_trough.desc", "block.slaves.feeding_trough.desc2");
    }
}
