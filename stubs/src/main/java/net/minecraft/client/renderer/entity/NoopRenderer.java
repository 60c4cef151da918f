// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    public NoopRenderer(EntityRendererProvider.Context context) { super(context); }

    /**
     * Minecraft returns the block atlas here instead.
     */
    @Override public ResourceLocation getTextureLocation(T entity) { return MISSING; }
}
