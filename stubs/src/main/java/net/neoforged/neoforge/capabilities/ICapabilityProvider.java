// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import javax.annotation.Nullable;

// Gives the capability of an object (block entity, item stack) for a context, or null.
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
