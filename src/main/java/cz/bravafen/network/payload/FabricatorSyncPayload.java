/*
 * Server-to-client snapshot of a fabricator menu's state: the recipes the player has unlocked and
 * the recipe chosen for each selection slot. The client applies it only to the matching open menu
 * through updateClientState.
 */
package cz.bravafen.network.payload;

import cz.bravafen.craft.UnlockedRecipeEntry;
import cz.bravafen.menu.FabricatorMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FabricatorSyncPayload(
		int containerId,
		List<UnlockedRecipeEntry> unlocked,
		List<Optional<ResourceLocation>> selectedSlots
) implements CustomPacketPayload {

	public static final Type<FabricatorSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "fabricator_sync"));

	// Always writes exactly 88 entries, padding missing slots with empty values.
	public static final StreamCodec<RegistryFriendlyByteBuf, List<Optional<ResourceLocation>>> SELECTED_SLOTS_CODEC = StreamCodec.of(
			(buf, slots) -> {
				// The decoder reads a fixed SELECTED_SLOT_COUNT entries with no length prefix, so
				// both sides must loop the same count; a 3-entry list goes out as 3 ids followed
				// by empties, and entries past the count are never written.
				for (int i = 0; i < FabricatorMenu.SELECTED_SLOT_COUNT; i++) {
					Optional<ResourceLocation> entry = i < slots.size() ? slots.get(i) : Optional.empty();
					UnlockedRecipeEntry.OPTIONAL_ID_CODEC.encode(buf, entry);
				}
			},
			buf -> {
				// The decoded list is always exactly SELECTED_SLOT_COUNT long, whatever size the
				// sender's list had.
				List<Optional<ResourceLocation>> slots = new ArrayList<>(FabricatorMenu.SELECTED_SLOT_COUNT);
				for (int i = 0; i < FabricatorMenu.SELECTED_SLOT_COUNT; i++) {
					slots.add(UnlockedRecipeEntry.OPTIONAL_ID_CODEC.decode(buf));
				}
				return slots;
			}
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, FabricatorSyncPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, FabricatorSyncPayload::containerId,
			UnlockedRecipeEntry.LIST_STREAM_CODEC, FabricatorSyncPayload::unlocked,
			SELECTED_SLOTS_CODEC, FabricatorSyncPayload::selectedSlots,
			FabricatorSyncPayload::new
	);

	public static void handleClient(FabricatorSyncPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			// A late packet for a menu the player has already closed or swapped is ignored,
			// because the container id no longer matches.
			if (context.player().containerMenu instanceof FabricatorMenu menu && menu.containerId == payload.containerId()) {
				menu.updateClientState(payload.unlocked(), payload.selectedSlots());
			}
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
