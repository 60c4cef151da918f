/*
 * Draws potion icons in the vanilla style, anchored to the right screen edge plus user offsets.
 * Beneficial effects fill the top row and harmful ones a row 26 px lower, each row growing
 * leftward 25 px per icon. renderPlayerEffects draws the player's real effects and
 * renderPreviewPlaceholders draws three fixed icons; computeBounds and boundsForPlayerOrPreview
 * return the rectangle those layouts cover. Both drawing paths draw backgrounds in the loop but
 * queue the icons and run them afterwards, so every icon lands above all the backgrounds.
 */
package cz.bravafen.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * Vanilla-style potion icon HUD with customizable position.
 */
public final class StatusEffectHudRenderer {

    private static final ResourceLocation EFFECT_BACKGROUND_AMBIENT_SPRITE =
            ResourceLocation.withDefaultNamespace("hud/effect_background_ambient");
    private static final ResourceLocation EFFECT_BACKGROUND_SPRITE =
            ResourceLocation.withDefaultNamespace("hud/effect_background");

    /**
     * A 24 px background square with a 25 px step leaves a 1 px gap between icons, and the 26 px
     * row offset leaves a 2 px gap between rows.
     */
    public static final int ICON_SIZE = 24;
    public static final int ICON_STEP = 25;
    public static final int HARMFUL_ROW_OFFSET = 26;

    private StatusEffectHudRenderer() {
    }

    /**
     * Half-open rectangle: contains includes the min edges and excludes the max edges.
     */
    public record IconBounds(int minX, int minY, int maxX, int maxY) {
        public boolean contains(int x, int y) {
            return x >= minX && x < maxX && y >= minY && y < maxY;
        }

        public int width() {
            return maxX - minX;
        }

        public int height() {
            return maxY - minY;
        }
    }

    public static IconBounds computeBounds(
            int guiWidth,
            int offsetX,
            int offsetY,
            int beneficialCount,
            int harmfulCount
    ) {
        // Negative counts become 0, and when both are zero the layout falls back to two beneficial
        // icons and one harmful one, the same as the preview.
        int beneficial = Math.max(0, beneficialCount);
        int harmful = Math.max(0, harmfulCount);
        if (beneficial == 0 && harmful == 0) {
            beneficial = 2;
            harmful = 1;
        }

        // Example: guiWidth 320, offsets 0, with 3 beneficial and 1 harmful gives minY 1, maxY
        // 1+26+24 = 51, maxX 320 and minX 320 - 75 = 245.
        int minY = 1 + offsetY;
        int maxY = minY + ICON_SIZE;
        if (harmful > 0) {
            maxY = minY + HARMFUL_ROW_OFFSET + ICON_SIZE;
        }
        int iconsInRow = Math.max(beneficial, harmful);
        int maxX = guiWidth + offsetX;
        int minX = maxX - ICON_STEP * iconsInRow;
        return new IconBounds(minX, minY, maxX, maxY);
    }

    public static void renderPlayerEffects(GuiGraphics graphics, Minecraft minecraft, int offsetX, int offsetY, float alphaMultiplier) {
        if (minecraft.player == null) {
            return;
        }
        Collection<MobEffectInstance> effects = minecraft.player.getActiveEffects();
        if (effects.isEmpty()) {
            return;
        }
        // The descending natural order matches vanilla's sort, and sortedCopy leaves the player's
        // own collection unchanged.
        renderEffects(graphics, minecraft, Ordering.natural().reverse().sortedCopy(effects), offsetX, offsetY, alphaMultiplier);
    }

    public static void renderPreviewPlaceholders(GuiGraphics graphics, Minecraft minecraft, int offsetX, int offsetY, float alphaMultiplier) {
        List<PreviewIcon> previews = List.of(
                new PreviewIcon(MobEffects.MOVEMENT_SPEED, true),
                new PreviewIcon(MobEffects.DAMAGE_BOOST, true),
                new PreviewIcon(MobEffects.POISON, false)
        );
        renderPreviewIcons(graphics, minecraft, previews, offsetX, offsetY, alphaMultiplier);
    }

    public static IconBounds boundsForPlayerOrPreview(Minecraft minecraft, int guiWidth, int offsetX, int offsetY) {
        // Counts only icons that renderEffects would draw, using the same visibility test, so the
        // bounds match what is drawn; if no effect is visible, the placeholder layout is used.
        if (minecraft.player != null && !minecraft.player.getActiveEffects().isEmpty()) {
            int beneficialCount = 0;
            int harmfulCount = 0;
            for (MobEffectInstance effect : minecraft.player.getActiveEffects()) {
                IClientMobEffectExtensions ext = IClientMobEffectExtensions.of(effect);
                if (ext.isVisibleInGui(effect) && effect.showIcon()) {
                    if (effect.getEffect().value().isBeneficial()) {
                        beneficialCount++;
                    } else {
                        harmfulCount++;
                    }
                }
            }
            if (beneficialCount > 0 || harmfulCount > 0) {
                return computeBounds(guiWidth, offsetX, offsetY, beneficialCount, harmfulCount);
            }
        }
        return computeBounds(guiWidth, offsetX, offsetY, 2, 1);
    }

