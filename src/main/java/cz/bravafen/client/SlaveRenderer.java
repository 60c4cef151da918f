/*
 * Renders slave entities with a humanoid model, a shadow radius of 0.5 and a texture chosen by
 * each entity's skin id. On top of the body it stacks layers for armor, collar, backpack and held
 * items. For entities that SlaveNameTagHelper selects, the name tag gains a second line showing
 * health.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.util.SlaveSkins;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SlaveRenderer extends HumanoidMobRenderer<SlaveEntity, SlaveModel> {

    public SlaveRenderer(EntityRendererProvider.Context context) {
        super(context, new SlaveModel(context.bakeLayer(SlaveModel.LAYER_LOCATION)), 0.5F);
        // Layers draw in the order they are added, so armor comes first, then the collar and
        // backpack, and held items last; armor uses the player's inner and outer armor models.
        this.addLayer(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()
        ));
        this.addLayer(new SlaveCollarLayer(this, context.getItemInHandRenderer()));
        this.addLayer(new CarrierBackpackLayer(this));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(SlaveEntity entity) {
        // The texture is resolved on every frame from the entity's current skin id, so a skin
        // change shows up at once.
        return SlaveSkins.texture(entity.getSkinId());
    }

    @Override
    protected void renderNameTag(
            SlaveEntity entity,
            Component displayName,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float partialTick
    ) {
        // Entities without a health display get the unchanged vanilla name tag.
        if (!SlaveNameTagHelper.showsHealth(entity)) {
            super.renderNameTag(entity, displayName, poseStack, bufferSource, packedLight, partialTick);
            return;
        }

        // The base renderNameTag positions its text relative to the pose it receives, so the
        // translation before the second call lifts the health label; pop removes that shift
        // afterwards.
        poseStack.pushPose();
        // Draw name, then the health label above it.
        super.renderNameTag(entity, displayName, poseStack, bufferSource, packedLight, partialTick);
        poseStack.translate(0.0F, SlaveNameTagHelper.healthAboveNameOffset(), 0.0F);
        super.renderNameTag(
                entity,
                SlaveNameTagHelper.healthLabel(entity),
                poseStack,
                bufferSource,
                packedLight,
                partialTick
        );
        poseStack.popPose();
    }
}
