// Stand-in for DataFixerUpper: only what this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

// Stand-in: a map codec reads from and writes into a string-keyed map of encoded values.
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // A prefix that is not a map is treated as an empty map and its content is lost,
                // while DataFixerUpper returns an error when asked to merge fields into a
                // non-empty prefix that is not a map.
                Map<String, T> map = new LinkedHashMap<>(ops.getMap(prefix).result().orElse(Map.of()));
                return self.encode(input, ops, map).map(ops::createMap);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override
            public String toString() { return "MapCodec[" + self + "]"; }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) { return self.encode(from.apply(input), ops, prefix); }
        };
    }

    // A value that is missing or fails to decode is replaced by the fallback.
    public MapCodec<A> orElse(A fallback) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<A> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(fallback);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) { return self.encode(input, ops, prefix); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value.get()); }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) { return DataResult.success(prefix); }
        };
    }
}
