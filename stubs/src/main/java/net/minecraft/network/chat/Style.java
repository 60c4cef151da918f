// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null, null);

    @Nullable private final TextColor color;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final Boolean underlined;
    @Nullable private final Boolean strikethrough;
    @Nullable private final Boolean obfuscated;
    @Nullable private final ClickEvent clickEvent;
    @Nullable private final HoverEvent hoverEvent;
    @Nullable private final String insertion;
    @Nullable private final ResourceLocation font;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined, @Nullable Boolean strikethrough,
            @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent, @Nullable String insertion, @Nullable ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    @Nullable
    public TextColor getColor() { return color; }

    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }

    /**
     * Compares by value, so any style with every field null counts as empty here; Minecraft checks
     * identity with EMPTY.
     */
    public boolean isEmpty() { return this.equals(EMPTY); }

    /**
     * Always builds a new Style here, while Minecraft returns this when the value is unchanged and
     * EMPTY when clearing a value leaves the style empty.
     */
    public Style withColor(@Nullable TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }

    public Style withColor(@Nullable ChatFormatting format) { return withColor(format != null ? TextColor.fromLegacyFormat(format) : null); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withBold(@Nullable Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }

    public Style withItalic(@Nullable Boolean b) { return new Style(color, bold, b, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }

    public Style withUnderlined(@Nullable Boolean b) { return new Style(color, bold, italic, b, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }

    public Style withStrikethrough(@Nullable Boolean b) { return new Style(color, bold, italic, underlined, b, obfuscated, clickEvent, hoverEvent, insertion, font); }

    public Style withObfuscated(@Nullable Boolean b) { return new Style(color, bold, italic, underlined, strikethrough, b, clickEvent, hoverEvent, insertion, font); }

    public Style withClickEvent(@Nullable ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion, font); }

    public Style withHoverEvent(@Nullable HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion, font); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        // Formats after a RESET are still applied here, while Minecraft's applyFormats returns
        // EMPTY at the first RESET.
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }

    // Values unset here are taken from the parent.
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent, insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + ", insertion=" + insertion + ", font=" + font + "}";
    }
}
