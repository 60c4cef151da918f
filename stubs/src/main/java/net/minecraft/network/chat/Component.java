// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    // Plain text of the contents followed by that of every sibling.
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    default MutableComponent copy() { return new MutableComponent(getContents(), new java.util.ArrayList<>(getSiblings()), getStyle()); }

    // Each piece of text carries its own style merged over its parents'.
    default FormattedCharSequence getVisualOrderText() {
        // Pieces stay in logical order here, while Minecraft reorders right-to-left text through
        // the current Language and caches the result.
        List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        collectVisualOrder(this, Style.EMPTY, parts);
        return sink -> {
            for (FormattedCharSequence part : parts) if (!part.accept(sink)) return false;
            return true;
        };
    }

    private static void collectVisualOrder(Component component, Style parent, List<FormattedCharSequence> out) {
        Style style = component.getStyle().applyTo(parent);
        out.add(FormattedCharSequence.forward(component.getContents().text(), style));
        for (Component sibling : component.getSiblings()) collectVisualOrder(sibling, style, out);
    }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static Component nullToEmpty(@Nullable String text) { return text != null ? literal(text) : empty(); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) { return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS)); }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) { return MutableComponent.create(new TranslatableContents(key, fallback, args)); }

    static MutableComponent keybind(String name) { return MutableComponent.create(new KeybindContents(name)); }
}
