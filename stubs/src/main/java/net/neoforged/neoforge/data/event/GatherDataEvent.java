// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.data.event;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted only when a host runs data generation.
public class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator generator;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    /**
     * Stored but never readable here, while NeoForge exposes it through includeClient().
     */
    private final boolean client;
    private final boolean server;

    public GatherDataEvent(DataGenerator generator, CompletableFuture<HolderLookup.Provider> lookupProvider, boolean client, boolean server) {
        this.generator = generator;
        this.lookupProvider = lookupProvider;
        this.client = client;
        this.server = server;
    }

    public DataGenerator getGenerator() { return generator; }
    public CompletableFuture<HolderLookup.Provider> getLookupProvider() { return lookupProvider; }
    public boolean includeServer() { return server; }
}
