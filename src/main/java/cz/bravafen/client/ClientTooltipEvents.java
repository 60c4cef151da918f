/*
 * Reorders and restyles item tooltips on the client in two passes. The first pass works on the
 * plain Component lines from ItemTooltipEvent. The second works on the mixed text and component
 * elements from RenderTooltipEvent.GatherComponents. Both listeners run at lowest priority, so
 * they see what earlier listeners added. Each pass replaces raw creative-tab key lines of this mod
 * with a blue "Slaves" line, then takes out the help hint and puts it back at an index from
 * TooltipOrdering. When a player exists and the tooltip is not from a creative tab slot, it also
 * moves the item's mod-name line to the bottom. Mod display names come from the mod list and are
 * cached in one shared static map.
 */
package cz.bravafen.client;

import com.mojang.datafixers.util.Either;

import cz.bravafen.tooltip.HelpTooltipComponent;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforgespi.language.IModInfo;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class ClientTooltipEvents {
  /**
   * Binary name of the creative screen's nested slot class. isCreativeTabItemTooltip compares the
   * hovered slot's class name against it.
   */
  private static final String CREATIVE_TAB_SLOT_CLASS =
      CreativeModeInventoryScreen.class.getName() + "$CustomCreativeSlot";

  /**
   * Matches a whole trimmed line that is an untranslated tab key such as "itemGroup.slaves.main".
   * After the prefix only lowercase letters, digits, underscore, dot and dash are allowed, so a
   * translated title never matches.
   */
  private static final Pattern CREATIVE_TAB_KEY = Pattern.compile("^itemGroup\\.[a-z0-9_.-]+$");

  /**
   * Maps a mod id (an item namespace) to its display name. resolveModDisplayName fills it lazily
   * and nothing here removes entries; ids with no loaded mod are cached as themselves.
   */
  private static final Map<String, String> MOD_DISPLAY_NAMES = new HashMap<>();

  private ClientTooltipEvents() {
  }

  /**
   * An event without an entity is left untouched. The order matters: tab lines are normalised
   * before the hint index is computed, and the mod name is moved last so it ends up at the very
   * bottom.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void reorderTooltipLines(ItemTooltipEvent event) {
    if (event.getEntity() == null) {
      return;
    }

    List<Component> tooltip = event.getToolTip();
    ItemStack stack = event.getItemStack();
    normalizeCreativeTabLines(tooltip);

    Component shiftHint = removeHoldShiftHint(tooltip);
    if (shiftHint != null) {
      // The insert index is computed on the list after the hint was removed, so it counts
      // positions without the hint.
      tooltip.add(TooltipOrdering.findShiftHintTextInsertIndex(tooltip, stack), shiftHint);
    }

    // In this pass creative mode comes from the tooltip flag, while the render pass inspects the
    // hovered slot instead.
    if (shouldReorderModName(event.getEntity(), event.getFlags().isCreative())) {
      getModDisplayName(stack).ifPresent(modName -> moveModNameLineToEnd(tooltip, modName));
    }
  }

  /**
   * Same sequence as the line pass, but over Either elements. Here the help hint is a
   * HelpTooltipComponent on the right side rather than a text line.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void reorderGatheredComponents(RenderTooltipEvent.GatherComponents event) {
    List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
    ItemStack stack = event.getItemStack();
    normalizeCreativeTabElements(elements);

    Either<FormattedText, TooltipComponent> helpElement = removeHelpComponent(elements);
    if (helpElement != null) {
      elements.add(TooltipOrdering.findShiftHintComponentInsertIndex(elements, stack), helpElement);
    }

    Minecraft minecraft = Minecraft.getInstance();
    // minecraft.player can be null, and shouldReorderModName then turns the mod-name move off.
    boolean creativeTab = isCreativeTabItemTooltip(minecraft);

    if (shouldReorderModName(minecraft.player, creativeTab)) {
      getModDisplayName(stack).ifPresent(modName -> moveModNameElementToEnd(elements, modName));
    }
  }

  /**
   * Exact equality after stripping formatting codes and trimming. A coloured "Slaves " matches the
   * mod name "Slaves", but "Slaves mod" does not.
   */
  static boolean isModNameLine(FormattedText line, String modName) {
    return modName.equals(ChatFormatting.stripFormatting(line.getString()).trim());
  }

  /**
   * Starts at index 1 so the item name line is never replaced. Every matching line is replaced,
   * not only the first. For example "itemGroup.slaves.tab" yields the mod id "slaves" and is
   * replaced, while "itemGroup.other" is left as it is.
   */
  private static void normalizeCreativeTabLines(List<Component> tooltip) {
    for (int i = 1; i < tooltip.size(); i++) {
      Component line = tooltip.get(i);
      String stripped = ChatFormatting.stripFormatting(line.getString()).trim();
      String modId = getModIdFromCreativeTabKey(stripped);

      if (modId != null && "slaves".equals(modId)) {
        tooltip.set(i, styledCreativeTabLine());
      }
    }
  }

  /**
   * Only left (text) elements are examined; component elements are skipped.
   */
  private static void normalizeCreativeTabElements(
      List<Either<FormattedText, TooltipComponent>> elements) {
    for (int i = 1; i < elements.size(); i++) {
      Either<FormattedText, TooltipComponent> element = elements.get(i);
      Optional<FormattedText> text = element.left();
      if (text.isEmpty()) {
        continue;
      }

      String stripped = ChatFormatting.stripFormatting(text.get().getString()).trim();
      String modId = getModIdFromCreativeTabKey(stripped);
      if (modId != null && "slaves".equals(modId)) {
        elements.set(i, Either.left(styledCreativeTabLine()));
      }
    }
  }

  private static Component styledCreativeTabLine() {
    return Component.literal("Slaves").withStyle(ChatFormatting.BLUE);
  }

  /**
   * A line that already has any colour is kept as is. Otherwise a copy is coloured blue, so the
   * component passed in is not restyled.
   */
  private static Component ensureModNameStyle(Component line) {
    if (line.getStyle().getColor() != null) {
      return line;
    }
    return line.copy().withStyle(ChatFormatting.BLUE);
  }

  /**
   * Worked cases: "itemGroup.slaves.main" gives the suffix "slaves.main" and returns "slaves";
   * "itemGroup.slaves" has no further dot and also returns "slaves". Text that fails the pattern,
   * for example with uppercase letters or spaces, gives null.
   */
  @Nullable
  private static String getModIdFromCreativeTabKey(String stripped) {
    if (!CREATIVE_TAB_KEY.matcher(stripped).matches()) {
      return null;
    }

    String suffix = stripped.substring("itemGroup.".length());
    int separator = suffix.indexOf('.');
    return separator >= 0 ? suffix.substring(0, separator) : suffix;
  }

  /**
   * Looks each id up once. A missing container or a null display name falls through Optional.map
   * to the id itself, so the result is never null.
   */
  static String resolveModDisplayName(String modId) {
    return MOD_DISPLAY_NAMES.computeIfAbsent(modId, id -> ModList.get()
        .getModContainerById(id)
        .map(ModContainer::getModInfo)
        .map(IModInfo::getDisplayName)
        .orElse(id));
  }

  /**
   * Scans from the end down to index 1 and removes only the last matching line. It returns null
   * when nothing matches or only the name line exists.
   */
  private static Component removeHoldShiftHint(List<Component> tooltip) {
    if (tooltip.size() <= 1) {
      return null;
    }

    for (int i = tooltip.size() - 1; i >= 1; i--) {
      if (SlaveTooltipStyle.isHoldShiftForHelpLine(tooltip.get(i))) {
        return tooltip.remove(i);
      }
    }

    return null;
  }

  /**
   * Scanning backwards keeps removals from shifting indices not yet visited. The first match
   * found, which is the one nearest the end, is kept and every other copy is dropped. So [Name,
   * Slaves, info, Slaves] becomes [Name, info, Slaves]. Index 0 is skipped, so an item that shares
   * its name with the mod keeps its title.
   */
  private static void moveModNameLineToEnd(List<Component> tooltip, String modName) {
    if (tooltip.size() <= 1) {
      return;
    }

    Component modNameLine = null;
    for (int i = tooltip.size() - 1; i >= 1; i--) {
      if (isModNameLine(tooltip.get(i), modName)) {
        if (modNameLine == null) {
          modNameLine = tooltip.remove(i);
        } else {
          tooltip.remove(i);
        }
      }
    }

    if (modNameLine != null) {
      tooltip.add(ensureModNameStyle(modNameLine));
    }
  }

  /**
   * Scans forward and removes the first HelpTooltipComponent after index 0. It returns
   * immediately, so the index shift caused by the removal never matters.
   */
  private static Either<FormattedText, TooltipComponent> removeHelpComponent(
      List<Either<FormattedText, TooltipComponent>> elements) {
    for (int i = 1; i < elements.size(); i++) {
      Either<FormattedText, TooltipComponent> element = elements.get(i);
      if (element.right().filter(HelpTooltipComponent.class::isInstance).isPresent()) {
        return elements.remove(i);
      }
    }
    return null;
  }

  /**
   * Same keep-the-last, drop-the-rest rule as moveModNameLineToEnd, applied to text elements only.
   * With fewer than two elements the loop does not run at all.
   */
  private static void moveModNameElementToEnd(
      List<Either<FormattedText, TooltipComponent>> elements, String modName) {
    Either<FormattedText, TooltipComponent> modNameElement = null;

    for (int i = elements.size() - 1; i >= 1; i--) {
      Either<FormattedText, TooltipComponent> element = elements.get(i);
      Optional<FormattedText> text = element.left();
      if (text.isPresent() && isModNameLine(text.get(), modName)) {
        if (modNameElement == null) {
          modNameElement = elements.remove(i);
        } else {
          elements.remove(i);
        }
      }
    }

    if (modNameElement != null) {
      // ensureModNameStyle needs a Component, so the kept text is cast and then wrapped back into
      // a left element before being appended.
      Either<FormattedText, TooltipComponent> styled = modNameElement.left()
          .map(line -> ensureModNameStyle((Component) line))
          .map(Either::<FormattedText, TooltipComponent> left)
          .orElse(modNameElement);
      elements.add(styled);
    }
  }

  /**
   * True only with a player and outside creative tab tooltips, so creative tab listings keep the
   * mod name where other listeners put it.
   */
  private static boolean shouldReorderModName(Player player, boolean creativeTabTooltip) {
    return player != null && !creativeTabTooltip;
  }

  /**
   * Any screen other than the creative inventory, or no slot under the mouse, yields false.
   */
  private static boolean isCreativeTabItemTooltip(Minecraft minecraft) {
    if (minecraft.screen instanceof CreativeModeInventoryScreen creativeScreen) {
      Slot slot = creativeScreen.getSlotUnderMouse();
      return slot != null && CREATIVE_TAB_SLOT_CLASS.equals(slot.getClass().getName());
    }

    return false;
  }

  /**
   * Empty stacks give no name. Otherwise the registry key's namespace is the mod id:
   * "minecraft:stone" gives "minecraft", which is then resolved to a display name.
   */
  private static Optional<String> getModDisplayName(ItemStack stack) {
    if (stack.isEmpty()) {
      return Optional.empty();
    }

    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
    if (itemId == null) {
      return Optional.empty();
    }

    return Optional.of(resolveModDisplayName(itemId.getNamespace()));
  }
}
