// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.advancements;

// An unlock condition of a recipe advancement; only its description is kept.
public record Criterion<T>(String description) {}
