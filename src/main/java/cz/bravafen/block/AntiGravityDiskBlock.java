package cz.bravafen.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The anti-gravity disk as a block. Its properties make it unbreakable, without collision or
 * drops, and replaceable by any placed block.
 */
public class AntiGravityDiskBlock extends SlaveNamedBlock {
    public AntiGravityDiskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