    private static void renderEffects(
            GuiGraphics graphics,
            Minecraft minecraft,
            List<MobEffectInstance> effects,
            int offsetX,
            int offsetY,
            float alphaMultiplier
    ) {
        RenderSystem.enableBlend();

        // Each index is raised before it is subtracted, so with an anchor at 320 the first icon in
        // a row starts at 295 and the second at 270.
        int beneficialIndex = 0;
        int harmfulIndex = 0;
        MobEffectTextureManager effectTextures = minecraft.getMobEffectTextures();
        List<Runnable> delayedRenders = Lists.newArrayListWithExpectedSize(effects.size());

        for (MobEffectInstance effect : effects) {
            IClientMobEffectExtensions ext = IClientMobEffectExtensions.of(effect);
            if (!ext.isVisibleInGui(effect) || !effect.showIcon()) {
                continue;
            }

            Holder<MobEffect> effectHolder = effect.getEffect();
            int x = graphics.guiWidth() + offsetX;
            int y = 1 + offsetY;

            // As in vanilla, demo mode moves every icon down 15 px.
            if (minecraft.isDemo()) {
                y += 15;
            }

            if (effectHolder.value().isBeneficial()) {
                beneficialIndex++;
                x -= ICON_STEP * beneficialIndex;
            } else {
                harmfulIndex++;
                x -= ICON_STEP * harmfulIndex;
                y += HARMFUL_ROW_OFFSET;
            }

            float blinkAlpha = 1.0F;
            // Ambient effects get their own background and never blink; other effects start
            // blinking in their last 200 ticks.
            if (effect.isAmbient()) {
                graphics.setColor(1.0F, 1.0F, 1.0F, alphaMultiplier);
                graphics.blitSprite(EFFECT_BACKGROUND_AMBIENT_SPRITE, x, y, ICON_SIZE, ICON_SIZE);
            } else {
                graphics.setColor(1.0F, 1.0F, 1.0F, alphaMultiplier);
                graphics.blitSprite(EFFECT_BACKGROUND_SPRITE, x, y, ICON_SIZE, ICON_SIZE);
                if (effect.endsWithin(200)) {
                    int duration = effect.getDuration();
                    // Example: at 100 ticks left, threshold is 5, the first term clamps to 0.5 and
                    // cos(20π) = 1 adds 0.125, giving 0.625; at 20 ticks the sum is 0.2 + 0.225 =
                    // 0.425, so the icon fades while pulsing every 10 ticks.
                    int threshold = 10 - duration / 20;
                    blinkAlpha = Mth.clamp(duration / 10.0F / 5.0F * 0.5F, 0.0F, 0.5F)
                            + Mth.cos(duration * (float) Math.PI / 5.0F) * Mth.clamp(threshold / 10.0F * 0.25F, 0.0F, 0.25F);
                }
            }

            float finalAlpha = blinkAlpha * alphaMultiplier;

            // If the effect's extension draws its own icon, the default sprite is skipped; the
            // colour is still reset because the background left it tinted.
            if (ext.renderGuiIcon(effect, minecraft.gui, graphics, x, y, 0, finalAlpha)) {
                graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                continue;
            }

            TextureAtlasSprite sprite = effectTextures.get(effectHolder);
            int iconX = x;
            int iconY = y;
            // x and y are copied into effectively final locals so the lambda can capture them; the
            // icon is drawn 3 px inside the background at 18 by 18.
            delayedRenders.add(() -> {
                graphics.setColor(1.0F, 1.0F, 1.0F, finalAlpha);
                graphics.blit(iconX + 3, iconY + 3, 0, 18, 18, sprite);
                graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            });
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        delayedRenders.forEach(Runnable::run);
        // Blending stays on until the queued icons are drawn, because their alpha depends on it.
        RenderSystem.disableBlend();
    }

    private static void renderPreviewIcons(
            GuiGraphics graphics,
            Minecraft minecraft,
            List<PreviewIcon> previews,
            int offsetX,
            int offsetY,
            float alphaMultiplier
    ) {
        RenderSystem.enableBlend();

        int beneficialIndex = 0;
        int harmfulIndex = 0;
        MobEffectTextureManager effectTextures = minecraft.getMobEffectTextures();

        List<Runnable> delayedRenders = new ArrayList<>(previews.size());

        // Previews use the same row layout but skip the demo shift, the visibility filter, the
        // ambient background and blinking, and use only the given alpha.
        for (PreviewIcon preview : previews) {
            int x = graphics.guiWidth() + offsetX;
            int y = 1 + offsetY;

            if (preview.beneficial()) {
                beneficialIndex++;
                x -= ICON_STEP * beneficialIndex;
            } else {
                harmfulIndex++;
                x -= ICON_STEP * harmfulIndex;
                y += HARMFUL_ROW_OFFSET;
            }

            graphics.setColor(1.0F, 1.0F, 1.0F, alphaMultiplier);
            graphics.blitSprite(EFFECT_BACKGROUND_SPRITE, x, y, ICON_SIZE, ICON_SIZE);

            TextureAtlasSprite sprite = effectTextures.get(preview.effect());
            int iconX = x;
            int iconY = y;
            delayedRenders.add(() -> {
                graphics.setColor(1.0F, 1.0F, 1.0F, alphaMultiplier);
                graphics.blit(iconX + 3, iconY + 3, 0, 18, 18, sprite);
                graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            });

            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        delayedRenders.forEach(Runnable::run);
        RenderSystem.disableBlend();
    }

    /**
     * The row is taken from the stored flag, not from the effect's own category.
     */
    private record PreviewIcon(Holder<MobEffect> effect, boolean beneficial) {
    }
}
