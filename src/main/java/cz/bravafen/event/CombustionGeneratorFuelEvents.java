/*
 * Loads the combustion generator fuel energy config each time a server starts.
 */
package cz.bravafen.event;

import cz.bravafen.config.CombustionGeneratorFuelEnergyConfig;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

@EventBusSubscriber(modid = "slaves")
public final class CombustionGeneratorFuelEvents {
    private CombustionGeneratorFuelEvents() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        CombustionGeneratorFuelEnergyConfig.load();
    }
}
