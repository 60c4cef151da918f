/*
 * Client-to-server request for the open fabricator menu either to add a recipe to its selection or
 * to clear one selected slot. One record covers both actions: a present recipeId means add;
 * otherwise a non-negative clearSlotIndex names the slot to clear, and the two factories build
 * these shapes.
 */
package cz.bravafen.network.payload;

import cz.bravafen.craft.UnlockedRecipeEntry;
import cz.bravafen.menu.FabricatorMenu;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FabricatorSelectRecipePayload(
		int containerId,
		Optional<ResourceLocation> recipeId,
		int clearSlotIndex
) implements CustomPacketPayload {

	public static final Type<FabricatorSelectRecipePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "fabricator_select"));
	public static final StreamCodec<RegistryFriendlyByteBuf, FabricatorSelectRecipePayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, FabricatorSelectRecipePayload::containerId,
			UnlockedRecipeEntry.OPTIONAL_ID_CODEC, FabricatorSelectRecipePayload::recipeId,
			ByteBufCodecs.VAR_INT, FabricatorSelectRecipePayload::clearSlotIndex,
			FabricatorSelectRecipePayload::new
	);

	public static FabricatorSelectRecipePayload add(int containerId, ResourceLocation recipeId) {
		// -1 marks that there is no slot to clear; the handler ignores the index whenever a recipe
		// id is present anyway.
		return new FabricatorSelectRecipePayload(containerId, Optional.of(recipeId), -1);
	}

	public static FabricatorSelectRecipePayload clearSlot(int containerId, int slotIndex) {
		return new FabricatorSelectRecipePayload(containerId, Optional.empty(), slotIndex);
	}

	public static void handleServer(FabricatorSelectRecipePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer serverPlayer)) {
				return;
			}
			// The container id must match the menu the player has open now, so a packet sent for a
			// menu that has since closed or been replaced is dropped.
			if (serverPlayer.containerMenu instanceof FabricatorMenu menu && menu.containerId == payload.containerId()) {
				if (payload.recipeId().isPresent()) {
					menu.addSelectedRecipe(serverPlayer, payload.recipeId().get());
				} else if (payload.clearSlotIndex() >= 0) {
					menu.clearSelectedSlot(serverPlayer, payload.clearSlotIndex());
				}
			}
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
