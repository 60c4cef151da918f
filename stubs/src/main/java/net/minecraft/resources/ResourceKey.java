// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) { this.registryName = registryName; this.location = location; }

    /**
     * Each call builds a new key here that equals other keys by value, while Minecraft interns
     * keys so equal ones are the same object.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new ResourceKey<>(registry.location, location); }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) { return new ResourceKey<>(Registry.ROOT_REGISTRY_NAME, location); }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) { return ResourceLocation.CODEC.xmap(id -> create(registry, id), ResourceKey::location); }

    public ResourceLocation location() { return location; }

    public ResourceLocation registry() { return registryName; }

    public boolean isFor(ResourceKey<? extends Registry<?>> registry) { return registryName.equals(registry.location()); }

    @SuppressWarnings("unchecked")
    public <E> Optional<ResourceKey<E>> cast(ResourceKey<? extends Registry<E>> registry) { return isFor(registry) ? Optional.of((ResourceKey<E>) this) : Optional.empty(); }

    @Override
    public boolean equals(Object o) { return o instanceof ResourceKey<?> k && registryName.equals(k.registryName) && location.equals(k.location); }

    @Override
    public int hashCode() { return Objects.hash(registryName, location); }

    @Override
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
