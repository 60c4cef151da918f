/*
 * Defines a wearable goggles item whose stored energy and on/off state live in the stack's custom
 * data component, and which renders through GeckoLib. The static readers and writers share
 * copyOrCreateTag and writeTag, so each change copies the current tag, edits the copy, stores it
 * back, and drops the component once the tag is empty. The hover text, bar width and bar colour
 * are computed from those stored values and the configured energy capacity. The help lines are
 * chosen by the configured message language, with the toggle keybind inserted into the second
 * line.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NightVisionGogglesItem extends SlaveNamedItem implements GeoItem {
    /**
     * Keys inside the custom data tag. A missing key reads as 0 or false, so the setters remove
     * keys instead of writing those default values.
     */
    private static final String ENERGY_TAG = "Energy";
    private static final String ENABLED_TAG = "Enabled";

    /**
     * Filled in from outside. createGeoRenderer hands GeckoLib whatever value this holds at that
     * moment, which is null if it was never set.
     */
    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NightVisionGogglesItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.nightvision_googles").withStyle(ChatFormatting.GOLD);
    }



    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forLines(helpLines());
    }

    /**
     * Builds the two help lines. CLIENT uses translatable components that resolve on the client.
     * CS and EN pass a key and a built-in fallback text to SlaveMessages.template, then put the
     * keybind component where %s stands.
     */
    private static Component[] helpLines() {
        // Shows the player's current binding for the toggle key, copied so the indigo style can be
        // applied.
        Component key = Component.keybind("key.slaves.toggle_nightvision_googles")
                .copy()
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO));

        // A switch expression with no default, so it must cover every language constant or it will
        // not compile.
        return switch (SlavesConfig.MESSAGE_LANGUAGE.get()) {
            case CLIENT -> new Component[]{
                    Component.translatable("item.slaves.nightvision_googles.desc.line1"),
                    Component.translatable("item.slaves.nightvision_googles.desc.line2", key)
            };
            case CS -> new Component[]{
                    Component.literal(SlaveMessages.template("item.slaves.nightvision_googles.desc.line1",
                            "Vlož do custom slotu v inventáři.")),
                    spliceKey(SlaveMessages.template("item.slaves.nightvision_googles.desc.line2",
                            "Klávesou %s zapneš/vypneš noční vidění."), key)
            };
            case EN -> new Component[]{
                    Component.literal(SlaveMessages.template("item.slaves.nightvision_googles.desc.line1",
                            "Equip in the custom inventory slot.")),
                    spliceKey(SlaveMessages.template("item.slaves.nightvision_googles.desc.line2",
                            "Press %s to toggle night vision."), key)
            };
        };
    }

    /**
     * Replaces only the first %s, keeping literal text on each side. For example, "Press %s to
     * toggle night vision." gives idx 6, so the result is "Press ", then the key, then " to toggle
     * night vision.". A template with no %s is returned as-is and the key is left out.
     */
    private static Component spliceKey(String template, Component key) {
        int idx = template.indexOf("%s");
        if (idx < 0) return Component.literal(template);
        MutableComponent out = Component.empty();
        out.append(Component.literal(template.substring(0, idx)));
        out.append(key);
        out.append(Component.literal(template.substring(idx + 2)));
        return out;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Adds an energy line showing stored/capacity, then a coloured on/off status line.
        int energy = readStoredEnergy(stack);
        int cap = SlavesConfig.getNightVisionGogglesEnergyCapacity();

        tooltip.add(SlaveMessages.text("item.slaves.nightvision_googles.stored_energy")
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
                .append(Component.literal(EnergyTooltipFormat.formatFraction(energy, cap))
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))));

        boolean enabled = isEnabled(stack);
        tooltip.add(SlaveMessages.text(enabled ? "item.slaves.nightvision_googles.status_on" : "item.slaves.nightvision_googles.status_off")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Only show the energy bar for a single item.
        return stack.getCount() == 1;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int cap = SlavesConfig.getNightVisionGogglesEnergyCapacity();
        // Guards the division below when the configured capacity is zero or negative.
        if (cap <= 0) return 0;
        int energy = readStoredEnergy(stack);
        // Scales to a bar of at most 13 units, rounding to nearest. For example, energy 500 with
        // capacity 1000 gives round(6.5) = 7. The min keeps the bar full when stored energy is
        // above a capacity that was lowered later.
        return Math.min(13, Math.round(13f * energy / cap));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Bright green while enabled, dark green while off. Both colours are ARGB with full alpha.
        return isEnabled(stack) ? 0xFF55FF55 : 0xFF3A8A3A;
    }

    /**
     * Returns 0 when the component or the key is missing, and clamps negative stored values to 0.
     * copyTag works on a copy, so reading never changes the stack.
     */
    public static int readStoredEnergy(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return 0;
        return Math.max(0, customData.copyTag().getInt(ENERGY_TAG));
    }

    /**
     * Clamps to the range 0 to capacity. With capacity 1000, an input of 1500 stores 1000 and an
     * input of -5 stores nothing. Zero removes the key, so absent and empty mean the same thing.
     */
    public static void setStoredEnergy(ItemStack stack, int energy) {
        int cap = SlavesConfig.getNightVisionGogglesEnergyCapacity();
        int clamped = Math.max(0, Math.min(energy, cap));
        CompoundTag tag = copyOrCreateTag(stack);
        if (clamped <= 0) tag.remove(ENERGY_TAG);
        else tag.putInt(ENERGY_TAG, clamped);
        writeTag(stack, tag);
    }

    /**
     * Returns false when there is no custom data or no Enabled key.
     */
    public static boolean isEnabled(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return false;
        return customData.copyTag().getBoolean(ENABLED_TAG);
    }

    /**
     * Disabling removes the key rather than storing false, so a stack in its default state carries
     * no extra data.
     */
    public static void setEnabled(ItemStack stack, boolean enabled) {
        CompoundTag tag = copyOrCreateTag(stack);
        if (enabled) tag.putBoolean(ENABLED_TAG, true);
        else tag.remove(ENABLED_TAG);
        writeTag(stack, tag);
    }

    /**
     * Returns the new state so the caller can act on it or report it.
     */
    public static boolean toggleEnabled(ItemStack stack) {
        boolean next = !isEnabled(stack);
        setEnabled(stack, next);
        return next;
    }

    /**
     * Returns a copy, so edits to it reach the stack only through writeTag.
     */
    private static CompoundTag copyOrCreateTag(ItemStack stack) {
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        return existing != null ? existing.copyTag() : new CompoundTag();
    }

    /**
     * Removing the component when the tag is empty leaves a drained, disabled stack with no custom
     * data, the same as a new stack.
     */
    private static void writeTag(ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(renderProviderHolder.getValue());
    }

    /**
     * Registers no controllers.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
