/*
 * Resolves message keys to text in the language chosen in config. Czech and English maps are read
 * once from bundled JSON when the class loads. With the CLIENT setting, text stays translatable so
 * each client uses its own language. CS and EN format the bundled string directly. template
 * returns the raw pattern for callers that format it themselves.
 */
package cz.bravafen.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.bravafen.config.SlavesConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class SlaveMessages {
    private static final Gson GSON = new Gson();
    private static final Map<String, String> CZECH = loadLanguage("cs_cz");
    private static final Map<String, String> ENGLISH = loadLanguage("en_us");

    private SlaveMessages() {
    }

    public static Component forPlayer(final ServerPlayer player, final String key, final Component slaveName) {
        return text(key, slaveName);
    }

    public static MutableComponent text(final String key, final Object... args) {
        return switch (SlavesConfig.MESSAGE_LANGUAGE.get()) {
            // The fallback is built from the English map, so a client without the key still sees
            // readable English.
            case CLIENT -> Component.translatableWithFallback(key, literal(ENGLISH, key, args).getString(), args);
            case CS -> literal(CZECH, key, args);
            case EN -> literal(ENGLISH, key, args);
        };
    }

    public static String template(final String key, final String fallback) {
        return switch (SlavesConfig.MESSAGE_LANGUAGE.get()) {
            case CLIENT -> fallback;
            case CS -> CZECH.getOrDefault(key, fallback);
            case EN -> ENGLISH.getOrDefault(key, fallback);
        };
    }

    private static MutableComponent literal(final Map<String, String> language, final String key, final Object... args) {
        // An unknown key becomes its own template, so missing entries show the key instead of
        // failing.
        String template = language.getOrDefault(key, key);
        // Without arguments the template is not passed through String.format, so a lone % stays as
        // written.
        if (args.length == 0) {
            return Component.literal(template);
        }
        final Object[] formatArgs = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            // Components are flattened to plain strings because String.format cannot keep their
            // styling.
            if (args[index] instanceof Component component) {
                formatArgs[index] = component.getString();
            } else {
                formatArgs[index] = args[index];
            }
        }
        return Component.literal(String.format(Locale.ROOT, template, formatArgs));
    }

    private static Map<String, String> loadLanguage(final String fileName) {
        final String resourcePath = "/assets/slaves/lang/" + fileName + ".json";
        // A missing resource or malformed JSON ends in the catch, leaving an empty map so every
        // lookup falls back.
        try (Reader reader = new InputStreamReader(SlaveMessages.class.getResourceAsStream(resourcePath), StandardCharsets.UTF_8)) {
            final Map<String, String> loaded = GSON.fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
            return loaded != null ? loaded : Collections.emptyMap();
        } catch (Exception exception) {
            return Collections.emptyMap();
        }
    }
}
