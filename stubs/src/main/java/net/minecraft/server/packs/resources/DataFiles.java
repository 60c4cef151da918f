// Stand-in for Minecraft 1.21.1's data pack resources: the data files that the stand-in reads from the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public final class DataFiles {
    private DataFiles() {}

    /** The object in data/<namespace>/<directory>/<path>.json on the classpath, or null when there is no such file. */
    @Nullable
    public static JsonObject read(String directory, ResourceLocation id) {
        try (InputStream in = DataFiles.class.getResourceAsStream("/data/" + id.getNamespace() + "/" + directory + "/" + id.getPath() + ".json")) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
