// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

/**
 * Lacks the attachments component that the game's record has.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }
    public EntityDimensions scale(float factor) { return fixed ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false); }
}
