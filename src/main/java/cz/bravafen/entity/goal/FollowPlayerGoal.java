/*
 * AI goal that makes a following slave walk after its target player. It neither changes speed on
 * start nor teleports. Each tick it ends following if the target is missing, dead or more than 32
 * blocks away. Otherwise it faces the target and paths toward it beyond 3 blocks, or halts within
 * that range.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class FollowPlayerGoal extends Goal {
    private static final double STOP_DISTANCE_SQR = 9.0D;
    /**
     * 1024 squared is 32 blocks; beyond it following is abandoned rather than teleported.
     */
    private static final double MAX_DISTANCE_SQR = 1024.0D;

    private final SlaveEntity slave;

    public FollowPlayerGoal(SlaveEntity slave) {
        this.slave = slave;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return slave.isFollowingPlayer() && slave.getFollowTargetPlayer() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void tick() {
        Player target = slave.getFollowTargetPlayer();
        if (target == null || !target.isAlive()) {
            slave.stopFollowing(true);
            return;
        }

        double distanceSqr = slave.distanceToSqr(target);
        if (distanceSqr > MAX_DISTANCE_SQR) {
            slave.stopFollowing(true);
            return;
        }

        slave.getLookControl().setLookAt(target, 10.0F, slave.getMaxHeadXRot());
        if (distanceSqr > STOP_DISTANCE_SQR) {
            // The speed is asked of the entity for this target on every tick.
            slave.getNavigation().moveTo(target, slave.getFollowNavigationSpeed(target));
        } else {
            slave.getNavigation().stop();
        }
    }

    @Override
    public void stop() {
        slave.getNavigation().stop();
        // Resets the movement speed through the entity, as CarrierFollowPlayerGoal.stop does.
        slave.restoreDefaultMovementSpeed();
    }
}
