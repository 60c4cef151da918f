// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.loot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.DataFiles;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The global loot modifiers that data/neoforge/loot_modifiers/global_loot_modifiers.json lists, each read from
 * data/<namespace>/loot_modifiers/<path>.json and decoded through the codec registered under its "type".
 * Read once, when loot is first rolled (after the mod's codecs are registered).
 */
public final class LootModifierManager {
    @Nullable private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {}

    public static List<IGlobalLootModifier> getAllLootMods() {
        if (modifiers == null) {
            List<IGlobalLootModifier> loaded = new ArrayList<>();
            JsonObject list = DataFiles.read("loot_modifiers", ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"));
            for (JsonElement entry : list == null ? List.<JsonElement>of() : list.getAsJsonArray("entries").asList()) {
                ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                JsonObject json = DataFiles.read("loot_modifiers", id);
                if (json == null) throw new IllegalStateException("Missing global loot modifier " + id);
                ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                loaded.add(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getOptional(type).orElseThrow(() -> new IllegalStateException("Unknown loot modifier type " + type))
                        .codec().parse(JsonOps.INSTANCE, json).getOrThrow());
            }
            modifiers = loaded;
        }
        return modifiers;
    }
}
