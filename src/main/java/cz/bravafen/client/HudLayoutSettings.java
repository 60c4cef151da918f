/*
 * Holds one in-memory copy of the HUD placement for three overlays: status-effect icons, the
 * anti-gravity disk panel and the night vision goggles panel, each as an x/y pixel offset plus a
 * hidden flag. loadFromConfig copies the client config values into the shared instance, the
 * getters read from that copy, and apply replaces all nine values at once and then writes them
 * back to the config. Until loadFromConfig has run, every offset reads 0 and every flag reads
 * false.
 */
package cz.bravafen.client;

import cz.bravafen.config.SlavesClientConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class HudLayoutSettings {
    /**
     * The only instance; the private constructor stops other code from making another, so every
     * reader and writer sees the same values.
     */
    private static final HudLayoutSettings INSTANCE = new HudLayoutSettings();

    private int effectOffsetX;
    private int effectOffsetY;
    private boolean effectsHidden;

    private int diskOffsetX;
    private int diskOffsetY;
    private boolean diskHidden;

    private int gogglesOffsetX;
    private int gogglesOffsetY;
    private boolean gogglesHidden;

    private HudLayoutSettings() {
    }

    public static HudLayoutSettings get() {
        return INSTANCE;
    }

    /**
     * Reads each config value once, so a config change made outside apply is not seen until this
     * runs again.
     */
    public void loadFromConfig() {
        effectOffsetX = SlavesClientConfig.STATUS_EFFECT_ICON_OFFSET_X.get();
        effectOffsetY = SlavesClientConfig.STATUS_EFFECT_ICON_OFFSET_Y.get();
        effectsHidden = SlavesClientConfig.HIDE_STATUS_EFFECT_ICONS.get();
        diskOffsetX = SlavesClientConfig.ANTI_GRAVITY_DISK_HUD_OFFSET_X.get();
        diskOffsetY = SlavesClientConfig.ANTI_GRAVITY_DISK_HUD_OFFSET_Y.get();
        diskHidden = SlavesClientConfig.HIDE_ANTI_GRAVITY_DISK_HUD.get();
        gogglesOffsetX = SlavesClientConfig.NIGHT_VISION_GOGGLES_HUD_OFFSET_X.get();
        gogglesOffsetY = SlavesClientConfig.NIGHT_VISION_GOGGLES_HUD_OFFSET_Y.get();
        gogglesHidden = SlavesClientConfig.HIDE_NIGHT_VISION_GOGGLES_HUD.get();
    }

    public int getEffectOffsetX() {
        return effectOffsetX;
    }

    public int getEffectOffsetY() {
        return effectOffsetY;
    }

    public boolean areEffectsHidden() {
        return effectsHidden;
    }

    public int getDiskOffsetX() {
        return diskOffsetX;
    }

    public int getDiskOffsetY() {
        return diskOffsetY;
    }

    public boolean isDiskHidden() {
        return diskHidden;
    }

    public int getGogglesOffsetX() {
        return gogglesOffsetX;
    }

    public int getGogglesOffsetY() {
        return gogglesOffsetY;
    }

    public boolean isGogglesHidden() {
        return gogglesHidden;
    }

    /**
     * Overwrites all nine fields, so a caller that wants to change one value must pass the current
     * getter values for the other eight.
     */
    public void apply(
            int effectOffsetX,
            int effectOffsetY,
            boolean effectsHidden,
            int diskOffsetX,
            int diskOffsetY,
            boolean diskHidden,
            int gogglesOffsetX,
            int gogglesOffsetY,
            boolean gogglesHidden
    ) {
        this.effectOffsetX = effectOffsetX;
        this.effectOffsetY = effectOffsetY;
        this.effectsHidden = effectsHidden;
        this.diskOffsetX = diskOffsetX;
        this.diskOffsetY = diskOffsetY;
        this.diskHidden = diskHidden;
        this.gogglesOffsetX = gogglesOffsetX;
        this.gogglesOffsetY = gogglesOffsetY;
        this.gogglesHidden = gogglesHidden;
        // The fields are assigned before persisting, so the new values take effect in memory even
        // when persist returns early.
        persist();
    }

    private void persist() {
        // Off the client distribution the config is left untouched and the new values live only in
        // memory.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        SlavesClientConfig.STATUS_EFFECT_ICON_OFFSET_X.set(effectOffsetX);
        SlavesClientConfig.STATUS_EFFECT_ICON_OFFSET_Y.set(effectOffsetY);
        SlavesClientConfig.HIDE_STATUS_EFFECT_ICONS.set(effectsHidden);
        SlavesClientConfig.ANTI_GRAVITY_DISK_HUD_OFFSET_X.set(diskOffsetX);
        SlavesClientConfig.ANTI_GRAVITY_DISK_HUD_OFFSET_Y.set(diskOffsetY);
        SlavesClientConfig.HIDE_ANTI_GRAVITY_DISK_HUD.set(diskHidden);
        SlavesClientConfig.NIGHT_VISION_GOGGLES_HUD_OFFSET_X.set(gogglesOffsetX);
        SlavesClientConfig.NIGHT_VISION_GOGGLES_HUD_OFFSET_Y.set(gogglesOffsetY);
        SlavesClientConfig.HIDE_NIGHT_VISION_GOGGLES_HUD.set(gogglesHidden);
        // Writes the spec to disk once, after all nine values are set, instead of once per value.
        SlavesClientConfig.SPEC.save();
    }
}
