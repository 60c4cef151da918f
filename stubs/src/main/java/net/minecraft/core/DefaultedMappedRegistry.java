// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Unknown ids give the default entry (once it is registered), unknown values give the default key.
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override public ResourceLocation getDefaultKey() { return defaultKey; }

    @Override
    public ResourceLocation getKey(T value) { ResourceLocation id = super.getKey(value); return id != null ? id : defaultKey; }

    @Override
    public T get(@Nullable ResourceLocation id) { T value = super.get(id); return value != null ? value : super.get(defaultKey); }

    @Override
    public T get(@Nullable ResourceKey<T> key) { T value = super.get(key); return value != null ? value : super.get(defaultKey); }

    @Override
    public T byId(int id) { T value = super.byId(id); return value != null ? value : super.get(defaultKey); }
}
