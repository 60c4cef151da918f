// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Damage sources over one shared registry of the vanilla damage types (generic_kill and out_of_world bypass armour). */
public class DamageSources {
    private static final MappedRegistry<DamageType> TYPES = new MappedRegistry<>(Registries.DAMAGE_TYPE);

    static {
        add(DamageTypes.GENERIC, "generic", 0.0F);
        add(DamageTypes.GENERIC_KILL, "genericKill", 0.0F);
        add(DamageTypes.MOB_ATTACK, "mob", 0.1F);
        add(DamageTypes.PLAYER_ATTACK, "player", 0.1F);
        add(DamageTypes.EXPLOSION, "explosion", 0.1F);
        add(DamageTypes.PLAYER_EXPLOSION, "explosion.player", 0.1F);
        add(DamageTypes.MAGIC, "magic", 0.0F);
        add(DamageTypes.FALL, "fall", 0.0F);
        add(DamageTypes.IN_FIRE, "inFire", 0.1F);
        add(DamageTypes.ON_FIRE, "onFire", 0.0F);
        add(DamageTypes.LIGHTNING_BOLT, "lightningBolt", 0.1F);
        add(DamageTypes.STARVE, "starve", 0.0F);
        add(DamageTypes.FELL_OUT_OF_WORLD, "outOfWorld", 0.0F);
        add(DamageTypes.CACTUS, "cactus", 0.1F);
        add(DamageTypes.THORNS, "thorns", 0.1F);
        // The game's bypasses_armor tag comes from data and holds more types, such as drown and
        // in_wall.
        TYPES.addToTag(DamageTypeTags.BYPASSES_ARMOR, DamageTypes.GENERIC_KILL.location(), DamageTypes.FELL_OUT_OF_WORLD.location(), DamageTypes.MAGIC.location(), DamageTypes.STARVE.location(), DamageTypes.FALL.location(), DamageTypes.ON_FIRE.location());
    }

    private static void add(ResourceKey<DamageType> key, String msgId, float exhaustion) { Registry.register(TYPES, key, new DamageType(msgId, exhaustion)); }

    /**
     * This takes no registry access, and every instance reads one static registry; the game builds
     * each DamageSources from the level's own damage type registry.
     */
    public DamageSources() { }

    public Holder<DamageType> type(ResourceKey<DamageType> key) { return TYPES.getHolderOrThrow(key); }
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(type(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(type(key), direct, causing); }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) { return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing); }
}
