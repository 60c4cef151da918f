/*
 * Drives each server level's cable network registry. At the end of every level tick it runs that
 * level's server tick, and when a level unloads it clears that level's registry. Both handlers
 * ignore client levels, so the registry is only touched from the server side.
 */
package cz.bravafen.event;

import cz.bravafen.energy.CableNetworkRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "slaves")
public final class CableNetworkEvents {
    private CableNetworkEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        if (!(level instanceof ServerLevel serverLevel) || level.isClientSide()) {
            return;
        }

        CableNetworkRegistry.get(serverLevel).onServerTick();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel) || serverLevel.isClientSide()) {
            return;
        }
        CableNetworkRegistry.clear(serverLevel);
    }
}
