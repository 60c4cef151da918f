// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.world.BiomeModifier;

// NeoForge's own registries; they join BuiltInRegistries.REGISTRY when this class loads, so a host
// that fires RegisterEvent for every registry there must touch this class first.
public final class NeoForgeRegistries {
    /**
     * NeoForge builds these with RegistryBuilder and adds them to the root during
     * NewRegistryEvent, not at class load; it also has more registries.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = register("attachment_types");
    public static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS = register("biome_modifier_serializers");
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = register("global_loot_modifier_serializers");
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = register("condition_codecs");

    private NeoForgeRegistries() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> register(String name) {
        ResourceKey<Registry<T>> key = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        WritableRegistry root = (WritableRegistry) BuiltInRegistries.REGISTRY;
        root.register(ResourceKey.create(root.key(), key.location()), registry);
        return registry;
    }

    // Reading a key loads the outer class, so the registries exist as soon as a key is used.
    public static final class Keys {
        /**
         * NeoForge makes each key with ResourceKey.createRegistryKey, so reading one there loads
         * no registry.
         */
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key(NeoForgeRegistries.ATTACHMENT_TYPES);
        public static final ResourceKey<Registry<MapCodec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS = key(NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS);
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = key(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS = key(NeoForgeRegistries.CONDITION_SERIALIZERS);

        private Keys() {}

        @SuppressWarnings("unchecked")
        private static <T> ResourceKey<Registry<T>> key(Registry<T> registry) { return (ResourceKey<Registry<T>>) registry.key(); }
    }
}
