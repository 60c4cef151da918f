/*
 * Checks that a warrior slave at low health drinks one small healing potion from its potion
 * inventory and regains the tier's points over the tier's duration. The warrior is spawned, owned
 * by the example player and stocked with two potions. Its health is set to 30% of maximum before
 * the shared server is ticked.
 */
package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class WarriorHealingPotionTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();

    @Test
    void aWoundedWarriorDrinksOnePotionAndHealsItsPointsOverTime() {
        ServerLevel level = EXAMPLE.server.overworld();
        SlaveEntity warrior = ModEntities.SLAVE.get().create(level);
        warrior.moveTo(37020.5, 64, 37000.5, 0, 0);
        level.addFreshEntity(warrior);
        warrior.setOwner(EXAMPLE.player);
        warrior.assignProfession(SlaveProfession.WARRIOR, false);
        warrior.getWarriorPotionInventory().setItem(0, new ItemStack(ModItems.SMALL_HEALING_POTION.get(), 2));
        // 30% of maximum health is the wounded state the warrior must react to.
        float low = warrior.getMaxHealth() * 0.3F;
        warrior.setHealth(low);

        EXAMPLE.tick(2);
        // Two ticks are enough for exactly one of the two potions to be drunk.
        assertEquals(1, warrior.getWarriorPotionInventory().getItem(0).getCount());
        assertTrue(warrior.isWarriorPotionHealingActive());
        // SMALL: 10 points over 8 seconds, one every 16 ticks.
        EXAMPLE.tick(WarriorHealingPotionTier.SMALL.durationTicks());
        // One point of slack allows for rounding in the spread-out heal; the message reports the
        // actual health.
        assertTrue(warrior.getHealth() >= low + WarriorHealingPotionTier.SMALL.totalHeal() - 1, () -> "health " + warrior.getHealth());
        // The second potion is still there after the full effect has run.
        assertEquals(1, warrior.getWarriorPotionInventory().getItem(0).getCount());
        warrior.discard();
    }
}
