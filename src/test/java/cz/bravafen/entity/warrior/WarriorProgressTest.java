/*
 * Tests warrior progression on real slave entities: the per-level XP costs, XP per kill, leveling
 * with carry-over, spending and capping stat points, and the resulting attributes. It also checks
 * WarriorCombatStats previews and stat packing. Every slave is created against the loaded
 * overworld but never spawned.
 */
package cz.bravafen.entity.warrior;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Warrior XP, levels, stat points and the combat stats they give. The slaves are never added to the level. */
class WarriorProgressTest {
    private static final ServerLevel LEVEL = SlavesExample.load().server.overworld();

    /**
     * Creates an unspawned slave and gives it the requested profession.
     */
    private static SlaveEntity slave(SlaveProfession profession) {
        SlaveEntity slave = ModEntities.SLAVE.get().create(LEVEL);
        slave.assignProfession(profession, false);
        return slave;
    }

    @Test
    void xpCarriesOverSeveralLevelsAndEachLevelGivesAPoint() {
        // Level 1 costs 20 XP and level 2 costs 26, while MAX_LEVEL costs 0.
        assertEquals(20, WarriorProgress.xpRequiredForLevel(1));
        assertEquals(26, WarriorProgress.xpRequiredForLevel(2));
        assertEquals(1060, WarriorProgress.xpRequiredForLevel(49));
        assertEquals(0, WarriorProgress.xpRequiredForLevel(WarriorProgress.MAX_LEVEL));
        // A zombie kill is worth 5 XP and a cow is worth none.
        assertEquals(5, WarriorProgress.xpForKill(EntityType.ZOMBIE.create(LEVEL)));
        assertEquals(0, WarriorProgress.xpForKill(EntityType.COW.create(LEVEL)));

        SlaveEntity warrior = slave(SlaveProfession.WARRIOR);
        // 50 XP pays 20 for level 2 and 26 for level 3, leaving 4 XP at level 3 with 2 points.
        warrior.addWarriorXp(50);
        assertEquals(3, warrior.getWarriorLevel());
        assertEquals(4, warrior.getWarriorXp());
        assertEquals(2, warrior.getWarriorFreePoints());

        SlaveEntity farmer = slave(SlaveProfession.FARMER);
        // A non-warrior gains no warrior levels or points from the same XP.
        farmer.addWarriorXp(50);
        assertEquals(1, farmer.getWarriorLevel());
        assertEquals(0, farmer.getWarriorFreePoints());
    }

    @Test
    void investedPointsRaiseTheAttributesUntilTheStatIsCapped() {
        SlaveEntity warrior = slave(SlaveProfession.WARRIOR);
        // A new warrior has no free points, so this allocation fails.
        assertFalse(warrior.allocateWarriorStatPoint(WarriorStat.VITALITY));
        for (int level = 0; level < 25; level++) {
            warrior.adminGrantWarriorLevel();
        }
        // One point goes to strength so that one attack stat moves away from its base value.
        warrior.allocateWarriorStatPoint(WarriorStat.STRENGTH);
        for (int point = 0; point < WarriorProgress.MAX_INVESTED_PER_STAT; point++) {
            assertTrue(warrior.allocateWarriorStatPoint(WarriorStat.VITALITY));
        }

        // Vitality is capped at MAX_INVESTED_PER_STAT, so this refused point stays free. Of the 25
        // granted points, 1 went to strength and 20 to vitality, leaving 4.
        assertFalse(warrior.allocateWarriorStatPoint(WarriorStat.VITALITY));
        assertEquals(4, warrior.getWarriorFreePoints());
        // Capped vitality gives 40 health, and the same 40 and 10-second regen come from the
        // over-cap preview below.
        assertEquals(40.0, warrior.getAttributeValue(Attributes.MAX_HEALTH));
        assertEquals(2.0, warrior.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertEquals(10, warrior.getWarriorCombatSnapshot().regenIntervalSeconds());

        // Switching away from warrior drops the progress and its bonuses.
        warrior.assignProfession(SlaveProfession.FARMER, false);
        assertEquals(1, warrior.getWarriorLevel());
        assertEquals(0, warrior.getWarriorStatInvested(WarriorStat.VITALITY));
    }

    @Test
    void previewStatsClampEachStatAndHalveResistanceForKnockback() {
        WarriorCombatStats.Snapshot some = WarriorCombatStats.fromInvested(5, 5, 5, 5);
        assertEquals(25.0, some.maxHealth());
        assertEquals(6, some.attackDamage());
        assertEquals(4.5, some.attackSpeed(), 1.0E-9);
        assertEquals(5, some.armor());
        assertEquals(20, some.knockbackResistancePercent());
        assertEquals(25, some.regenIntervalSeconds());

        // Inputs of 30 are above the cap and clamp, so they give the same health and regen as
        // capped vitality.
        WarriorCombatStats.Snapshot over = WarriorCombatStats.fromInvested(30, 0, 30, 30);
        assertEquals(40.0, over.maxHealth());
        assertEquals(21, over.attackDamage());
        assertEquals(100, over.knockbackResistancePercent());
        assertEquals(10, over.regenIntervalSeconds());

        // Each stat takes its own slot in the packed int, and the 30 passed in is clamped to 20
        // when it is read back.
        int packed = WarriorProgress.packStats(30, 3, 0, 20);
        assertEquals(20, WarriorProgress.unpackStat(WarriorStat.STRENGTH, packed));
        assertEquals(3, WarriorProgress.unpackStat(WarriorStat.AGILITY, packed));
        assertEquals(0, WarriorProgress.unpackStat(WarriorStat.VITALITY, packed));
        assertEquals(20, WarriorProgress.unpackStat(WarriorStat.RESISTANCE, packed));
    }
}
