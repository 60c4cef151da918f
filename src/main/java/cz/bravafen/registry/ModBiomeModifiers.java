/*
 * Registers four biome-modifier codecs in the slaves namespace, so datapack biome-modifier files
 * can name them by type, such as slaves:quantum_ore. Each codec is a unit codec around a singleton
 * modifier. A file therefore needs no fields beyond its type, and every file decodes to that same
 * instance. The deferred register only takes effect once register has been handed the mod event
 * bus.
 */
package cz.bravafen.registry;

import com.mojang.serialization.MapCodec;

import cz.bravafen.world.CockroachSpawnBiomeModifier;
import cz.bravafen.world.DeepslateQuantumOreBiomeModifier;
import cz.bravafen.world.QuantumOreBiomeModifier;
import cz.bravafen.world.RiftGrazerSpawnBiomeModifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModBiomeModifiers {
    private ModBiomeModifiers() {}

    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "slaves");

    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<CockroachSpawnBiomeModifier>>
            COCKROACH_SPAWN = SERIALIZERS.register("cockroach_spawn",
                    () -> MapCodec.unit(CockroachSpawnBiomeModifier.INSTANCE));

    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<RiftGrazerSpawnBiomeModifier>>
            RIFT_GRAZER_SPAWN = SERIALIZERS.register("rift_grazer_spawn",
                    () -> MapCodec.unit(RiftGrazerSpawnBiomeModifier.INSTANCE));

    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<QuantumOreBiomeModifier>>
            QUANTUM_ORE = SERIALIZERS.register("quantum_ore",
                    () -> MapCodec.unit(QuantumOreBiomeModifier.INSTANCE));

    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<DeepslateQuantumOreBiomeModifier>>
            DEEPSLATE_QUANTUM_ORE = SERIALIZERS.register("deepslate_quantum_ore",
                    () -> MapCodec.unit(DeepslateQuantumOreBiomeModifier.INSTANCE));

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
