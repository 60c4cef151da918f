// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.event.brewing;

import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.bus.api.Event;

// Posted on NeoForge.EVENT_BUS while the potion brewing table is built.
public class RegisterBrewingRecipesEvent extends Event {
    private final PotionBrewing.Builder builder;

    public RegisterBrewingRecipesEvent(PotionBrewing.Builder builder) { this.builder = builder; }

    public PotionBrewing.Builder getBuilder() { return builder; }
}
