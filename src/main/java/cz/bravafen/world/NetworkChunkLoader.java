/*
 * Keeps chunks force-loaded for network devices through a NeoForge ticket controller, with each
 * ticket owned by the block position of its device. force and unforce add or remove the ticket for
 * the chunk containing that position, and force does nothing while the config setting is off. When
 * saved tickets are checked on load, validateTickets keeps a ticket only if the block entity at
 * its owner position still wants loading, and drops every ticket when the setting is off.
 */
package cz.bravafen.world;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.LinkedNetworkDeviceBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.config.SlavesConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.world.chunk.LoadingValidationCallback;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

public final class NetworkChunkLoader implements LoadingValidationCallback {
    public static final NetworkChunkLoader INSTANCE = new NetworkChunkLoader();

    /**
     * The controller passes INSTANCE as its validation callback, so the saved tickets it owns are
     * checked by validateTickets.
     */
    public static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("slaves", "network_chunk"),
            INSTANCE
    );

    private NetworkChunkLoader() {
    }

    public static boolean isEnabled() {
        return SlavesConfig.isNetworkChunkForceLoadEnabled();
    }

    @Override
    public void validateTickets(ServerLevel level, TicketHelper ticketHelper) {
        ticketHelper.getBlockTickets().forEach((blockPos, chunks) -> {
            // With the setting off, every saved ticket is removed instead of kept.
            if (!isEnabled()) {
                ticketHelper.removeAllTickets(blockPos);
                return;
            }
            BlockEntity blockEntity = level.getBlockEntity(blockPos);
            // Each device type has its own test; a ticket survives only if one of them matches,
            // otherwise the final removeAllTickets releases it.
            if (blockEntity instanceof AccessTerminalBlockEntity terminal && terminal.shouldForceLoadChunk()) {
                return;
            }
            if (blockEntity instanceof StorageModuleBlockEntity storage && storage.isOperational()) {
                return;
            }
            if (blockEntity instanceof LinkedNetworkDeviceBlockEntity device && device.shouldForceLoadChunk()) {
                return;
            }
            ticketHelper.removeAllTickets(blockPos);
        });
    }

    public static void force(ServerLevel level, BlockPos owner) {
        if (!isEnabled()) {
            return;
        }
        ChunkPos chunk = new ChunkPos(owner);
        // The last two arguments add the ticket and make the chunk ticking, not just loaded.
        CONTROLLER.forceChunk(level, owner, chunk.x, chunk.z, true, true);
    }

    public static void unforce(ServerLevel level, BlockPos owner) {
        // No config check here, so tickets can still be released after the setting is turned off.
        ChunkPos chunk = new ChunkPos(owner);
        CONTROLLER.forceChunk(level, owner, chunk.x, chunk.z, false, true);
    }
}
