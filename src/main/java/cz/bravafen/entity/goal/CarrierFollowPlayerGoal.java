/*
 * AI goal that makes a carrier-profession slave follow its follow-target player. While it runs,
 * the slave moves at a carrier-specific speed, and stop() restores the default speed. Each tick it
 * ends following if the target is missing or dead, and teleports if the target is in another
 * level, is 12 or more blocks away, or the path keeps failing. Otherwise it halts within 3 blocks
 * or paths toward the player. ticksUnableToReach counts consecutive failed path starts and is
 * reset by each success, teleport, halt and stop.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class CarrierFollowPlayerGoal extends Goal {
    /**
     * Squared distance: 9.0 is 3 blocks, within which navigation is stopped.
     */
    private static final double STOP_DISTANCE_SQR = 9.0D;
    /**
     * 144.0 squared is 12 blocks; at or beyond it the slave teleports instead of walking.
     */
    private static final double TELEPORT_DISTANCE_SQR = 144.0D;
    /**
     * Failed path starts allowed before a teleport; half of this (20) is enough while navigation
     * also reports stuck.
     */
    private static final int STUCK_TELEPORT_TICKS = 40;

    private final SlaveEntity slave;
    private int ticksUnableToReach;

    public CarrierFollowPlayerGoal(SlaveEntity slave) {
        this.slave = slave;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return slave.isCarrierProfession()
                && slave.isFollowingPlayer()
                && slave.getFollowTargetPlayer() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        // Overwrites the base movement speed attribute; stop() undoes this through
        // restoreDefaultMovementSpeed().
        slave.getAttribute(Attributes.MOVEMENT_SPEED)
                .setBaseValue(slave.getCarrierFollowMovementSpeed());
    }

    @Override
    public void tick() {
        Player target = slave.getFollowTargetPlayer();
        if (target == null || !target.isAlive()) {
            // Passes false to stopFollowing, whereas FollowPlayerGoal passes true in the same
            // case.
            slave.stopFollowing(false);
            return;
        }

        // A distance to a player in another level has no meaning, so a cross-level target is
        // handled by teleporting before any distance check.
        if (target.level() != slave.level()) {
            SlaveFollowTeleport.teleportToFollowTarget(slave, target);
            ticksUnableToReach = 0;
            return;
        }

        double distanceSqr = slave.distanceToSqr(target);
        slave.getLookControl().setLookAt(target, 10.0F, slave.getMaxHeadXRot());

        if (distanceSqr <= STOP_DISTANCE_SQR) {
            slave.getNavigation().stop();
            ticksUnableToReach = 0;
            return;
        }

        // Example: at 13 blocks distanceSqr is 169, which is at least 144, so the slave teleports
        // even if a path exists.
        if (distanceSqr >= TELEPORT_DISTANCE_SQR || shouldTeleportBecauseStuck()) {
            SlaveFollowTeleport.teleportToFollowTarget(slave, target);
            ticksUnableToReach = 0;
            return;
        }

        boolean started = slave.getNavigation().moveTo(target, slave.getCarrierFollowNavigationSpeed());
        if (started) {
            ticksUnableToReach = 0;
        } else {
            // Counts consecutive failed path starts; once it reaches 40, or 20 while navigation is
            // stuck, the next tick teleports.
            ticksUnableToReach++;
        }
    }

    private boolean shouldTeleportBecauseStuck() {
        return ticksUnableToReach >= STUCK_TELEPORT_TICKS
                || (slave.getNavigation().isStuck() && ticksUnableToReach >= STUCK_TELEPORT_TICKS / 2);
    }

    @Override
    public void stop() {
        slave.getNavigation().stop();
        slave.restoreDefaultMovementSpeed();
        ticksUnableToReach = 0;
    }
}
