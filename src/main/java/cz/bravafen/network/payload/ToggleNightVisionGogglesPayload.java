/*
 * An empty client-to-server signal that flips the enabled state of the night vision goggles in the
 * player's goggles slot. The server ignores it when that slot holds no goggles. It refuses to
 * switch them on when they hold no energy and the configured consumption is positive, unless the
 * player is in creative or spectator mode. Otherwise it toggles the stack and writes it back. It
 * then sends the slot contents to the player and every client tracking them and shows the new
 * state on the action bar.
 */
package cz.bravafen.network.payload;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.NightVisionGogglesHelper;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.util.SlaveMessages;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleNightVisionGogglesPayload() implements CustomPacketPayload {
    public static final Type<ToggleNightVisionGogglesPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("slaves", "toggle_nightvision_googles"));

    /**
     * The unit codec writes no bytes, and each decode yields this one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleNightVisionGogglesPayload> STREAM_CODEC = StreamCodec
            .unit(new ToggleNightVisionGogglesPayload());

    public static void handleServer(ToggleNightVisionGogglesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            ItemStack goggles = NightVisionGogglesSlot.getGoggles(player);
            if (!NightVisionGogglesHelper.isNightVisionGoggles(goggles)) {
                return;
            }

            // The state before the toggle decides whether the energy check applies, so switching
            // the goggles off is never refused.
            boolean turningOn = !NightVisionGogglesItem.isEnabled(goggles);
            // In survival with zero stored energy the goggles still turn on when consumption is
            // configured as 0.0, but with 0.5 the request is refused.
            if (turningOn && !player.isCreative() && !player.isSpectator()
                    && NightVisionGogglesItem.readStoredEnergy(goggles) <= 0
                    && SlavesConfig.getNightVisionGogglesEnergyConsumption() > 0.0D) {
                // Passing true shows the text on the action bar instead of in chat.
                player.displayClientMessage(
                        SlaveMessages.text("message.slaves.nightvision_googles.no_energy").withStyle(ChatFormatting.RED),
                        true);
                return;
            }

            // The returned state picks the message below, and the stack is written back through
            // setGoggles so the slot storage holds the toggled value.
            boolean enabled = NightVisionGogglesItem.toggleEnabled(goggles);
            NightVisionGogglesSlot.setGoggles(player, goggles);
            sync(player);

            Component message = SlaveMessages.text(
                    enabled
                    ? "message.slaves.nightvision_googles.enabled"
                    : "message.slaves.nightvision_googles.disabled")
                    .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY);
            player.displayClientMessage(message, true);
        });
    }

    private static void sync(ServerPlayer player) {
        // The stack is copied so the outgoing payload does not share the live server stack, and
        // the same payload with the player's entity id goes to the player and to each client
        // tracking them.
        ItemStack synced = NightVisionGogglesSlot.getGoggles(player).copy();
        NightVisionGogglesSlotSyncPayload sync = new NightVisionGogglesSlotSyncPayload(player.getId(), synced);
        PacketDistributor.sendToPlayer(player, sync);
        PacketDistributor.sendToPlayersTrackingEntity(player, sync);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
