// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// render() only gives the name tag its turn; nothing is drawn.
public abstract class EntityRenderer<T extends Entity> {
    private final Font font;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.font = context.getFont(); }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (shouldShowName(entity)) renderNameTag(entity, entity.getDisplayName(), poseStack, bufferSource, packedLight, partialTick);
    }

    /**
     * Needs both; the game shows the name if shouldShowName holds, or if a custom-named entity is
     * under the crosshair.
     */
    protected boolean shouldShowName(T entity) { return entity.shouldShowName() && entity.hasCustomName(); }

    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {}

    public abstract ResourceLocation getTextureLocation(T entity);

    public Font getFont() { return font; }
}
