// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

// The fluid in a block; Fluids.EMPTY's state when there is none.
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }

    public float getExplosionResistance() { return isEmpty() ? 0.0F : 100.0F; }

    public boolean is(Fluid other) { return fluid == other; }

    @Override
    public String toString() { return "FluidState[" + fluid + "]"; }
}
