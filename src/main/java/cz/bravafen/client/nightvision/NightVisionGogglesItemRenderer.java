/*
 * Renders the night vision goggles item through GeckoLib. Before each stack is drawn, renderByItem
 * sets the shared model's texture flag from that stack's enabled state. A glow layer checks the
 * same state for the stack being drawn and draws nothing when it is off.
 */
package cz.bravafen.client.nightvision;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.bravafen.item.NightVisionGogglesItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class NightVisionGogglesItemRenderer extends GeoItemRenderer<NightVisionGogglesItem> {
    /**
     * Field initialisers run after the super(...) call, so getGeoModel() already returns the model
     * created in the constructor and the cast matches it.
     */
    private final NightVisionGogglesItemModel gogglesModel = (NightVisionGogglesItemModel) getGeoModel();

    public NightVisionGogglesItemRenderer() {
        super(new NightVisionGogglesItemModel());

        // AutoGlowingGeoLayer is overridden so that it only renders when the googles are ON
        addRenderLayer(new AutoGlowingGeoLayer<NightVisionGogglesItem>(this) {
            @Override
            public void render(PoseStack poseStack, NightVisionGogglesItem animatable, BakedGeoModel bakedModel,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                               float partialTick, int packedLight, int packedOverlay) {
                // The layer reads the stack currently being rendered, so each stack is judged by
                // its own enabled state.
                if (!NightVisionGogglesItem.isEnabled(getCurrentItemStack())) {
                    return;
                }
                super.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
            }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // This must happen before super.renderByItem, because the model picks its texture from the
        // flag during that call.
        gogglesModel.setUseOnTexture(NightVisionGogglesItem.isEnabled(stack));
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
