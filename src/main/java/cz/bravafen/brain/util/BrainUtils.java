package cz.bravafen.brain.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.jetbrains.annotations.Nullable;

/**
 * Memory access that is safe for any entity: a memory type its brain lacks reads as absent, and
 * writing or clearing it does nothing.
 */
public final class BrainUtils {
    private BrainUtils() {
    }

    public static boolean hasMemory(LivingEntity entity, MemoryModuleType<?> type) {
        return entity.getBrain().hasMemoryValue(type);
    }

    public static @Nullable <T> T getMemory(LivingEntity entity, MemoryModuleType<T> type) {
        return getMemory(entity.getBrain(), type);
    }

    public static @Nullable <T> T getMemory(Brain<?> brain, MemoryModuleType<T> type) {
        // The brain throws when asked for a memory type it lacks; hasMemoryValue is false for it.
        return brain.hasMemoryValue(type) ? brain.getMemory(type).orElse(null) : null;
    }

    /**
     * A null value clears the memory.
     */
    public static <T> void setMemory(LivingEntity entity, MemoryModuleType<T> type, @Nullable T value) {
        entity.getBrain().setMemory(type, value);
    }

    /**
     * The memory clears itself once the given number of ticks has passed.
     */
    public static <T> void setForgettableMemory(LivingEntity entity, MemoryModuleType<T> type, T value, int ticks) {
        entity.getBrain().setMemoryWithExpiry(type, value, ticks);
    }

    public static void clearMemory(LivingEntity entity, MemoryModuleType<?> type) {
        entity.getBrain().eraseMemory(type);
    }

    public static void clearMemories(LivingEntity entity, MemoryModuleType<?>... types) {
        for (MemoryModuleType<?> type : types) {
            clearMemory(entity, type);
        }
    }

    public static @Nullable LivingEntity getTargetOfEntity(LivingEntity entity) {
        return getMemory(entity, MemoryModuleType.ATTACK_TARGET);
    }

    /**
     * Sets the ATTACK_TARGET memory only; a null target clears it.
     */
    public static void setTargetOfEntity(LivingEntity entity, @Nullable LivingEntity target) {
        setMemory(entity, MemoryModuleType.ATTACK_TARGET, target);
    }
}
