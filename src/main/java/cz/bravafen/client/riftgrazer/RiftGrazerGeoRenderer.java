/*
 * Draws rift grazers through GeckoLib with a RiftGrazerGeoModel, shrinking both the body and its
 * ground shadow by the entity's age scale.
 */
package cz.bravafen.client.riftgrazer;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.bravafen.entity.RiftGrazerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RiftGrazerGeoRenderer extends GeoEntityRenderer<RiftGrazerEntity> {
    private static final float ADULT_SHADOW_RADIUS = 0.7F;

    public RiftGrazerGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new RiftGrazerGeoModel());
        // Sets the full-size shadow; render overwrites it on every frame with the scaled value.
        this.shadowRadius = ADULT_SHADOW_RADIUS;
    }

    @Override
    public void scaleModelForRender(
            float widthScale,
            float heightScale,
            PoseStack poseStack,
            RiftGrazerEntity animatable,
            BakedGeoModel model,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay) {
        // Both axes are multiplied by the same factor, so proportions stay fixed: an age scale of
        // 0.5 turns a width and height scale of 1.0 into 0.5 each.
        float ageScale = animatable.getAgeScale();
        super.scaleModelForRender(
                widthScale * ageScale,
                heightScale * ageScale,
                poseStack,
                animatable,
                model,
                isReRender,
                partialTick,
                packedLight,
                packedOverlay);
    }

    @Override
    public void render(
            RiftGrazerEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight) {
        // shadowRadius is one field shared by every grazer this renderer draws, so it is
        // recomputed before each super.render call; an age scale of 0.5 gives 0.7 × 0.5 = 0.35.
        this.shadowRadius = ADULT_SHADOW_RADIUS * entity.getAgeScale();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
