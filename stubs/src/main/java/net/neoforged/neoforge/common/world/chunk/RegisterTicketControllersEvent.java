// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Registered controllers are kept for the whole run; getControllers() lists them (e.g. to validate).
public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    private static final Map<ResourceLocation, TicketController> CONTROLLERS = new LinkedHashMap<>();

    public void register(TicketController controller) {
        TicketController previous = CONTROLLERS.putIfAbsent(controller.id(), controller);
        if (previous != null && previous != controller) throw new IllegalArgumentException("Duplicate ticket controller " + controller.id());
    }

    public static List<TicketController> getControllers() { return List.copyOf(CONTROLLERS.values()); }
}
