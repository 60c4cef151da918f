// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.NEW_ENTITY, null);
    private final String name;
    private final VertexFormat format;
    private final ResourceLocation texture;

    protected RenderType(String name, VertexFormat format, ResourceLocation texture) {
        this.name = name;
        this.format = format;
        this.texture = texture;
    }

    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, texture); }

    public VertexFormat format() { return format; }
    public ResourceLocation texture() { return texture; }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
