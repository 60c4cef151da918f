/*
 * A purple, always-glinting tool item. It has a one-line grey tooltip and a separate help image,
 * and it declines to handle clicks on living entities itself.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class AdminToolItem extends Item {
	public AdminToolItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) {
		// PASS means the item never consumes an entity click. Whatever else handles the
		// interaction still gets its turn.
		return InteractionResult.PASS;
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.admin_tool").withStyle(ChatFormatting.LIGHT_PURPLE);
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		// The glint is unconditional, unlike the access card, which glints only when programmed.
		return true;
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		return HelpTooltips.forKeys("item.slaves.admin_tool.desc_2");
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		// desc_1 goes into the text lines, while desc_2 appears only in the help image above.
		tooltipComponents.add(SlaveMessages.text("item.slaves.admin_tool.desc_1").withStyle(ChatFormatting.GRAY));
	}
}
