/*
 * Draws a collar on the entity's head as an item. It applies the head part's transform, then the
 * standard head-item offset, then renders the item that SlaveVisualEquipment builds from the
 * entity's collar frame using the HEAD display transform.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveVisualEquipment;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemDisplayContext;

public class SlaveCollarLayer extends RenderLayer<SlaveEntity, SlaveModel> {

    /**
     * Item renderer taken from the renderer context and used to draw the collar stack.
     */
    private final ItemInHandRenderer itemInHandRenderer;

    public SlaveCollarLayer(RenderLayerParent<SlaveEntity, SlaveModel> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            SlaveEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        poseStack.pushPose();
        // The head transform comes first so the collar follows the head's yaw and pitch; the head
        // offset is then applied in that rotated space.
        getParentModel().getHead().translateAndRotate(poseStack);
        CustomHeadLayer.translateToHead(poseStack, false);
        itemInHandRenderer.renderItem(
                entity,
                SlaveVisualEquipment.collarFrame(entity.getCollarFrame()),
                ItemDisplayContext.HEAD,
                false,
                poseStack,
                buffer,
                packedLight
        );
        // Restores the pose so later layers start from the body transform.
        poseStack.popPose();
    }
}
