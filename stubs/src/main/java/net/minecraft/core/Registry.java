// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Stand-in: every registry is a MappedRegistry (see there); Registry.register(...) adds to it.
public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(@Nullable T value);

    @Nullable
    T byId(int id);

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    T get(@Nullable ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder<T> wrapAsHolder(T value);

    Holder.Reference<T> createIntrusiveHolder(T value);

    Stream<Holder.Reference<T>> holders();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    Stream<TagKey<T>> getTagNames();

    Set<ResourceLocation> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    int size();

    HolderLookup.RegistryLookup<T> asLookup();

    default Optional<T> getOptional(@Nullable ResourceLocation id) { return getHolder(id).map(Holder::value); }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) { return getHolder(key).map(Holder::value); }

    default T getOrThrow(ResourceKey<T> key) { return getOptional(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key)); }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key)); }

    default boolean containsKey(ResourceLocation id) { return getHolder(id).isPresent(); }

    default boolean containsKey(ResourceKey<T> key) { return getHolder(key).isPresent(); }

    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    default Codec<T> byNameCodec() {
        // Results here carry no lifecycle; Minecraft's byNameCodec goes through
        // referenceHolderWithLifecycle and tags each decoded entry with the lifecycle from its
        // registration info, or experimental when none is recorded.
        return ResourceLocation.CODEC.flatXmap(
                id -> getOptional(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> getResourceKey(value).map(k -> DataResult.success(k.location())).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key() + ": " + value)));
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> getHolder(id).<DataResult<Holder<T>>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                holder -> holder.unwrapKey().map(k -> DataResult.success(k.location())).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key() + ": " + holder)));
    }

    static <T> T register(Registry<? super T> registry, String name, T value) { return register(registry, ResourceLocation.parse(name), value); }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { return register(registry, ResourceKey.create(registry.key(), id), value); }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { ((WritableRegistry<V>) registry).register(key, value); return value; }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) { return registerForHolder(registry, ResourceKey.create(registry.key(), id), value); }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) { return ((WritableRegistry<T>) registry).register(key, value); }
}
