// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Stand-in: values in registration order with ids 0..n-1; tags are sets of ids and of included tags (addToTag), so they can be filled
// before the entries exist.
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusiveHolders = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new LinkedHashMap<>();
    private final Map<TagKey<T>, Set<TagKey<T>>> includedTags = new HashMap<>();
    @Nullable private Runnable beforeFirstLookup;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // The game also refuses any registration once the registry is frozen; this stub has no
        // frozen state, so registration is accepted at any time.
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> holder = intrusiveHolders.remove(value);
        // In the game, a registry that hands out intrusive holders fails when a value arrives
        // without one; here a fresh holder is made instead.
        if (holder == null) holder = new Holder.Reference<>(entryKey, value);
        holder.bindKey(entryKey);
        holder.bindValue(value);
        holder.bindTags(tagsHolding(entryKey.location()));
        byId.add(holder);
        byKey.put(entryKey, holder);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        toId.put(value, byId.size() - 1);
        return holder;
    }

    // Stand-in: the action runs once, before the first look-up by id or walk over the entries (BuiltInRegistries loads the vanilla entries so).
    public void runBeforeFirstLookup(Runnable action) { beforeFirstLookup = action; }

    private void lookup() {
        Runnable action = beforeFirstLookup;
        if (action != null) {
            beforeFirstLookup = null;
            action.run();
        }
    }

    // Stand-in: puts the entries with these ids into the tag (the vanilla tag files are not read). The first time a tag is named here,
    // its files data/<namespace>/tags/<registry>/<path>.json on the classpath join it: "replace": true drops the members given before,
    // and a "#namespace:path" value includes that tag's members.
    public void addToTag(TagKey<T> tag, ResourceLocation... ids) {
        boolean named = tags.containsKey(tag);
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(Arrays.asList(ids));
        if (!named) readTagFiles(tag);
        byId.forEach(holder -> holder.bindTags(tagsHolding(holder.key().location())));
    }

    private void readTagFiles(TagKey<T> tag) {
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.location().getPath() + ".json";
        try {
            for (URL url : Collections.list(MappedRegistry.class.getClassLoader().getResources(path))) {
                JsonObject file;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    file = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (file.has("replace") && file.get("replace").getAsBoolean()) {
                    tags.get(tag).clear();
                    includedTags.remove(tag);
                }
                for (JsonElement value : file.getAsJsonArray("values")) {
                    String id = value.getAsString();
                    if (!id.startsWith("#")) {
                        tags.get(tag).add(ResourceLocation.parse(id));
                        continue;
                    }
                    TagKey<T> included = TagKey.create(key, ResourceLocation.parse(id.substring(1)));
                    includedTags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(included);
                    if (!tags.containsKey(included)) addToTag(included);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private List<TagKey<T>> tagsHolding(ResourceLocation id) { return tags.keySet().stream().filter(tag -> holds(tag, id, new HashSet<>())).toList(); }

    private boolean holds(TagKey<T> tag, ResourceLocation id, Set<TagKey<T>> seen) {
        return seen.add(tag) && (tags.get(tag).contains(id) || includedTags.getOrDefault(tag, Set.of()).stream().anyMatch(included -> holds(included, id, seen)));
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override @Nullable public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }

    @Override public int getId(@Nullable T value) { return value == null ? -1 : toId.getOrDefault(value, -1); }

    @Override @Nullable public T byId(int id) { lookup(); return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override @Nullable public T get(@Nullable ResourceLocation id) { lookup(); Holder.Reference<T> h = id == null ? null : byLocation.get(id); return h == null ? null : h.value(); }

    @Override @Nullable public T get(@Nullable ResourceKey<T> entryKey) { lookup(); Holder.Reference<T> h = entryKey == null ? null : byKey.get(entryKey); return h == null ? null : h.value(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { lookup(); return Optional.ofNullable(entryKey == null ? null : byKey.get(entryKey)); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { lookup(); return Optional.ofNullable(id == null ? null : byLocation.get(id)); }

    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }

    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        // Every registry creates intrusive holders here; in the game, registries built without
        // intrusive holders throw on this call.
        return h != null ? h : intrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    @Override public Stream<Holder.Reference<T>> holders() { lookup(); return byId.stream(); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { lookup(); return byId.stream().filter(h -> h.is(tag)).collect(Collectors.<Holder<T>>toList()); }

    @Override public Stream<TagKey<T>> getTagNames() { return tags.keySet().stream(); }

    @Override public Set<ResourceLocation> keySet() { lookup(); return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override public Set<ResourceKey<T>> registryKeySet() { lookup(); return Collections.unmodifiableSet(byKey.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        lookup();
        // A new, modifiable copy taken at call time; the game returns an unmodifiable live view of
        // its entries.
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byKey.forEach((k, h) -> entries.add(new AbstractMap.SimpleImmutableEntry<>(k, h.value())));
        return entries;
    }

    @Override public int size() { lookup(); return byId.size(); }

    @Override public Iterator<T> iterator() { lookup(); return byId.stream().map(Holder.Reference::value).iterator(); }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return self.key; }
            @Override public Stream<Holder.Reference<T>> listElements() { return self.holders(); }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return self.getHolder(entryKey); }
        };
    }

    @Override
    public String toString() { return "Registry[" + key.location() + " (" + byId.size() + ")]"; }
}
