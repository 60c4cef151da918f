// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import javax.annotation.Nullable;
import net.minecraft.ResourceLocationException;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace) || !isValidPath(path)) throw new ResourceLocationException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) { return fromNamespaceAndPath(DEFAULT_NAMESPACE, path); }

    public static ResourceLocation parse(String location) {
        int i = location.indexOf(NAMESPACE_SEPARATOR);
        return i < 0 ? withDefaultNamespace(location) : fromNamespaceAndPath(i == 0 ? DEFAULT_NAMESPACE : location.substring(0, i), location.substring(i + 1));
    }

    @Nullable
    public static ResourceLocation tryParse(String location) {
        try {
            return location == null ? null : parse(location);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    public static DataResult<ResourceLocation> read(String location) {
        ResourceLocation id = tryParse(location);
        return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid resource location: " + location);
    }

    /**
     * An empty namespace is rejected in this stub, so fromNamespaceAndPath with an empty namespace
     * throws, unlike Minecraft, whose check accepts an empty namespace.
     */
    public static boolean isValidNamespace(String namespace) { return !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')); }

    public static boolean isValidPath(String path) { return path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')); }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    public ResourceLocation withPath(String newPath) { return fromNamespaceAndPath(namespace, newPath); }

    public ResourceLocation withPrefix(String prefix) { return withPath(prefix + path); }

    public String toLanguageKey() { return namespace + "." + path; }

    public String toLanguageKey(String type) { return type + "." + toLanguageKey(); }

    @Override
    public boolean equals(Object o) { return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path); }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + NAMESPACE_SEPARATOR + path; }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
