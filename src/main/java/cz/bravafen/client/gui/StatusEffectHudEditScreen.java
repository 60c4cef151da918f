/*
 * Runs an in-game layout editor where the player drags three HUD elements (the effect icons, the
 * disk and the goggles) and toggles whether each is hidden. All edits go to draft copies taken
 * from HudLayoutSettings when the screen is built, and only confirm() writes them back, in one
 * apply call. Each frame, render draws the three previews at their draft offsets and outlines
 * their bounds, then moves the toggle buttons next to them. The mouse handlers do the dragging. A
 * left press on an element records a grab offset, each drag event moves and clamps that element,
 * and release ends the drag.
 */
package cz.bravafen.client.gui;

import cz.bravafen.client.AntiGravityDiskHudRenderer;
import cz.bravafen.client.HudLayoutSettings;
import cz.bravafen.client.NightVisionGogglesHudRenderer;
import cz.bravafen.client.StatusEffectHudClientEvents;
import cz.bravafen.client.StatusEffectHudRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StatusEffectHudEditScreen extends Screen {
    private static final int CONFIRM_WIDTH = 100;

    private static final int RESET_WIDTH = 80;

    private static final int TOGGLE_WIDTH = 90;

    private static final int BUTTON_HEIGHT = 20;

    private static final int BUTTON_GAP = 6;

    private static final int BOTTOM_BUTTON_GAP = 8;

    /**
     * Draft fields are edited in place by dragging, toggling and reset; HudLayoutSettings only
     * sees them when confirm() runs.
     */
    private int draftEffectOffsetX;

    private int draftEffectOffsetY;

    private boolean draftEffectsHidden;

    private int draftDiskOffsetX;

    private int draftDiskOffsetY;

    private boolean draftDiskHidden;

    private int draftGogglesOffsetX;

    private int draftGogglesOffsetY;

    private boolean draftGogglesHidden;

    /**
     * Which element the left button is moving right now; NONE between drags.
     */
    private enum DragTarget {
        NONE,
        EFFECTS,
        DISK,
        GOGGLES
    }

    private DragTarget dragging = DragTarget.NONE;

    /**
     * Mouse position minus the element's offset at press time, so the same point of the element
     * stays under the cursor. Pressing at x=120 with offset 20 gives grab 100, and dragging to
     * x=150 then sets the offset to 50.
     */
    private int dragGrabX;

    private int dragGrabY;

    /**
     * True only while render runs. A renderBackground call made while it is set, such as one from
     * super.render, returns without filling again, so the dim layer does not cover the previews.
     */
    private boolean backgroundDrawn;

    private Button effectsVisibilityButton;

    private Button diskVisibilityButton;

    private Button gogglesVisibilityButton;

    private Button confirmButton;

    private Button resetButton;

    /**
     * Snapshots all nine saved values so that later edits never touch the live settings.
     */
    public StatusEffectHudEditScreen() {
        super(Component.translatable("screen.slaves.status_effect_hud_edit"));

        HudLayoutSettings settings = HudLayoutSettings.get();

        draftEffectOffsetX = settings.getEffectOffsetX();

        draftEffectOffsetY = settings.getEffectOffsetY();

        draftEffectsHidden = settings.areEffectsHidden();

        draftDiskOffsetX = settings.getDiskOffsetX();

        draftDiskOffsetY = settings.getDiskOffsetY();

        draftDiskHidden = settings.isDiskHidden();

        draftGogglesOffsetX = settings.getGogglesOffsetX();

        draftGogglesOffsetY = settings.getGogglesOffsetY();

        draftGogglesHidden = settings.isGogglesHidden();

    }

    /**
     * Buttons are built at (0,0) because their real places depend on the element bounds.
     * repositionFloatingControls sets those places here and again every frame.
     */
    @Override
    protected void init() {

        effectsVisibilityButton = addRenderableWidget(Button.builder(effectsVisibilityLabel(), button -> toggleEffectsVisibility()).bounds(0, 0, TOGGLE_WIDTH, BUTTON_HEIGHT).build());

        diskVisibilityButton = addRenderableWidget(Button.builder(diskVisibilityLabel(), button -> toggleDiskVisibility()).bounds(0, 0, TOGGLE_WIDTH, BUTTON_HEIGHT).build());

        gogglesVisibilityButton = addRenderableWidget(Button.builder(gogglesVisibilityLabel(), button -> toggleGogglesVisibility()).bounds(0, 0, TOGGLE_WIDTH, BUTTON_HEIGHT).build());

        confirmButton = addRenderableWidget(Button.builder(Component.translatable("screen.slaves.status_effect_hud_edit.confirm"), button -> confirm()).bounds(0, 0, CONFIRM_WIDTH, BUTTON_HEIGHT).build());

        resetButton = addRenderableWidget(Button.builder(Component.translatable("screen.slaves.status_effect_hud_edit.reset"), button -> resetToDefaults()).bounds(0, 0, RESET_WIDTH, BUTTON_HEIGHT).build());

        repositionFloatingControls();

    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {

        // Background first so the previews and outlines are drawn on top of the dim fill.
        renderBackground(graphics, mouseX, mouseY, partialTick);

        backgroundDrawn = true;

        // Hidden elements are still drawn, faded to 0.35 alpha, so they stay visible and draggable
        // while marked hidden.
        float effectsAlpha = draftEffectsHidden ? 0.35F : 1.0F;

        // With no player or no active effects, placeholders are drawn so the effects area still
        // has a size and can be grabbed.
        if (minecraft.player != null && !minecraft.player.getActiveEffects().isEmpty()) {

            StatusEffectHudRenderer.renderPlayerEffects(graphics, minecraft, draftEffectOffsetX, draftEffectOffsetY, effectsAlpha);

        } else {

            StatusEffectHudRenderer.renderPreviewPlaceholders(graphics, minecraft, draftEffectOffsetX, draftEffectOffsetY, effectsAlpha);

        }

        float diskAlpha = draftDiskHidden ? 0.35F : 1.0F;

        AntiGravityDiskHudRenderer.render(graphics, minecraft, draftDiskOffsetX, draftDiskOffsetY, diskAlpha, true);

        float gogglesAlpha = draftGogglesHidden ? 0.35F : 1.0F;

        NightVisionGogglesHudRenderer.render(graphics, minecraft, draftGogglesOffsetX, draftGogglesOffsetY, gogglesAlpha, true);

        // Bounds come from the same calls that mouseClicked uses for hit-testing, so each outline
        // matches the area that starts a drag.
        StatusEffectHudRenderer.IconBounds effectBounds = StatusEffectHudRenderer.boundsForPlayerOrPreview(minecraft, width, draftEffectOffsetX, draftEffectOffsetY);

        StatusEffectHudRenderer.IconBounds diskBounds = AntiGravityDiskHudRenderer.bounds(minecraft, width, height, draftDiskOffsetX, draftDiskOffsetY, true);

        StatusEffectHudRenderer.IconBounds gogglesBounds = NightVisionGogglesHudRenderer.bounds(minecraft, width, height, draftGogglesOffsetX, draftGogglesOffsetY, true);

        // The outline sits 2 pixels outside the bounds on every side. It uses the first colour
        // while this element is being dragged and its own colour otherwise.
        graphics.renderOutline(effectBounds.minX() - 2, effectBounds.minY() - 2, effectBounds.width() + 4, effectBounds.height() + 4, dragging == DragTarget.EFFECTS ? 0xFFFFFF55 : 0xFF55FFFF);

        graphics.renderOutline(diskBounds.minX() - 2, diskBounds.minY() - 2, diskBounds.width() + 4, diskBounds.height() + 4, dragging == DragTarget.DISK ? 0xFFFFFF55 : 0xFF55FF55);

        graphics.renderOutline(gogglesBounds.minX() - 2, gogglesBounds.minY() - 2, gogglesBounds.width() + 4, gogglesBounds.height() + 4, dragging == DragTarget.GOGGLES ? 0xFFFFFF55 : 0xFFAAFF55);

        graphics.drawCenteredString(font, Component.translatable("screen.slaves.status_effect_hud_edit.hint"), width / 2, 12, 0xFFE0E0E0);

        // Placed before super.render so the buttons follow an element dragged in this same frame.
        repositionFloatingControls();

        super.render(graphics, mouseX, mouseY, partialTick);

        backgroundDrawn = false;

    }

    /**
     * Hit-tests goggles, then disk, then effects, so where they overlap the goggles win. Anything
     * not handled here falls through to the default handling, which reaches the buttons.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {

        // Skipped over a button so that a click on a toggle placed on top of an element presses
        // the button instead of starting a drag.
        if (button == 0 && !isOverWidget(mouseX, mouseY)) {

            StatusEffectHudRenderer.IconBounds gogglesBounds = NightVisionGogglesHudRenderer.bounds(minecraft, width, height, draftGogglesOffsetX, draftGogglesOffsetY, true);

            StatusEffectHudRenderer.IconBounds diskBounds = AntiGravityDiskHudRenderer.bounds(minecraft, width, height, draftDiskOffsetX, draftDiskOffsetY,
                    true
            );

            StatusEffectHudRenderer.IconBounds effectBounds = StatusEffectHudRenderer.boundsForPlayerOrPreview(minecraft, width, draftEffectOffsetX, draftEffectOffsetY);

            // The double coordinates are truncated to int before the bounds test and the grab
            // math.
            if (gogglesBounds.contains((int) mouseX, (int) mouseY)) {

                dragging = DragTarget.GOGGLES;

                dragGrabX = (int) mouseX - draftGogglesOffsetX;

                dragGrabY = (int) mouseY - draftGogglesOffsetY;

                return true;

            }

            if (diskBounds.contains((int) mouseX, (int) mouseY)) {

                dragging = DragTarget.DISK;

                dragGrabX = (int) mouseX - draftDiskOffsetX;

                dragGrabY = (int) mouseY - draftDiskOffsetY;

                return true;

            }

            if (effectBounds.contains((int) mouseX, (int) mouseY)) {

                dragging = DragTarget.EFFECTS;

                dragGrabX = (int) mouseX - draftEffectOffsetX;

                dragGrabY = (int) mouseY - draftEffectOffsetY;

                return true;

            }

        }

        return super.mouseClicked(mouseX, mouseY, button);

    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {

        // The new offset is the cursor minus the stored grab, then clamped. The last branch can
        // only be GOGGLES because NONE is excluded above.
        if (dragging != DragTarget.NONE && button == 0) {

            if (dragging == DragTarget.EFFECTS) {

                draftEffectOffsetX = (int) mouseX - dragGrabX;

                draftEffectOffsetY = (int) mouseY - dragGrabY;

                clampEffectOffset();

            } else if (dragging == DragTarget.DISK) {

                draftDiskOffsetX = (int) mouseX - dragGrabX;

                draftDiskOffsetY = (int) mouseY - dragGrabY;

                clampDiskOffset();

            } else {

                draftGogglesOffsetX = (int) mouseX - dragGrabX;

                draftGogglesOffsetY = (int) mouseY - dragGrabY;

                clampGogglesOffset();

            }

            return true;

        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);

    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {

        // Only ends the drag; the moved draft offset stays as the last drag event left it.
        if (button == 0 && dragging != DragTarget.NONE) {

            dragging = DragTarget.NONE;

            return true;

        }

        return super.mouseReleased(mouseX, mouseY, button);

    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {

        // The key mapping that edits the HUD also confirms, saving the drafts before the screen
        // closes.
        if (StatusEffectHudClientEvents.EDIT_STATUS_EFFECT_HUD.matches(keyCode, scanCode)) {

            confirm();

            return true;

        }

        return super.keyPressed(keyCode, scanCode, modifiers);

    }

    /**
     * Fills the whole screen with translucent black unless render has already drawn it this frame.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {

        if (backgroundDrawn) {

            return;

        }

        graphics.fill(0, 0, width, height, 0x66000000);

    }

    /**
     * Returning false keeps the game running behind the editor.
     */
    @Override
    public boolean isPauseScreen() {

        return false;

    }

    /**
     * The button keeps its own message, so the label has to be rebuilt after each flip.
     */
    private void toggleEffectsVisibility() {

        draftEffectsHidden = !draftEffectsHidden;

        effectsVisibilityButton.setMessage(effectsVisibilityLabel());

    }

    private void toggleDiskVisibility() {

        draftDiskHidden = !draftDiskHidden;

        diskVisibilityButton.setMessage(diskVisibilityLabel());

    }

    private void toggleGogglesVisibility() {

        draftGogglesHidden = !draftGogglesHidden;

        gogglesVisibilityButton.setMessage(gogglesVisibilityLabel());

    }

    private Component effectsVisibilityLabel() {

        return Component.translatable(draftEffectsHidden ? "screen.slaves.status_effect_hud_edit.effects_hidden" : "screen.slaves.status_effect_hud_edit.effects_visible");

    }

    private Component diskVisibilityLabel() {

        return Component.translatable(draftDiskHidden ? "screen.slaves.status_effect_hud_edit.disk_hidden" : "screen.slaves.status_effect_hud_edit.disk_visible");

    }

    private Component gogglesVisibilityLabel() {

        return Component.translatable(draftGogglesHidden ? "screen.slaves.status_effect_hud_edit.goggles_hidden" : "screen.slaves.status_effect_hud_edit.goggles_visible");

    }

    /**
     * Writes all nine drafts in one apply call, then closes.
     */
    private void confirm() {

        HudLayoutSettings.get().apply(draftEffectOffsetX, draftEffectOffsetY, draftEffectsHidden,
                draftDiskOffsetX, draftDiskOffsetY, draftDiskHidden,
                draftGogglesOffsetX, draftGogglesOffsetY, draftGogglesHidden);

        onClose();

    }

    /**
     * Zero offsets with everything visible. Only the drafts change, so the saved layout stays as
     * it was until confirm. The results are not clamped.
     */
    private void resetToDefaults() {

        draftEffectOffsetX = 0;

        draftEffectOffsetY = 0;

        draftEffectsHidden = false;

        draftDiskOffsetX = 0;

        draftDiskOffsetY = 0;

        draftDiskHidden = false;

        draftGogglesOffsetX = 0;

        draftGogglesOffsetY = 0;

        draftGogglesHidden = false;

        effectsVisibilityButton.setMessage(effectsVisibilityLabel());

        diskVisibilityButton.setMessage(diskVisibilityLabel());

        gogglesVisibilityButton.setMessage(gogglesVisibilityLabel());

    }

    /**
     * Worked example with width 320 and bounds width 50: X is held in [-312, 42]. Y is held
     * between 8 minus the bounds height and the screen height minus 8.
     */
    private void clampEffectOffset() {

        StatusEffectHudRenderer.IconBounds bounds = StatusEffectHudRenderer.boundsForPlayerOrPreview(minecraft, width, draftEffectOffsetX, draftEffectOffsetY);

        draftEffectOffsetX = Math.clamp(draftEffectOffsetX, -width + 8, bounds.width() - 8);

        draftEffectOffsetY = Math.clamp(draftEffectOffsetY, -bounds.height() + 8, height - 8);

    }

    /**
     * The element's position on screen is its default position plus the offset, so the limits are
     * shifted by the default. The box then stays 8 pixels inside each screen edge. With width 320,
     * defaultX 300 and box width 16, X offsets are held in [-292, -4]. The vertical limit uses
     * measureHeight(font) instead of the bounds height.
     */
    private void clampDiskOffset() {

        StatusEffectHudRenderer.IconBounds bounds = AntiGravityDiskHudRenderer.bounds(minecraft, width, height, draftDiskOffsetX, draftDiskOffsetY,
                true
        );

        int defaultX = AntiGravityDiskHudRenderer.defaultX(width);

        int defaultY = AntiGravityDiskHudRenderer.defaultY(minecraft, height);

        int minOffsetX = 8 - defaultX;

        int maxOffsetX = width - bounds.width() - 8 - defaultX;

        int minOffsetY = 8 - defaultY;

        int maxOffsetY = height - AntiGravityDiskHudRenderer.measureHeight(font) - 8 - defaultY;

        draftDiskOffsetX = Math.clamp(draftDiskOffsetX, minOffsetX, maxOffsetX);

        draftDiskOffsetY = Math.clamp(draftDiskOffsetY, minOffsetY, maxOffsetY);

    }

    /**
     * Same rule as clampDiskOffset, using the goggles renderer's default position, bounds and
     * measured height.
     */
    private void clampGogglesOffset() {

        StatusEffectHudRenderer.IconBounds bounds = NightVisionGogglesHudRenderer.bounds(minecraft, width, height, draftGogglesOffsetX, draftGogglesOffsetY,
                true
        );

        int defaultX = NightVisionGogglesHudRenderer.defaultX(width);

        int defaultY = NightVisionGogglesHudRenderer.defaultY(minecraft, height);

        int minOffsetX = 8 - defaultX;

        int maxOffsetX = width - bounds.width() - 8 - defaultX;

        int minOffsetY = 8 - defaultY;

        int maxOffsetY = height - NightVisionGogglesHudRenderer.measureHeight(font) - 8 - defaultY;

        draftGogglesOffsetX = Math.clamp(draftGogglesOffsetX, minOffsetX, maxOffsetX);

        draftGogglesOffsetY = Math.clamp(draftGogglesOffsetY, minOffsetY, maxOffsetY);

    }

    /**
     * Returns early until all five buttons exist, so a call before init has finished does nothing.
     */
    private void repositionFloatingControls() {

        if (effectsVisibilityButton == null || diskVisibilityButton == null || gogglesVisibilityButton == null || confirmButton == null || resetButton == null) {

            return;

        }

        StatusEffectHudRenderer.IconBounds effectBounds = StatusEffectHudRenderer.boundsForPlayerOrPreview(minecraft, width, draftEffectOffsetX, draftEffectOffsetY);

        placeToggleNear(effectsVisibilityButton, effectBounds);

        StatusEffectHudRenderer.IconBounds diskBounds = AntiGravityDiskHudRenderer.bounds(minecraft, width, height, draftDiskOffsetX, draftDiskOffsetY,
                true
        );

        placeToggleNear(diskVisibilityButton, diskBounds);

        StatusEffectHudRenderer.IconBounds gogglesBounds = NightVisionGogglesHudRenderer.bounds(minecraft, width, height, draftGogglesOffsetX, draftGogglesOffsetY,
                true
        );

        placeToggleNear(gogglesVisibilityButton, gogglesBounds);

        // Confirm and reset sit side by side, centred at the bottom. With width 320, the pair is
        // 188 wide, confirm starts at x=66, reset at x=174, and both sit at height minus 28.
        int bottomY = height - BOTTOM_BUTTON_GAP - BUTTON_HEIGHT;

        int pairWidth = CONFIRM_WIDTH + BOTTOM_BUTTON_GAP + RESET_WIDTH;

        int pairX = (width - pairWidth) / 2;

        confirmButton.setPosition(pairX, bottomY);

        resetButton.setPosition(pairX + CONFIRM_WIDTH + BOTTOM_BUTTON_GAP, bottomY);

    }

    /**
     * Places the toggle at the element's left edge, 6 pixels below it, and moves it above when it
     * would reach the bottom row. With height 240 the limit is 204, so bounds ending at 190 give
     * y=196, whose bottom edge 216 passes the limit; the toggle then goes to minY - 26.
     */
    private void placeToggleNear(Button button, StatusEffectHudRenderer.IconBounds bounds) {

        int toggleX = bounds.minX();

        int toggleY = bounds.maxY() + BUTTON_GAP;

        // Flip above the icon when the toggle would overlap the bottom button row
        if (toggleY + BUTTON_HEIGHT > height - BOTTOM_BUTTON_GAP - BUTTON_HEIGHT - BOTTOM_BUTTON_GAP) {

            toggleY = bounds.minY() - BUTTON_HEIGHT - BUTTON_GAP;

        }

        // Keeps a 4-pixel margin on the right; the left check after it wins when the screen is
        // narrower than the toggle plus margins.
        if (toggleX + TOGGLE_WIDTH > width - 4) {

            toggleX = width - TOGGLE_WIDTH - 4;

        }

        if (toggleX < 4) {

            toggleX = 4;

        }

        // Math.max keeps a toggle flipped above an element near the top from leaving the screen.
        button.setPosition(toggleX, Math.max(4, toggleY));

    }

    /**
     * Null checks let this run before init has created the buttons.
     */
    private boolean isOverWidget(double mouseX, double mouseY) {

        return (effectsVisibilityButton != null && effectsVisibilityButton.isMouseOver(mouseX, mouseY)) ||

                (diskVisibilityButton != null && diskVisibilityButton.isMouseOver(mouseX, mouseY)) ||

                (gogglesVisibilityButton != null && gogglesVisibilityButton.isMouseOver(mouseX, mouseY)) ||

                (confirmButton != null && confirmButton.isMouseOver(mouseX, mouseY)) || (resetButton != null && resetButton.isMouseOver(mouseX, mouseY));

    }

}
