/*
 * Draws slavemaster block entities with GeckoLib, turns the model to the block's FACING property,
 * and widens culling so a model larger than its block is still drawn.
 */
package cz.bravafen.client.slavemaster;

import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class SlaveMasterRenderer extends GeoBlockRenderer<SlaveMasterBlockEntity> {
    public SlaveMasterRenderer(BlockEntityRendererProvider.Context context) {
        super(new SlaveMasterModel());
    }

    @Override
    protected Direction getFacing(SlaveMasterBlockEntity animatable) {
        // The facing comes from the block state, so rotating the placed block rotates the model
        // with no extra synced data.
        return animatable.getBlockState().getValue(SlaveMasterBlock.FACING);
    }

    @Override
    public boolean shouldRenderOffScreen(SlaveMasterBlockEntity blockEntity) {
        // Returning true keeps the model drawn while the block itself lies outside the view
        // frustum, which matters because the bounding box below is larger than the block.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(SlaveMasterBlockEntity blockEntity) {
        // Grows the one-block box by 1 on x and z and by 0.5 on y on each side, giving a 3 × 2 × 3
        // region centred on the block.
        return new AABB(blockEntity.getBlockPos()).inflate(1.0D, 0.5D, 1.0D);
    }

    @Override
    public boolean shouldRender(SlaveMasterBlockEntity blockEntity, Vec3 camera) {
        // Distance is measured in a straight line from the camera to the block centre and compared
        // with the renderer's view distance.
        Vec3 center = Vec3.atCenterOf(blockEntity.getBlockPos());
        return camera.closerThan(center, this.getViewDistance());
    }
}
