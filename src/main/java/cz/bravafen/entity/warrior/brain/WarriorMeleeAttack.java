/*
 * Performs a melee hit on the brain's attack target after a short windup, then waits out a
 * cooldown before repeating. checkExtraStartConditions caches the target in a field that start,
 * tick, shouldKeepRunning and stop all share. start begins the windup and swing, and each tick
 * counts it down while the target is alive and in range. stop clears the field, the counter and
 * the aggressive flag.
 */
package cz.bravafen.entity.warrior.brain;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.entity.SlaveEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.jetbrains.annotations.Nullable;

public class WarriorMeleeAttack extends ExtendedBehaviour<SlaveEntity> {
    /**
     * Starting needs ATTACK_TARGET present and ATTACK_COOLING_DOWN absent, so the cooldown set
     * after a hit keeps the behaviour from starting again until it expires.
     */
    private static final MemoryTest MEMORY_REQUIREMENTS =
            MemoryTest.builder(2)
                    .hasMemory(MemoryModuleType.ATTACK_TARGET)
                    .noMemory(MemoryModuleType.ATTACK_COOLING_DOWN);
    private static final int ATTACK_WINDUP_TICKS = 6;

    /**
     * Set only in checkExtraStartConditions, so a later change to the ATTACK_TARGET memory is not
     * followed until the behaviour restarts.
     */
    private @Nullable LivingEntity target;
    private int windupTicksRemaining;

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, SlaveEntity entity) {
        this.target = BrainUtils.getTargetOfEntity(entity);
        return this.target != null && entity.isWithinMeleeAttackRange(this.target);
    }

    @Override
    protected void start(SlaveEntity entity) {
        this.windupTicksRemaining = ATTACK_WINDUP_TICKS;
        entity.setAggressive(true);
        entity.swing(InteractionHand.MAIN_HAND, true);
        if (this.target != null) {
            BehaviorUtils.lookAtEntity(entity, this.target);
        }
    }

    @Override
    protected void tick(SlaveEntity entity) {
        if (this.target == null || !this.target.isAlive() || !entity.isWithinMeleeAttackRange(this.target)) {
            return;
        }

        BehaviorUtils.lookAtEntity(entity, this.target);
        // Pre-decrement: from 6, the first five ticks leave 5 down to 1 and return, and the sixth
        // reaches 0 and may hit.
        if (--this.windupTicksRemaining > 0) {
            return;
        }

        // While the cooldown memory remains, the counter keeps dropping below zero, so the hit
        // lands on the first tick without it.
        if (BrainUtils.hasMemory(entity, MemoryModuleType.ATTACK_COOLING_DOWN)) {
            return;
        }

        entity.swing(InteractionHand.MAIN_HAND, true);
        entity.doHurtTarget(this.target);

        // Ticks between hits are 20 divided by attack speed, truncated, with a floor of 4: speed
        // 1.6 gives 12, speed 4 gives 5, and speed 10 gives 2, raised to 4.
        int cooldownTicks = Math.max(4, (int) (20.0D / entity.getAttributeValue(Attributes.ATTACK_SPEED)));
        BrainUtils.setForgettableMemory(entity, MemoryModuleType.ATTACK_COOLING_DOWN, true, cooldownTicks);
        // The next hit waits the cooldown plus another windup, e.g. 12 + 6 = 18 ticks.
        this.windupTicksRemaining = cooldownTicks + ATTACK_WINDUP_TICKS;
    }

    @Override
    protected boolean shouldKeepRunning(SlaveEntity entity) {
        return this.target != null
                && this.target.isAlive()
                && entity.isWithinMeleeAttackRange(this.target);
    }

    @Override
    protected void stop(SlaveEntity entity) {
        entity.setAggressive(false);
        this.target = null;
        this.windupTicksRemaining = 0;
    }
}
