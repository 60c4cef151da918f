// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

// The clicked position is the clicked block when it can be replaced, else the block next to the clicked face.
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }

    /**
     * This stub takes the first of getNearestLookingDirections, so when the clicked block is not
     * replaced it gives the face opposite the clicked face; the game returns the player's nearest
     * looking direction here whatever replaceClicked is.
     */
    public Direction getNearestLookingDirection() { return getNearestLookingDirections()[0]; }

    public Direction[] getNearestLookingDirections() {
        Direction[] directions = getPlayer() == null ? Direction.values() : Direction.orderedByNearest(getPlayer());
        if (replaceClicked) return directions;
        Direction face = getClickedFace();
        int index = 0;
        while (index < directions.length && directions[index] != face.getOpposite()) index++;
        if (index > 0 && index < directions.length) {
            System.arraycopy(directions, 0, directions, 1, index);
            directions[0] = face.getOpposite();
        }
        return directions;
    }
}
