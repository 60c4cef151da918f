// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

// The text is looked up in Language.getInstance() each time and "%s" / "%1$s" / "%%" are filled with the arguments.
public final class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    private final String key;
    @Nullable private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    public String getKey() { return key; }

    @Override
    public String text() {
        String template = fallback != null ? Language.getInstance().getOrDefault(key, fallback) : Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) { out.append(c); continue; }
            char d = template.charAt(i + 1);
            if (d == '%') { out.append('%'); i++; continue; }
            if (d == 's') { out.append(arg(next++)); i++; continue; }
            int j = i + 1;
            while (j < template.length() && Character.isDigit(template.charAt(j))) j++;
            if (j > i + 1 && template.startsWith("$s", j)) {
                out.append(arg(Integer.parseInt(template.substring(i + 1, j)) - 1));
                i = j + 1;
                continue;
            }
            // A '%' that does not start "%%", "%s" or digits followed by "$s" is copied through
            // here, while Minecraft treats the template as malformed and shows the raw template
            // text instead.
            out.append(c);
        }
        return out.toString();
    }

    private String arg(int index) {
        // An index outside the arguments becomes an empty string here, while Minecraft treats it
        // as a format error and falls back to the raw template.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof FormattedText text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
