/*
 * An item that binds itself to the first player who uses it and then acts as that player's access
 * card. Plain use on an unbound card programs it on the server. Shift-use on a bound card lets the
 * owner clear its grants, and anyone else gets a refusal. Whether the stack is programmed decides
 * every behaviour here: the use branch, the entity interaction, the glint and the extra tooltip
 * lines. AccessCardHelper reads and writes that state.
 */
package cz.bravafen.item;

import cz.bravafen.data.GrantedPlayerEntry;
import cz.bravafen.storage.AccessCardHelper;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class AccessCardItem extends Item {
	public AccessCardItem(Properties properties) {
		super(properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.access_card").withStyle(ChatFormatting.AQUA);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Shift-use only matters on a programmed card. An unprogrammed card falls through to the
		// programming path even while sneaking.
		if (player.isShiftKeyDown() && AccessCardHelper.isProgrammed(stack)) {
			// The client reports success without touching state, and the server does the actual
			// clearing.
			if (level.isClientSide()) {
				return InteractionResultHolder.success(stack);
			}
			// A null owner fails the equality test, so it is treated like a foreign owner and
			// refused.
			UUID owner = AccessCardHelper.getOwner(stack);
			if (owner != null && owner.equals(player.getUUID())) {
				if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
					// Grants are cleared through the level, keyed by the owner's UUID, rather than
					// only on this stack.
					AccessCardHelper.clearGrants(serverLevel, owner);
				}
				// A null player means the sound is sent to everyone nearby, the user included.
				level.playSound(
					null,
					player.getX(),
					player.getY(),
					player.getZ(),
					SoundEvents.UI_BUTTON_CLICK.value(),
					SoundSource.PLAYERS,
					0.6F,
					0.7F
				);
				if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
					serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.access_card.cleared").withStyle(ChatFormatting.YELLOW));
				}
				return InteractionResultHolder.success(stack);
			}
			// Reached by any sneaking player who does not own the card.
			if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
				serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.access_card.not_owner").withStyle(ChatFormatting.RED));
			}
			return InteractionResultHolder.fail(stack);
		}
		// A programmed card used without sneaking returns pass, so this item takes no action.
		if (AccessCardHelper.isProgrammed(stack)) {
			return InteractionResultHolder.pass(stack);
		}
		if (level.isClientSide()) {
			return InteractionResultHolder.success(stack);
		}

		// Binding happens only on the server. The sync that follows is keyed by the new owner's
		// UUID, so it refreshes that player's cards across the whole server.
		AccessCardHelper.program(stack, player);
		if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
			AccessCardHelper.syncAllCardsForIdentity(serverLevel.getServer(), player.getUUID());
		}
		level.playSound(
			null,
			player.getX(),
			player.getY(),
			player.getZ(),
			SoundEvents.EXPERIENCE_ORB_PICKUP,
			SoundSource.PLAYERS,
			0.6F,
			1.4F
		);
		if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
			serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.access_card.programmed").withStyle(ChatFormatting.GREEN));
		}
		return InteractionResultHolder.success(stack);
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) {
		// A programmed card aimed at a player returns SUCCESS without changing anything here. This
		// stops the item from falling back to the default entity interaction.
		if (AccessCardHelper.isProgrammed(stack) && interactionTarget instanceof Player) {
			return InteractionResult.SUCCESS;
		}
		return super.interactLivingEntity(stack, player, interactionTarget, usedHand);
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		// The enchantment glint marks a programmed card.
		return AccessCardHelper.isProgrammed(stack);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		return HelpTooltips.forKeys(
			"item.slaves.access_card.desc1",
			"item.slaves.access_card.desc2",
			"item.slaves.access_card.desc3",
			"item.slaves.access_card.desc4"
		);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		// Unprogrammed cards add no text lines. Only the help image from getTooltipImage remains.
		if (!AccessCardHelper.isProgrammed(stack)) {
			return;
		}
		tooltipComponents.add(SlaveMessages.text("item.slaves.access_card.owner", AccessCardHelper.getOwnerDisplayName(stack)).withStyle(ChatFormatting.DARK_AQUA));
		List<GrantedPlayerEntry> granted = AccessCardHelper.getGrantedEntries(stack);
		// With no grants, only the owner line is shown and the access list header is left out.
		if (granted.isEmpty()) {
			return;
		}
		tooltipComponents.add(SlaveMessages.text("item.slaves.access_card.access_list").withStyle(ChatFormatting.GOLD));
		for (GrantedPlayerEntry entry : granted) {
			tooltipComponents.add(SlaveMessages.text("item.slaves.access_card.access_entry", entry.displayName()).withStyle(ChatFormatting.GRAY));
		}
	}
}
