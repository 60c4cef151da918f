package cz.bravafen.brain.api.core.behaviour.custom.misc;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Does nothing for as long as it runs; its run time comes from runFor.
 */
public class Idle<E extends LivingEntity> extends ExtendedBehaviour<E> {
    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return List.of();
    }

    @Override
    protected boolean shouldKeepRunning(E entity) {
        return true;
    }
}
