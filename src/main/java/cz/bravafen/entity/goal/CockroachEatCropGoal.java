package cz.bravafen.entity.goal;

import cz.bravafen.entity.CockroachEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CockroachEatCropGoal extends Goal {
    /**
     * Horizontal half-width of the scan; the vertical range is fixed at ±2 in findNearestCrop.
     */
    private static final int SEARCH_RADIUS = 8;
    private static final int BREAK_COOLDOWN_TICKS = 40;
    /**
     * 2.25 squared is 1.5 blocks from the crop's center.
     */
    private static final double BREAK_DISTANCE_SQ = 2.25D;

    private final CockroachEntity cockroach;
    @Nullable
    private BlockPos targetCrop;
    private int cooldownTicks;

    public CockroachEatCropGoal(CockroachEntity cockroach) {
        this.cockroach = cockroach;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Each call during cooldown spends one tick and skips the scan entirely.
        if (cooldownTicks > 0) {
            cooldownTicks--;
            return false;
        }

        // Rescans on every call, so targetCrop may switch to a nearer crop while the goal is
        // running.
        targetCrop = findNearestCrop(cockroach.level(), cockroach.blockPosition());
        return targetCrop != null;
    }

    @Override
    public boolean canContinueToUse() {
        // When canUse fails during cooldown, targetCrop is left as is, so the goal continues only
        // if that position still holds a crop. A failed scan sets targetCrop to null and ends the
        // goal.
        return canUse() || (targetCrop != null
                && isDestructibleCrop(cockroach.level().getBlockState(targetCrop)));
    }

    @Override
    public void stop() {
        targetCrop = null;
        cockroach.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (targetCrop == null) {
            return;
        }

        Level level = cockroach.level();
        BlockState state = level.getBlockState(targetCrop);
        // The crop may be gone since the scan; clearing the target lets the next canContinueToUse
        // rescan.
        if (!isDestructibleCrop(state)) {
            targetCrop = null;
            return;
        }

        Vec3 cropCenter = Vec3.atCenterOf(targetCrop);
        // Out of reach: the path is re-issued every tick toward the block's horizontal center at
        // its base height.
        if (cockroach.distanceToSqr(cropCenter) > BREAK_DISTANCE_SQ) {
            cockroach.getNavigation().moveTo(
                    targetCrop.getX() + 0.5D,
                    targetCrop.getY(),
                    targetCrop.getZ() + 0.5D,
                    1.0D
            );
            return;
        }

        cockroach.getNavigation().stop();
        cockroach.getLookControl().setLookAt(cropCenter);
        // The false argument means the broken crop spawns no drops.
        level.destroyBlock(targetCrop, false);
        cockroach.swing(InteractionHand.MAIN_HAND);
        // Starts the cooldown and clears the target; the next canContinueToUse then fails both
        // checks and ends the goal.
        cooldownTicks = BREAK_COOLDOWN_TICKS;
        targetCrop = null;
    }

    @Nullable
    private static BlockPos findNearestCrop(Level level, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;

        // Scans 17×5×17 = 1445 positions; on a tie the first one found is kept, since only a
        // strictly smaller distance replaces it.
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                    // The mutable cursor is reused on every step, so a hit is copied with
                    // immutable() before it is stored.
                    cursor.setWithOffset(origin, dx, dy, dz);
                    BlockState state = level.getBlockState(cursor);
                    if (!isDestructibleCrop(state)) {
                        continue;
                    }
                    double distanceSq = origin.distSqr(cursor);
                    if (distanceSq < nearestDistanceSq) {
                        nearestDistanceSq = distanceSq;
                        nearest = cursor.immutable();
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Accepts any block in the crops tag, plus a fixed set of cane, gourd, stem, berry bush and
     * cocoa blocks, including carved pumpkins and jack o'lanterns.
     */
    static boolean isDestructibleCrop(BlockState state) {
        if (state.is(BlockTags.CROPS)) {
            return true;
        }
        Block block = state.getBlock();
        return block == Blocks.SUGAR_CANE
                || block == Blocks.MELON
                || block == Blocks.PUMPKIN
                || block == Blocks.CARVED_PUMPKIN
                || block == Blocks.JACK_O_LANTERN
                || block == Blocks.MELON_STEM
                || block == Blocks.PUMPKIN_STEM
                || block == Blocks.ATTACHED_MELON_STEM
                || block == Blocks.ATTACHED_PUMPKIN_STEM
                || block == Blocks.SWEET_BERRY_BUSH
                || block == Blocks.COCOA;
    }
}
