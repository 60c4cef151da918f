/*
 * Runs a warrior slave's patrol while it holds the PATROL order, is not released, has no combat
 * target and is not paused for a menu, rechecking this every tick through canUse. If no origin
 * chunk exists, canUse anchors one and runs only if that worked. start kickstarts a patrol only
 * when no leg is underway, and stop halts navigation only once the order has left PATROL.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.entity.warrior.WarriorPatrol;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Keeps warriors with the PATROL order patrolling around their wander origin chunk.
 */
public class WarriorPatrolGoal extends Goal {
    private final SlaveEntity slave;

    public WarriorPatrolGoal(SlaveEntity slave) {
        this.slave = slave;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!slave.isWarriorProfession() || slave.isReleased()) return false;
        if (slave.getWarriorOrder() != WarriorOrder.PATROL) return false;
        if (slave.hasActiveCombatTarget()) return false;
        if (slave.shouldPauseWanderingForMenu()) return false;

        if (!slave.hasWanderOriginChunk()) {
            slave.anchorPatrolOriginChunk();
        }
        return slave.hasWanderOriginChunk();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        // A SCANNING phase, a stored waypoint or a pending combat return position means a leg is
        // already underway, so kickstarting would replace it.
        if (slave.getWarriorPatrolState().getPhase() == WarriorWanderHelper.PatrolPhase.SCANNING) return;
        if (slave.getWarriorPatrolState().getPatrolWaypoint() != null
                || slave.getWanderCombatReturnPos() != null) {
            return;
        }
        WarriorPatrol.kickstart(slave);
    }

    @Override
    public void stop() {
        // When the goal ends for combat or a menu while PATROL is still set, the current path is
        // left running.
        if (slave.getWarriorOrder() != WarriorOrder.PATROL) {
            slave.getNavigation().stop();
        }
    }
}
