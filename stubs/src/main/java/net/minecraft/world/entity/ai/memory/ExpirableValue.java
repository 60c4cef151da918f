// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.memory;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** A memory value with the ticks it has left; Long.MAX_VALUE never expires. */
public class ExpirableValue<T> {
    private final T value;
    private long timeToLive;

    public ExpirableValue(T value, long timeToLive) { this.value = value; this.timeToLive = timeToLive; }

    public static <T> ExpirableValue<T> of(T value) { return new ExpirableValue<>(value, Long.MAX_VALUE); }
    public static <T> ExpirableValue<T> of(T value, long timeToLive) { return new ExpirableValue<>(value, timeToLive); }

    public T getValue() { return value; }
    public long getTimeToLive() { return timeToLive; }
    public boolean canExpire() { return timeToLive != Long.MAX_VALUE; }
    public boolean hasExpired() { return timeToLive <= 0; }
    public void tick() { if (canExpire()) timeToLive--; }

    @Override public String toString() { return value + (canExpire() ? " (ttl: " + timeToLive + ")" : ""); }

    /** Encoded as a map with "value" and, for one that expires, "ttl". */
    public static <T> Codec<ExpirableValue<T>> codec(Codec<T> valueCodec) {
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encode(ExpirableValue<T> input, DynamicOps<O> ops, O prefix) {
                return valueCodec.encodeStart(ops, input.value).map(encoded -> {
                    Map<String, O> map = new LinkedHashMap<>();
                    map.put("value", encoded);
                    if (input.canExpire()) map.put("ttl", ops.createLong(input.timeToLive));
                    return ops.createMap(map);
                });
            }

            @Override
            public <O> DataResult<Pair<ExpirableValue<T>, O>> decode(DynamicOps<O> ops, O input) {
                return ops.getMap(input).flatMap(map -> {
                    O encoded = map.get("value");
                    if (encoded == null) return DataResult.error(() -> "No value in memory " + input);
                    long ttl = map.containsKey("ttl") ? ops.getNumberValue(map.get("ttl")).result().map(Number::longValue).orElse(Long.MAX_VALUE) : Long.MAX_VALUE;
                    return valueCodec.parse(ops, encoded).map(value -> Pair.of(new ExpirableValue<>(value, ttl), input));
                });
            }
        };
    }
}
