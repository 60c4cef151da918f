/*
 * Draws small animated cockroach models inside a trap block, but only while the trap's visual
 * state is CLOSED. The block entity's visible count picks that many entries from a fixed table of
 * eight placements. All models sit in a frame centred on the block and turned with its facing.
 * Each model gets its own offset, yaw and scale, plus an instance id derived from the block
 * position, before the shared display renderer draws it.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cz.bravafen.block.CockroachTrapBlock;
import cz.bravafen.block.TrapVisualState;
import cz.bravafen.block.entity.CockroachTrapBlockEntity;
import cz.bravafen.client.cockroach.CockroachDisplayAnimatable;
import cz.bravafen.client.cockroach.CockroachDisplayRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public class CockroachTrapRenderer implements BlockEntityRenderer<CockroachTrapBlockEntity> {
  /**
   * Base model scale, multiplied by crowdScale for each draw.
   */
  private static final float MODEL_SCALE = 0.45F;

  /**
   * Offsets are in block units from the block centre and are applied after the facing rotation.
   * animSeed only feeds the instance id.
   */
  private record CockroachPlacement(float offsetX, float offsetZ, float yawDegrees, int animSeed) {
  }

  /**
   * The render loop indexes this array directly, so the visible count must stay at eight or below.
   */
  private static final CockroachPlacement[] PLACEMENTS = {
      new CockroachPlacement(0.08F, 0.10F, 18.0F, 0),
      new CockroachPlacement(0.24F, 0.22F, 62.0F, 17),
      new CockroachPlacement(-0.26F, 0.18F, -44.0F, 31),
      new CockroachPlacement(0.20F, -0.25F, 138.0F, 48),
      new CockroachPlacement(-0.22F, -0.22F, -112.0F, 63),
      new CockroachPlacement(0.26F, -0.06F, 28.0F, 79),
      new CockroachPlacement(-0.08F, 0.27F, -156.0F, 94),
      new CockroachPlacement(-0.24F, -0.10F, 188.0F, 111)
  };

  private final CockroachDisplayRenderer displayRenderer = new CockroachDisplayRenderer();

  public CockroachTrapRenderer(BlockEntityRendererProvider.Context context) {
  }

  @Override
  public void render(
      CockroachTrapBlockEntity blockEntity,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      int packedOverlay) {
    if (blockEntity.getBlockState().getValue(CockroachTrapBlock.VISUAL) != TrapVisualState.CLOSED) {
      return;
    }

    int cockroachCount = blockEntity.getVisibleCockroachCount();
    if (cockroachCount <= 0) {
      return;
    }

    Direction facing = blockEntity.getBlockState().getValue(CockroachTrapBlock.FACING);
    // More than four cockroaches shrinks each one: 0.45 × 0.9 = 0.405 instead of 0.45.
    float crowdScale = cockroachCount > 4 ? 0.9F : 1.0F;
    // The packed block position makes the instance ids differ from one trap to the next.
    long baseId = blockEntity.getBlockPos().asLong();

    poseStack.pushPose();
    // Moves to the block centre, 0.12 above its floor, so placement offsets are measured from
    // there.
    poseStack.translate(0.5, 0.12, 0.5);
    // Rotating by the negative facing yaw turns the whole layout with the block.
    poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));

    for (int index = 0; index < cockroachCount; index++) {
      CockroachPlacement placement = PLACEMENTS[index];
      poseStack.pushPose();
      poseStack.translate(placement.offsetX(), 0.0, placement.offsetZ());
      poseStack.mulPose(Axis.YP.rotationDegrees(placement.yawDegrees()));
      float scale = MODEL_SCALE * crowdScale;
      poseStack.scale(scale, scale, scale);
      // For example, index 1 mixes seed 17 × 31 = 527 and the index 1 into the packed position by
      // XOR.
      displayRenderer.setInstanceId(baseId ^ (placement.animSeed() * 31L) ^ index);
      displayRenderer.render(
          poseStack,
          CockroachDisplayAnimatable.INSTANCE,
          bufferSource,
          null,
          null,
          packedLight,
          partialTick);
      // Popping per cockroach keeps each offset, yaw and scale from adding up across iterations.
      poseStack.popPose();
    }

    poseStack.popPose();
  }
}
