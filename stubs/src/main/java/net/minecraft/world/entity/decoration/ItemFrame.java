// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Holds one displayed item, hanging on a block face. */
public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private Direction direction = Direction.SOUTH;
    private int rotation;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    /**
     * Only centres the frame in the block; Minecraft's hanging entities sit flush against the face
     * they hang on.
     */
    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityType.ITEM_FRAME, level);
        this.direction = direction;
        setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack.copyWithCount(Math.min(1, stack.getCount())); }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation % 8; }
    @Override public Direction getDirection() { return direction; }
    public BlockPos getPos() { return blockPosition(); }

    /**
     * Item and rotation live in plain fields here, not in synched entity data as in Minecraft.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
        tag.putByte("ItemRotation", (byte) rotation);
        tag.putByte("Facing", (byte) direction.get3DDataValue());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.contains("Item") ? ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        rotation = tag.getByte("ItemRotation");
        direction = Direction.from3DDataValue(tag.getByte("Facing"));
    }
}
