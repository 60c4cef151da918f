// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.pathfinder;

/**
 * Holds only the movement flags and makes no nodes, unlike Minecraft's evaluators.
 */
public abstract class NodeEvaluator {
    protected boolean canPassDoors;
    protected boolean canOpenDoors;
    protected boolean canFloat;
    protected boolean canWalkOverFences;

    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public void setCanWalkOverFences(boolean canWalkOverFences) { this.canWalkOverFences = canWalkOverFences; }
    public boolean canPassDoors() { return canPassDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canFloat() { return canFloat; }
}
