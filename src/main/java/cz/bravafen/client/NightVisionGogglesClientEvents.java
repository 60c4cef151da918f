/*
 * Runs the client side of the goggles: it registers the toggle key and adds a goggles render layer
 * to each player renderer. Each client tick it keeps a hidden night vision effect on the local
 * player in step with whether the goggles are actively providing it. Key presses count only with
 * no screen open and goggles in the slot, and each press sends a toggle request to the server
 * instead of changing the item locally.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.platform.InputConstants;

import cz.bravafen.item.NightVisionGogglesHelper;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.network.payload.ToggleNightVisionGogglesPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class NightVisionGogglesClientEvents {
    /**
     * In ticks; at 20 ticks per second, 400 is 20 seconds.
     */
    public static final int GOGGLES_EFFECT_DURATION = 400;
    /**
     * With 400 granted and renewal at 250 or less, the effect is renewed after 150 ticks and never
     * drops below 250 while the goggles stay active.
     */
    private static final int GOGGLES_EFFECT_REFRESH_AT = 250;

    public static final KeyMapping TOGGLE_GOGGLES = new KeyMapping(
            "key.slaves.toggle_nightvision_googles",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_N,
            "key.categories.slaves"
    );

    private NightVisionGogglesClientEvents() {
    }

    @EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
    public static final class Register {
        private Register() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE_GOGGLES);
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) {
                    renderer.addLayer(new NightVisionGogglesLayer(renderer, event.getContext().getItemInHandRenderer()));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }

        // Runs before the screen check, so the effect is kept up while a menu is open.
        updateClientNightVision(player);

        if (minecraft.screen != null) {
            return;
        }

        // Drains every queued press; each press with goggles equipped sends one payload, so two
        // presses in one tick send two toggles.
        while (TOGGLE_GOGGLES.consumeClick()) {
            if (!NightVisionGogglesHelper.isNightVisionGoggles(NightVisionGogglesSlot.getGoggles(player))) {
                // continue rather than break, so the remaining presses are still consumed and do
                // not carry over.
                continue;
            }

            PacketDistributor.sendToServer(new ToggleNightVisionGogglesPayload());
        }
    }

    private static void updateClientNightVision(LocalPlayer player) {
        boolean active = NightVisionGogglesHelper.isActivelyProvidingNightVision(player);
        MobEffectInstance existing = player.getEffect(MobEffects.NIGHT_VISION);

        if (active) {
            if (existing == null) {
                player.addEffect(createGogglesEffect());
            } else if (isGogglesEffect(existing) && existing.getDuration() <= GOGGLES_EFFECT_REFRESH_AT) {
                player.addEffect(createGogglesEffect());
            }
            return;
        }

        // When the goggles stop providing night vision, only a goggles-style effect is removed, so
        // a potion's effect survives.
        if (existing != null && isGogglesEffect(existing)) {
            player.removeEffect(MobEffects.NIGHT_VISION);
        }
    }

    private static MobEffectInstance createGogglesEffect() {
        // Amplifier 0, not ambient, no particles and no icon: exactly the pattern isGogglesEffect
        // looks for.
        return new MobEffectInstance(MobEffects.NIGHT_VISION, GOGGLES_EFFECT_DURATION, 0, false, false, false);
    }

    // Recognises the hidden, short night vision effect created by the goggles, as opposed to one from potions.
    public static boolean isGogglesEffect(MobEffectInstance effect) {
        // Any night vision instance meeting all five conditions is treated as the goggles' effect,
        // whatever its source.
        return effect != null
                && effect.is(MobEffects.NIGHT_VISION)
                && !effect.isVisible()
                && !effect.showIcon()
                && effect.getAmplifier() == 0
                && effect.getDuration() <= GOGGLES_EFFECT_DURATION;
    }
}
