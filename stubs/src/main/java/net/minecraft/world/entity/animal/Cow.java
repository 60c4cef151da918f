// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) { super(type, level); }

    @Override public boolean isFood(ItemStack stack) { return stack.is(net.minecraft.world.item.Items.WHEAT); }
    /**
     * Null, so breeding yields no calf, unlike Minecraft.
     */
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return null; }
}
