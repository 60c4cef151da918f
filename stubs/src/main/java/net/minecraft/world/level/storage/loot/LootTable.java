// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.DataFiles;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

/**
 * A loot table as its file gives it, read with gson: each pool whose conditions hold rolls "rolls" times one of
 * its minecraft:item entries whose conditions hold, shaped by the entry's functions (minecraft:set_count).
 * Conditions: minecraft:block_state_property, minecraft:random_chance. The global loot modifiers then see the loot.
 */
public class LootTable {
    /**
     * Unlike Minecraft, which decodes a table once by codec, this reads the JSON anew on each
     * call, so a bad entry fails only when a roll reaches it.
     */
    public static final LootTable EMPTY = new LootTable(ResourceLocation.withDefaultNamespace("empty"), new JsonArray());

    private final ResourceLocation id;
    private final JsonArray pools;

    private LootTable(ResourceLocation id, JsonArray pools) { this.id = id; this.pools = pools; }

    /** The table in data/<namespace>/loot_table/<path>.json on the classpath, or EMPTY when there is none. */
    public static LootTable load(ResourceLocation id) {
        JsonObject json = DataFiles.read("loot_table", id);
        if (json == null) return EMPTY;
        return new LootTable(id, json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        LootContext context = new LootContext(params, params.getLevel().getRandom(), id);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (JsonElement pool : pools) {
            if (!holds(pool.getAsJsonObject(), context)) continue;
            // rolls must be a plain integer here, and bonus_rolls and luck are ignored, unlike
            // Minecraft, which also reads number providers such as uniform ranges.
            for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                List<JsonObject> entries = pool.getAsJsonObject().getAsJsonArray("entries").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(entry -> entry.get("type").getAsString().equals("minecraft:item") && holds(entry, context)).toList();
                // Each matching entry is equally likely here; Minecraft weights the choice by each
                // entry's weight.
                if (!entries.isEmpty()) loot.add(item(entries.get(context.getRandom().nextInt(entries.size())), context));
            }
        }
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) loot = modifier.apply(loot, context);
        return loot;
    }

    private static ItemStack item(JsonObject entry, LootContext context) {
        ResourceLocation name = ResourceLocation.parse(entry.get("name").getAsString());
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOptional(name).orElseThrow(() -> new IllegalStateException("Unknown item in a loot table: " + name)));
        for (JsonElement function : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
            JsonObject json = function.getAsJsonObject();
            if (!json.get("function").getAsString().equals("minecraft:set_count")) throw new IllegalStateException("Unknown loot function: " + json);
            // count is read as a plain integer here, unlike Minecraft, where it may be a number
            // provider.
            if (holds(json, context)) stack.setCount(json.get("count").getAsInt());
        }
        return stack;
    }

    private static boolean holds(JsonObject owner, LootContext context) {
        for (JsonElement element : owner.has("conditions") ? owner.getAsJsonArray("conditions") : new JsonArray()) {
            JsonObject condition = element.getAsJsonObject();
            boolean holds = switch (condition.get("condition").getAsString()) {
                case "minecraft:random_chance" -> context.getRandom().nextFloat() < condition.get("chance").getAsFloat();
                case "minecraft:block_state_property" -> matches(context.getParamOrNull(LootContextParams.BLOCK_STATE), condition);
                default -> throw new IllegalStateException("Unknown loot condition: " + condition);
            };
            if (!holds) return false;
        }
        return true;
    }

    /** The state is of the named block and has each listed property at the listed value. */
    private static boolean matches(@Nullable BlockState state, JsonObject condition) {
        if (state == null || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().equals(condition.get("block").getAsString())) return false;
        for (Map.Entry<String, JsonElement> property : condition.getAsJsonObject("properties").entrySet()) {
            Property<?> known = state.getBlock().getStateDefinition().getProperty(property.getKey());
            if (known == null || !known.getValue(property.getValue().getAsString()).equals(Optional.ofNullable(state.getValues().get(known)))) return false;
        }
        return true;
    }
}
