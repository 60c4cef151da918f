// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    // Stand-in: no RegistrationInfo argument.
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
