// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// Links its block to itself in Item.BY_BLOCK when built.
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }
}
