// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class TorchflowerCropBlock extends CropBlock {
    public static final MapCodec<TorchflowerCropBlock> CODEC = simpleCodec(TorchflowerCropBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_1;

    public TorchflowerCropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends TorchflowerCropBlock> codec() { return CODEC; }

    @Override
    protected IntegerProperty getAgeProperty() { return AGE; }

    /**
     * Gives AGE.max, 1 for this 0–1 age; Minecraft returns 2, the growth step that turns it into a
     * torchflower.
     */
    @Override
    public int getMaxAge() { return AGE.max; }
}
