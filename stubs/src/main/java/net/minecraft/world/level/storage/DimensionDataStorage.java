// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Keeps saved data by name; save() writes the dirty ones to tags that a later get() reads back. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) { this.registries = registries; }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = factory.deserializer().apply(saved.get(name).copy(), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }

    /** Saves, then forgets the loaded instances, as a restart would; the next get() loads from the saved tags. */
    public void reload() {
        save();
        cache.clear();
    }
}
