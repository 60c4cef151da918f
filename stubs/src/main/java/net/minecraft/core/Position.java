// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
