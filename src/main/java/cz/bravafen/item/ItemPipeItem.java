/*
 * Block item for the item pipe. It shows a name styled by eliteTierName from its own description
 * id and a two-line help tooltip image from fixed item description keys.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class ItemPipeItem extends BlockItem {

    public ItemPipeItem(Block block, Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        // The same naming path as the energy cable: translate the description id, then apply the
        // elite tier style.
        return SlaveTooltipStyle.eliteTierName(SlaveMessages.text(this.getDescriptionId()));
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The two description keys become two help lines.
        return HelpTooltips.forKeys("item.slaves.item_pipe.desc1", "item.slaves.item_pipe.desc2");
    }
}
