/*
 * Moves a slave toward its follow-target player while its warrior order is FOLLOW and it has no
 * active combat target. The constructor sets up the base follow behaviour with that player, a stop
 * distance, a teleport threshold and a per-target speed. Start and keep-running apply the same
 * checks before deferring to the base class. Each tick either pauses for combat, teleports across
 * levels, or hands movement to the base tick.
 */
package cz.bravafen.entity.warrior.brain;

import cz.bravafen.brain.api.core.behaviour.custom.move.FollowEntity;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.goal.SlaveFollowTeleport;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorOrder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

public class WarriorFollowPlayer extends FollowEntity<SlaveEntity, Player> {
    private static final double STOP_FOLLOW_DISTANCE = 3.0D;
    /**
     * Written as 6 squared (36), unlike the plain 3.0 stop distance.
     */
    private static final double TELEPORT_DISTANCE = 6.0D * 6.0D;

    public WarriorFollowPlayer() {
        following(SlaveEntity::getFollowTargetPlayer);
        stopFollowingWithin(STOP_FOLLOW_DISTANCE);
        teleportToTargetAfter(TELEPORT_DISTANCE);
        speedMod((slave, target) -> (float) slave.getFollowNavigationSpeed(target));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, SlaveEntity slave) {
        return WarriorCombat.canRunBrain(slave)
                && slave.getWarriorOrder() == WarriorOrder.FOLLOW
                && !slave.hasActiveCombatTarget()
                && super.checkExtraStartConditions(level, slave);
    }

    @Override
    protected boolean shouldKeepRunning(SlaveEntity slave) {
        return WarriorCombat.canRunBrain(slave)
                && slave.getWarriorOrder() == WarriorOrder.FOLLOW
                && !slave.hasActiveCombatTarget()
                && super.shouldKeepRunning(slave);
    }

    @Override
    protected void tick(SlaveEntity slave) {
        // The ATTACK_TARGET memory check is not part of the start or keep-running conditions, so a
        // tick can be skipped even while following is still allowed.
        if (slave.hasActiveCombatTarget() || BrainUtils.hasMemory(slave, MemoryModuleType.ATTACK_TARGET)) {
            return;
        }

        Player player = slave.getFollowTargetPlayer();
        // A player in another level gets a teleport instead of base pathing; a null player falls
        // through to the base tick.
        if (player != null && player.level() != slave.level()) {
            SlaveFollowTeleport.teleportToFollowTarget(slave, player);
            return;
        }

        super.tick(slave);
    }
}
