/*
 * Lists four collar part items and spawns random ones in the world. randomPart and randomStack
 * pick any part with equal chance. When enabled in config, tryDropReleasedSlaveParts rolls how
 * many parts to drop and spawns that many different parts in a short row along the x axis.
 */
package cz.bravafen.util;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CollarParts {
    /**
     * The item values are read once, when the class initializes.
     */
    private static final List<Item> PARTS = List.of(
            ModItems.COLLAR_PART_A.get(),
            ModItems.COLLAR_PART_B.get(),
            ModItems.COLLAR_PART_C.get(),
            ModItems.COLLAR_PART_D.get());

    private CollarParts() {
    }

    public static List<Item> all() {
        return PARTS;
    }

    public static Item randomPart(final RandomSource random) {
        return PARTS.get(random.nextInt(PARTS.size()));
    }

    public static ItemStack randomStack(final RandomSource random) {
        return new ItemStack(randomPart(random), 1);
    }

    /**
     * Config-controlled chance for a released slave to drop one to three distinct random collar parts.
     */
    public static void tryDropReleasedSlaveParts(
            final ServerLevel level,
            final double x,
            final double y,
            final double z,
            final RandomSource random
    ) {
        if (!SlavesConfig.RELEASED_SLAVE_COLLAR_DROPS_ENABLED.get()) {
            return;
        }

        final int partCount = rollReleasedSlavePartCount(random);
        if (partCount <= 0) {
            return;
        }

        // Drawing from a shrinking copy keeps the parts distinct; at most three are drawn, so four
        // always suffice.
        final List<Item> available = new ArrayList<>(PARTS);
        for (int index = 0; index < partCount; index++) {
            final int pick = random.nextInt(available.size());
            final Item part = available.remove(pick);
            // Centers the row on x: three parts land at -0.15, 0 and +0.15, two at -0.075 and
            // +0.075, and one at 0.
            final double offsetX = (index - (partCount - 1) / 2.0) * 0.15;
            level.addFreshEntity(new ItemEntity(level, x + offsetX, y, z, new ItemStack(part)));
        }
    }

    /**
     * Treats the three chances as back-to-back bands starting at zero, checked from three parts
     * down. With chances 0.1, 0.2 and 0.3, a roll of 0.05 gives 3, 0.25 gives 2, 0.5 gives 1, and
     * 0.7 gives none.
     */
    private static int rollReleasedSlavePartCount(final RandomSource random) {
        final float roll = random.nextFloat();
        final float threePartChance = SlavesConfig.RELEASED_SLAVE_DROP_THREE_PARTS_CHANCE.get().floatValue();
        final float twoPartChance = SlavesConfig.RELEASED_SLAVE_DROP_TWO_PARTS_CHANCE.get().floatValue();
        final float onePartChance = SlavesConfig.RELEASED_SLAVE_DROP_ONE_PART_CHANCE.get().floatValue();

        if (roll < threePartChance) {
            return 3;
        }
        if (roll < threePartChance + twoPartChance) {
            return 2;
        }
        if (roll < threePartChance + twoPartChance + onePartChance) {
            return 1;
        }
        return 0;
    }
}
