// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

// Holds the containers the host made (ModContainer adds itself); nothing else is loaded.
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    void add(ModContainer container) { containers.put(container.getModId(), container); }

    public boolean isLoaded(String modId) { return containers.containsKey(modId); }
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(containers.get(modId)); }
}
