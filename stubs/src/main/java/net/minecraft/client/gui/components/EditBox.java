// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// A real one-line text field: value, cursor, max length, filter and responder; typing and the
// editing keys (backspace, delete, arrows, home, end) work while it is focused and editable.
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int textColor = 0xE0E0E0;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange(this.value);
    }

    public String getValue() { return value; }

    public void insertText(String text) {
        // Keeps the section sign, which Minecraft filters out, and inserts without replacing a
        // selection.
        String allowed = text.chars().filter(c -> c >= 32 && c != 127).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - value.length();
        if (allowed.length() > room) allowed = allowed.substring(0, Math.max(0, room));
        String updated = value.substring(0, cursorPos) + allowed + value.substring(cursorPos);
        if (!filter.test(updated)) return;
        value = updated;
        cursorPos += allowed.length();
        onValueChange(value);
    }

    private void onValueChange(String newText) { if (responder != null) responder.accept(newText); }

    public void deleteChars(int num) {
        if (value.isEmpty()) return;
        int target = Math.max(0, Math.min(value.length(), cursorPos + num));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String updated = value.substring(0, start) + value.substring(end);
        if (!filter.test(updated)) return;
        value = updated;
        cursorPos = start;
        onValueChange(value);
    }

    public void setCursorPosition(int pos) { this.cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    /**
     * The select flag is ignored because no selection is kept here; in Minecraft it extends the
     * highlighted range.
     */
    public void moveCursor(int delta, boolean select) { setCursorPosition(cursorPos + delta); }
    public void moveCursorToStart(boolean select) { setCursorPosition(0); }
    public void moveCursorToEnd(boolean select) { setCursorPosition(value.length()); }

    public boolean canConsumeInput() { return visible && isFocused() && isEditable; }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these six keys work; Minecraft also handles select-all, copy, cut, paste and
        // word-wise moves and deletes.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (isEditable) deleteChars(-1); return true; }
            case GLFW.GLFW_KEY_DELETE -> { if (isEditable) deleteChars(1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { moveCursor(-1, false); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { moveCursor(1, false); return true; }
            case GLFW.GLFW_KEY_HOME -> { moveCursorToStart(false); return true; }
            case GLFW.GLFW_KEY_END -> { moveCursorToEnd(false); return true; }
            default -> { return false; }
        }
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < 32 || codePoint == 127) return false;
        if (isEditable) insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) return false;
        setFocused(true);
        return true;
    }

    /**
     * Draws nothing, where Minecraft draws the border, text, cursor and hint.
     */
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    @Override protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, Component.literal(value)); }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        setCursorPosition(cursorPos);
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setEditable(boolean enabled) { this.isEditable = enabled; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public Font getFont() { return font; }
}
