// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    /**
     * Block layers use the entity vertex format here, while Minecraft's use the block format.
     */
    private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.NEW_ENTITY, null);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", DefaultVertexFormat.NEW_ENTITY, null);
    private static final RenderType CUTOUT = new RenderType("cutout", DefaultVertexFormat.NEW_ENTITY, null);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.NEW_ENTITY, null);
    private final String name;
    private final VertexFormat format;
    private final ResourceLocation texture;

    protected RenderType(String name, VertexFormat format, ResourceLocation texture) {
        this.name = name;
        this.format = format;
        this.texture = texture;
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    /**
     * Each call makes a new instance without equals, so two calls with the same texture give
     * unequal types, while Minecraft caches one type per texture.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityCutout(ResourceLocation texture) { return new RenderType("entity_cutout", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType entityTranslucentCull(ResourceLocation texture) { return new RenderType("entity_translucent_cull", DefaultVertexFormat.NEW_ENTITY, texture); }
    public static RenderType guiOverlay() { return new RenderType("gui_overlay", DefaultVertexFormat.POSITION_COLOR, null); }
    public static RenderType lightning() { return new RenderType("lightning", DefaultVertexFormat.POSITION_COLOR, null); }
    public static RenderType lines() { return new RenderType("lines", DefaultVertexFormat.POSITION_COLOR, null); }

    public VertexFormat format() { return format; }
    public ResourceLocation texture() { return texture; }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
