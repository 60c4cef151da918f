// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Unlike Minecraft, any id decodes and other fields are dropped; encode writes only the id, or
 * minecraft:inverted for a condition not made by decode.
 */
public interface LootItemCondition extends Predicate<LootContext> {
    /** No condition types exist here: a condition is read as its "condition" id and always holds. */
    Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("condition", ops.createString(input instanceof Named named ? named.id() : "minecraft:inverted"));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<LootItemCondition, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T id = map.get("condition");
                if (id == null) return DataResult.error(() -> "Missing condition type in " + input);
                return ops.getStringValue(id).map(name -> Pair.of(new Named(name), input));
            });
        }
    };

    record Named(String id) implements LootItemCondition {
        @Override public boolean test(LootContext context) { return true; }
    }
}
