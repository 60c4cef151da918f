/*
 * Places a landmine whose block entity holds the placer, the camouflage and the detonation logic.
 * The block itself is invisible, so its block entity renderer draws it. Placing stores the
 * placer's UUID, a living entity inside the block asks the mine to detonate, and a block item used
 * on it sets the camouflage. The server ticks the block entity, and a real removal clears its
 * link.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A low plate, drawn only by its block entity renderer so a camouflage can hide it. A living
 * entity stepping onto it sets it off; a block item used on it becomes its camouflage.
 */
public class LandmineBlock extends SlaveNamedBlock implements EntityBlock {
    /**
     * Starts false in the default state.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    /**
     * Low enough that an entity standing on it stands inside its block, where entityInside sees it.
     */
    private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 2.0, 14.0);

    public LandmineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LINKED, false));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // placer can be null, for example when no entity placed the block; then no UUID is stored.
        if (placer != null && level.getBlockEntity(pos) instanceof LandmineBlockEntity mine) {
            mine.setPlacerUuid(placer.getUUID());
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only living entities on the server reach tryDetonate; items and other non-living
        // entities inside the plate are ignored.
        if (!level.isClientSide() && entity instanceof LivingEntity living && level.getBlockEntity(pos) instanceof LandmineBlockEntity mine) {
            mine.tryDetonate(living);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any block item counts as camouflage; other items, or a missing mine entity, fall through
        // to the default interaction.
        if (!(stack.getItem() instanceof BlockItem blockItem) || !(level.getBlockEntity(pos) instanceof LandmineBlockEntity mine)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            // The camouflage is the block's default state, not the state it would get when placed,
            // and only the server writes it.
            mine.setCamouflageState(blockItem.getBlock().defaultBlockState());
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof LandmineBlockEntity mine) {
            mine.clearLink();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same 12 by 12 by 2 plate serves every state, whatever camouflage the mine shows.
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the block model entirely, leaving all drawing to the block entity
        // renderer.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LandmineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and only for the landmine block entity type; anywhere else null
        // means no ticker.
        return !level.isClientSide() && type == ModBlockEntities.LANDMINE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<LandmineBlockEntity>) LandmineBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LINKED must be registered here before the constructor can give it a default.
        builder.add(LINKED);
    }
}
