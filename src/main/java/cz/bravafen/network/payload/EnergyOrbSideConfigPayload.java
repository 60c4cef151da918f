package cz.bravafen.network.payload;

import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.energy.EnergyOrbRelativeSide;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client request to cycle the mode of one side of the orb at pos. The side is relative to the orb.
 */
public record EnergyOrbSideConfigPayload(BlockPos pos, EnergyOrbRelativeSide side) implements CustomPacketPayload {

	public static final Type<EnergyOrbSideConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "energy_orb_side_config"));

	public static final StreamCodec<RegistryFriendlyByteBuf, EnergyOrbSideConfigPayload> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC,
			EnergyOrbSideConfigPayload::pos,
			EnergyOrbRelativeSide.STREAM_CODEC,
			EnergyOrbSideConfigPayload::side,
			EnergyOrbSideConfigPayload::new
	);

	public static void handleServer(EnergyOrbSideConfigPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)) {
				return;
			}
			// Every check must pass. Any failure drops the request without a reply.
			// The position comes from the client, so the player must be within 8 blocks of it
			// before the block entity there is looked up.
			if (!player.canInteractWithBlock(payload.pos(), 8.0)) {
				return;
			}
			BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
			if (!(blockEntity instanceof EnergyOrbBlockEntity orb)) {
				return;
			}
			// The orb decides what cycling means for this side and player.
			orb.tryCycleSideMode(player, payload.side());
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
