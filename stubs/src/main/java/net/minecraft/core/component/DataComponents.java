// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.component.Unbreakable;

// Vanilla component types, registered under minecraft:<name> when this class loads.
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            DataComponentType.<CustomData>builder().persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(1, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable",
            DataComponentType.<Unbreakable>builder().persistent(Unbreakable.CODEC).networkSynchronized(Unbreakable.STREAM_CODEC));
    // Not saved by this stand-in: only the item's default value is used.
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            DataComponentType.<ItemAttributeModifiers>builder());
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data",
            DataComponentType.<CustomModelData>builder().persistent(CustomModelData.CODEC).networkSynchronized(CustomModelData.STREAM_CODEC));
    /**
     * There is no stream codec here, so streamCodec() is null; Minecraft's rarity component also
     * syncs over the network with Rarity.STREAM_CODEC.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            DataComponentType.<Rarity>builder().persistent(Rarity.CODEC));
    // Not saved by this stand-in (enchantments live in a data-driven registry): only kept in memory.
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            DataComponentType.<ItemEnchantments>builder());
    // Not saved by this stand-in: only the item's default value is used.
    public static final DataComponentType<Tool> TOOL = register("tool",
            DataComponentType.<Tool>builder());
    /**
     * Not network-synchronized in this stub; Minecraft's food component has a stream codec and
     * caches its encoding.
     */
    public static final DataComponentType<FoodProperties> FOOD = register("food",
            DataComponentType.<FoodProperties>builder().persistent(FoodProperties.CODEC));
    /**
     * Not network-synchronized in this stub; Minecraft's potion contents have a stream codec and
     * cache their encoding.
     */
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents",
            DataComponentType.<PotionContents>builder().persistent(PotionContents.CODEC));
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data",
            DataComponentType.<CustomData>builder().persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build());
    }
}
