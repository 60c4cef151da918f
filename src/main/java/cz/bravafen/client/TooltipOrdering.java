/*
 * Chooses where to insert a hold-shift hint into an item tooltip: just before whichever comes
 * first, the earliest system line or the mod-name line. A system line is advanced-tooltip text
 * such as the registry id, component or tag counts, durability, or a key hint for them. Each
 * lookup has two parallel versions, one over plain Component lines and one over Either elements,
 * where only the text side is examined. Index 0, the item name, is never checked. When neither
 * line is found, the result is the list size, so the hint is appended at the end.
 */
package cz.bravafen.client;

import com.mojang.datafixers.util.Either;

import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

final class TooltipOrdering {
    /**
     * Matches lowercase namespace:path text such as "minecraft:stone".
     */
    private static final Pattern REGISTRY_ID = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9_./-]+$");
    /**
     * Compared against the key of a line whose root contents are translatable.
     */
    private static final Set<String> SYSTEM_TRANSLATION_KEYS = Set.of(
            "item.components",
            "item.durability",
            "item.nbt_tags"
    );

    private TooltipOrdering() {
    }

    static int findShiftHintTextInsertIndex(List<Component> tooltip, ItemStack stack) {
        // Example: in a five-line tooltip with a system line at 3 and the mod name at 4, the
        // result is 3; with neither found, it is 5.
        int systemIndex = findFirstSystemLineIndex(tooltip, stack).orElse(tooltip.size());
        int modNameIndex = findModNameIndex(tooltip, stack, ClientTooltipEvents::resolveModDisplayName).orElse(tooltip.size());
        return Math.min(systemIndex, modNameIndex);
    }

    static int findShiftHintComponentInsertIndex(List<Either<FormattedText, TooltipComponent>> elements, ItemStack stack) {
        int systemIndex = findFirstSystemElementIndex(elements, stack).orElse(elements.size());
        int modNameIndex = findModNameElementIndex(elements, stack, ClientTooltipEvents::resolveModDisplayName).orElse(elements.size());
        return Math.min(systemIndex, modNameIndex);
    }

    private static Optional<Integer> findModNameIndex(
            List<Component> tooltip,
            ItemStack stack,
            Function<String, String> modNameResolver
    ) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Without an item key there is no mod name to look for, so only system lines decide the
        // index.
        if (itemId == null) {
            return Optional.empty();
        }

        String modName = modNameResolver.apply(itemId.getNamespace());
        // Scanning from the end finds the last matching line, and stopping at 1 keeps an item name
        // that equals the mod name from matching.
        for (int i = tooltip.size() - 1; i >= 1; i--) {
            if (ClientTooltipEvents.isModNameLine(tooltip.get(i), modName)) {
                return Optional.of(i);
            }
        }

        return Optional.empty();
    }

    private static Optional<Integer> findModNameElementIndex(
            List<Either<FormattedText, TooltipComponent>> elements,
            ItemStack stack,
            Function<String, String> modNameResolver
    ) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return Optional.empty();
        }

        String modName = modNameResolver.apply(itemId.getNamespace());
        for (int i = elements.size() - 1; i >= 1; i--) {
            Either<FormattedText, TooltipComponent> element = elements.get(i);
            // Tooltip components that are not text are skipped.
            Optional<FormattedText> text = element.left();
            if (text.isPresent() && ClientTooltipEvents.isModNameLine(text.get(), modName)) {
                return Optional.of(i);
            }
        }

        return Optional.empty();
    }

    private static Optional<Integer> findFirstSystemLineIndex(List<Component> tooltip, ItemStack stack) {
        String itemRegistryId = getItemRegistryId(stack);
        // Returns the first system line after the item name.
        for (int i = 1; i < tooltip.size(); i++) {
            if (isSystemTooltipLine(tooltip.get(i), itemRegistryId)) {
                return Optional.of(i);
            }
        }

        return Optional.empty();
    }

    private static Optional<Integer> findFirstSystemElementIndex(
            List<Either<FormattedText, TooltipComponent>> elements,
            ItemStack stack
    ) {
        String itemRegistryId = getItemRegistryId(stack);
        for (int i = 1; i < elements.size(); i++) {
            Either<FormattedText, TooltipComponent> element = elements.get(i);
            if (element.left().isPresent() && isSystemTooltipLine(element.left().get(), itemRegistryId)) {
                return Optional.of(i);
            }
        }

        return Optional.empty();
    }

    private static String getItemRegistryId(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A null id only turns off the exact-id check in isSystemTooltipLine.
        return itemId != null ? itemId.toString() : null;
    }

    private static boolean isSystemTooltipLine(FormattedText line, String itemRegistryId) {
        // The hint line itself never counts as a system line, so a hint already in the tooltip
        // does not become the insertion point.
        if (SlaveTooltipStyle.isHoldShiftForHelpLine(line)) {
            return false;
        }

        // Only the line's root contents are checked; a translatable key nested in a sibling does
        // not match here.
        if (line instanceof Component component && component.getContents() instanceof TranslatableContents translatable) {
            if (SYSTEM_TRANSLATION_KEYS.contains(translatable.getKey())) {
                return true;
            }
        }

        String text = SlaveTooltipStyle.plainText(line);
        // Empty lines, such as spacers, never count as system lines.
        if (text.isEmpty()) {
            return false;
        }

        if (itemRegistryId != null && text.equals(itemRegistryId)) {
            return true;
        }

        // Id-shaped text counts only in dark gray, so a lore line reading "foo:bar" in another
        // colour is kept above the hint.
        if (REGISTRY_ID.matcher(text).matches() && hasDebugGrayStyle(line)) {
            return true;
        }

        return isAdvancedTooltipKeyHint(text);
    }

    private static boolean hasDebugGrayStyle(FormattedText line) {
        if (line instanceof Component component) {
            TextColor color = component.getStyle().getColor();
            // An unset colour, which would inherit from a parent, fails this test.
            return color != null && color.getValue() == ChatFormatting.DARK_GRAY.getColor();
        }

        return false;
    }

    private static boolean isAdvancedTooltipKeyHint(String text) {
        // Example: "Hold Ctrl to show components" lowercases to text that starts with "hold " and
        // contains "show components", so it matches.
        String lower = text.toLowerCase();
        if (!lower.startsWith("hold ")) {
            return false;
        }

        return lower.contains("show components")
                || lower.contains("show component")
                || lower.contains("show tags")
                || lower.contains("show tag");
    }
}
