/*
 * Block item for a block given at construction. Its display name and one-line help tooltip come
 * from fixed translation keys through SlaveMessages and HelpTooltips.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class CrimsonHerbSeedsItem extends BlockItem {

    public CrimsonHerbSeedsItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        // The name uses a fixed key, so it does not follow the block's description id.
        return SlaveMessages.text("item.slaves.crimson_herb_seeds");
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The tooltip image is built from a single description key.
        return HelpTooltips.forKeys("item.slaves.crimson_herb_seeds.desc");
    }
}
