// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypeHelper {
    private RenderTypeHelper() {}

    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        // Ignores cull; NeoForge uses it for translucent.
        return chunkRenderType == RenderType.translucent() ? RenderType.entityTranslucentCull(null) : RenderType.entityCutout(null);
    }
}
