// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    public static final float MAX_ARMOR = 20.0F;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;
    public static final float BASE_ARMOR_TOUGHNESS = 2.0F;
    public static final float MIN_ARMOR_RATIO = 0.2F;

    private CombatRules() { }

    /** The game's armour formula, without the enchantment-based armour effectiveness. */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float armorToughness) {
        float toughness = BASE_ARMOR_TOUGHNESS + armorToughness / 4.0F;
        float effective = Mth.clamp(armor - damage / toughness, armor * MIN_ARMOR_RATIO, MAX_ARMOR);
        return damage * (1.0F - effective / ARMOR_PROTECTION_DIVIDER);
    }

    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        return damage * (1.0F - Mth.clamp(protection, 0.0F, 20.0F) / ARMOR_PROTECTION_DIVIDER);
    }
}
