package cz.bravafen.farming;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModItems;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Bonus latex awarded to lumberjacks when a rubber log is chopped.
 */
public final class LumberjackLatexBonusReward {
    private LumberjackLatexBonusReward() {
    }

    /**
     * Rolls for bonus latex on a rubber log break. Skipped while the bonus
     * cooldown is active; the cooldown starts only when at least part of the
     * reward was inserted into the slave's harvest storage.
     */
    public static void tryAwardOnRubberLogChop(SlaveEntity slave) {
        if (slave.getProfession() != SlaveProfession.LUMBERJACK) {
            return;
        }
        if (slave.isLumberjackLatexBonusOnCooldown()) {
            return;
        }

        RandomSource random = slave.getRandom();
        float chance = SlavesConfig.getLumberjackLatexChance();
        // A chance of 0 or less disables the bonus. nextFloat is in [0, 1), so a chance of 1 or
        // more always passes.
        if (chance <= 0.0F || random.nextFloat() >= chance) {
            return;
        }

        int amount = SlavesConfig.rollLumberjackLatexAmount(random);
        if (amount <= 0) {
            return;
        }

        ItemStack reward = new ItemStack(ModItems.LATEX.get(), amount);
        // A copy is inserted so that reward keeps its full count for the comparison below.
        ItemStack remaining = slave.insertHarvestItem(reward.copy());
        // If nothing was inserted, no cooldown starts and the next chop can roll again.
        if (remaining.getCount() >= reward.getCount()) {
            return;
        }
        // A part that does not fit is dropped at the slave.
        if (!remaining.isEmpty()) {
            slave.spawnAtLocation(remaining);
        }

        slave.startLumberjackLatexBonusCooldown();
    }
}
