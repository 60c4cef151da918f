/*
 * Draws a GeckoLib-animated miner drone and, when the block entity reports a laser target, a beam
 * from the drone's laser tip to the top of that block. render draws the model first, then
 * renderLaser works out the beam's start and end points in world space. It shifts them to be
 * relative to the anchor block and builds the beam as a four-sided box from flat-coloured quads
 * via putBeam, quad and vertex. The drone can sit away from its anchor block, so the render bounds
 * are widened to cover the drone, the area around it and the target, and off-screen rendering is
 * kept on.
 */
package cz.bravafen.client.miner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.bravafen.block.entity.MinerDroneBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MinerDroneRenderer extends GeoBlockRenderer<MinerDroneBlockEntity> {
    private static final int LASER_COLOR = 0xFFFF2020;
    /**
     * Offset of each beam face from the beam's axis, so the square cross-section is 0.07 blocks
     * across.
     */
    private static final float LASER_WIDTH = 0.035F;
    /**
     * Laser tip offset from the drone's centre, before rotation; laserStartWorld turns X and Z by
     * the drone's yaw and adds Y unchanged.
     */
    private static final double LASER_TIP_X = 0.0D;
    private static final double LASER_TIP_Y = 0.225D;
    private static final double LASER_TIP_Z = -0.03125D;

    public MinerDroneRenderer(BlockEntityRendererProvider.Context context) {
        super(new MinerDroneModel());
    }

    @Override
    protected net.minecraft.core.Direction getFacing(MinerDroneBlockEntity animatable) {
        return animatable.getFacing();
    }

    @Override
    public void render(MinerDroneBlockEntity animatable, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        super.render(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        // The beam is drawn only after the model pass.
        renderLaser(animatable, poseStack, bufferSource);
    }

    private void renderLaser(MinerDroneBlockEntity animatable, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockPos target = animatable.getLaserTarget();
        // With no target the model alone is drawn.
        if (target == null) {
            return;
        }

        BlockPos anchor = animatable.getBlockPos();
        Vec3 startWorld = laserStartWorld(animatable);
        // The beam ends at the centre of the target block's top face.
        Vec3 endWorld = new Vec3(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D);
        // The block entity's pose stack is already at the anchor block's corner, so both world
        // points are made relative to the anchor position.
        Vec3 startLocal = new Vec3(startWorld.x - anchor.getX(), startWorld.y - anchor.getY(), startWorld.z - anchor.getZ());
        Vec3 endLocal = new Vec3(endWorld.x - anchor.getX(), endWorld.y - anchor.getY(), endWorld.z - anchor.getZ());

        poseStack.pushPose();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());
        putBeam(consumer, poseStack.last().pose(), startLocal, endLocal, LASER_COLOR);
        poseStack.popPose();
    }

    private static Vec3 laserStartWorld(MinerDroneBlockEntity animatable) {
        // For a yaw of 90 degrees, cos is 0 and sin is 1, so rotX = 0 - (-0.03125) = 0.03125 and
        // rotZ = 0, which moves the tip 0.03125 along +X.
        double yawRad = Math.toRadians(animatable.getYawDegrees());
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);
        double rotX = LASER_TIP_X * cos - LASER_TIP_Z * sin;
        double rotZ = LASER_TIP_X * sin + LASER_TIP_Z * cos;
        return new Vec3(
                animatable.getDroneX() + 0.5D + rotX,
                animatable.getDroneY() + LASER_TIP_Y,
                animatable.getDroneZ() + 0.5D + rotZ
        );
    }

    /**
     * Splits the packed ARGB int into 0..1 floats and builds a square-section prism along from→to
     * from two axes perpendicular to the beam.
     */
    private static void putBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 from, Vec3 to, int argb) {
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float g = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        float alpha = ((argb >> 24) & 0xFF) / 255.0F;
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // A near-zero length would make the direction divide by almost nothing, so such a beam is
        // skipped.
        if (length < 0.0001D) {
            return;
        }

        Vec3 dir = delta.scale(1.0D / length);
        // The side axis is the beam direction crossed with world up; a beam within about 8 degrees
        // of vertical would give a near-zero cross product, so the X axis is used instead.
        Vec3 side = Math.abs(dir.y) < 0.99D
                ? dir.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize().scale(LASER_WIDTH)
                : dir.cross(new Vec3(1.0D, 0.0D, 0.0D)).normalize().scale(LASER_WIDTH);
        // Crossing the direction with side gives the second axis, perpendicular to both, scaled to
        // the same width.
        Vec3 up = dir.cross(side).normalize().scale(LASER_WIDTH);

        // p0..p3 are the corners around the start point and p4..p7 the matching corners at the
        // end, going round side+up, -side+up, -side-up, side-up.
        Vec3 p0 = from.add(side).add(up);
        Vec3 p1 = from.subtract(side).add(up);
        Vec3 p2 = from.subtract(side).subtract(up);
        Vec3 p3 = from.add(side).subtract(up);
        Vec3 p4 = to.add(side).add(up);
        Vec3 p5 = to.subtract(side).add(up);
        Vec3 p6 = to.subtract(side).subtract(up);
        Vec3 p7 = to.add(side).subtract(up);

        // Each quad joins one edge at the start to the same edge at the end, giving the four long
        // faces; the two ends are left open.
        quad(consumer, matrix, p0, p1, p5, p4, r, g, b, alpha);
        quad(consumer, matrix, p1, p2, p6, p5, r, g, b, alpha);
        quad(consumer, matrix, p2, p3, p7, p6, r, g, b, alpha);
        quad(consumer, matrix, p3, p0, p4, p7, r, g, b, alpha);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix,
                             Vec3 first, Vec3 second, Vec3 third, Vec3 fourth, float r, float g, float blue, float alpha) {
        vertex(consumer, matrix, first, r, g, blue, alpha);
        vertex(consumer, matrix, second, r, g, blue, alpha);
        vertex(consumer, matrix, third, r, g, blue, alpha);
        vertex(consumer, matrix, fourth, r, g, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 pos, float r, float g, float blue, float alpha) {
        // Only position and colour are written, with no light, overlay or texture data.
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z).setColor(r, g, blue, alpha);
    }

    @Override
    public boolean shouldRenderOffScreen(MinerDroneBlockEntity blockEntity) {
        // The drone and beam can lie outside the anchor block, so rendering does not depend on the
        // anchor being in view.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(MinerDroneBlockEntity blockEntity) {
        BlockPos anchor = blockEntity.getBlockPos();
        // The box spans both anchor and drone with fixed margins; an anchor at x=0 and a drone at
        // x=3 give minX -1 and maxX 20.
        double minX = Math.min(anchor.getX(), blockEntity.getDroneX()) - 1.0D;
        double minY = Math.min(anchor.getY(), blockEntity.getDroneY()) - 20.0D;
        double minZ = Math.min(anchor.getZ(), blockEntity.getDroneZ()) - 1.0D;
        double maxX = Math.max(anchor.getX(), blockEntity.getDroneX()) + 17.0D;
        double maxY = Math.max(anchor.getY(), blockEntity.getDroneY()) + 2.0D;
        double maxZ = Math.max(anchor.getZ(), blockEntity.getDroneZ()) + 17.0D;

        BlockPos target = blockEntity.getLaserTarget();
        // The target block's full cell is added so a beam reaching beyond the margins still falls
        // inside the bounds.
        if (target != null) {
            minX = Math.min(minX, target.getX());
            minY = Math.min(minY, target.getY());
            minZ = Math.min(minZ, target.getZ());
            maxX = Math.max(maxX, target.getX() + 1.0D);
            maxY = Math.max(maxY, target.getY() + 1.0D);
            maxZ = Math.max(maxZ, target.getZ() + 1.0D);
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public int getViewDistance() {
        // Distance in blocks within which this block entity is rendered.
        return 256;
    }
}
