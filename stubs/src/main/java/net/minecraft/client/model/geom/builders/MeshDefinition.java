// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition();

    public PartDefinition getRoot() { return root; }
}
