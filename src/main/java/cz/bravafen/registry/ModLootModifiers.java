/*
 * Registers the codecs for two global loot modifier types under the "slaves" namespace, so
 * data-pack loot modifier JSON can refer to them, and like the item register it needs register()
 * on the mod bus.
 */
package cz.bravafen.registry;

import com.mojang.serialization.MapCodec;

import cz.bravafen.loot.CollarPartChestLootModifier;
import cz.bravafen.loot.HerbSeedsChestLootModifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLootModifiers {
    private ModLootModifiers() {}

    /**
     * Entries are MapCodec instances, not modifiers; each supplier returns the class's static
     * CODEC.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "slaves");

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<CollarPartChestLootModifier>> COLLAR_PART_IN_CHESTS =
            SERIALIZERS.register("collar_part_in_chests", () -> CollarPartChestLootModifier.CODEC);

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<HerbSeedsChestLootModifier>> HERB_SEEDS_IN_NETHER_CHESTS =
            SERIALIZERS.register("herb_seeds_in_nether_chests", () -> HerbSeedsChestLootModifier.CODEC);

    /**
     * Without this call neither codec enters NeoForge's loot modifier serializer registry.
     */
    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
