/*
 * Seed item that places its block like any BlockItem, named through SlaveMessages and given a
 * one-key help tooltip.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Extends BlockItem directly, so it skips the SlaveNamedBlockItem base and overrides getName
 * itself.
 */
public class RiftSeedsItem extends BlockItem {
    public RiftSeedsItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.rift_seeds");
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("item.slaves.rift_seeds.desc");
    }
}
