/*
 * Supplies the sensor list and the core, idle and fight activity groups from which a SlaveEntity
 * warrior brain is built with the brain-utils library. Core tasks follow the player, look at a
 * target for a random time, and walk to the walk target only when the warrior order allows it.
 * Idle tasks list target acquisition first; the pause and random-look tasks start only at the
 * guard post, as decided by isIdleAtGuardPost. Fight tasks drop invalid attack targets, walk
 * toward the attack target at the warrior's combat speed, and melee it. Warrior order, combat
 * target and guard post are all read from the SlaveEntity.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.brain.api.core.BrainActivityGroup;
import cz.bravafen.brain.api.core.behaviour.custom.look.LookAtTarget;
import cz.bravafen.brain.api.core.behaviour.custom.misc.Idle;
import cz.bravafen.brain.api.core.behaviour.custom.move.MoveToWalkTarget;
import cz.bravafen.brain.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import cz.bravafen.brain.api.core.behaviour.custom.target.SetRandomLookTarget;
import cz.bravafen.brain.api.core.sensor.ExtendedSensor;
import cz.bravafen.brain.api.core.sensor.vanilla.HurtBySensor;
import cz.bravafen.brain.api.core.sensor.vanilla.NearbyLivingEntitySensor;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.goal.WarriorWanderHelper;
import cz.bravafen.entity.warrior.brain.WarriorFollowPlayer;
import cz.bravafen.entity.warrior.brain.WarriorInvalidateAttackTarget;
import cz.bravafen.entity.warrior.brain.WarriorMeleeAttack;
import cz.bravafen.entity.warrior.brain.WarriorTargetOrRetaliate;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/**
 * Custom brain factory using the shared brain-utils library.
 */
public final class SlaveWarriorBrain {
    /**
     * Built once when the class loads; sensors() hands out this same list instance to every
     * caller.
     */
    private static final List<? extends ExtendedSensor<? extends SlaveEntity>> SENSORS = ObjectArrayList.of(
        new HurtBySensor<SlaveEntity>(),
        new NearbyLivingEntitySensor<SlaveEntity>()
    );

    private SlaveWarriorBrain() {}

    public static List<? extends ExtendedSensor<? extends SlaveEntity>> sensors() {
        return SENSORS;
    }

    /**
     * Core tasks: follow player, look at targets and walk to the current walk target.
     */
    public static BrainActivityGroup<SlaveEntity> coreTasks() {
        // Each LookAtTarget run lasts a random 40 to 120 ticks, both ends inclusive.
        // MoveToWalkTarget starts only when the order-based condition below passes.
        return BrainActivityGroup.coreTasks(
            new WarriorFollowPlayer(),
            new LookAtTarget<SlaveEntity>()
                .runFor(entity -> entity.getRandom().nextIntBetweenInclusive(40, 120)),
            new MoveToWalkTarget<SlaveEntity>()
                .startCondition(slave -> {
                    // FOLLOW always allows walking, so the follow task's walk targets are acted on
                    // even without a combat target.
                    WarriorOrder order = slave.getWarriorOrder();
                    if (order == WarriorOrder.FOLLOW) {
                        return true;
                    }
                    if (order == WarriorOrder.PATROL) {
                        // Patrol only walks through the brain while it has a combat target.
                        return slave.hasActiveCombatTarget();
                    }
                    // Other orders: walk only when a walk target exists.
                    return BrainUtils.hasMemory(slave, MemoryModuleType.WALK_TARGET);
                })
        );
    }

    /**
     * Idle tasks: reacquire attack target first, then pause and look around.
     */
    public static BrainActivityGroup<SlaveEntity> idleTasks() {
        // Idle pauses last 20 to 59 ticks, because RandomSource.nextInt(origin, bound) excludes
        // the bound. The pause and random-look tasks share the guard-post condition, so both stay
        // off for every order except GUARD.
        return BrainActivityGroup.idleTasks(
            new WarriorTargetOrRetaliate(),
            new Idle<SlaveEntity>()
                .runFor(slave -> slave.getRandom().nextInt(20, 60))
                .startCondition(SlaveWarriorBrain::isIdleAtGuardPost),
            new SetRandomLookTarget<SlaveEntity>()
                .startCondition(SlaveWarriorBrain::isIdleAtGuardPost)
        );
    }

    /**
     * Fight tasks: pursue target and melee attack.
     */
    public static BrainActivityGroup<SlaveEntity> fightTasks() {
        // closeEnoughDist of 1 keeps the walk target active until the warrior is within one block
        // of the target. The double combat speed is narrowed to float for speedMod.
        return BrainActivityGroup.fightTasks(
            new WarriorInvalidateAttackTarget(),
            new SetWalkTargetToAttackTarget<SlaveEntity>()
                .speedMod((slave, target) -> (float) slave.getWarriorCombatSpeed())
                .closeEnoughDist((slave, target) -> 1),
            new WarriorMeleeAttack()
        );
    }

    /**
     * Returns true only when the warrior brain may run, the order is GUARD, no combat target is
     * active, a guard post is set, and WarriorWanderHelper.horizontalDistanceSqr gives at most
     * 4.0. canRunBrain can also set the wander origin chunk on the server as a side effect.
     */
    private static boolean isIdleAtGuardPost(SlaveEntity slave) {
        if (!WarriorCombat.canRunBrain(slave)
            || slave.getWarriorOrder() != WarriorOrder.GUARD
            || slave.hasActiveCombatTarget()) {
            return false;
        }
        BlockPos post = slave.getGuardPostPos();
        return post != null && WarriorWanderHelper.horizontalDistanceSqr(slave.blockPosition(), post) <= 4.0;
    }
}
