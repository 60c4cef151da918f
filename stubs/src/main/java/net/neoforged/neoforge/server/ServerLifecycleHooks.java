// Stand-in for NeoForge 21.1: only what the start calls.
package net.neoforged.neoforge.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// Stand-in: before the server starts, the biome modifier files (data/<namespace>/neoforge/biome_modifier/*.json on the classpath) are
// decoded through the codec that their "type" names in BIOME_MODIFIER_SERIALIZERS and applied to every biome of the levels.
public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    /**
     * The server argument is never read here, whereas NeoForge takes the biome modifiers from the
     * server's registry access, where datapacks have loaded them, rather than from JSON files on
     * the classpath.
     */
    public static void handleServerAboutToStart(MinecraftServer server) {
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (JsonElement file : dataFiles("neoforge/biome_modifier")) {
            ResourceLocation type = ResourceLocation.parse(file.getAsJsonObject().get("type").getAsString());
            MapCodec<? extends BiomeModifier> codec = NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getOptional(type)
                    .orElseThrow(() -> new IllegalStateException("Unknown biome modifier type " + type));
            modifiers.add(codec.codec().parse(JsonOps.INSTANCE, file).getOrThrow());
        }
        Biomes.registry().holders().forEach(biome -> biome.value().modifiableBiomeInfo().applyBiomeModifiers(biome, modifiers));
    }

    // The .json files in data/<namespace>/<directory>/ of every classpath root (a folder or a jar), in path order within a root.
    private static List<JsonElement> dataFiles(String directory) {
        List<JsonElement> files = new ArrayList<>();
        try {
            for (URL root : Collections.list(ServerLifecycleHooks.class.getClassLoader().getResources("data"))) {
                URI uri = root.toURI();
                if (!"jar".equals(uri.getScheme())) {
                    readDataFiles(Path.of(uri), directory, files);
                    continue;
                }
                try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                    readDataFiles(jar.getPath("data"), directory, files);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return files;
    }

    private static void readDataFiles(Path data, String directory, List<JsonElement> files) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(data)) {
            paths = walk.filter(path -> {
                Path relative = data.relativize(path);
                return relative.getNameCount() > 2 && relative.toString().endsWith(".json")
                        && relative.subpath(1, relative.getNameCount() - 1).toString().replace('\\', '/').equals(directory);
            }).sorted().toList();
        }
        for (Path path : paths) {
            try (Reader reader = Files.newBufferedReader(path)) {
                files.add(JsonParser.parseReader(reader));
            }
        }
    }
}
