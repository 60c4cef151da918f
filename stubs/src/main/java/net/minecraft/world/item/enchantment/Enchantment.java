// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

// A data-driven enchantment: its name, highest level and effects keyed by EnchantmentEffectComponents.
public record Enchantment(Component description, int maxLevel, DataComponentMap effects) {
    public <T> List<T> getEffects(DataComponentType<List<T>> type) { return effects.getOrDefault(type, List.of()); }
}
