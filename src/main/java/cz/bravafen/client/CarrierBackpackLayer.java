/*
 * Render layer that draws a backpack item on the body of carrier slave entities. The pose follows
 * the parent model's body part, so the backpack moves with the torso. Released slaves and other
 * professions get no backpack.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveVisualEquipment;
import cz.bravafen.profession.SlaveProfession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;

public class CarrierBackpackLayer extends RenderLayer<SlaveEntity, SlaveModel> {
  public CarrierBackpackLayer(RenderLayerParent<SlaveEntity, SlaveModel> parent) {
    super(parent);
  }

  @Override
  public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, SlaveEntity entity,
                     float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                     float netHeadYaw, float headPitch) {
    // Released slaves show no backpack even when their profession is carrier.
    if (entity.isReleased() || entity.getProfession() != SlaveProfession.CARRIER) {
      return;
    }

    poseStack.pushPose();
    // Applying the body part's transform makes the item follow the torso's position and rotation.
    this.getParentModel().body.translateAndRotate(poseStack);
    // The item is drawn with the HEAD display transform, and the entity id is passed as the render
    // seed.
    Minecraft.getInstance().getItemRenderer().renderStatic(
        SlaveVisualEquipment.carrierBackpack(),
        ItemDisplayContext.HEAD,
        packedLight,
        OverlayTexture.NO_OVERLAY,
        poseStack,
        buffer,
        entity.level(),
        entity.getId()
    );
    poseStack.popPose();
  }
}
