/*
 * Draws a tinted, translucent box textured with a fluid's still sprite over a given AABB in the
 * current pose space. renderFluidBox takes the sprite and tint from the fluid's client extensions.
 * It derives each face's UVs from the box coordinates themselves, so a smaller box samples a
 * matching part of the sprite rather than stretching it. It writes all six faces through
 * addDoubleSidedQuad, which calls addVertex eight times per face.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Matrix4f;

final class FluidRenderHelper {
  private FluidRenderHelper() {
  }

  static void renderFluidBox(
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      int packedOverlay,
      FluidStack fluid,
      AABB bounds) {
    // The fluid type's client extensions supply both the still texture and the tint for this
    // particular stack.
    IClientFluidTypeExtensions extensions = IClientFluidTypeExtensions.of(fluid.getFluid());
    ResourceLocation texture = extensions.getStillTexture(fluid);
    // The still texture is looked up on the block atlas.
    TextureAtlasSprite sprite = Minecraft.getInstance()
        .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
        .apply(texture);

    // decomposeColor returns the channels in ARGB order, which is why alpha is read from index 0
    // and red from index 1.
    float[] color = decomposeColor(extensions.getTintColor(fluid));
    float red = color[1];
    float green = color[2];
    float blue = color[3];
    float alpha = color[0];

    // The translucent render type lets the tint's alpha show through.
    VertexConsumer consumer = bufferSource.getBuffer(RenderType.translucent());
    Matrix4f matrix = poseStack.last().pose();

    float x1 = (float) bounds.minX;
    float x2 = (float) bounds.maxX;
    float y1 = (float) bounds.minY;
    float y2 = (float) bounds.maxY;
    float z1 = (float) bounds.minZ;
    float z2 = (float) bounds.maxZ;

    // Top face
    float topU1 = sprite.getU(x1);
    float topU2 = sprite.getU(x2);
    float topV1 = sprite.getV(z1);
    float topV2 = sprite.getV(z2);
    // Top and bottom faces take U from x and V from z. Since box coordinates are used directly as
    // sprite fractions, x from 0.0625 to 0.9375 samples the same span of the sprite.
    addDoubleSidedQuad(consumer, matrix, red, green, blue, alpha, packedOverlay, packedLight,
        new float[]{ x1, y2, z2, topU1, topV2 },
        new float[]{ x2, y2, z2, topU2, topV2 },
        new float[]{ x2, y2, z1, topU2, topV1 },
        new float[]{ x1, y2, z1, topU1, topV1 },
        0, 1, 0);

    // Bottom face
    float bottomU1 = sprite.getU(x1);
    float bottomU2 = sprite.getU(x2);
    float bottomV1 = sprite.getV(z1);
    float bottomV2 = sprite.getV(z2);
    addDoubleSidedQuad(consumer, matrix, red, green, blue, alpha, packedOverlay, packedLight,
        new float[]{ x1, y1, z1, bottomU1, bottomV1 },
        new float[]{ x2, y1, z1, bottomU2, bottomV1 },
        new float[]{ x2, y1, z2, bottomU2, bottomV2 },
        new float[]{ x1, y1, z2, bottomU1, bottomV2 },
        0, -1, 0);

    // +Z face
    float frontU1 = sprite.getU(x1);
    float frontU2 = sprite.getU(x2);
    // Side faces take V from y. A partly filled box therefore shows only the lower part of the
    // sprite's height range instead of squashing the whole texture.
    float frontV1 = sprite.getV(y1);
    float frontV2 = sprite.getV(y2);
    addDoubleSidedQuad(consumer, matrix, red, green, blue, alpha, packedOverlay, packedLight,
        new float[]{ x2, y1, z2, frontU2, frontV1 },
        new float[]{ x2, y2, z2, frontU2, frontV2 },
        new float[]{ x1, y2, z2, frontU1, frontV2 },
        new float[]{ x1, y1, z2, frontU1, frontV1 },
        0, 0, 1);

    // -Z face
    addDoubleSidedQuad(consumer, matrix, red, green, blue, alpha, packedOverlay, packedLight,
        new float[]{ x1, y1, z1, frontU2, frontV1 },
        new float[]{ x1, y2, z1, frontU2, frontV2 },
        new float[]{ x2, y2, z1, frontU1, frontV2 },
        new float[]{ x2, y1, z1, frontU1, frontV1 },
        0, 0, -1);

    // -X face
    float sideU1 = sprite.getU(z1);
    // The X faces take U from z and reuse the V values computed for the Z faces.
    float sideU2 = sprite.getU(z2);
    addDoubleSidedQuad(consumer, matrix, red, green, blue, alpha, packedOverlay, packedLight,
        new float[]{ x1, y1, z2, sideU2, frontV1 },
        new float[]{ x1, y2, z2, sideU2, frontV2 },
        new float[]{ x1, y2, z1, sideU1, frontV2 },
        new float[]{ x1, y1, z1, sideU1, frontV1 },
        -1, 0, 0);

    // +X face
    addDoubleSidedQuad(consumer, matrix, red, green, blue, alpha, packedOverlay, packedLight,
        new float[]{ x2, y1, z1, sideU1, frontV1 },
        new float[]{ x2, y2, z1, sideU1, frontV2 },
        new float[]{ x2, y2, z2, sideU2, frontV2 },
        new float[]{ x2, y1, z2, sideU2, frontV1 },
        1, 0, 0);
  }

  /**
   * Each face is written twice: once in the given order with the given normal, and once in
   * reversed winding with the negated normal. This makes the fluid visible both from outside and
   * from inside the box, at eight vertices per face and 48 per box.
   */
  private static void addDoubleSidedQuad(
      VertexConsumer consumer,
      Matrix4f matrix,
      float red,
      float green,
      float blue,
      float alpha,
      int overlay,
      int light,
      float[] v0,
      float[] v1,
      float[] v2,
      float[] v3,
      float normalX,
      float normalY,
      float normalZ) {
    // Front side
    addVertex(consumer, matrix, v0[0], v0[1], v0[2], red, green, blue, alpha, v0[3], v0[4], overlay, light, normalX, normalY, normalZ);
    addVertex(consumer, matrix, v1[0], v1[1], v1[2], red, green, blue, alpha, v1[3], v1[4], overlay, light, normalX, normalY, normalZ);
    addVertex(consumer, matrix, v2[0], v2[1], v2[2], red, green, blue, alpha, v2[3], v2[4], overlay, light, normalX, normalY, normalZ);
    addVertex(consumer, matrix, v3[0], v3[1], v3[2], red, green, blue, alpha, v3[3], v3[4], overlay, light, normalX, normalY, normalZ);
    // Back side (reversed winding)
    addVertex(consumer, matrix, v0[0], v0[1], v0[2], red, green, blue, alpha, v0[3], v0[4], overlay, light, -normalX, -normalY, -normalZ);
    addVertex(consumer, matrix, v3[0], v3[1], v3[2], red, green, blue, alpha, v3[3], v3[4], overlay, light, -normalX, -normalY, -normalZ);
    addVertex(consumer, matrix, v2[0], v2[1], v2[2], red, green, blue, alpha, v2[3], v2[4], overlay, light, -normalX, -normalY, -normalZ);
    addVertex(consumer, matrix, v1[0], v1[1], v1[2], red, green, blue, alpha, v1[3], v1[4], overlay, light, -normalX, -normalY, -normalZ);
  }

  /**
   * Positions go through the pose matrix. Every vertex of a face shares one colour, overlay, light
   * and normal.
   */
  private static void addVertex(
      VertexConsumer consumer,
      Matrix4f matrix,
      float x,
      float y,
      float z,
      float red,
      float green,
      float blue,
      float alpha,
      float u,
      float v,
      int overlay,
      int light,
      float normalX,
      float normalY,
      float normalZ) {
    consumer.addVertex(matrix, x, y, z)
        .setColor(red, green, blue, alpha)
        .setUv(u, v)
        .setOverlay(overlay)
        .setLight(light)
        .setNormal(normalX, normalY, normalZ);
  }

  /**
   * Splits a packed ARGB int into floats from 0 to 1, returned as {alpha, red, green, blue}. For
   * example 0x80FF0000 gives alpha 128/255 ≈ 0.502, red 1 and green and blue 0. A zero alpha byte,
   * as in an RGB-only value like 0x00FF0000, is treated as fully opaque.
   */
  private static float[] decomposeColor(int color) {
    // The mask after the shift drops the sign bits that a negative int (any alpha byte of 0x80 or
    // more) would carry in.
    float alpha = ((color >> 24) & 0xFF) / 255.0F;
    if (alpha <= 0.0F) {
      alpha = 1.0F;
    }
    float red = ((color >> 16) & 0xFF) / 255.0F;
    float green = ((color >> 8) & 0xFF) / 255.0F;
    float blue = (color & 0xFF) / 255.0F;
    return new float[] { alpha, red, green, blue };
  }
}
