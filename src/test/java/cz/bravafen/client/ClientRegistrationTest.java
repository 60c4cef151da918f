/*
 * Checks, on a running local client, that the mod's three key mappings are in the game options. It
 * also checks that posting EntityRenderersEvent.AddLayers on the mod bus adds a
 * NightVisionGogglesLayer to a player renderer.
 */
package cz.bravafen.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cz.bravafen.example.SlavesExample;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Test;

/** The client registrations that the mod's nested subscriber classes make when the start loads it. */
class ClientRegistrationTest {
    @Test
    void keyMappingsAndGogglesLayerAreRegistered() {
        SlavesExample example = LocalClient.EXAMPLE;
        Minecraft minecraft = Minecraft.getInstance();
        List<?> keys = Arrays.asList(minecraft.options.keyMappings);
        assertTrue(keys.containsAll(List.of(MiningDrillClientEvents.CYCLE_MODE, NightVisionGogglesClientEvents.TOGGLE_GOGGLES,
                StatusEffectHudClientEvents.EDIT_STATUS_EFFECT_HUD)));

        // The render context is built from the live Minecraft instance, so a renderer can be
        // constructed outside the game's own resource reload.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getItemRenderer(), minecraft.getBlockRenderer(),
                minecraft.getItemInHandRenderer(), minecraft.getModelManager(), minecraft.getEntityModels(), minecraft.font);
        // An anonymous subclass is needed because layers is a protected field of the renderer.
        var renderer = new PlayerRenderer(context, false) {
            boolean hasGogglesLayer() {
                return layers.stream().anyMatch(NightVisionGogglesLayer.class::isInstance);
            }
        };
        // The renderer is handed in as the only player skin renderer, under the wide model; no
        // entity renderers are passed.
        example.modBus.post(new EntityRenderersEvent.AddLayers(Map.of(), Map.of(PlayerSkin.Model.WIDE, renderer), context));
        assertTrue(renderer.hasGogglesLayer());
    }
}
