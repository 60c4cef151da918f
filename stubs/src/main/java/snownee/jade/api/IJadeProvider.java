// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();

    default int getDefaultPriority() { return 0; }

    default boolean isRequired() { return false; }
}
