// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.util.datafix;

// Stand-in: no data fixing happens; the types only name what is stored.
public enum DataFixTypes {
    LEVEL,
    PLAYER,
    CHUNK,
    SAVED_DATA_COMMAND_STORAGE,
    SAVED_DATA_RAIDS
}
