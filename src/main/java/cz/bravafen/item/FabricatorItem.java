/*
 * Block item for the fabricator. It inherits from SlaveNamedBlockItem but overrides the name with
 * a fixed aqua translation key and supplies a two-line help tooltip image from block description
 * keys.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class FabricatorItem extends SlaveNamedBlockItem {

    public FabricatorItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // The override replaces whatever name the parent class would produce.
        return SlaveMessages.text("item.slaves.fabricator").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The two block-level description keys become two help lines.
        return HelpTooltips.forKeys("block.slaves.fabricator.desc", "block.slaves.fabricator.desc2");
    }
}
