/*
 * Maps a killed entity to warrior XP through ordered instanceof checks, where the first match
 * decides. Base classes cover their vanilla subtypes, so one check can reward several mob kinds.
 * Entities matching none of the listed types give 0.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.entity.CockroachEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;

/** Warrior XP awarded for a killed victim. */
public final class WarriorKillXp {
    private WarriorKillXp() {
    }

    /** @return XP for this victim, or 0 for victims not listed. */
    public static int forVictim(LivingEntity victim) {
        if (victim instanceof CockroachEntity) {
            return 1;
        }
        // Bosses come first and give the largest rewards: 500 for the dragon, 50 for the wither.
        if (victim instanceof EnderDragon) {
            return 500;
        }
        if (victim instanceof WitherBoss) {
            return 50;
        }
        if (victim instanceof PiglinBrute || victim instanceof Ravager) {
            return 20;
        }
        // Guardian also matches the elder guardian, which extends it in vanilla, so both give 10.
        if (victim instanceof Blaze
                || victim instanceof Guardian
                || victim instanceof Evoker
                || victim instanceof Vindicator
                || victim instanceof Breeze) {
            return 10;
        }
        // These base classes also cover subtypes such as husks, drowned and zombified piglins
        // under Zombie, strays and wither skeletons under AbstractSkeleton, and cave spiders under
        // Spider, all at 5.
        if (victim instanceof Zombie
                || victim instanceof AbstractSkeleton
                || victim instanceof Creeper
                || victim instanceof Spider
                || victim instanceof EnderMan) {
            return 5;
        }
        if (victim instanceof Endermite || victim instanceof Vex) {
            return 3;
        }
        // Magma cubes extend Slime in vanilla, so the first check already catches them. Slimes of
        // every size give 1 each.
        if (victim instanceof Slime || victim instanceof MagmaCube) {
            return 1;
        }
        // Passive mobs, players and any type not listed above give no XP.
        return 0;
    }
}
