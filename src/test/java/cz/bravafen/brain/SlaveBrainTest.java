/*
 * Builds a SlaveBrain by hand with three Idle behaviours, one each in the core, idle and fight
 * activity groups. It then ticks the brain against a slave entity while setting and erasing the
 * ATTACK_TARGET memory. Each behaviour's status shows which activity ran on that tick.
 */
package cz.bravafen.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.bravafen.brain.api.core.BrainActivityGroup;
import cz.bravafen.brain.api.core.SlaveBrain;
import cz.bravafen.brain.api.core.behaviour.custom.misc.Idle;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModEntities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import org.junit.jupiter.api.Test;

/** SlaveBrain's choice of activity, seen through one marker behaviour per activity. */
class SlaveBrainTest {
    /**
     * Level of the loaded example; the slave and the zombie are created in it but never added to
     * it.
     */
    private static final ServerLevel LEVEL = SlavesExample.load().server.overworld();

    @Test
    void fightRunsWhileThereIsAnAttackTargetAndIdleOtherwiseWithCoreAlways() {
        Idle<SlaveEntity> core = new Idle<>();
        Idle<SlaveEntity> idle = new Idle<>();
        Idle<SlaveEntity> fight = new Idle<>();
        Map<Activity, BrainActivityGroup<SlaveEntity>> groups = new LinkedHashMap<>();
        groups.put(Activity.CORE, BrainActivityGroup.coreTasks(core));
        groups.put(Activity.IDLE, BrainActivityGroup.idleTasks(idle));
        groups.put(Activity.FIGHT, BrainActivityGroup.fightTasks(fight));
        // ATTACK_TARGET is the only memory registered, and the brain's codec is built from the
        // same list.
        List<MemoryModuleType<?>> memories = List.of(MemoryModuleType.ATTACK_TARGET);
        SlaveBrain<SlaveEntity> brain = new SlaveBrain<>(memories, List.of(), groups, Set.of(Activity.CORE), Activity.IDLE, null,
                () -> Brain.codec(memories, List.of()));
        SlaveEntity slave = ModEntities.SLAVE.get().create(LEVEL);

        // With no attack target, the idle marker runs next to the core one and the fight marker
        // stays stopped.
        brain.tick(LEVEL, slave);
        assertEquals(List.of(Behavior.Status.RUNNING, Behavior.Status.RUNNING, Behavior.Status.STOPPED),
                List.of(core.getStatus(), idle.getStatus(), fight.getStatus()));

        // A zombie as attack target switches the brain from idle to fight on the next tick, and
        // the idle marker stops.
        brain.setMemory(MemoryModuleType.ATTACK_TARGET, EntityType.ZOMBIE.create(LEVEL));
        brain.tick(LEVEL, slave);
        assertEquals(List.of(Behavior.Status.RUNNING, Behavior.Status.STOPPED, Behavior.Status.RUNNING),
                List.of(core.getStatus(), idle.getStatus(), fight.getStatus()));

        // Erasing the target returns the brain to idle, while the core marker keeps running on
        // each of the three ticks.
        brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        brain.tick(LEVEL, slave);
        assertEquals(List.of(Behavior.Status.RUNNING, Behavior.Status.RUNNING, Behavior.Status.STOPPED),
                List.of(core.getStatus(), idle.getStatus(), fight.getStatus()));
    }
}
