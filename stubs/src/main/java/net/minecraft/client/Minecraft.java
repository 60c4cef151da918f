// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.resources.ResourceLocation;

// One client without a window or drawing; player and screen stay null until a host sets them.
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui;
    private final Window window = new Window();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();

    protected Minecraft() { this.gui = new Gui(this); }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }
    public MobEffectTextureManager getMobEffectTextures() { return mobEffectTextures; }
    public boolean isDemo() { return false; }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }
}
