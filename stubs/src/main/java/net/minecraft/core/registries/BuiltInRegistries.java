// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

// Stand-in: the vanilla entries are registered by the classes that hold them (Blocks, Items, ...) when those load;
// the first look-up by id or walk over any of these registries loads all of them.
public final class BuiltInRegistries {
    private static final WritableRegistry<Registry<?>> ROOT = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final Registry<? extends Registry<?>> REGISTRY = ROOT;
    public static final Registry<SoundEvent> SOUND_EVENT = register(Registries.SOUND_EVENT, new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final DefaultedRegistry<Fluid> FLUID = register(Registries.FLUID, new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final Registry<MobEffect> MOB_EFFECT = register(Registries.MOB_EFFECT, new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final DefaultedRegistry<Block> BLOCK = register(Registries.BLOCK, new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = register(Registries.ITEM, new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = register(Registries.ENTITY_TYPE, new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final Registry<Attribute> ATTRIBUTE = register(Registries.ATTRIBUTE, new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = register(Registries.BLOCK_ENTITY_TYPE, new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = register(Registries.RECIPE_TYPE, new MappedRegistry<>(Registries.RECIPE_TYPE));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = register(Registries.RECIPE_SERIALIZER, new MappedRegistry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = register(Registries.DATA_COMPONENT_TYPE, new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<MenuType<?>> MENU = register(Registries.MENU, new MappedRegistry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = register(Registries.CREATIVE_MODE_TAB, new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<SensorType<?>> SENSOR_TYPE = register(Registries.SENSOR_TYPE, new MappedRegistry<>(Registries.SENSOR_TYPE));
    public static final Registry<MemoryModuleType<?>> MEMORY_MODULE_TYPE = register(Registries.MEMORY_MODULE_TYPE, new MappedRegistry<>(Registries.MEMORY_MODULE_TYPE));
    public static final Registry<Activity> ACTIVITY = register(Registries.ACTIVITY, new MappedRegistry<>(Registries.ACTIVITY));
    public static final Registry<Potion> POTION = register(Registries.POTION, new MappedRegistry<>(Registries.POTION));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = register(Registries.PARTICLE_TYPE, new MappedRegistry<>(Registries.PARTICLE_TYPE));

    private static boolean bootstrapped;

    private BuiltInRegistries() {}

    /**
     * Minecraft fills these registries from Bootstrap.bootStrap(); here this runs on the first
     * look-up or walk instead, and any listed holder class that cannot be found is skipped without
     * error.
     */
    private static void loadVanillaEntries() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String holder : new String[] {
                "net.minecraft.core.component.DataComponents", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer",
                "net.minecraft.world.inventory.MenuType", "net.minecraft.world.item.CreativeModeTabs", "net.minecraft.world.entity.ai.sensing.SensorType",
                "net.minecraft.world.entity.ai.memory.MemoryModuleType", "net.minecraft.world.entity.schedule.Activity", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.item.alchemy.Potions"}) {
            try {
                Class.forName(holder, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not part of the stand-in (yet)
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T, R extends Registry<T>> R register(ResourceKey<? extends Registry<T>> key, R registry) {
        ((MappedRegistry<T>) registry).runBeforeFirstLookup(BuiltInRegistries::loadVanillaEntries);
        ROOT.register((ResourceKey<Registry<?>>) (ResourceKey<?>) ResourceKey.create(ROOT.key(), key.location()), registry);
        return registry;
    }
}
