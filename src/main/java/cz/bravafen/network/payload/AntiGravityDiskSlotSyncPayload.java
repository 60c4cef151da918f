/*
 * Server-to-client packet carrying the item in the anti-gravity disk equip slot, which the client
 * applies through AntiGravityDiskClient.applySlotSync on its main thread.
 */
package cz.bravafen.network.payload;

import cz.bravafen.client.AntiGravityDiskClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AntiGravityDiskSlotSyncPayload(ItemStack stack) implements CustomPacketPayload {

	public static final Type<AntiGravityDiskSlotSyncPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "anti_gravity_disk_slot_sync"));

	public static final StreamCodec<RegistryFriendlyByteBuf, AntiGravityDiskSlotSyncPayload> STREAM_CODEC =
			StreamCodec.composite(
					ItemStack.OPTIONAL_STREAM_CODEC,
					AntiGravityDiskSlotSyncPayload::stack,
					AntiGravityDiskSlotSyncPayload::new
			);

	public static void handleClient(AntiGravityDiskSlotSyncPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> AntiGravityDiskClient.applySlotSync(payload.stack()));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
