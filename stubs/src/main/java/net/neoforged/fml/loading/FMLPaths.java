// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

// The game directory is the working directory.
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private static Path gameDir = Paths.get("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
    public Path relative() { return Paths.get(relative); }
}
