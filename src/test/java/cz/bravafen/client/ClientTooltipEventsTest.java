/*
 * Posts NeoForge tooltip events with hand-built lists of lines and checks how the mod's listeners
 * reorder them. The help hint or HelpTooltipComponent goes above the id line and the mod name, and
 * the mod name ends up last. Lines are plain literal components, the id line is imitated in dark
 * gray, and colours are compared through color.
 */
package cz.bravafen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.datafixers.util.Either;

import cz.bravafen.registry.ModItems;
import cz.bravafen.tooltip.HelpTooltipComponent;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tooltip lines as the game hands them to listeners: the help hint goes above the mod name and debug lines, the mod name last. */
class ClientTooltipEventsTest {
    /**
     * Player of the shared local client, passed into each event; the last check passes null
     * instead to model a tooltip built outside a world.
     */
    private final Player player = LocalClient.EXAMPLE.player;
    private final ItemStack drill = new ItemStack(ModItems.MINING_DRILL.get());
    private final String id = BuiltInRegistries.ITEM.getKey(drill.getItem()).toString();

    @AfterEach
    void leave() {
        // Undoes the LocalClient.join of the gather test after each test, so the next one starts
        // outside a world.
        LocalClient.leave();
    }

    /** Posts the tooltip event for these lines, as the game does once the other listeners have added theirs. */
    private List<Component> tooltip(Player player, TooltipFlag flag, Component... lines) {
        List<Component> tooltip = new ArrayList<>(List.of(lines));
        // Listeners change the list in place, so the same list is returned and read afterwards.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(drill, player, tooltip, flag, Item.TooltipContext.EMPTY));
        return tooltip;
    }

    private static List<String> text(List<? extends FormattedText> lines) {
        return lines.stream().map(FormattedText::getString).toList();
    }

    private static int color(Component line) {
        // -1 stands for a line with no colour set.
        return line.getStyle().getColor() == null ? -1 : line.getStyle().getColor().getValue();
    }

    private Component idLine() {
        // Imitates the dark gray registry-id line that advanced tooltips show.
        return Component.literal(id).withStyle(ChatFormatting.DARK_GRAY);
    }

    @Test
    void helpHintMovesAboveTheModNameAndIdAndTheModNameGoesLast() {
        Component hint = SlaveTooltipStyle.holdShiftForHelp();
        List<Component> lines = tooltip(player, TooltipFlag.ADVANCED,
                drill.getHoverName(), Component.literal("lore"), Component.literal("Slaves"), hint, idLine());

        // Input name, lore, Slaves, hint, id comes out as name, lore, hint, id, Slaves, with the
        // mod name recoloured blue.
        assertEquals(List.of(drill.getHoverName().getString(), "lore", hint.getString(), id, "Slaves"), text(lines));
        assertEquals(ChatFormatting.BLUE.getColor(), color(lines.getLast()));
    }

    @Test
    void helpComponentMovesTheSameWayWhenTheTooltipIsGathered() {
        LocalClient.join();
        Either<FormattedText, TooltipComponent> help = Either.right(new HelpTooltipComponent(List.of(Component.literal("help"))));
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>(List.of(Either.left(drill.getHoverName()), help,
                Either.left(Component.literal("lore")), Either.left(Component.literal("Slaves")), Either.left(idLine())));
        // The gathered elements go through the render-time event, with the help component starting
        // at index 1, right under the name.
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(drill, 427, 240, elements, -1));

        // The help component ends at index 2, below the lore, while the text lines come out as
        // name, lore, id, Slaves.
        assertEquals(help, elements.get(2));
        assertEquals(List.of(drill.getHoverName().getString(), "lore", id, "Slaves"),
                elements.stream().flatMap(e -> e.left().stream()).map(FormattedText::getString).toList());
    }

    @Test
    void creativeTabKeysOfThisModTurnIntoItsNameAndOnlyGrayIdsCountAsDebugLines() {
        Component hint = SlaveTooltipStyle.holdShiftForHelp();
        Component redName = Component.literal("Slaves").withStyle(ChatFormatting.RED);
        // Creative tab tooltips keep the mod name where it is; lower-case lore with a colon is not an id.
        List<Component> lines = tooltip(player, TooltipFlag.NORMAL.asCreative(), drill.getHoverName(),
                Component.literal("itemGroup.slaves.tools"), Component.literal("itemGroup.other.tools"),
                Component.literal("note:keep_dry"), redName, hint);
        // The mod's own creative tab key becomes a blue Slaves line at index 1. The other mod's
        // key and the uncoloured note stay where they are, and the red Slaves that came before the
        // hint moves below it.
        assertEquals(List.of(drill.getHoverName().getString(), "Slaves", "itemGroup.other.tools", "note:keep_dry", hint.getString(), "Slaves"),
                text(lines));
        assertEquals(ChatFormatting.BLUE.getColor(), color(lines.get(1)));

        // Outside the creative tab the bottom-most mod name is kept, in its own colour, and the other dropped.
        lines = tooltip(player, TooltipFlag.NORMAL, drill.getHoverName(), Component.literal("Slaves"), redName, Component.literal("lore"));
        // Of the two mod names, the red one lower in the list is kept and moved last, and the
        // plain one is dropped.
        assertEquals(List.of(drill.getHoverName().getString(), "lore", "Slaves"), text(lines));
        assertEquals(ChatFormatting.RED.getColor(), color(lines.getLast()));

        // Without a player (a tooltip built outside a world) nothing moves.
        lines = tooltip(null, TooltipFlag.NORMAL, drill.getHoverName(), Component.literal("Slaves"), hint, idLine());
        // With a null player the lines come back in their input order.
        assertEquals(List.of(drill.getHoverName().getString(), "Slaves", hint.getString(), id), text(lines));
    }
}
