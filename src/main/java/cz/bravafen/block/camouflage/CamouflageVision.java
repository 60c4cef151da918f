/*
 * Reports whether a player holds a ConfiguratorItem in either hand, checking the main hand first
 * and the off hand only if that fails.
 */
package cz.bravafen.block.camouflage;

import cz.bravafen.item.ConfiguratorItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CamouflageVision {
    private CamouflageVision() {}

    public static boolean hasVision(Player player) {
        return isConfigurator(player.getMainHandItem()) || isConfigurator(player.getOffhandItem());
    }

    private static boolean isConfigurator(ItemStack stack) {
        return stack.getItem() instanceof ConfiguratorItem;
    }
}
