// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Sheared state and wool colour; shearing drops one to three white wool. */
public class Sheep extends Animal implements Shearable {
    private boolean sheared;
    private DyeColor color = DyeColor.WHITE;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT); }
    /**
     * Null, so no lamb is born; Minecraft breeds one with a colour mixed from its parents.
     */
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return null; }

    public boolean isSheared() { return sheared; }
    public void setSheared(boolean sheared) { this.sheared = sheared; }
    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    @Override public boolean readyForShearing() { return isAlive() && !isSheared() && !isBaby(); }

    /**
     * Plays no sound and always drops white wool, whereas Minecraft plays the shear sound and
     * drops wool of the sheep's colour.
     */
    @Override
    public void shear(SoundSource source) {
        setSheared(true);
        int count = 1 + getRandom().nextInt(3);
        for (int i = 0; i < count; i++) spawnAtLocation(new ItemStack(Items.WHITE_WOOL), 1.0F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", sheared);
        tag.putByte("Color", (byte) color.getId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        sheared = tag.getBoolean("Sheared");
        color = DyeColor.byId(tag.getByte("Color"));
    }
}
