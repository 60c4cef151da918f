/*
 * Block item base whose displayed name comes from SlaveMessages.text using the item's description
 * id.
 */
package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class SlaveNamedBlockItem extends BlockItem {
    public SlaveNamedBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text(getDescriptionId());
    }
}
