/*
 * Draws a camouflage block entity as a chosen block state, using the block model renderer
 * directly. Players with camouflage vision see the covered state when a conduit is hidden inside;
 * everyone else sees the appearance state the block entity reports. Each render type of the chosen
 * model is tessellated into its matching buffer at the block's position.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.bravafen.block.camouflage.CamouflageVision;
import cz.bravafen.block.entity.CamouflageBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CamouflageRenderer implements BlockEntityRenderer<CamouflageBlockEntity> {
  private final BlockRenderDispatcher blockRenderer;

  public CamouflageRenderer(BlockEntityRendererProvider.Context context) {
    this.blockRenderer = context.getBlockRenderDispatcher();
  }

  @Override
  public void render(
      CamouflageBlockEntity blockEntity,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      int packedOverlay) {
    Level level = blockEntity.getLevel();
    if (level == null) {
      return;
    }

    BlockPos pos = blockEntity.getBlockPos();
    Player player = Minecraft.getInstance().player;
    // Vision is checked for the local client player, so each viewer can see the block differently.
    boolean hasVision = player != null && CamouflageVision.hasVision(player);

    // Both conditions must hold; a player with vision but no covered conduit still sees the normal
    // appearance.
    if (hasVision && blockEntity.hasCoveredConduit()) {
      renderBlockState(blockEntity.getCoveredState(), level, pos, poseStack, bufferSource, packedLight);
      return;
    }

    BlockState appearance = blockEntity.getRenderAppearanceState();
    renderBlockState(appearance, level, pos, poseStack, bufferSource, packedLight);
  }

  private void renderBlockState(BlockState state, Level level, BlockPos pos, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    poseStack.pushPose();
    // The random source is seeded from the state and position so that model variants stay the same
    // from frame to frame.
    RandomSource random = RandomSource.create(state.getSeed(pos));
    ModelData modelData = ModelData.EMPTY;
    // A model may use several render types, for example solid and cutout parts, and each is
    // written into its own buffer.
    for (RenderType renderType : blockRenderer.getBlockModel(state).getRenderTypes(state, random, modelData)) {
      VertexConsumer buffer = bufferSource.getBuffer(renderType);
      blockRenderer.getModelRenderer().tesselateBlock(
          level,
          blockRenderer.getBlockModel(state),
          state,
          pos,
          poseStack,
          buffer,
          false,
          random,
          state.getSeed(pos),
          OverlayTexture.NO_OVERLAY,
          modelData,
          renderType
      );
    }
    poseStack.popPose();
  }
}
