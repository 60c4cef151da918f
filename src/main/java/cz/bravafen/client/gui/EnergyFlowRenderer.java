/*
 * Draws the energy gauge, a fill of one block-atlas sprite that rises from the bottom of a box by
 * a given ratio. renderVerticalFill drops empty input, looks up the sprite and turns the ratio
 * into a pixel height. drawTiledSprite then repeats the sprite in 16-pixel tiles, rightward and
 * upward from the bottom-left corner, crops the last column and row, and draws every quad in one
 * batch.
 */
package cz.bravafen.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

/**
 * Minimal helpers for drawing the vertical energy fill using the cropped texture.
 */
public final class EnergyFlowRenderer {

    private static final ResourceLocation ENERGY_SPRITE =
            ResourceLocation.fromNamespaceAndPath("slaves", "gui/energy_widgets/energy");
    private static final int TILE_SIZE = 16;

    private EnergyFlowRenderer() {
    }

    public static void renderVerticalFill(GuiGraphics graphics, int x, int y, int width, int height, float fillRatio) {
        if (fillRatio <= 0F || width <= 0 || height <= 0) {
            return;
        }

        TextureAtlasSprite sprite = getEnergySprite();
        if (sprite == null) {
            return;
        }

        int fillHeight = computeFillHeight(height, fillRatio);
        if (fillHeight <= 0) {
            return;
        }

        // height is passed as yOffset, so tiling starts at the bottom edge, y + height, and rises
        // fillHeight pixels from there.
        drawTiledSprite(graphics, x, y, height, width, fillHeight, sprite, TilingDirection.UP_RIGHT);
    }

    private static TextureAtlasSprite getEnergySprite() {
        return Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(ENERGY_SPRITE);
    }

    /**
     * Ratios of 1 or more give the full height. Smaller ones are rounded but keep at least one
     * row, so any charge shows. Example: height 52 at 0.5 gives 26; at 0.005 the product 0.26
     * rounds to 0 and is raised to 1.
     */
    private static int computeFillHeight(int height, float fillRatio) {
        if (fillRatio >= 1F) {
            return height;
        }
        return Math.max(1, Math.round(height * fillRatio));
    }

    @SuppressWarnings("SameParameterValue")
    private static void drawTiledSprite(GuiGraphics graphics, int xPosition, int yPosition, int yOffset, int desiredWidth, int desiredHeight, TextureAtlasSprite sprite, TilingDirection tilingDirection)
    {
        // This ensures at least one quad is added, so buildOrThrow below always has vertices.
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return;
        }

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, sprite.atlasLocation());

        // Example: width 36 gives two full columns and a 4-pixel remainder; height 26 gives one
        // full row and a 10-pixel remainder.
        int xTileCount = desiredWidth / TILE_SIZE;
        int xRemainder = desiredWidth - xTileCount * TILE_SIZE;
        int yTileCount = desiredHeight / TILE_SIZE;
        int yRemainder = desiredHeight - yTileCount * TILE_SIZE;

        int yStart = yPosition + yOffset;

        float uMin = sprite.getU0();
        float uMax = sprite.getU1();
        float vMin = sprite.getV0();
        float vMax = sprite.getV1();
        float uDif = uMax - uMin; // total atlas width for sprite
        float vDif = vMax - vMin; // total atlas height for sprite

        RenderSystem.enableBlend();
        BufferBuilder vertexBuffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        Matrix4f matrix = graphics.pose().last().pose();

        // The extra last pass draws the remainder. For an exact multiple of 16 its width is 0, and
        // the loop stops rather than add an empty quad.
        for (int xTile = 0; xTile <= xTileCount; xTile++) {
            int tileWidth = (xTile == xTileCount) ? xRemainder : TILE_SIZE;
            if (tileWidth == 0) {
                break;
            }

            int x = xPosition + xTile * TILE_SIZE;

            // With right set, the hidden part is cut from the sprite's right side. The quad ends
            // at x + tileWidth and uses only the left tileWidth sixteenths of U; a 4-pixel tile
            // hides 12/16.
            int maskRight = TILE_SIZE - tileWidth;
            int shiftedX = x + TILE_SIZE - maskRight;
            float uLocalDif = uDif * maskRight / TILE_SIZE; // mask how much of the sprite to hide
            float uLocalMin = tilingDirection.right ? uMin : uMin + uLocalDif; // which start vertex uses
            float uLocalMax = tilingDirection.right ? uMax - uLocalDif : uMax; // which end vertex uses

            for (int yTile = 0; yTile <= yTileCount; yTile++) {
                int tileHeight = (yTile == yTileCount) ? yRemainder : TILE_SIZE;
                if (tileHeight == 0) {
                    break;
                }

                int y = yStart - (yTile + 1) * TILE_SIZE;

                int maskTop = TILE_SIZE - tileHeight;
                float vLocalDif = vDif * maskTop / TILE_SIZE; // mask how much of the sprite to hide
                // With down false, the sprite's top is cut, so a partial row shows the sprite's
                // lower part. A 10-pixel second row hides 6/16 of V and spans yStart - 26 to
                // yStart - 16.
                float vLocalMin = tilingDirection.down ? vMin : vMin + vLocalDif; // which start vertex uses
                float vLocalMax = tilingDirection.down ? vMax - vLocalDif : vMax; // which end vertex uses

                // Corners go bottom-left, bottom-right, top-right, top-left, and pass through the
                // current pose matrix so GUI transforms apply.
                vertexBuffer.addVertex(matrix, x, y + TILE_SIZE, 0).setUv(uLocalMin, vLocalMax);
                vertexBuffer.addVertex(matrix, shiftedX, y + TILE_SIZE, 0).setUv(uLocalMax, vLocalMax);
                vertexBuffer.addVertex(matrix, shiftedX, y + maskTop, 0).setUv(uLocalMax, vLocalMin);
                vertexBuffer.addVertex(matrix, x, y + maskTop, 0).setUv(uLocalMin, vLocalMin);
            }
        }
        BufferUploader.drawWithShader(vertexBuffer.buildOrThrow());
        RenderSystem.disableBlend();
    }

    /**
     * Picks which side of a partial tile is cropped; UP_RIGHT keeps the lower-left part of the
     * sprite.
     */
    private enum TilingDirection {
        UP_RIGHT(false, true);

        private final boolean down;
        private final boolean right;

        TilingDirection(boolean hollowOnDown, boolean hollowOnRight) {
            down = hollowOnDown;
            right = hollowOnRight;
        }
    }
}
