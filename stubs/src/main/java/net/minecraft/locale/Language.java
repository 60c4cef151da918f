// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.locale;

// Stand-in: the default language knows no keys, so a translatable text shows its key (or fallback); inject() installs another.
public abstract class Language {
    private static volatile Language instance = new Language() {
        @Override public String getOrDefault(String key, String fallback) { return fallback; }
        @Override public boolean has(String key) { return false; }
    };

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }
}
