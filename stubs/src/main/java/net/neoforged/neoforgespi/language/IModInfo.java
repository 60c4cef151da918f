// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();
    String getDisplayName();
    default String getDescription() { return ""; }
    default String getNamespace() { return getModId(); }
}
