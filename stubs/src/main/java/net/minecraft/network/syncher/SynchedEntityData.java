// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;

// Stand-in: holds the values by id; set() tells the holder of each change. Nothing is sent: packDirty() and assignValues() let a host copy values across.
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> itemsById;
    private boolean isDirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> itemsById) { this.entity = entity; this.itemsById = itemsById; }

    // Ids run on from those of the nearest superclass that defined any, so a subclass never reuses a parent's id.
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_REGISTRY.containsKey(clazz)) {
            id = ID_REGISTRY.get(clazz) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_REGISTRY.containsKey(c)) { parent = ID_REGISTRY.get(c); break; }
            }
            id = parent + 1;
        }
        // Ids have no upper bound here, while Minecraft rejects any id above 254.
        ID_REGISTRY.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        @SuppressWarnings("unchecked") DataItem<T> item = (DataItem<T>) itemsById.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return getItem(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() { return isDirty; }

    @Nullable
    public List<DataValue<?>> packDirty() {
        if (!isDirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById.values()) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.value());
            }
        }
        isDirty = false;
        return out;
    }

    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            DataItem<?> item = itemsById.get(value.id());
            // An id with no defined item is skipped here, while Minecraft does not skip it.
            if (item != null) assign(item, value);
        }
        entity.onSyncedDataUpdated(values);
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(DataItem<T> item, DataValue<?> value) {
        // The value is cast without checking its serializer here, while Minecraft throws
        // IllegalStateException when it differs from the item's serializer.
        item.value = (T) value.value();
        entity.onSyncedDataUpdated(item.accessor);
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) { return itemsById.containsKey(accessor.id()); }

    public static class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }

        public T getValue() { return value; }

        public boolean isDirty() { return dirty; }

        public DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (itemsById.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            itemsById.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, itemsById); }
    }
}
