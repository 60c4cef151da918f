// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Bound to the registry's Holder.Reference when its DeferredRegister handles the RegisterEvent of
// its registry; value, tags and key then come from that reference.
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = Objects.requireNonNull(key); }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() { return (T) value(); }

    // Binds on first use to the registry entry of its key when no DeferredRegister bound it yet.
    @Override
    public R value() {
        if (holder == null) tryBind();
        // A missing registry also ends here as NullPointerException; NeoForge throws
        // IllegalStateException for that case.
        if (holder == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return holder.value();
    }

    @SuppressWarnings("unchecked")
    private void tryBind() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        if (registry != null) registry.getHolder(key).ifPresent(this::bind);
    }

    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
    public Holder<R> getDelegate() { return holder; }

    void bind(Holder<R> holder) { this.holder = holder; }

    @Override public boolean isBound() { if (holder == null) tryBind(); return holder != null && holder.isBound(); }
    @Override public boolean is(ResourceLocation id) { return id.equals(key.location()); }
    @Override public boolean is(ResourceKey<R> other) { return other.equals(key); }
    /**
     * Tag checks and tags() do not try to bind first, unlike NeoForge, so an unbound holder has no
     * tags even if its registry has the entry.
     */
    @Override public boolean is(TagKey<R> tag) { return holder != null && holder.is(tag); }
    @Override public Stream<TagKey<R>> tags() { return holder == null ? Stream.empty() : holder.tags(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    @Override public Kind kind() { return Kind.REFERENCE; }

    @Override public boolean equals(Object o) { return o instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().equals(Optional.of(key)); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
