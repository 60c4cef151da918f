// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

// A key binding with a held flag and a click counter. There is no keyboard: a host or test presses
// keys with the static click/set, which reach every mapping bound to that key.
public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        // Every mapping is kept, even one with a repeated name, whereas Minecraft stores mappings
        // by name, so a later mapping replaces the earlier one.
        synchronized (ALL) { ALL.add(this); }
    }

    public static void click(InputConstants.Key key) { forKey(key).forEach(m -> m.clickCount++); }

    public static void set(InputConstants.Key key, boolean held) { forKey(key).forEach(m -> m.setDown(held)); }

    private static List<KeyMapping> forKey(InputConstants.Key key) {
        synchronized (ALL) { return ALL.stream().filter(m -> m.key.equals(key)).toList(); }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * The conflict context is ignored here, whereas NeoForge also requires the mapping's context
     * to be active before reporting the key as held.
     */
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }
    public boolean matches(int keysym, int scancode) { return keysym == InputConstants.UNKNOWN.getValue() ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }

    /**
     * Compares the raw category and name strings, whereas Minecraft orders categories by a fixed
     * sort order and names by their translated text.
     */
    @Override public int compareTo(KeyMapping other) { return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category); }
}
