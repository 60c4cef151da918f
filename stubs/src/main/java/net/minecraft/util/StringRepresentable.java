// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) { return new EnumCodec<>(values.get()); }

    // Encodes an enum constant as its serialized name.
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new LinkedHashMap<>();

        public EnumCodec(E[] values) { for (E value : values) byName.put(value.getSerializedName(), value); }

        @Nullable
        public E byName(@Nullable String name) { return name == null ? null : byName.get(name); }

        public E byName(@Nullable String name, E fallback) { E value = byName(name); return value != null ? value : fallback; }

        /**
         * This always writes the serialized name, even for compressed ops, and decode accepts only
         * a string, whereas Minecraft's enum codec uses the ordinal under compressed ops.
         */
        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createString(input.getSerializedName())); }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                E value = byName(name);
                return value != null ? DataResult.success(Pair.of(value, ops.empty())) : DataResult.error(() -> "Unknown element name: " + name);
            });
        }
    }
}
