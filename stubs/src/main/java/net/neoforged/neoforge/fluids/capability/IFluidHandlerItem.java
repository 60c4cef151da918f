// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

// A fluid handler of an item stack; getContainer() is the stack after filling or draining.
public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
