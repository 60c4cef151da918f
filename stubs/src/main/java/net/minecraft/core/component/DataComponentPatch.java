// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// A stack's changes to its item's default components: Optional.of(value) = set, Optional.empty() = removed.
// Equal when the changes are equal; toString lists them sorted by type id, so equal patches print the same.
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    private final Map<DataComponentType<?>, Optional<?>> map;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map)); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return map.entrySet(); }

    public int size() { return map.size(); }

    public boolean isEmpty() { return map.isEmpty(); }

    @Override
    public boolean equals(Object other) { return this == other || other instanceof DataComponentPatch patch && map.equals(patch.map); }

    @Override
    public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() {
        Map<String, String> sorted = new TreeMap<>();
        map.forEach((type, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            String name = id == null ? type.toString() : id.toString();
            if (value.isPresent()) sorted.put(name, name + "=>" + value.get());
            else sorted.put(name, "!" + name);
        });
        return "{" + String.join(", ", sorted.values()) + "}";
    }
}
