/*
 * A block that copies the look of another block and can also hold an item pipe or energy cable
 * inside it. tryCoverConduit saves a placed conduit's block-entity data, swaps the conduit for
 * this block and hands the saved state to the camouflage entity. onRemove does the reverse: it
 * captures restore data, takes the position out of the pipe or cable network registry, and
 * schedules restoreConduit on the server thread to put the conduit back. The static helpers let
 * other code find a conduit hidden under camouflage.
 */
package cz.bravafen.block;

import cz.bravafen.block.camouflage.CoveredConduitType;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.EnergyCableBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.energy.CableNetworkRegistry;
import cz.bravafen.pipe.PipeNetworkRegistry;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisibilní blok, který maskuje jiný blok a může zakrývat potrubí nebo kabel.
 */
public class CamouflageBlock extends SlaveNamedBlock implements EntityBlock {

    public CamouflageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CamouflageBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block's own model is not drawn, so whatever it looks like must come from elsewhere,
        // such as the mimicked state held by its block entity.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision, interaction, outline and light occlusion all use a full cube, whatever block
        // is being mimicked.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return true;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        return false;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit
    ) {
        // Checks run in a fixed order. Anything that is not a plain block item, or is this block,
        // a pipe or a cable, falls through to default handling. Only then does an entity that
        // already has a mimic refuse with FAIL, so a mimic can be set only once.
        var be = level.getBlockEntity(pos);
        if (!(be instanceof CamouflageBlockEntity camoBe)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        if (!(stack.getItem() instanceof BlockItem bi)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        Block sourceBlock = bi.getBlock();
        if (sourceBlock == this || sourceBlock instanceof ItemPipeBlock || sourceBlock instanceof EnergyCableBlock) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (camoBe.hasMimic()) {
            return ItemInteractionResult.FAIL;
        }

        // Starts from the default state and switches to the placement state only when it belongs
        // to the same block, so a state from a different block is never stored. For example,
        // clicking with stairs uses the facing the player would have placed.
        BlockState mimicState = sourceBlock.defaultBlockState();
        BlockPlaceContext ctx = new BlockPlaceContext(level, player, hand, stack, hit);
        BlockState placementState = sourceBlock.getStateForPlacement(ctx);
        if (placementState != null && placementState.getBlock() == sourceBlock) {
            mimicState = placementState;
        }

        // Air and states with fluid are not accepted as mimics. A state made waterlogged by the
        // placement context is one example.
        if (mimicState.isAir() || !mimicState.getFluidState().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Only the server changes the entity and plays the sound. sidedSuccess still reports
        // success on both sides, so the client also shows the hand swing.
        if (!level.isClientSide()) {
            camoBe.setMimicState(mimicState);
            level.playSound(
                    null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.4f, 1.4f
            );
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Connection refreshes run only on the server, whenever any neighbour changes.
        if (level.isClientSide()) return;
        var be = level.getBlockEntity(pos);
        if (be instanceof CamouflageBlockEntity camoBe) {
            camoBe.refreshCoveredConnections();
        }
    }

    // When broken, a covered conduit is put back in place on the next server tick.
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps this block, or any client call, skips the conduit handling, so
        // the entity and its covered conduit are left alone.
        if (level.isClientSide() || state.is(newState.getBlock())) {
            super.onRemove(state, level, pos, newState, movedByPiston);
            return;
        }

        CamouflageBlockEntity.RestoreData restoreData = null;
        // Nothing is captured while the entity reports that it is already removing its covered
        // conduit, or when it covers nothing. markRestoringConduit is called before
        // super.onRemove, which drops the block entity.
        if (level.getBlockEntity(pos) instanceof CamouflageBlockEntity camoBe
                && !camoBe.isRemovingCoveredConduit()
                && camoBe.hasCoveredConduit()) {
            HolderLookup.Provider registries = level.registryAccess();
            restoreData = camoBe.captureRestoreData(registries).orElse(null);
            if (restoreData != null && level instanceof ServerLevel serverLevel) {
                if (camoBe.hasItemPipe()) {
                    PipeNetworkRegistry.get(serverLevel).onPipeRemoved(pos);
                } else if (camoBe.hasEnergyCable()) {
                    // The share travels with the restored cable, so it leaves the network first;
                    // otherwise the other cables would be handed it as well.
                    if (newState.isAir() && camoBe.getNetwork() != null) {
                        // Example: the network holds 1000 and this cable's share is 200. The
                        // network is set to 800 before onCableRemoved, so the 200 goes only with
                        // the restored cable.
                        camoBe.getNetwork().setEnergy(camoBe.getNetwork().getEnergy() - restoreData.entityData().getLong("EnergyShare"));
                    }
                    CableNetworkRegistry.get(serverLevel).onCableRemoved(pos);
                }
                camoBe.markRestoringConduit();
            }
        }

        super.onRemove(state, level, pos, newState, movedByPiston);

        // The rebuild is queued as a server task, so it runs after this removal has finished. It
        // happens only when the block is replaced by air; any other replacement just loses the
        // conduit.
        if (restoreData != null && level instanceof ServerLevel serverLevel && newState.isAir()) {
            CamouflageBlockEntity.RestoreData finalRestoreData = restoreData;
            serverLevel.getServer().execute(() -> CamouflageBlock.restoreConduit(serverLevel, pos, finalRestoreData));
        }
    }

    private static void restoreConduit(ServerLevel level, BlockPos pos, CamouflageBlockEntity.RestoreData restoreData) {
        // If something else took the spot before the task ran, nothing is restored and the saved
        // conduit is discarded.
        if (!level.getBlockState(pos).isAir()) {
            return;
        }

        // The saved tag is loaded into the new entity only if it is not empty. setChanged then
        // marks the restored data for saving.
        level.setBlock(pos, restoreData.state(), Block.UPDATE_ALL);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null && !restoreData.entityData().isEmpty()) {
            blockEntity.loadWithComponents(restoreData.entityData(), level.registryAccess());
            blockEntity.setChanged();
        }

        // Neighbouring pipes or cables are refreshed so they reconnect to the restored conduit.
        if (restoreData.type() == CoveredConduitType.ITEM_PIPE) {
            ItemPipeBlock.refreshNeighborPipes(level, pos);
        } else if (restoreData.type() == CoveredConduitType.ENERGY_CABLE) {
            EnergyCableBlock.refreshNeighborCables(level, pos);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Always exactly one camouflage item. The mimicked block and the covered conduit are not
        // dropped here, since the conduit is rebuilt in place.
        return List.of(new ItemStack(ModItems.CAMOUFLAGE_BLOCK.get()));
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return new ItemStack(ModItems.CAMOUFLAGE_BLOCK.get());
    }

    /**
     * Both checks read only the block entity. A position without a camouflage entity reports
     * false.
     */
    public static boolean coversItemPipe(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CamouflageBlockEntity camoBe && camoBe.hasItemPipe();
    }

    public static boolean coversEnergyCable(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CamouflageBlockEntity camoBe && camoBe.hasEnergyCable();
    }

    @Nullable
    public static BlockState getCoveredItemPipeState(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof CamouflageBlockEntity camoBe && camoBe.hasItemPipe()) {
            return camoBe.getCoveredState();
        }
        return null;
    }

    @Nullable
    public static BlockState getCoveredEnergyCableState(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof CamouflageBlockEntity camoBe && camoBe.hasEnergyCable()) {
            return camoBe.getCoveredState();
        }
        return null;
    }

    public static boolean tryCoverConduit(Level level, BlockPos pos, Player player, ItemStack stack) {
        // On the client this returns true at once, so the click counts as handled. All world
        // changes happen on the server.
        if (level.isClientSide()) {
            return true;
        }

        BlockState existing = level.getBlockState(pos);
        BlockEntity existingEntity = level.getBlockEntity(pos);
        HolderLookup.Provider registries = level.registryAccess();

        if (existing.getBlock() instanceof ItemPipeBlock && existingEntity instanceof ItemPipeBlockEntity pipeBe) {
            // The conduit's data is saved before setBlock replaces its entity. The id, position
            // and keepPacked keys are stripped so the stored tag holds only the conduit's own
            // data, ready to load at restore time.
            CompoundTag entityData = pipeBe.saveWithFullMetadata(registries);
            entityData.remove("id");
            entityData.remove("x");
            entityData.remove("y");
            entityData.remove("z");
            entityData.remove("keepPacked");
            // If the new block entity is not a camouflage entity, the conduit is gone without
            // being stored, but the item is still used and the method still returns true.
            level.setBlock(pos, ModBlocks.CAMOUFLAGE_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof CamouflageBlockEntity covered) {
                covered.coverItemPipe(existing, entityData, registries);
            }
            consumeOne(player, stack);
            playCoverSound(level, pos);
            return true;
        }

        if (existing.getBlock() instanceof EnergyCableBlock && existingEntity instanceof EnergyCableBlockEntity cableBe) {
            CompoundTag entityData = cableBe.saveWithFullMetadata(registries);
            entityData.remove("id");
            entityData.remove("x");
            entityData.remove("y");
            entityData.remove("z");
            entityData.remove("keepPacked");
            // The share moves into the camouflage block, so it leaves the network before the
            // cable's removal splits the rest among the other cables.
            if (cableBe.getNetwork() != null) {
                // Same accounting as on removal. With a network at 1000 and a share of 200, the
                // network keeps 800 and the 200 stays in the saved tag.
                cableBe.getNetwork().setEnergy(cableBe.getNetwork().getEnergy() - entityData.getLong("EnergyShare"));
            }
            level.setBlock(pos, ModBlocks.CAMOUFLAGE_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof CamouflageBlockEntity covered) {
                covered.coverEnergyCable(existing, entityData, registries);
            }
            consumeOne(player, stack);
            playCoverSound(level, pos);
            return true;
        }

        // Returns false when the position holds neither a pipe nor a cable with its matching
        // entity, leaving the world unchanged.
        return false;
    }

    private static void consumeOne(Player player, ItemStack stack) {
        // Players in instant-build mode keep the item. Everyone else loses one from the stack
        // used.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    private static void playCoverSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.6f, 1.2f);
    }
}
