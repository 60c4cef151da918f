// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

// Where the view is; a host may move it with setPosition (it starts at the origin).
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
