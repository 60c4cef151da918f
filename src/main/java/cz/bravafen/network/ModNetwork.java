/*
 * Registers the mod's custom packets with NeoForge when the payload-handler registration event
 * fires, pairing each payload's type id and stream codec with a handler lambda. Client-bound
 * payloads forward to their static handleClient method and server-bound ones to handleServer, so
 * the direction chosen here must agree with which method the payload defines. All of them share
 * one registrar under the mod namespace at version "1". sendStorageSync is the outbound helper for
 * pushing a storage snapshot to a single player.
 */
package cz.bravafen.network;

import cz.bravafen.network.payload.AntiGravityDiskFlyingPayload;
import cz.bravafen.network.payload.AntiGravityDiskSlotSyncPayload;
import cz.bravafen.network.payload.CycleMiningDrillModePayload;
import cz.bravafen.network.payload.EnergyOrbSideConfigPayload;
import cz.bravafen.network.payload.FabricatorSelectRecipePayload;
import cz.bravafen.network.payload.FabricatorSyncPayload;
import cz.bravafen.network.payload.ItemPipeConfigPayload;
import cz.bravafen.network.payload.NightVisionGogglesSlotSyncPayload;
import cz.bravafen.network.payload.RenameSlavePayload;
import cz.bravafen.network.payload.ResearchRecipeSyncPayload;
import cz.bravafen.network.payload.ResearchScanSyncPayload;
import cz.bravafen.network.payload.ResearchUnlockPayload;
import cz.bravafen.network.payload.StorageActionPayload;
import cz.bravafen.network.payload.StorageCraftRequestPayload;
import cz.bravafen.network.payload.StorageCraftingRecipeTransferPayload;
import cz.bravafen.network.payload.StorageRequestSyncPayload;
import cz.bravafen.network.payload.StorageSyncPayload;
import cz.bravafen.network.payload.ToggleNightVisionGogglesPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The subscriber annotation lets NeoForge find register by its event parameter, so nothing in the
 * code calls it; the class holds only static members, and the private constructor blocks
 * instances.
 */
@SuppressWarnings("null")
@EventBusSubscriber(modid = "slaves")
public final class ModNetwork {

	private ModNetwork() {
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// NeoForge compares this version string with the other side's during connection, and a
		// mismatch for the namespace is rejected, so the string should change whenever any
		// payload's wire format here changes incompatibly.
		PayloadRegistrar registrar = event.registrar("slaves").versioned("1");

		// The server sends this snapshot through sendStorageSync below, and the client handles it.
		registrar.playToClient(StorageSyncPayload.TYPE, StorageSyncPayload.STREAM_CODEC,
				(payload, context) -> StorageSyncPayload.handleClient(payload, context)
		);
		// playToServer registrations accept packets only travelling from client to server, and
		// handlers get the sender from the context's player.
		registrar.playToServer(StorageActionPayload.TYPE, StorageActionPayload.STREAM_CODEC,
				(payload, context) -> StorageActionPayload.handleServer(payload, context)
		);
		registrar.playToServer(StorageRequestSyncPayload.TYPE, StorageRequestSyncPayload.STREAM_CODEC,
				(payload, context) -> StorageRequestSyncPayload.handleServer(payload, context)
		);
		registrar.playToServer(StorageCraftingRecipeTransferPayload.TYPE, StorageCraftingRecipeTransferPayload.STREAM_CODEC,
				(payload, context) -> StorageCraftingRecipeTransferPayload.handleServer(payload, context)
		);
		registrar.playToClient(ResearchRecipeSyncPayload.TYPE, ResearchRecipeSyncPayload.STREAM_CODEC,
				(payload, context) -> ResearchRecipeSyncPayload.handleClient(payload, context)
		);
		registrar.playToServer(ResearchUnlockPayload.TYPE, ResearchUnlockPayload.STREAM_CODEC,
				(payload, context) -> ResearchUnlockPayload.handleServer(payload, context)
		);
		registrar.playToClient(ResearchScanSyncPayload.TYPE, ResearchScanSyncPayload.STREAM_CODEC,
				(payload, context) -> ResearchScanSyncPayload.handleClient(payload, context)
		);
		registrar.playToClient(FabricatorSyncPayload.TYPE, FabricatorSyncPayload.STREAM_CODEC,
				(payload, context) -> FabricatorSyncPayload.handleClient(payload, context)
		);
		registrar.playToServer(FabricatorSelectRecipePayload.TYPE, FabricatorSelectRecipePayload.STREAM_CODEC,
				(payload, context) -> FabricatorSelectRecipePayload.handleServer(payload, context)
		);
		registrar.playToServer(StorageCraftRequestPayload.TYPE, StorageCraftRequestPayload.STREAM_CODEC,
				(payload, context) -> StorageCraftRequestPayload.handleServer(payload, context)
		);
		registrar.playToServer(EnergyOrbSideConfigPayload.TYPE, EnergyOrbSideConfigPayload.STREAM_CODEC,
				(payload, context) -> EnergyOrbSideConfigPayload.handleServer(payload, context)
		);
		registrar.playToServer(ItemPipeConfigPayload.TYPE, ItemPipeConfigPayload.STREAM_CODEC,
				(payload, context) -> ItemPipeConfigPayload.handleServer(payload, context)
		);
		registrar.playToClient(AntiGravityDiskFlyingPayload.TYPE, AntiGravityDiskFlyingPayload.STREAM_CODEC,
				(payload, context) -> AntiGravityDiskFlyingPayload.handleClient(payload, context)
		);
		registrar.playToClient(AntiGravityDiskSlotSyncPayload.TYPE, AntiGravityDiskSlotSyncPayload.STREAM_CODEC,
				(payload, context) -> AntiGravityDiskSlotSyncPayload.handleClient(payload, context)
		);
		registrar.playToClient(NightVisionGogglesSlotSyncPayload.TYPE, NightVisionGogglesSlotSyncPayload.STREAM_CODEC,
				(payload, context) -> NightVisionGogglesSlotSyncPayload.handleClient(payload, context)
		);
		registrar.playToServer(ToggleNightVisionGogglesPayload.TYPE, ToggleNightVisionGogglesPayload.STREAM_CODEC,
				(payload, context) -> ToggleNightVisionGogglesPayload.handleServer(payload, context)
		);
		registrar.playToServer(CycleMiningDrillModePayload.TYPE, CycleMiningDrillModePayload.STREAM_CODEC,
				(payload, context) -> CycleMiningDrillModePayload.handleServer(payload, context)
		);
		registrar.playToServer(RenameSlavePayload.TYPE, RenameSlavePayload.STREAM_CODEC,
				(payload, context) -> RenameSlavePayload.handleServer(payload, context)
		);
	}

	/**
	 * PacketDistributor works out the payload's registered type from the payload itself, so this
	 * only works because StorageSyncPayload is registered above as client-bound.
	 */
	public static void sendStorageSync(ServerPlayer player, StorageSyncPayload payload) {
		PacketDistributor.sendToPlayer(player, payload);
	}
}
