// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

/** Only volume and pitch: sounds are not played here. */
public class SoundType {
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);
    public static final SoundType SAND = new SoundType(1.0F, 1.0F);
    public static final SoundType CROP = new SoundType(1.0F, 1.0F);
    public static final SoundType COPPER = new SoundType(1.0F, 1.0F);
    public static final SoundType AZALEA_LEAVES = new SoundType(1.0F, 1.0F);
    public static final SoundType CHERRY_WOOD = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
