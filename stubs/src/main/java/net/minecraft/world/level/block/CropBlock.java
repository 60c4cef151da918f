// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock {
    public static final MapCodec<CropBlock> CODEC = simpleCodec(CropBlock::new);
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends CropBlock> codec() { return CODEC; }

    /**
     * Only farmland counts, as in Minecraft, but canSurvive is not overridden, so the crop skips
     * Minecraft's need for light level 8 or open sky to stay.
     */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) { return state.is(Blocks.FARMLAND); }

    protected IntegerProperty getAgeProperty() { return AGE; }
    protected ItemLike getBaseSeedId() { return Items.WHEAT_SEEDS; }
    @Override public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(getBaseSeedId()); }
    @Override public boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    /** Grows one age with a chance of 1 in 13 per random tick when lit to 9 or more (no farmland moisture here). */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getRawBrightness(pos, 0) < 9 || isMaxAge(state)) return;
        if (random.nextInt(13) == 0) level.setBlock(pos, getStateForAge(getAge(state) + 1), 2);
    }

    public int getMaxAge() { return MAX_AGE; }
    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), age); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(getAgeProperty()); }
}
