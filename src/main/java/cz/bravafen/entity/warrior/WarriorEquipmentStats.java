/*
 * Computes a warrior's melee damage, attack speed, armor and toughness from invested stat points
 * plus equipped items. Gear counts only through the ADD_VALUE attribute modifiers an item grants
 * in the slot it sits in, so multiplier modifiers never show up. The "displayed" methods feed
 * WarriorCombatStats. displayedArmor adds a Protection enchantment bonus that combatArmorPoints
 * leaves out. Enchantment damage goes through EnchantmentHelper when a server level is available
 * and otherwise falls back to a Sharpness-only estimate.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.entity.SlaveEntity;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ConditionalEffect;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

import org.jetbrains.annotations.Nullable;

public final class WarriorEquipmentStats {
    /**
     * Only the four armor slots. Main hand and offhand items never add armor or toughness.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private WarriorEquipmentStats() {
    }

    /**
     * The warrior itself is passed as the enchantment target, so target-conditioned damage effects
     * are judged against the warrior and not against any real enemy.
     */
    public static float displayedMeleeAttackDamage(SlaveEntity slave, int investedStrength) {
        float damage = (float) (WarriorCombatStats.BASE_ATTACK_DAMAGE + WarriorStatModifiers.strengthDamageBonus(investedStrength));
        damage += (float) mainHandAttackDamage(slave);
        return damage + enchantmentDamageBonus(slave, slave.getEquippedItem(EquipmentSlot.MAINHAND), slave);
    }

    /**
     * Only on a server level with a non-empty weapon are enchantment effects applied to baseDamage
     * for the actual target. On the client or bare-handed, baseDamage comes back unchanged.
     */
    public static float combatMeleeAttackDamage(SlaveEntity slave, ItemStack weapon, Entity target, float baseDamage) {
        if (slave.level() instanceof ServerLevel serverLevel && !weapon.isEmpty()) {
            DamageSource source = slave.damageSources().mobAttack(slave);
            return EnchantmentHelper.modifyDamage(serverLevel, weapon, target, source, baseDamage);
        }
        return baseDamage;
    }

    public static double mainHandAttackDamage(SlaveEntity slave) {
        return sumAddValueModifiers(
                slave.getEquippedItem(EquipmentSlot.MAINHAND),
                EquipmentSlot.MAINHAND,
                Attributes.ATTACK_DAMAGE
        );
    }

    public static double mainHandAttackSpeed(SlaveEntity slave) {
        return sumAddValueModifiers(
                slave.getEquippedItem(EquipmentSlot.MAINHAND),
                EquipmentSlot.MAINHAND,
                Attributes.ATTACK_SPEED
        );
    }

    /**
     * Unlike combatArmorPoints, this adds the Protection enchantment value on top of the armor
     * sum.
     */
    public static double displayedArmor(SlaveEntity slave, int investedResistance) {
        return WarriorStatModifiers.armorBonus(investedResistance) + equipmentArmor(slave)
                + equipmentProtectionEnchantmentBonus(slave);
    }

    public static double displayedArmorToughness(SlaveEntity slave, int investedResistance) {
        return WarriorStatModifiers.armorToughnessBonus(investedResistance) + equipmentArmorToughness(slave);
    }

    /**
     * Reads the resistance points from the warrior itself and leaves out the Protection bonus,
     * which in vanilla reduces damage separately instead of adding armor points.
     */
    public static float combatArmorPoints(SlaveEntity slave) {
        return (float) (WarriorStatModifiers.armorBonus(slave.getWarriorStatInvested(WarriorStat.RESISTANCE))
                + equipmentArmor(slave));
    }

    public static float combatArmorToughness(SlaveEntity slave) {
        return (float) (WarriorStatModifiers.armorToughnessBonus(
                slave.getWarriorStatInvested(WarriorStat.RESISTANCE)) + equipmentArmorToughness(slave));
    }

    public static double equipmentArmor(SlaveEntity slave) {
        double total = 0.0D;
        // Each slot's stack is queried with its own slot, so an item only contributes the
        // modifiers it grants for the slot it actually occupies.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            total += sumAddValueModifiers(slave.getEquippedItem(slot), slot, Attributes.ARMOR);
        }
        return total;
    }

    public static double equipmentArmorToughness(SlaveEntity slave) {
        double total = 0.0D;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            total += sumAddValueModifiers(slave.getEquippedItem(slot), slot, Attributes.ARMOR_TOUGHNESS);
        }
        return total;
    }

    public static double equipmentProtectionEnchantmentBonus(SlaveEntity slave) {
        double total = 0.0D;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            total += protectionEnchantmentBonus(slave.getEquippedItem(slot));
        }
        return total;
    }

    /** Sums the damage protection value of Protection enchantments on the stack. */
    private static double protectionEnchantmentBonus(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0.0D;
        }

        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (enchantments.isEmpty()) {
            return 0.0D;
        }

        // A fresh random source is made on each call. Each effect gets the enchantment level and
        // an input of 0, so process returns the effect's own contribution, not a value added to
        // earlier damage.
        RandomSource random = RandomSource.create();
        double bonus = 0.0D;
        for (Holder<Enchantment> enchantmentHolder : enchantments.keySet()) {
            // Only Protection counts here. Other protection-type enchantments on the same piece
            // add nothing.
            if (!enchantmentHolder.is(Enchantments.PROTECTION)) {
                continue;
            }
            int level = enchantments.getLevel(enchantmentHolder);
            if (level <= 0) {
                continue;
            }
            List<ConditionalEffect<EnchantmentValueEffect>> effects = enchantmentHolder.value()
                    .getEffects(EnchantmentEffectComponents.DAMAGE_PROTECTION);
            // Every DAMAGE_PROTECTION effect in the list is summed without checking its
            // requirements. For example, an effect yielding 1 per level makes Protection IV add 4.
            for (ConditionalEffect<EnchantmentValueEffect> effect : effects) {
                bonus += effect.effect().process(level, random, 0.0F);
            }
        }
        return bonus;
    }

    private static float enchantmentDamageBonus(SlaveEntity slave, ItemStack weapon,
            @Nullable Entity enchantmentContext) {
        if (weapon.isEmpty()) {
            return 0.0F;
        }

        // With a server level, the damage is modified starting from 0, so the result is the
        // enchantment bonus alone, not a total.
        if (slave.level() instanceof ServerLevel serverLevel) {
            Entity context = enchantmentContext != null ? enchantmentContext : slave;
            DamageSource source = slave.damageSources().mobAttack(slave);
            return EnchantmentHelper.modifyDamage(serverLevel, weapon, context, source, 0.0F);
        }
        // Without a server level there is no registry-driven evaluation, so the estimate below is
        // used instead.
        return estimateEnchantmentDamageBonus(weapon);
    }

    /** Approximation without a server level: only Sharpness is counted. */
    private static float estimateEnchantmentDamageBonus(ItemStack weapon) {
        ItemEnchantments enchantments = weapon.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (enchantments.isEmpty()) {
            return 0.0F;
        }

        float bonus = 0.0F;
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            int level = enchantments.getLevel(enchantment);
            if (level <= 0 || !enchantment.is(Enchantments.SHARPNESS)) {
                continue;
            }
            bonus += 1.0F + 0.5F * (level - 1);
        }
        return bonus;
    }

    /**
     * Empty stacks give 0. Only ADD_VALUE modifiers on the requested attribute are summed, so a
     * sword with +6 ADD_VALUE damage and a multiplier modifier yields 6.
     */
    private static double sumAddValueModifiers(ItemStack stack, EquipmentSlot slot, Holder<Attribute> attribute) {
        if (stack.isEmpty()) {
            return 0.0D;
        }

        // A one-element array serves as the accumulator because the lambda cannot reassign a local
        // variable.
        double[] total = {0.0D};
        stack.forEachModifier(slot, (attr, modifier) -> {
            if (attr.is(attribute) && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                total[0] += modifier.amount();
            }
        });
        return total[0];
    }
}
