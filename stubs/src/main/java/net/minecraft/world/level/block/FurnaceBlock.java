// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlock extends Block implements EntityBlock {
    public static final MapCodec<FurnaceBlock> CODEC = simpleCodec(FurnaceBlock::new);

    public FurnaceBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends FurnaceBlock> codec() { return CODEC; }
    /**
     * getTicker keeps the interface default of null here, whereas Minecraft's furnace supplies a
     * ticker.
     */
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(pos, state); }
}
