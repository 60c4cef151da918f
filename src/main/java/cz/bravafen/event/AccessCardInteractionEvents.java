/*
 * Server-side handlers for the access card. On login, every card in the player's inventory is
 * synced. Right-clicking another non-spectator player with a programmed card grants that player
 * access to the card owner's network through NetworkAccess; with shift it revokes that access
 * instead. This works only when the holder is the owner. A real change resyncs every card for that
 * owner, plays a sound at the target and messages both players, while a no-op change only messages
 * the holder.
 */
package cz.bravafen.event;

import cz.bravafen.storage.AccessCardHelper;
import cz.bravafen.storage.NetworkAccess;
import cz.bravafen.util.SlaveMessages;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Handles right-clicking entities with the access card to grant/revoke network access.
 * <ul>
 *     <li>Right-click: grant access to the targeted player</li>
 *     <li>Shift + right-click: revoke access from the targeted player</li>
 * </ul>
 */
@EventBusSubscriber(modid = "slaves")
public class AccessCardInteractionEvents {
    private AccessCardInteractionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AccessCardHelper.syncAllCardsInInventory(player);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        // Returns without cancelling, so the client keeps its normal interaction and every access
        // change happens on the server.
        if (player.level().isClientSide) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        // Other items and unprogrammed cards leave the event untouched for normal handling.
        if (!AccessCardHelper.isAccessCard(stack) || !AccessCardHelper.isProgrammed(stack)) {
            return;
        }

        // Non-player entities also pass through uncancelled.
        if (!(event.getTarget() instanceof Player target)) {
            return;
        }

        if (target.isSpectator()) {
            return;
        }

        UUID cardOwner = AccessCardHelper.getOwner(stack);
        // A programmed card with no stored owner does nothing and does not cancel.
        if (cardOwner == null) {
            return;
        }

        // A card held by anyone but its owner cannot change access; the interaction is cancelled
        // with FAIL.
        if (!cardOwner.equals(player.getUUID())) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.not_owner")
                                .withStyle(ChatFormatting.RED)
                );
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Targeting the card owner is cancelled with PASS and changes nothing.
        if (target.getUUID().equals(cardOwner)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.PASS);
            return;
        }

        // The cast relies on the client-side return above.
        ServerLevel level = (ServerLevel) player.level();

        if (player.isShiftKeyDown()) {
            handleRevoke(player, target, level, cardOwner);
        } else {
            handleGrant(player, target, level, cardOwner);
        }

        // Both grant and revoke paths end cancelled with SUCCESS, including when nothing changed.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static void handleGrant(Player player, Player target, ServerLevel level, UUID identity) {
        // grant returns false when nothing was added, which this handler reports as already
        // granted, with no sync and no sound.
        boolean added = NetworkAccess.grant(level, identity, target.getUUID());
        if (added) {
            // Resyncs every card tied to this owner identity across the server, not only the one
            // in hand.
            AccessCardHelper.syncAllCardsForIdentity(level.getServer(), identity);

            // A null player argument sends the sound to every nearby player, the holder included.
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.2f);

            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.access_granted", target.getName().getString())
                                .withStyle(ChatFormatting.GREEN)
                );
            }

            if (target instanceof ServerPlayer targetPlayer) {
                targetPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.access_received", player.getName().getString())
                                .withStyle(ChatFormatting.GREEN)
                );
            }
        } else {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.already_granted", target.getName().getString())
                                .withStyle(ChatFormatting.YELLOW)
                );
            }
        }
    }

    private static void handleRevoke(Player player, Player target, ServerLevel level, UUID identity) {
        // revoke returns false when there was nothing to remove, which is reported to the holder
        // as not granted.
        boolean removed = NetworkAccess.revoke(level, identity, target.getUUID());
        if (removed) {
            AccessCardHelper.syncAllCardsForIdentity(level.getServer(), identity);

            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.5f, 0.8f);

            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.access_revoked", target.getName().getString())
                                .withStyle(ChatFormatting.YELLOW)
                );
            }

            if (target instanceof ServerPlayer targetPlayer) {
                targetPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.access_removed", player.getName().getString())
                                .withStyle(ChatFormatting.RED)
                );
            }
        } else {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(
                        SlaveMessages.text("item.slaves.access_card.not_granted", target.getName().getString())
                                .withStyle(ChatFormatting.RED)
                );
            }
        }
    }
}
