/*
 * Turns a player's use of the collar item on a villager into a bound item. It returns false for
 * babies, dead villagers, other held items, or when acquisition is disabled in config. On success
 * it rolls a gender, then a name and a skin from the matching pool, and removes the villager. It
 * spends one collar outside creative mode and gives the player a bound item carrying the name and
 * skin, dropping the item if it does not fit.
 */
package cz.bravafen.util;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.placement.SlavePlacementHelper;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CollarHandler {
    private static final List<String> MALE_NAMES = List.of(
            "Aiden", "Blake", "Caleb", "Damon", "Ethan",
            "Felix", "Gavin", "Hayden", "Isaac", "Jasper",
            "Kael", "Liam", "Mason", "Nolan", "Owen",
            "Parker", "Quentin", "Rowan", "Silas", "Tristan"
    );

    private static final List<String> FEMALE_NAMES = List.of(
            "Aria", "Bella", "Clara", "Diana", "Elena",
            "Fiona", "Grace", "Hazel", "Ivy", "Jade",
            "Kira", "Luna", "Maya", "Nora", "Olivia",
            "Piper", "Quinn", "Ruby", "Stella", "Tessa"
    );

    private CollarHandler() {
    }

    public static boolean enslaveVillager(final Player player, final InteractionHand hand, final Villager villager) {
        if (villager.isBaby() || !villager.isAlive()) {
            return false;
        }

        final ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(ModItems.SLAVE_COLLAR.get())) {
            return false;
        }

        // Only a server-side player receives the limit message; either way the call returns false.
        if (!SlavesConfig.isSlaveAcquisitionEnabled()) {
            if (player instanceof ServerPlayer serverPlayer) {
                SlavePlacementHelper.sendSpawnLimitMessage(serverPlayer);
            }
            return false;
        }

        final RandomSource random = player.getRandom();
        // One roll picks the gender, so the name and the skin always come from the same pool.
        final boolean female = random.nextBoolean();
        final String villagerName = female
                ? FEMALE_NAMES.get(random.nextInt(FEMALE_NAMES.size()))
                : MALE_NAMES.get(random.nextInt(MALE_NAMES.size()));
        final String skinId = female
                ? SlaveSkins.randomFemale(random)
                : SlaveSkins.randomMale(random);

        villager.discard();

        // instabuild is the creative-mode ability, so creative players keep their collar.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        final ItemStack boundCollar = new ItemStack(ModItems.BOUND_SLAVE.get());
        boundCollar.set(ModDataComponents.BOUND_SLAVE_DATA.get(), new BoundSlaveData(villagerName, skinId));

        // When addItem returns false the item did not fit, so it is dropped into the world at the
        // player.
        if (!player.addItem(boundCollar)) {
            player.drop(boundCollar, false);
        }

        return true;
    }
}
