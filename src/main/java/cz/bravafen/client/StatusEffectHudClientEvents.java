/*
 * Client-side handlers that replace the vanilla potion HUD with a movable one, draw the disk and
 * goggles HUD elements after the armor bar, and open the layout edit screen from a key. Every
 * handler reads offsets and hidden flags from HudLayoutSettings.get() at the moment it runs, so
 * layout changes take effect on the next frame. The key must be registered before its presses can
 * be read in the client tick.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.platform.InputConstants;

import cz.bravafen.client.gui.StatusEffectHudEditScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class StatusEffectHudClientEvents {

    /**
     * The default key can be rebound. IN_GAME keeps it from clashing with bindings used inside
     * screens.
     */
    public static final KeyMapping EDIT_STATUS_EFFECT_HUD = new KeyMapping(
            "key.slaves.edit_status_effect_hud",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_NUMPAD9,
            "key.categories.slaves"
    );

    private StatusEffectHudClientEvents() {
    }

    /**
     * A nested subscriber that holds only the key registration handler.
     */
    @EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
    public static final class Register {
        private Register() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // Registering puts the key in the controls menu and lets consumeClick report its
            // presses.
            event.register(EDIT_STATUS_EFFECT_HUD);
        }
    }

    // Cancel vanilla effect rendering during play; skip inside inventory (EffectRenderingInventoryScreen)
    // so potion icons stay visible there.
    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        HudLayoutSettings layout = HudLayoutSettings.get();

        // Only the effects layer is changed. It is left alone in inventory-style screens,
        // cancelled without drawing while the edit screen is open, and otherwise replaced by the
        // custom renderer at full alpha unless the user has hidden it.
        if (VanillaGuiLayers.EFFECTS.equals(event.getName())) {
            if (minecraft.screen instanceof EffectRenderingInventoryScreen) {
                return;
            }
            if (minecraft.screen instanceof StatusEffectHudEditScreen) {
                event.setCanceled(true);
                return;
            }
            event.setCanceled(true);
            if (!layout.areEffectsHidden() && minecraft.player != null) {
                StatusEffectHudRenderer.renderPlayerEffects(
                        event.getGuiGraphics(),
                        minecraft,
                        layout.getEffectOffsetX(),
                        layout.getEffectOffsetY(),
                        1F
                );
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
        // Hooking after the armor layer draws these elements over the vanilla HUD, but only when
        // no screen is open and a player exists.
        if (!VanillaGuiLayers.ARMOR_LEVEL.equals(event.getName())) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.player == null) {
            return;
        }

        HudLayoutSettings layout = HudLayoutSettings.get();
        // The disk and goggles elements are hidden and positioned independently of each other.
        if (!layout.isDiskHidden()) {
            AntiGravityDiskHudRenderer.render(
                    event.getGuiGraphics(),
                    minecraft,
                    layout.getDiskOffsetX(),
                    layout.getDiskOffsetY(),
                    1F,
                    false
            );
        }
        if (!layout.isGogglesHidden()) {
            NightVisionGogglesHudRenderer.render(
                    event.getGuiGraphics(),
                    minecraft,
                    layout.getGogglesOffsetX(),
                    layout.getGogglesOffsetY(),
                    1F,
                    false
            );
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        // The loop drains every press queued this tick. setScreen takes effect at once, so a
        // second press in the same tick hits the screen check and is dropped, as are presses made
        // while any screen is open.
        while (EDIT_STATUS_EFFECT_HUD.consumeClick()) {
            if (minecraft.screen instanceof StatusEffectHudEditScreen) {
                continue;
            }
            if (minecraft.screen != null) {
                continue;
            }
            minecraft.setScreen(new StatusEffectHudEditScreen());
        }
    }
}
