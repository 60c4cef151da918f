// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class TextColor {
    public static final Codec<TextColor> CODEC = Codec.STRING.comapFlatMap(TextColor::parseColor, TextColor::serialize);

    private final int value;
    @Nullable private final String name;

    private TextColor(int value, @Nullable String name) { this.value = value & 0xFFFFFF; this.name = name; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) { return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null; }

    public static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // Hex values outside 0 to 0xFFFFFF, such as "#1000000", are masked to 24 bits by
                // the constructor here, while Minecraft's parser rejects them with an out-of-range
                // error.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        return format != null && format.isColor() ? DataResult.success(fromLegacyFormat(format)) : DataResult.error(() -> "Invalid color name: " + text);
    }

    public int getValue() { return value; }

    public String formatValue() { return String.format(Locale.ROOT, "#%06X", value); }

    public String serialize() { return name != null ? name : formatValue(); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && value == c.value; }

    @Override
    public int hashCode() { return Integer.hashCode(value); }

    @Override
    public String toString() { return serialize(); }
}
