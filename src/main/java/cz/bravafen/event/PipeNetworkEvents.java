/*
 * Drives the pipe network registry of each server level from game events. Every level tick lets
 * the registry do its work, every neighbour update wakes the networks next to the changed
 * position, and unloading a level clears that level's registry.
 */
package cz.bravafen.event;

import cz.bravafen.pipe.PipeNetworkRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "slaves")
public final class PipeNetworkEvents {
    private PipeNetworkEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();

        if (!(level instanceof ServerLevel serverLevel) || level.isClientSide()) {
            return;
        }

        // Runs in the Post phase, so pipe work happens after the level has finished its own tick.
        PipeNetworkRegistry.get(serverLevel).onServerTick();
    }

    @SubscribeEvent
    public static void onBlockUpdate(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel) || serverLevel.isClientSide()) {
            return;
        }

        // Every neighbour notification in the level wakes adjacent networks, not only changes to
        // pipes.
        PipeNetworkRegistry.get(serverLevel).wakeAdjacentNetworks(event.getPos());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel serverLevel && !serverLevel.isClientSide()) {
            PipeNetworkRegistry.clear(serverLevel);
        }
    }
}
