/*
 * Declares the client-side options for the storage grid screen and for hiding and placing three
 * HUD elements, all collected into one ModConfigSpec. Each value is defined on a shared builder in
 * field order, and SPEC is built last from everything defined before it. Dotted keys place each
 * option under a storageGrid or hud section of the config file.
 */
package cz.bravafen.config;

import cz.bravafen.client.gui.storage.ScreenSize;
import cz.bravafen.client.gui.storage.StorageViewType;
import cz.bravafen.storage.StorageGridSort;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SlavesClientConfig {

    /**
     * Shared by every definition below and only used during static initialisation, before SPEC is
     * built from it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.EnumValue<ScreenSize> STORAGE_SCREEN_SIZE =
        BUILDER.comment("Default screen size for the storage module grid.")
            .defineEnum("storageGrid.screenSize", ScreenSize.STRETCH);

    /**
     * Together with STORAGE_SORTING_DESCENDING this sets the grid's starting sort order.
     */
    public static final ModConfigSpec.EnumValue<StorageGridSort.Type> STORAGE_SORTING_TYPE =
        BUILDER.comment("Default sorting type for the storage module grid.")
            .defineEnum("storageGrid.sortingType", StorageGridSort.Type.QUANTITY);

    public static final ModConfigSpec.BooleanValue STORAGE_SORTING_DESCENDING =
        BUILDER.comment("When true, storage grid sorting is descending.")
            .define("storageGrid.sortingDescending", true);

    /**
     * Controls only whether the search box starts focused when the screen opens.
     */
    public static final ModConfigSpec.BooleanValue STORAGE_SEARCH_AUTO_SELECTED =
        BUILDER.comment("When true, the storage module search box is auto-selected when opened.")
            .define("storageGrid.searchAutoSelected", true);

    public static final ModConfigSpec.EnumValue<StorageViewType> STORAGE_VIEW_TYPE =
        BUILDER.comment("Storage grid view: STORAGE (stock + missing crafts), CRAFT (offers only), BOTH.")
            .defineEnum("storageGrid.viewType", StorageViewType.STORAGE);

    /**
     * Each of the three HUD elements has a hide flag plus an X and Y offset, so position and
     * visibility can be set on their own.
     */
    public static final ModConfigSpec.BooleanValue HIDE_STATUS_EFFECT_ICONS =
        BUILDER.comment("When true, hides vanilla status effect icons on the HUD",
                "(not the icons shown in an open inventory). Edited with the HUD layout keybind (default Numpad 9).")
            .define("hud.hideStatusEffectIcons", false);

    /**
     * Each offset defaults to 0, which keeps the original position, and is limited to the range
     * -2000 to 2000; a value outside that range fails the spec's range check.
     */
    public static final ModConfigSpec.IntValue STATUS_EFFECT_ICON_OFFSET_X =
        BUILDER.comment("Horizontal offset from the vanilla top-right status effect icon position.")
            .defineInRange("hud.statusEffectIconOffsetX", 0, -2000, 2000);

    public static final ModConfigSpec.IntValue STATUS_EFFECT_ICON_OFFSET_Y =
        BUILDER.comment("Vertical offset from the vanilla top-right status effect icon position.")
            .defineInRange("hud.statusEffectIconOffsetY", 0, -2000, 2000);

    public static final ModConfigSpec.BooleanValue HIDE_ANTI_GRAVITY_DISK_HUD =
        BUILDER.comment("When true, hides the anti-gravity disk HUD (icon, energy, consumption).",
                "Edited with the HUD layout keybind (default Numpad 9).")
            .define("hud.hideAntiGravityDiskHud", false);

    /**
     * Like the effect-icon offsets, X and Y are separate integers, so each axis can be moved
     * alone.
     */
    public static final ModConfigSpec.IntValue ANTI_GRAVITY_DISK_HUD_OFFSET_X =
        BUILDER.comment("Horizontal offset from the default anti-gravity disk HUD position (above health).")
            .defineInRange("hud.antiGravityDiskHudOffsetX", 0, -2000, 2000);

    public static final ModConfigSpec.IntValue ANTI_GRAVITY_DISK_HUD_OFFSET_Y =
        BUILDER.comment("Vertical offset from the default anti-gravity disk HUD position (above health).")
            .defineInRange("hud.antiGravityDiskHudOffsetY", 0, -2000, 2000);

    public static final ModConfigSpec.BooleanValue HIDE_NIGHT_VISION_GOGGLES_HUD =
        BUILDER.comment("When true, hides the night-vision goggles HUD (icon, energy, ON/OFF).",
                "Edited with the HUD layout keybind (default Numpad 9).")
            .define("hud.hideNightVisionGogglesHud", false);

    /**
     * Same 0 default and -2000 to 2000 range as the other HUD offsets.
     */
    public static final ModConfigSpec.IntValue NIGHT_VISION_GOGGLES_HUD_OFFSET_X =
        BUILDER.comment("Horizontal offset from the default night-vision goggles HUD position.")
            .defineInRange("hud.nightVisionGogglesHudOffsetX", 0, -2000, 2000);

    public static final ModConfigSpec.IntValue NIGHT_VISION_GOGGLES_HUD_OFFSET_Y =
        BUILDER.comment("Vertical offset from the default night-vision goggles HUD position.")
            .defineInRange("hud.nightVisionGogglesHudOffsetY", 0, -2000, 2000);

    /**
     * Must stay the last field. Static fields initialise top to bottom, so a value defined after
     * this line would be missing from the built spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private SlavesClientConfig() {
    }
}
