// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/** One combination of property values; setValue returns the shared instance of the other combination. */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    void setTable(Map<Map<Property<?>, Comparable<?>>, S> table) { this.table = table; }

    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        return value == null ? Optional.empty() : Optional.of(property.getValueClass().cast(value));
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return table.get(changed);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        return owner + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue())).collect(Collectors.joining(",", "[", "]"));
    }
}
