// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers by entity type; the loader's attribute event puts the mod's here. A type without one gets the living defaults. */
public final class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.COW, animal(10.0, 0.2));
        SUPPLIERS.put(EntityType.MOOSHROOM, animal(10.0, 0.2));
        SUPPLIERS.put(EntityType.SHEEP, animal(8.0, 0.23));
        SUPPLIERS.put(EntityType.CHICKEN, animal(4.0, 0.25));
        SUPPLIERS.put(EntityType.PIG, animal(10.0, 0.25));
        SUPPLIERS.put(EntityType.RABBIT, animal(3.0, 0.3));
        // Goats get only health and speed here; Minecraft's goat also adds an attack damage of 2.
        SUPPLIERS.put(EntityType.GOAT, animal(10.0, 0.2));
        SUPPLIERS.put(EntityType.VILLAGER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).add(Attributes.FOLLOW_RANGE, 48.0).build());
        SUPPLIERS.put(EntityType.ZOMBIE, Monster.createMonsterAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23).add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0).build());
        SUPPLIERS.put(EntityType.SKELETON, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).build());
    }

    private static AttributeSupplier animal(double health, double speed) { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed).build(); }

    private DefaultAttributes() { }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // A type with no registered supplier falls back to the plain living attributes here,
        // whereas Minecraft's lookup gives null for it.
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    /** Stand-in hook for the loader (EntityAttributeCreationEvent / EntityAttributeModificationEvent). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
