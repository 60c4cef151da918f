/*
 * Places a fluid tank whose block entity holds the fluid. Held containers fill or drain it through
 * the clicked face. When broken, it drops itself with its contents unless CreativeBreakDrops rules
 * the drop out.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.util.CreativeBreakDrops;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

/**
 * Tank filled and emptied with buckets and other fluid containers held in hand.
 */
public class FluidTankBlock extends SlaveNamedBlock implements EntityBlock {
    public FluidTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // When no fluid moves, for example with an empty bucket on an empty tank, PASS lets the
        // default block interaction run instead.
        return FluidUtil.interactWithFluidHandler(player, hand, level, pos, hitResult.getDirection())
                ? ItemInteractionResult.sidedSuccess(level.isClientSide())
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Marking here, before removal, is what lets onRemove ask shouldDrop for this position
        // later.
        CreativeBreakDrops.markIfCreative(level, pos, player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * A broken tank drops itself with its fluid, saved where FluidTankItem reads it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Needs a server side, a real block change rather than a state change, a drop allowed for
        // pos, and a tank block entity at pos.
        if (!level.isClientSide() && !state.is(newState.getBlock()) && CreativeBreakDrops.shouldDrop(pos)
                && level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
            ItemStack drop = new ItemStack(this);
            // A fresh single stack of this block receives the tank's saved fluid before it is
            // dropped at the block's corner coordinates.
            tank.saveToItem(drop, level.registryAccess());
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), drop);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidTankBlockEntity(pos, state);
    }
}
