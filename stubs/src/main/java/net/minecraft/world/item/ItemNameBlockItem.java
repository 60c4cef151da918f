// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// A block item named after the item itself (seeds, carrots, berries).
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) { super(block, properties); }

    @Override
    public String getDescriptionId() { return getOrCreateDescriptionId(); }
}
