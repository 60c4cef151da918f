// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no facing or open state here, unlike Minecraft's barrel.
 */
public class BarrelBlock extends Block implements EntityBlock {
    public static final MapCodec<BarrelBlock> CODEC = simpleCodec(BarrelBlock::new);

    public BarrelBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends BarrelBlock> codec() { return CODEC; }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BarrelBlockEntity(pos, state); }
}
