// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.enchantment.effects;

import net.minecraft.util.RandomSource;

// Changes a value (damage, protection, knockback...) for an enchantment level.
@FunctionalInterface
public interface EnchantmentValueEffect {
    float process(int enchantmentLevel, RandomSource random, float value);
}
