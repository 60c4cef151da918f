// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// Drawing does nothing; the pose stack is real and the size follows the client window.
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() {}
    public void setColor(float red, float green, float blue, float alpha) {}

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
}
