// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

// The effect kinds an Enchantment can hold (not registered and not saved by the stand-in).
public final class EnchantmentEffectComponents {
    public static final DataComponentType<List<ConditionalEffect<EnchantmentValueEffect>>> DAMAGE_PROTECTION = DataComponentType.<List<ConditionalEffect<EnchantmentValueEffect>>>builder().build();
    public static final DataComponentType<List<ConditionalEffect<EnchantmentValueEffect>>> DAMAGE = DataComponentType.<List<ConditionalEffect<EnchantmentValueEffect>>>builder().build();
    public static final DataComponentType<List<ConditionalEffect<EnchantmentValueEffect>>> KNOCKBACK = DataComponentType.<List<ConditionalEffect<EnchantmentValueEffect>>>builder().build();

    private EnchantmentEffectComponents() {}
}
