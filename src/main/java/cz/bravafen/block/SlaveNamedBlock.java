/*
 * Base block whose getName returns the text SlaveMessages.text builds from the block's description
 * id; the static createName lets callers build that same name for any Block.
 */
package cz.bravafen.block;

import cz.bravafen.util.SlaveMessages;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SlaveNamedBlock extends Block {
    public SlaveNamedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static MutableComponent createName(Block block) {
        return SlaveMessages.text(block.getDescriptionId());
    }

    @Override
    public MutableComponent getName() {
        return createName(this);
    }
}
