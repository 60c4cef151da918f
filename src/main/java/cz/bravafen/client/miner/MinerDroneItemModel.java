/*
 * GeckoLib model for the miner drone when it is drawn as an item. It uses the same geometry and
 * animation files as the block model, together with the base texture. After the library applies
 * the animation each frame, it zeroes offsets on the drone and eye bones so the item keeps a fixed
 * pose, apart from the drone's vertical motion.
 */
package cz.bravafen.client.miner;

import cz.bravafen.item.MinerDroneItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class MinerDroneItemModel extends GeoModel<MinerDroneItem> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("slaves", "geo/miner_drone.geo.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/miner_drone.png");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("slaves", "animations/miner_drone.animation.json");

	@Override
	public ResourceLocation getModelResource(MinerDroneItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(MinerDroneItem animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(MinerDroneItem animatable) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(MinerDroneItem animatable, long instanceId, AnimationState<MinerDroneItem> animationState) {
		// The super call runs first so that the resets below overwrite whatever the animation has
		// just written to these bones.
		super.setCustomAnimations(animatable, instanceId, animationState);

		GeoBone drone = this.getAnimationProcessor().getBone("drone_bone");
		// Bones are looked up by name each frame and skipped when absent, so a model file without
		// them still renders.
		if (drone != null) {
			// Clear position (except Y) and rotation offsets of the drone bone.
			drone.setPosX(0.0F);
			drone.setPosZ(0.0F);
			drone.setRotX(0.0F);
			drone.setRotY(0.0F);
			drone.setRotZ(0.0F);
		}

		GeoBone eye = this.getAnimationProcessor().getBone("eye");
		// The eye loses all three position offsets, including Y, but keeps its rotation.
		if (eye != null) {
			eye.setPosX(0.0F);
			eye.setPosY(0.0F);
			eye.setPosZ(0.0F);
		}
	}
}
