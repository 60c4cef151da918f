/*
 * AI goal that lets a slave that uses the food system refill its own food stacks from a feeding
 * trough that has food in its work chunk. canUse stores the nearest such trough in targetPos. tick
 * walks there until HarvestReach reports it in reach, then withdraws the shortfall up to
 * FOOD_SLOT_TARGET_COUNT and adds it to the slave. Each tick spent out of reach, at an empty
 * trough, or without gaining food raises refillIdleTicks. After
 * FarmStuckHelper.TROUGH_REFILL_ESCAPE_TICKS such ticks, the slave is teleported to an escape
 * stand near the trough. The goal ends once food is full, the trough is empty, or the slave is
 * released.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.farming.FarmStuckHelper;
import cz.bravafen.farming.FeedingTroughHelper;
import cz.bravafen.farming.HarvestReach;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RefillFromTroughGoal extends Goal {
    private static final double NAVIGATION_SPEED = 0.75D;
    /**
     * Squared: the escape stand must be at least 2 blocks from the slave's current position.
     */
    private static final double ESCAPE_TELEPORT_MIN_DISTANCE_SQ = 4.0D;

    private final SlaveEntity slave;
    @Nullable
    private BlockPos targetPos;
    /**
     * Consecutive ticks without progress; reset by a food gain, a teleport, start and stop.
     */
    private int refillIdleTicks;

    public RefillFromTroughGoal(SlaveEntity slave) {
        this.slave = slave;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // These checks are repeated in canContinueToUse().
        if (slave.isReleased() || !slave.getProfessionDefinition().usesFoodSystem()) {
            return false;
        }
        if (!slave.isAutoFoodRestock() || slave.getFoodStackCount() >= SlaveEntity.FOOD_SLOT_TARGET_COUNT) {
            return false;
        }
        ChunkPos workChunk = slave.getWorkChunk();
        if (workChunk == null) {
            return false;
        }
        targetPos = FeedingTroughHelper.findNearestWithFoodInChunk(slave.level(), workChunk, slave.position());
        return targetPos != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (slave.isReleased() || !slave.getProfessionDefinition().usesFoodSystem()) {
            return false;
        }
        if (!slave.isAutoFoodRestock() || slave.getFoodStackCount() >= SlaveEntity.FOOD_SLOT_TARGET_COUNT) {
            return false;
        }
        // Unlike canUse, this does not search for a new trough; the goal ends when the stored one
        // is gone or has no items.
        if (targetPos == null || slave.getWorkChunk() == null) {
            return false;
        }
        FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(slave.level(), targetPos);
        return trough != null && trough.getTotalItemCount() > 0;
    }

    @Override
    public void start() {
        refillIdleTicks = 0;
    }

    @Override
    public void tick() {
        if (targetPos == null) {
            return;
        }
        // Trough access and teleporting need a server level; on any other level the tick does
        // nothing.
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockState troughState = serverLevel.getBlockState(targetPos);
        Vec3 center = Vec3.atCenterOf(targetPos);
        slave.getLookControl().setLookAt(center.x, center.y, center.z, 10.0F, slave.getMaxHeadXRot());

        if (!HarvestReach.canReachBlock(slave.position(), targetPos, troughState)) {
            // The path is re-issued every tick, and walking also feeds the escape counter, so a
            // long walk alone can trigger the teleport.
            slave.getNavigation().moveTo(center.x, center.y, center.z, NAVIGATION_SPEED);
            tickRefillEscape(serverLevel);
            return;
        }
        slave.getNavigation().stop();

        FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(slave.level(), targetPos);
        if (trough == null || trough.getTotalItemCount() <= 0) {
            tickRefillEscape(serverLevel);
            return;
        }

        int current = slave.getFoodStackCount();
        // needed is the shortfall to the target count; withdrawSlops reports how much it actually
        // took, and that amount goes to addSlopsFromTrough.
        int needed = SlaveEntity.FOOD_SLOT_TARGET_COUNT - current;
        int withdrawn = FeedingTroughHelper.withdrawSlops(trough, needed);
        if (withdrawn > 0) {
            slave.addSlopsFromTrough(withdrawn);
        }

        // Progress is judged by the slave's food count, not by withdrawn, so a withdrawal that
        // leaves the count unchanged still counts as idle.
        if (slave.getFoodStackCount() > current) {
            refillIdleTicks = 0;
        } else {
            tickRefillEscape(serverLevel);
        }
    }

    private void tickRefillEscape(ServerLevel level) {
        refillIdleTicks++;
        if (refillIdleTicks < FarmStuckHelper.TROUGH_REFILL_ESCAPE_TICKS) {
            return;
        }
        if (targetPos == null) {
            return;
        }
        // If no stand is found, the counter stays at the limit, so the search repeats on every
        // following tick.
        BlockPos stand = FeedingTroughHelper.findRefillEscapeStand(
                level, targetPos, slave.position(), ESCAPE_TELEPORT_MIN_DISTANCE_SQ);
        if (stand == null) {
            return;
        }
        slave.teleportToFarmStand(stand);
        // Drops the path computed from the old position after the slave has moved.
        slave.getNavigation().stop();
        refillIdleTicks = 0;
    }

    @Override
    public void stop() {
        slave.getNavigation().stop();
        targetPos = null;
        refillIdleTicks = 0;
    }
}
