/*
 * Item renderer for the miner drone that draws a flat texture in inventory slots and the full
 * GeckoLib model in every other display context. renderByItem branches on the display context: GUI
 * goes to a hand-built quad, and anything else falls through to GeoItemRenderer using
 * MinerDroneItemModel. The vertex helper gives all four corners the same colour, light, overlay
 * and normal, so only position and texture coordinates differ per corner.
 */
package cz.bravafen.client.miner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.bravafen.item.MinerDroneItem;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MinerDroneItemRenderer extends GeoItemRenderer<MinerDroneItem> {
	private static final ResourceLocation GUI_ICON = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/drone.png");
	/**
	 * Full brightness makes the inventory icon independent of the light level; the packedLight
	 * passed to renderByItem is never forwarded to renderGuiIcon.
	 */
	private static final int GUI_LIGHT = LightTexture.FULL_BRIGHT;

	public MinerDroneItemRenderer() {
		super(new MinerDroneItemModel());
	}

	@Override
	public void renderByItem(
		ItemStack stack,
		ItemDisplayContext transformType,
		PoseStack poseStack,
		MultiBufferSource bufferSource,
		int packedLight,
		int packedOverlay
	) {
		// Returning here skips the 3D model entirely for inventory icons.
		if (transformType == ItemDisplayContext.GUI) {
			renderGuiIcon(poseStack, bufferSource, packedOverlay);
			return;
		}

		super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
	}

	private void renderGuiIcon(PoseStack poseStack, MultiBufferSource bufferSource, int packedOverlay) {
		poseStack.pushPose();

		// Vertices are transformed by the current pose, so the unit square from 0 to 1 is placed
		// and scaled by whatever transform the caller has set up.
		Matrix4f pose = poseStack.last().pose();
		VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(GUI_ICON));

		// The corners run counter-clockwise from (0,0) through (1,0), (1,1) and (0,1). Because v
		// is 1 where y is 0 and 0 where y is 1, the top row of the texture lands at y = 1.
		vertex(buffer, pose, 0f, 0f, 0f, 0f, 1f, packedOverlay);
		vertex(buffer, pose, 1f, 0f, 0f, 1f, 1f, packedOverlay);
		vertex(buffer, pose, 1f, 1f, 0f, 1f, 0f, packedOverlay);
		vertex(buffer, pose, 0f, 1f, 0f, 0f, 0f, packedOverlay);

		poseStack.popPose();
	}

	private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, float z, float u, float v, int overlay) {
		buffer.addVertex(pose, x, y, z)
			.setColor(255, 255, 255, 255)
			.setUv(u, v)
			.setOverlay(overlay)
			.setLight(GUI_LIGHT)
			.setNormal(0f, 0f, 1f);
	}
}
