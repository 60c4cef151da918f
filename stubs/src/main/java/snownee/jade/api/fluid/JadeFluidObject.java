// Stand-in for Jade: only what this mod calls.
package snownee.jade.api.fluid;

import net.minecraft.world.level.material.Fluid;

/**
 * Holds only the fluid and the amount, while Jade's fluid object also carries a data component
 * patch.
 */
public record JadeFluidObject(Fluid type, long amount) {
    public static long bucketVolume() { return 1000L; }

    public static JadeFluidObject of(Fluid fluid) { return of(fluid, bucketVolume()); }
    public static JadeFluidObject of(Fluid fluid, long amount) { return new JadeFluidObject(fluid, amount); }

    public Fluid getType() { return type; }
    public long getAmount() { return amount; }
}
