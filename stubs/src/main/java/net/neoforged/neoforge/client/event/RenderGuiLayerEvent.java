// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final ResourceLocation name;
    private final GuiGraphics guiGraphics;
    private final DeltaTracker partialTick;

    protected RenderGuiLayerEvent(ResourceLocation name, GuiGraphics guiGraphics, DeltaTracker partialTick) {
        this.name = name;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public ResourceLocation getName() { return name; }
    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    public DeltaTracker getPartialTick() { return partialTick; }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(ResourceLocation name, GuiGraphics guiGraphics, DeltaTracker partialTick) { super(name, guiGraphics, partialTick); }
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(ResourceLocation name, GuiGraphics guiGraphics, DeltaTracker partialTick) { super(name, guiGraphics, partialTick); }
    }
}
