/*
 * Gives a farmer slave a chance at one bonus item when a harvest batch finishes. Each of the two
 * rewards is rolled on its own against its configured chance, and if both hit, one is picked at
 * random. The cooldown starts only after the item has actually been inserted.
 */
package cz.bravafen.farming;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FarmerHarvestBonusReward {
    private record RewardOption(Item item, int amount) {
    }

    private FarmerHarvestBonusReward() {
    }

    public static void tryAwardOnHarvestBatchComplete(SlaveEntity slave) {
        if (slave.getProfession() != SlaveProfession.FARMER) {
            return;
        }
        if (slave.isFarmerBonusRewardOnCooldown() || slave.hasFarmerBonusItemPending()) {
            return;
        }
        RandomSource random = slave.getRandom();
        List<RewardOption> eligible = new ArrayList<>(3);

        float shardChance = SlavesConfig.getFarmerStellarShardChance();
        // Example: chances of 0.1 and 0.05 give no reward with probability 0.9 × 0.95 = 0.855. A
        // chance of zero skips the random draw entirely.
        if (shardChance > 0.0F && random.nextFloat() < shardChance) {
            int amount = SlavesConfig.rollFarmerStellarShardAmount(random);
            if (amount > 0) {
                eligible.add(new RewardOption(ModItems.STELLAR_SHARD.get(), amount));
            }
        }

        float crystalChance = SlavesConfig.getFarmerResonanceCrystalChance();
        if (crystalChance > 0.0F && random.nextFloat() < crystalChance) {
            int amount = SlavesConfig.rollFarmerResonanceCrystalAmount(random);
            if (amount > 0) {
                eligible.add(new RewardOption(ModItems.RESONANCE_CRYSTAL.get(), amount));
            }
        }

        if (eligible.isEmpty()) {
            return;
        }

        // When both rewards are eligible, each has a 1 in 2 chance; an amount rolled as zero
        // counts as a miss.
        RewardOption picked = eligible.get(random.nextInt(eligible.size()));
        ItemStack reward = new ItemStack(picked.item(), picked.amount());
        // If insertion fails, nothing is given and no cooldown starts, so the next batch rolls
        // again.
        if (!slave.tryInsertFarmerBonusItem(reward)) {
            return;
        }
        slave.startFarmerBonusRewardCooldown();
    }
}
