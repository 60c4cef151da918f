// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

// Factories registered through RegisterClientTooltipComponentFactoriesEvent, by data class.
public final class ClientTooltipComponentManager {
    private static final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

    private ClientTooltipComponentManager() {}

    @SuppressWarnings("unchecked")
    public static <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        // Factories are stored, but nothing in this stub looks them up, unlike NeoForge, which
        // builds client tooltip components from them.
        FACTORIES.put(type, data -> factory.apply((T) data));
    }
}
