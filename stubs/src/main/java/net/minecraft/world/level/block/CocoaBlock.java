// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Neither grows nor checks for a jungle log, unlike Minecraft's cocoa, which ages by random tick.
 */
public class CocoaBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<CocoaBlock> CODEC = simpleCodec(CocoaBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    public CocoaBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<CocoaBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, AGE); }
}
