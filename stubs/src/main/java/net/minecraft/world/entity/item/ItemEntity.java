// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying where it was put (it does not fall or drift); goes away after 6000 ticks or when its stack is empty. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    @Nullable private UUID thrower;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    /**
     * Starts with no motion, unlike the game, whose constructor gives the item a small random push
     * before it lands.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public int getAge() { return age; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNeverPickUp() { pickupDelay = Short.MAX_VALUE; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setThrower(Entity entity) { thrower = entity.getUUID(); }
    @Nullable public UUID getThrowerUuid() { return thrower; }
    public void setTarget(@Nullable UUID target) { this.target = target; }
    @Nullable public UUID getTarget() { return target; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (age != Short.MIN_VALUE) age++;
        if (!level().isClientSide() && (age >= LIFETIME || item.isEmpty())) discard();
    }

    /**
     * Defines no synced data, unlike the game, which syncs the item stack through entity data;
     * here the stack is only a field.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Writes no Health value, which the game also saves.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        item = tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        if (item.isEmpty()) discard();
    }
}
