// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

// Extensions registered through RegisterClientExtensionsEvent.
public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new IdentityHashMap<>();
    static final Map<MobEffect, IClientMobEffectExtensions> MOB_EFFECTS = new IdentityHashMap<>();

    private ClientExtensionsManager() {}
}
