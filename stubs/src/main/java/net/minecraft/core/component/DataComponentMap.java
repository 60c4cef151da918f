// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

// An immutable map from component type to value.
public interface DataComponentMap {
    DataComponentMap EMPTY = new Simple(Map.of());

    @Nullable
    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default int size() { return keySet().size(); }

    default boolean isEmpty() { return size() == 0; }

    static Builder builder() { return new Builder(); }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> type : other.keySet()) map.put(type, other.get(type));
            return this;
        }

        public DataComponentMap build() { return map.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(map)); }
    }

    record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

        @Override
        public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }

        @Override
        public String toString() { return map.toString(); }
    }
}
