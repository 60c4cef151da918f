// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    // The game bus; mod-bus events (IModBusEvent) are refused here, as they belong on a mod's bus.
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod-bus event and cannot go on NeoForge.EVENT_BUS");
                }
            })
            .build();

    private NeoForge() {}
}
