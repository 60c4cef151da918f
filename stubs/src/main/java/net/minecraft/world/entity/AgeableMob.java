// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Age below zero is a baby, growing up one tick at a time; above zero is the breeding cooldown. */
public abstract class AgeableMob extends PathfinderMob {
    public static final int BABY_START_AGE = -24000;
    protected int age;
    protected int forcedAge;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    @Nullable public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent);

    public int getAge() { return age; }
    /**
     * This only stores the number; in the game setAge also updates the synced baby flag and calls
     * ageBoundaryReached when the age crosses zero.
     */
    public void setAge(int age) { this.age = age; }
    public void ageUp(int seconds) { setAge(Math.min(0, age + seconds * 20)); }
    @Override public boolean isBaby() { return age < 0; }
    public void setBaby(boolean baby) { setAge(baby ? BABY_START_AGE : 0); }
    public boolean canBreed() { return false; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive()) {
            if (age < 0) age++;
            else if (age > 0) age--;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
        tag.putInt("ForcedAge", forcedAge);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
        forcedAge = tag.getInt("ForcedAge");
    }
}
