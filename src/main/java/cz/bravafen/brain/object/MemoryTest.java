package cz.bravafen.brain.object;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * A list of memory conditions built by chaining, for behaviour requirements and activity
 * conditions.
 */
public class MemoryTest extends ObjectArrayList<Pair<MemoryModuleType<?>, MemoryStatus>> {
    private MemoryTest(int size) {
        super(size);
    }

    public static MemoryTest builder(int size) {
        return new MemoryTest(size);
    }

    public MemoryTest hasMemory(MemoryModuleType<?> type) {
        add(Pair.of(type, MemoryStatus.VALUE_PRESENT));
        return this;
    }

    public MemoryTest noMemory(MemoryModuleType<?> type) {
        add(Pair.of(type, MemoryStatus.VALUE_ABSENT));
        return this;
    }

    /**
     * The memory only has to be registered: the behaviour reads or writes it.
     */
    public MemoryTest usesMemory(MemoryModuleType<?> type) {
        add(Pair.of(type, MemoryStatus.REGISTERED));
        return this;
    }
}
