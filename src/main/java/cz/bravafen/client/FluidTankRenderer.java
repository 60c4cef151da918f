/*
 * Shows a tank's stored fluid as a box inside the tank walls whose height follows the fill level.
 * FluidRenderHelper does the drawing.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.bravafen.block.entity.FluidTankBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidTankRenderer implements BlockEntityRenderer<FluidTankBlockEntity> {
  /**
   * Horizontal extent of the fluid box in block units, on both x and z.
   */
  private static final float MIN = 0.062539086F;
  private static final float MAX = 0.9374609F;
  private static final float BASE_Y = 0.062539086F;
  /**
   * BASE_Y + INNER_HEIGHT equals MAX, so a full tank reaches the same height as the side inset.
   */
  private static final float INNER_HEIGHT = 0.8749218F;

  public FluidTankRenderer(BlockEntityRendererProvider.Context context) {
  }

  @Override
  public void render(
      FluidTankBlockEntity blockEntity,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      int packedOverlay) {
    if (blockEntity.getLevel() == null) {
      return;
    }

    FluidStack fluid = blockEntity.getStoredFluid();
    if (fluid.isEmpty()) {
      return;
    }

    // Capacity here is fixed at 64000. An amount of 32000 gives a ratio of 0.5 and a top of about
    // 0.0625 + 0.4375 = 0.5.
    float fillRatio = fluid.getAmount() / 64000.0F;
    float fluidTop = BASE_Y + INNER_HEIGHT * fillRatio;
    // A ratio of zero or less leaves no height to draw.
    if (fluidTop <= BASE_Y) {
      return;
    }

    AABB bounds = new AABB(MIN, BASE_Y, MIN, MAX, fluidTop, MAX);
    FluidRenderHelper.renderFluidBox(poseStack, bufferSource, packedLight, packedOverlay, fluid, bounds);
  }
}
