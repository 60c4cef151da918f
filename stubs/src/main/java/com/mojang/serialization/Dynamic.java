// Stand-in for DataFixerUpper: only what this mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;

// An encoded value together with the ops that read it.
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) { this(ops, ops.empty()); }

    public Dynamic(DynamicOps<T> ops, T value) { this.ops = ops; this.value = value; }

    public DynamicOps<T> getOps() { return ops; }

    public T getValue() { return value; }

    public <A> DataResult<A> read(Codec<A> codec) { return codec.parse(ops, value); }

    public Optional<Dynamic<T>> get(String key) {
        return ops.getMap(value).result().map((Map<String, T> map) -> map.get(key)).map(v -> new Dynamic<>(ops, v));
    }

    @Override
    public String toString() { return ops + " " + value; }
}
