/*
 * These tests check the HUD layout editor. The edit key is clicked and one client tick is posted,
 * which opens the editor. The tests then drag the effect icons and press the editor's buttons,
 * found by their translation keys. Changes stay as a draft until confirm, or the edit key pressed
 * inside the editor, writes them to the shared layout settings and the client config; escape
 * throws the draft away. Cleanup closes the client and applies all-zero, not-hidden values to the
 * layout.
 */
package cz.bravafen.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.client.HudLayoutSettings;
import cz.bravafen.client.LocalClient;
import cz.bravafen.client.StatusEffectHudClientEvents;
import cz.bravafen.client.StatusEffectHudRenderer;
import cz.bravafen.config.SlavesClientConfig;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The HUD layout editor: opened by its key, edits drafts by dragging and toggles, saved only on confirm. */
class StatusEffectHudEditScreenTest {
    private final Minecraft minecraft = Minecraft.getInstance();
    /**
     * A shared settings object, so every change made here must be undone in restore.
     */
    private final HudLayoutSettings layout = HudLayoutSettings.get();

    @BeforeEach
    void join() {
        LocalClient.join();
    }

    @AfterEach
    void restore() {
        LocalClient.leave();
        // The config defaults.
        layout.apply(0, 0, false, 0, 0, false, 0, 0, false);
    }

    /** The player presses the edit key, then one client tick runs. */
    private StatusEffectHudEditScreen pressEditKey() {
        // The cast fails with a ClassCastException if the tick did not open the editor.
        KeyMapping.click(StatusEffectHudClientEvents.EDIT_STATUS_EFFECT_HUD.getKey());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        return (StatusEffectHudEditScreen) minecraft.screen;
    }

    private static void press(StatusEffectHudEditScreen screen, String key) {
        // Picks the first button whose message translates the editor's key prefix plus the given
        // suffix, and throws if there is none; the click lands one pixel inside its top-left
        // corner.
        Button button = screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals("screen.slaves.status_effect_hud_edit." + key))
                .findFirst().orElseThrow();
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    /** Drags the effect icons, where the saved layout puts them, by (dx, dy) from a point inside them. */
    private void dragEffects(StatusEffectHudEditScreen screen, int dx, int dy) {
        // The bounds come from the saved offsets, not from any draft, so after an earlier confirm
        // the drag starts where the icons now sit.
        StatusEffectHudRenderer.IconBounds bounds = StatusEffectHudRenderer.boundsForPlayerOrPreview(minecraft, screen.width,
                layout.getEffectOffsetX(), layout.getEffectOffsetY());
        // A point of them that is on screen.
        int x = Math.min(bounds.maxX(), screen.width) - 4;
        // Clamping to the screen matters once the icons sit partly off screen: x is 4 px left of
        // the visible right edge and y is 4 px below the visible top.
        int y = Math.max(bounds.minY(), 0) + 4;
        // The editor must take the press as a grab on the icons, or the drag below would move
        // nothing.
        assertTrue(screen.mouseClicked(x, y, 0));
        screen.mouseDragged(x + dx, y + dy, 0, dx, dy);
        screen.mouseReleased(x + dx, y + dy, 0);
    }

    @Test
    void editKeyOpensTheEditorWhereDragsAndTogglesAreSavedOnConfirm() {
        StatusEffectHudEditScreen screen = pressEditKey();
        dragEffects(screen, -100, 40);
        press(screen, "disk_visible");
        // Before confirm, neither the drag nor the toggle has reached the saved layout.
        assertEquals(0, layout.getEffectOffsetX());
        assertFalse(layout.isDiskHidden());

        // Confirm closes the editor and saves the draft: offset (−100, 40), and the disk HUD
        // hidden after one toggle.
        press(screen, "confirm");
        assertNull(minecraft.screen);
        assertEquals(List.of(-100, 40, true), List.of(layout.getEffectOffsetX(), layout.getEffectOffsetY(), layout.isDiskHidden()));
        assertEquals(List.of(-100, 40, true), List.of(SlavesClientConfig.STATUS_EFFECT_ICON_OFFSET_X.get(),
                SlavesClientConfig.STATUS_EFFECT_ICON_OFFSET_Y.get(), SlavesClientConfig.HIDE_ANTI_GRAVITY_DISK_HUD.get()));
    }

    @Test
    void escapeDiscardsTheDraftAndResetThenTheEditKeySavesDefaults() {
        layout.apply(10, 20, true, 0, 0, false, 5, 6, true);
        StatusEffectHudEditScreen screen = pressEditKey();
        dragEffects(screen, -30, 30);
        // Escape closes the editor, and the saved offsets are still the (10, 20) applied before it
        // opened.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(minecraft.screen);
        assertEquals(List.of(10, 20), List.of(layout.getEffectOffsetX(), layout.getEffectOffsetY()));

        screen = pressEditKey();
        press(screen, "reset");
        // The edit key pressed inside the editor saves and closes just as confirm does, so the
        // reset draft is stored as all-zero, not-hidden values.
        screen.keyPressed(StatusEffectHudClientEvents.EDIT_STATUS_EFFECT_HUD.getKey().getValue(), 0, 0);
        assertNull(minecraft.screen);
        assertEquals(List.of(0, 0, false, 0, 0, false), List.of(layout.getEffectOffsetX(), layout.getEffectOffsetY(),
                layout.areEffectsHidden(), layout.getGogglesOffsetX(), layout.getGogglesOffsetY(), layout.isGogglesHidden()));
        assertFalse(SlavesClientConfig.HIDE_NIGHT_VISION_GOGGLES_HUD.get());
    }

    @Test
    void draggingKeepsTheEffectIconsPartlyOnScreen() {
        StatusEffectHudEditScreen screen = pressEditKey();
        // The preview group is 50 x 50 px at the top right; 8 px of it stay on screen.
        dragEffects(screen, 1000, -1000);
        press(screen, "confirm");
        // Up to 50 − 8 = 42 px of the group may go past the top-right corner, so the large drag
        // clamps to (42, −42).
        assertEquals(List.of(42, -42), List.of(layout.getEffectOffsetX(), layout.getEffectOffsetY()));

        screen = pressEditKey();
        dragEffects(screen, -2000, 2000);
        press(screen, "confirm");
        // The drag to the opposite corner leaves 8 px showing: the right edge moves from the
        // screen's width to 8, giving x = 8 − width, and the top edge moves down to height − 8.
        assertEquals(List.of(8 - screen.width, screen.height - 8), List.of(layout.getEffectOffsetX(), layout.getEffectOffsetY()));
    }
}
