// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private final Camera mainCamera = new Camera();

    /**
     * Always one fixed shader here, unlike Minecraft, which returns the shader loaded by its
     * resource reload.
     */
    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }

    public Camera getMainCamera() { return mainCamera; }
}
