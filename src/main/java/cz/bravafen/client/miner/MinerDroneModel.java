/*
 * GeckoLib model for the placed miner drone block entity. The texture is chosen from the block
 * state. After the library applies the animation each frame, the drone bone is either moved to the
 * entity's current flying position and heading, or reset to a rest pose. The flying position is
 * measured from the anchor block and turned into the block's facing frame, and facingYawDegrees
 * supplies the angle used for both that position rotation and the heading offset.
 */
package cz.bravafen.client.miner;

import cz.bravafen.block.MinerDroneBlock;
import cz.bravafen.block.entity.MinerDroneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class MinerDroneModel extends GeoModel<MinerDroneBlockEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("slaves", "geo/miner_drone.geo.json");
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("slaves", "animations/miner_drone.animation.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/miner_drone.png");
	private static final ResourceLocation TEXTURE_IDLE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/miner_drone_idle.png");
	private static final ResourceLocation TEXTURE_ACTIVE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/miner_drone_active.png");

	@Override
	public ResourceLocation getModelResource(MinerDroneBlockEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(MinerDroneBlockEntity animatable) {
		// WORKING is checked before LINKED, so a working drone shows the active texture even when
		// it is also linked. hasProperty guards states that lack these properties, and such states
		// fall back to the base texture.
		var state = animatable.getBlockState();
		if (state.hasProperty(MinerDroneBlock.WORKING) && state.getValue(MinerDroneBlock.WORKING)) {
			return TEXTURE_ACTIVE;
		}

		if (state.hasProperty(MinerDroneBlock.LINKED) && state.getValue(MinerDroneBlock.LINKED)) {
			return TEXTURE_IDLE;
		}

		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(MinerDroneBlockEntity animatable) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(MinerDroneBlockEntity animatable, long instanceId, AnimationState<MinerDroneBlockEntity> animationState) {
		super.setCustomAnimations(animatable, instanceId, animationState);

		GeoBone drone = this.getAnimationProcessor().getBone("drone_bone");
		if (drone == null) {
			return;
		}

		boolean inFlight = animatable.shouldPlayFlyAnimation();
		// The drone's world coordinates minus the anchor block give an offset in blocks. That
		// offset is rotated by the facing angle, scaled by 16 into model units, and X is negated
		// after scaling.
		if (inFlight) {
			BlockPos anchor = animatable.getBlockPos();
			double wx = animatable.getDroneX() - anchor.getX();
			double wy = animatable.getDroneY() - anchor.getY();
			double wz = animatable.getDroneZ() - anchor.getZ();
			float facingRad = (float) Math.toRadians(facingYawDegrees(animatable.getFacing()));
			double cos = Math.cos(facingRad);
			double sin = Math.sin(facingRad);
			// For facing EAST (90 degrees), cos is 0 and sin is 1, so mx = wz and mz = -wx. A
			// drone one block east of its anchor (wx = 1, wz = 0) therefore ends up at posX = 0,
			// posZ = -16.
			double mx = (wx * cos) + (wz * sin);
			double mz = (-wx * sin) + (wz * cos);

			drone.setPosX((float) -(mx * 16.0));
			drone.setPosY((float) (wy * 16.0));
			drone.setPosZ((float) (mz * 16.0));
			// The heading is made relative to the facing. For example, yaw 180 on an EAST-facing
			// block gives localYaw 90 and a rotY of -pi/2 radians.
			float localYaw = animatable.getYawDegrees() - facingYawDegrees(animatable.getFacing());
			drone.setRotY((float) Math.toRadians(-localYaw));
			return;
		}

		// Explicitly clear offsets that can be left by fly mode or previous idle motion.
		drone.setPosX(0.0F);
		drone.setPosZ(0.0F);
		// When enabled, only Y is zeroed and the rotations are left to the animation. When
		// disabled, the rotations and the eye offsets are reset but the drone's Y offset is kept.
		if (animatable.isEnabled()) {
			drone.setPosY(0.0F);
		} else {
			drone.setRotX(0.0F);
			drone.setRotY(0.0F);
			drone.setRotZ(0.0F);

			GeoBone eye = this.getAnimationProcessor().getBone("eye");
			if (eye != null) {
				eye.setPosX(0.0F);
				eye.setPosY(0.0F);
				eye.setPosZ(0.0F);
			}
		}
	}

	/**
	 * Maps horizontal facings to yaw in degrees. NORTH, UP and DOWN all fall to the default of 0.
	 */
	public static float facingYawDegrees(Direction facing) {
		return switch (facing) {
			case EAST -> 90.0F;
			case SOUTH -> 180.0F;
			case WEST -> 270.0F;
			default -> 0.0F;
		};
	}
}
