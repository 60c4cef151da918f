// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** Love lasts 600 ticks; two adults in love breed a baby, and both wait 6000 ticks before they can again. */
public abstract class Animal extends AgeableMob {
    protected int inLove;
    @Nullable protected UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(ItemStack stack);

    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Any sturdy top face passes and light is not checked; Minecraft requires the
        // animals_spawnable_on tag and enough light.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP);
    }

    public boolean canFallInLove() { return inLove <= 0; }
    public void setInLove(@Nullable Player player) { inLove = 600; if (player != null) loveCause = player.getUUID(); }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; }
    @Nullable public ServerPlayer getLoveCause() { return loveCause != null && level().getPlayerByUUID(loveCause) instanceof ServerPlayer player ? player : null; }

    public boolean canMate(Animal other) { return other != this && other.getClass() == getClass() && isInLove() && other.isInLove(); }

    /**
     * Unlike Minecraft, this drops no experience orbs and records no breeding stat or trigger.
     */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        if (child == null) return;
        child.setBaby(true);
        child.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        level.addFreshEntity(child);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            if (!level().isClientSide() && getAge() == 0 && canFallInLove()) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                setInLove(player);
                return InteractionResult.SUCCESS;
            }
            if (isBaby()) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                // A fixed 60, whereas Minecraft speeds growth by a tenth of the remaining age in
                // seconds.
                ageUp(60);
                return InteractionResult.sidedSuccess(level().isClientSide());
            }
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Love clears only when damage lands; Minecraft clears it on any hit the animal is not
        // invulnerable to.
        if (hurt) inLove = 0;
        return hurt;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("InLove", inLove);
        if (loveCause != null) tag.putUUID("LoveCause", loveCause);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inLove = tag.getInt("InLove");
        loveCause = tag.hasUUID("LoveCause") ? tag.getUUID("LoveCause") : null;
    }
}
