// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class MobEffectTextureManager {
    private static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/mob_effects.png");

    public TextureAtlasSprite get(Holder<MobEffect> effect) {
        // Always missingno; Minecraft returns the effect's own sprite.
        return new TextureAtlasSprite(ATLAS, ResourceLocation.withDefaultNamespace("missingno"));
    }
}
