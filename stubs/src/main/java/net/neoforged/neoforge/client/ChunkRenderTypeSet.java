// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.List;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private static final ChunkRenderTypeSet NONE = new ChunkRenderTypeSet(List.of());
    private final List<RenderType> types;

    private ChunkRenderTypeSet(List<RenderType> types) { this.types = types; }

    public static ChunkRenderTypeSet none() { return NONE; }
    /**
     * Keeps the order and duplicates as given; NeoForge iterates each chunk layer once, in layer
     * order.
     */
    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(List.of(types)); }

    public boolean isEmpty() { return types.isEmpty(); }
    public boolean contains(RenderType type) { return types.contains(type); }
    @Override public Iterator<RenderType> iterator() { return types.iterator(); }
}
