/*
 * Builds a Snapshot of a warrior's combat numbers from the stat points it has invested. fromSlave
 * adds the equipped gear and enchantments through WarriorEquipmentStats and reads the entity's
 * live knockback resistance attribute. fromInvested uses only the four point counts, so no gear,
 * enchantment or entity state enters it. Both round damage, armor and toughness to whole numbers
 * and give knockback resistance as a percentage.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.entity.SlaveEntity;

import net.minecraft.world.entity.ai.attributes.Attributes;

public final class WarriorCombatStats {
    public static final double BASE_MAX_HEALTH = 20.0D;
    public static final double BASE_ATTACK_DAMAGE = 1.0D;
    public static final double BASE_ATTACK_SPEED = 4.0D;
    public static final int BASE_REGEN_INTERVAL_SECONDS = 30;

    private WarriorCombatStats() {
    }

    /**
     * Whole-number fields hold rounded values, and knockbackResistancePercent is the fraction
     * times 100 rounded, so 0.25 becomes 25.
     */
    public record Snapshot(
            double maxHealth,
            int attackDamage,
            double attackSpeed,
            int armor,
            int armorToughness,
            int knockbackResistancePercent,
            int regenIntervalSeconds
    ) {
    }

    public static Snapshot fromSlave(SlaveEntity slave) {
        int strength = slave.getWarriorStatInvested(WarriorStat.STRENGTH);
        int agility = slave.getWarriorStatInvested(WarriorStat.AGILITY);
        int vitality = slave.getWarriorStatInvested(WarriorStat.VITALITY);
        int resistance = slave.getWarriorStatInvested(WarriorStat.RESISTANCE);

        double maxHealth = BASE_MAX_HEALTH + WarriorStatModifiers.maxHealthBonus(vitality);
        // The displayed damage already holds the base damage, the strength bonus, main-hand
        // modifiers and the enchantment bonus, so the float is only rounded here: 7.5F becomes 8.
        int attackDamage = resolveAttackDamage(slave, strength);
        double attackSpeed = resolveAttackSpeed(slave, agility);
        double totalArmor = WarriorEquipmentStats.displayedArmor(slave, resistance);
        double totalToughness = WarriorEquipmentStats.displayedArmorToughness(slave, resistance);
        // Taken from the entity's current attribute rather than derived from resistance points, so
        // it reflects whatever modifiers the entity carries when the snapshot is taken.
        double knockbackResistance = slave.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);

        return new Snapshot(
                maxHealth,
                attackDamage,
                attackSpeed,
                (int) Math.round(totalArmor),
                (int) Math.round(totalToughness),
                (int) Math.round(knockbackResistance * 100.0D),
                WarriorStatModifiers.regenIntervalSeconds(vitality)
        );
    }

    private static int resolveAttackDamage(SlaveEntity slave, int strength) {
        return Math.round(WarriorEquipmentStats.displayedMeleeAttackDamage(slave, strength));
    }

    private static double resolveAttackSpeed(SlaveEntity slave, int agility) {
        // A weapon's negative ADD_VALUE speed modifier lowers the total. With no agility bonus, a
        // vanilla sword's -2.4 gives 4.0 - 2.4 = 1.6.
        double statBase = BASE_ATTACK_SPEED + WarriorStatModifiers.attackSpeedFlatBonus(agility);
        return statBase + WarriorEquipmentStats.mainHandAttackSpeed(slave);
    }

    /**
     * Depends only on the four point counts, so two calls with equal arguments give equal
     * snapshots.
     */
    public static Snapshot fromInvested(int strength, int agility, int vitality, int resistance) {
        double maxHealth = BASE_MAX_HEALTH + WarriorStatModifiers.maxHealthBonus(vitality);
        // Math.round on a double yields a long, hence the int cast.
        int attackDamage = (int) Math.round(
                BASE_ATTACK_DAMAGE + WarriorStatModifiers.strengthDamageBonus(strength)
        );
        double attackSpeed = BASE_ATTACK_SPEED + WarriorStatModifiers.attackSpeedFlatBonus(agility);

        return new Snapshot(
                maxHealth,
                attackDamage,
                attackSpeed,
                WarriorStatModifiers.armorBonus(resistance),
                WarriorStatModifiers.armorToughnessBonus(resistance),
                (int) Math.round(WarriorStatModifiers.knockbackResistanceBonus(resistance) * 100.0D),
                WarriorStatModifiers.regenIntervalSeconds(vitality)
        );
    }
}
