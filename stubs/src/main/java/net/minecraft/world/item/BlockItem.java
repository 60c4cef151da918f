// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// Links its block to itself in Item.BY_BLOCK when built; places its block when used on one.
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }

    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    // Places the block's state for the context, lets the block react, and uses up one item (not in creative).
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null || !placeBlock(context, state)) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        // The stub stops after setPlacedBy. It does not apply block-entity data or block-state
        // components from the stack, play the placement sound or emit a game event, all of which
        // Minecraft's BlockItem.place does.
        if (placed.is(state.getBlock())) placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        // Only canSurvive is checked here. Minecraft also rejects a state whose collision shape is
        // blocked by an entity at the clicked position.
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) { return context.getLevel().setBlock(context.getClickedPos(), state, 11); }
}
