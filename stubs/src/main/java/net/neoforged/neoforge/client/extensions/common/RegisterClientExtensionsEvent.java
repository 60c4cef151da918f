// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // A second registration for the same item silently replaces the first in this stub, where
        // NeoForge throws on a duplicate.
        for (Item item : items) ClientExtensionsManager.ITEMS.put(item, extensions);
    }

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... mobEffects) {
        for (MobEffect effect : mobEffects) ClientExtensionsManager.MOB_EFFECTS.put(effect, extensions);
    }

    @SafeVarargs
    public final void registerMobEffect(IClientMobEffectExtensions extensions, Holder<MobEffect>... mobEffects) {
        for (Holder<MobEffect> effect : mobEffects) ClientExtensionsManager.MOB_EFFECTS.put(effect.value(), extensions);
    }
}
