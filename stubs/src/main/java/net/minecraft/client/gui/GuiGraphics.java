// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

// Drawing does nothing; the pose stack and scissor stack are real, the size follows the client
// window, and drawString returns the end x as if drawn with the stand-in font.
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    /**
     * Ignored here, whereas Minecraft tints all later drawing with this colour until it is set
     * back.
     */
    public void setColor(float red, float green, float blue, float alpha) {}

    /**
     * Pushes the rectangle exactly as given, whereas Minecraft first intersects it with the
     * enclosing scissor area, so a nested area never reaches outside its parent.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) { scissors.push(new int[] {minX, minY, maxX, maxY}); }
    public void disableScissor() { if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow"); scissors.pop(); }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return text == null ? 0 : x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) { return x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return x + font.width(text) + (dropShadow ? 1 : 0); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {}
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {}

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {}
    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, int blitOffset, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int blitOffset, int width, int height) {}

    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderItem(ItemStack stack, int x, int y, int seed) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {}

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, List<Component> tooltipLines, Optional<TooltipComponent> visualTooltipComponent, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> tooltipLines, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<? extends FormattedText> tooltipLines, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<? extends FormattedText> tooltipLines, int mouseX, int mouseY, ItemStack stack) {}
}
