// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

// Not final here: a host or test may choose the side; the stand-in runs as a client by default.
public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {}
}
