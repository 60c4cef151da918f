/*
 * Block item for the storage module block that gives it an aqua translated name and a help tooltip
 * image from one description key, with no extra hover lines.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class StorageModuleItem extends BlockItem {
	public StorageModuleItem(Block block, Properties properties) {
		super(block, properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.storage_module").withStyle(ChatFormatting.AQUA);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		// The key sits under the block namespace, not the item one, matching the solar panel item.
		return HelpTooltips.forKeys("block.slaves.storage_module.desc");
	}
}
