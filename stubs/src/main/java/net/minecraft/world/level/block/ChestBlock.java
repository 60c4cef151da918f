// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block implements EntityBlock {
    public static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);

    public ChestBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends ChestBlock> codec() { return CODEC; }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    /** One chest is one container here: there are no double chests. */
    @Nullable
    public static net.minecraft.world.Container getContainer(ChestBlock chest, BlockState state, net.minecraft.world.level.Level level, BlockPos pos, boolean ignoreBlockedLid) {
        // ignoreBlockedLid is ignored: a blocked lid still yields the container, where Minecraft
        // gives null unless that flag is true.
        return level.getBlockEntity(pos) instanceof ChestBlockEntity entity ? entity : null;
    }
}
