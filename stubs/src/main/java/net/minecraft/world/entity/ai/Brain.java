// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;

/**
 * Memories (registered types only) and sensors. Its tick forgets expired memories and ticks the sensors;
 * activities and behaviours are left to subclasses. Saved as {"memories": {type id: {value, ttl}}}, only the
 * memory types that have a codec.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> memories = new LinkedHashMap<>();
    private final Map<SensorType<? extends Sensor<? super E>>, Sensor<? super E>> sensors = new LinkedHashMap<>();
    private final Supplier<Codec<Brain<E>>> codec;

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes, List<MemoryValue<?>> memoryValues, Supplier<Codec<Brain<E>>> codec) {
        this.codec = codec;
        for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty());
        for (SensorType<? extends Sensor<? super E>> type : sensorTypes) sensors.put(type, type.create());
        for (Sensor<? super E> sensor : sensors.values()) for (MemoryModuleType<?> type : sensor.requires()) memories.put(type, Optional.empty());
        for (MemoryValue<?> value : memoryValues) value.setMemoryInternal(this);
    }

    public static <E extends LivingEntity> Provider<E> provider(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) { return new Provider<>(memoryTypes, sensorTypes); }

    public static <E extends LivingEntity> Codec<Brain<E>> codec(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        List<MemoryModuleType<?>> types = List.copyOf(memoryTypes);
        List<SensorType<? extends Sensor<? super E>>> sensorList = List.copyOf(sensorTypes);
        Codec<Brain<E>>[] self = new Codec[1];
        self[0] = new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Brain<E> brain, DynamicOps<T> ops, T prefix) {
                Map<String, T> encoded = new LinkedHashMap<>();
                brain.memories.forEach((type, value) -> value.ifPresent(memory -> encodeMemory(type, memory, ops).ifPresent(t -> encoded.put(BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(type).toString(), t))));
                Map<String, T> root = new LinkedHashMap<>();
                root.put("memories", ops.createMap(encoded));
                return DataResult.success(ops.createMap(root));
            }

            @Override
            public <T> DataResult<Pair<Brain<E>, T>> decode(DynamicOps<T> ops, T input) {
                List<MemoryValue<?>> values = new java.util.ArrayList<>();
                ops.getMap(input).result().map(root -> root.get("memories")).flatMap(m -> ops.getMap(m).result()).ifPresent(map -> map.forEach((key, encoded) -> {
                    MemoryModuleType<?> type = BuiltInRegistries.MEMORY_MODULE_TYPE.get(ResourceLocation.tryParse(key));
                    if (type != null && types.contains(type)) decodeMemory(type, ops, encoded).ifPresent(values::add);
                }));
                return DataResult.success(Pair.of(new Brain<>(types, sensorList, values, () -> self[0]), input));
            }
        };
        return self[0];
    }

    @SuppressWarnings("unchecked")
    private static <U, T> Optional<T> encodeMemory(MemoryModuleType<U> type, ExpirableValue<?> memory, DynamicOps<T> ops) {
        return type.getCodec().flatMap(codec -> codec.encodeStart(ops, (ExpirableValue<U>) memory).result());
    }

    private static <U, T> Optional<MemoryValue<?>> decodeMemory(MemoryModuleType<U> type, DynamicOps<T> ops, T encoded) {
        return type.getCodec().flatMap(codec -> codec.parse(ops, encoded).result()).map(value -> new MemoryValue<>(type, Optional.of(value)));
    }

    public <T> DataResult<T> serializeStart(DynamicOps<T> ops) { return codec.get().encodeStart(ops, this); }

    public Map<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> getMemories() { return memories; }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return checkMemory(type, MemoryStatus.VALUE_PRESENT); }

    public void clearMemories() { memories.replaceAll((type, value) -> Optional.empty()); }

    public <U> void eraseMemory(MemoryModuleType<U> type) { setMemory(type, Optional.empty()); }

    public <U> void setMemory(MemoryModuleType<U> type, @javax.annotation.Nullable U value) { setMemory(type, Optional.ofNullable(value)); }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long timeToLive) { setMemoryInternal(type, Optional.of(ExpirableValue.of(value, timeToLive))); }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) { setMemoryInternal(type, value.map(ExpirableValue::of)); }

    <U> void setMemoryInternal(MemoryModuleType<U> type, Optional<? extends ExpirableValue<?>> value) {
        if (!memories.containsKey(type)) return;
        if (value.isPresent() && value.get().getValue() instanceof Collection<?> collection && collection.isEmpty()) value = Optional.empty();
        memories.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        if (value == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return value.map(memory -> (U) memory.getValue());
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        if (value == null) return false;
        return status == MemoryStatus.REGISTERED || (status == MemoryStatus.VALUE_PRESENT) == value.isPresent();
    }

    /**
     * Minecraft's Brain also starts and ticks the behaviours of its active activities after the
     * sensors; this stub has no activities or behaviours, so its tick only forgets expired
     * memories and runs the sensors.
     */
    public void tick(ServerLevel level, E entity) {
        forgetOutdatedMemories();
        for (Sensor<? super E> sensor : sensors.values()) sensor.tick(level, entity);
    }

    private void forgetOutdatedMemories() {
        for (Map.Entry<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> entry : memories.entrySet()) {
            entry.getValue().ifPresent(memory -> {
                memory.tick();
                if (memory.hasExpired()) entry.setValue(Optional.empty());
            });
        }
    }

    public static final class MemoryValue<U> {
        private final MemoryModuleType<U> type;
        private final Optional<? extends ExpirableValue<U>> value;

        MemoryValue(MemoryModuleType<U> type, Optional<? extends ExpirableValue<U>> value) { this.type = type; this.value = value; }

        void setMemoryInternal(Brain<?> brain) { brain.setMemoryInternal(type, value); }
    }

    public static class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType<?>> memoryTypes;
        private final Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes;
        private final Codec<Brain<E>> codec;

        protected Provider(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
            this.memoryTypes = memoryTypes;
            this.sensorTypes = sensorTypes;
            this.codec = Brain.codec(memoryTypes, sensorTypes);
        }

        public Brain<E> makeBrain(Dynamic<?> ops) {
            return decode(ops).orElseGet(() -> new Brain<>(memoryTypes, sensorTypes, ImmutableList.of(), () -> codec));
        }

        private <T> Optional<Brain<E>> decode(Dynamic<T> ops) { return codec.parse(ops.getOps(), ops.getValue()).result(); }
    }
}
