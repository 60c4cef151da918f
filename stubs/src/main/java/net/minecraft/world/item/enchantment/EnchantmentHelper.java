// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

// Applies the value effects of a stack's enchantments in order; post-attack effects (fire, lightning...) do nothing.
public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static float modifyDamage(ServerLevel level, ItemStack tool, Entity target, DamageSource source, float damage) {
        return applyValueEffects(level, tool, EnchantmentEffectComponents.DAMAGE, damage);
    }

    public static float modifyKnockback(ServerLevel level, ItemStack tool, Entity target, DamageSource source, float knockback) {
        return applyValueEffects(level, tool, EnchantmentEffectComponents.KNOCKBACK, knockback);
    }

    /**
     * Empty here; the game applies post-attack enchantment effects such as Fire Aspect to the
     * target.
     */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack tool) {}

    private static float applyValueEffects(ServerLevel level, ItemStack stack, DataComponentType<List<ConditionalEffect<EnchantmentValueEffect>>> type, float value) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            int enchantmentLevel = stack.getItem().getEnchantmentLevel(stack, enchantment);
            if (enchantmentLevel <= 0) continue;
            // Conditions are never tested here; the game checks each one against the target and
            // the damage source.
            for (ConditionalEffect<EnchantmentValueEffect> effect : enchantment.value().getEffects(type)) {
                value = effect.effect().process(enchantmentLevel, level.getRandom(), value);
            }
        }
        return value;
    }
}
