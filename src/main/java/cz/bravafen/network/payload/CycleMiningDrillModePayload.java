/*
 * Client-to-server request, with no fields, to advance the mining drill mode on whichever hand
 * holds a drill, then show the new mode to the player in the action bar.
 */
package cz.bravafen.network.payload;

import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.item.MiningDrillMode;
import cz.bravafen.util.SlaveMessages;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CycleMiningDrillModePayload() implements CustomPacketPayload {

	public static final Type<CycleMiningDrillModePayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "cycle_mining_drill_mode"));

	/**
	 * A unit codec writes no bytes and always decodes to this same shared instance, which works
	 * because the record is empty.
	 */
	public static final StreamCodec<FriendlyByteBuf, CycleMiningDrillModePayload> STREAM_CODEC =
			StreamCodec.unit(new CycleMiningDrillModePayload());

	public static void handleServer(CycleMiningDrillModePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}
			// The main hand wins: the offhand is checked only when the main hand holds no drill,
			// and if neither hand does, the request is ignored.
			ItemStack stack = player.getMainHandItem();
			if (!(stack.getItem() instanceof MiningDrillItem)) {
				stack = player.getOffhandItem();
				if (!(stack.getItem() instanceof MiningDrillItem)) {
					return;
				}
			}
			MiningDrillMode mode = MiningDrillItem.cycleMode(stack);
			Component message = SlaveMessages.text("message.slaves.mining_drill.mode", mode.displayName())
					.withStyle(ChatFormatting.GOLD);
			// Passing true shows the text in the action bar above the hotbar instead of in chat.
			player.displayClientMessage(message, true);
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
