/*
 * Server-to-client packet reporting that the entity with the given network id has started or
 * stopped anti-gravity flight; the client hands the pair to AntiGravityDiskClient on its main
 * thread.
 */
package cz.bravafen.network.payload;

import cz.bravafen.client.AntiGravityDiskClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AntiGravityDiskFlyingPayload(int entityId, boolean flying) implements CustomPacketPayload {

	public static final Type<AntiGravityDiskFlyingPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "anti_gravity_disk_flying"));

	public static final StreamCodec<FriendlyByteBuf, AntiGravityDiskFlyingPayload> STREAM_CODEC =
			StreamCodec.of((buf, payload) -> {
				// Write order must match the decoder below: first the id as a VarInt, then the
				// flag.
				buf.writeVarInt(payload.entityId());
				buf.writeBoolean(payload.flying());
			}, buf -> new AntiGravityDiskFlyingPayload(buf.readVarInt(), buf.readBoolean()));

	public static void handleClient(AntiGravityDiskFlyingPayload payload, IPayloadContext context) {
		// enqueueWork moves the update off the network thread onto the client's main thread, where
		// client state may be touched.
		context.enqueueWork(() -> AntiGravityDiskClient.setRemoteFlying(payload.entityId(), payload.flying()));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
