/*
 * Gives a miner drone block a clickable entity body. It remembers the drone block's position, can
 * be picked by the cursor but is not collidable, pushable, attackable or damageable, and has no
 * physics or gravity. On a server-side interaction it opens the menu of the MinerDroneBlockEntity
 * at that position, and it discards itself if no such block entity is found there. The position is
 * saved as three integer tags, and snapToDrone places the entity over the block.
 */
package cz.bravafen.entity;

import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.util.SlaveMessages;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MinerDroneHitboxEntity extends Entity {
    private static final String TAG_MINER_X = "MinerX";
    private static final String TAG_MINER_Y = "MinerY";
    private static final String TAG_MINER_Z = "MinerZ";

    /**
     * Stays at the origin until create, setMinerPos or a save load sets it.
     */
    private BlockPos minerPos = BlockPos.ZERO;

    public MinerDroneHitboxEntity(final EntityType<? extends MinerDroneHitboxEntity> entityType, final Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Returns null if the entity type cannot create an instance, and the position is only set when
     * one is created.
     */
    public static MinerDroneHitboxEntity create(final Level level, final BlockPos minerPos) {
        final MinerDroneHitboxEntity entity = ModEntities.MINER_DRONE_HITBOX.get().create(level);
        if (entity != null) {
            entity.minerPos = minerPos.immutable();
        }
        return entity;
    }

    @Override
    public Component getName() {
        return SlaveMessages.text("block.slaves.miner_drone");
    }

    @Override
    protected Component getTypeName() {
        return SlaveMessages.text("block.slaves.miner_drone");
    }

    public void setMinerPos(final BlockPos pos) {
        this.minerPos = pos.immutable();
    }

    public BlockPos getMinerPos() {
        return this.minerPos;
    }

    public void snapToDrone(final double x, final double y, final double z, final float yRot) {
        // Centres the entity in the block column and raises it 5/16 of a block (0.3125) above y.
        this.setPos(x + 0.5D, y + 5.0D / 16.0D, z + 0.5D);
        this.setYRot(yRot);
        // Setting the previous rotation as well keeps the renderer from interpolating from an old
        // facing.
        this.yRotO = yRot;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        return false;
    }

    @Override
    public InteractionResult interact(final Player player, final InteractionHand hand) {
        if (this.level().isClientSide()) {
            // The client reports success without acting, and the menu is opened only on the
            // server.
            return InteractionResult.SUCCESS;
        }

        if (player instanceof final ServerPlayer serverPlayer) {
            final BlockEntity blockEntity = this.level().getBlockEntity(this.minerPos);
            if (blockEntity instanceof final MinerDroneBlockEntity minerDrone) {
                minerDrone.openMenu(serverPlayer);
                return InteractionResult.SUCCESS;
            }

            // A hitbox whose drone block entity is gone cleans itself up on the first server
            // interaction.
            this.discard();
            return InteractionResult.FAIL;
        }

        return InteractionResult.PASS;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
        // Only the X tag is checked; if it is absent, the position stays at the origin.
        if (tag.contains(TAG_MINER_X)) {
            this.minerPos = new BlockPos(
                    tag.getInt(TAG_MINER_X),
                    tag.getInt(TAG_MINER_Y),
                    tag.getInt(TAG_MINER_Z)
            );
        }
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
        tag.putInt(TAG_MINER_X, this.minerPos.getX());
        tag.putInt(TAG_MINER_Y, this.minerPos.getY());
        tag.putInt(TAG_MINER_Z, this.minerPos.getZ());
    }

    @Nullable
    public MinerDroneBlockEntity findMiner() {
        final BlockEntity blockEntity = this.level().getBlockEntity(this.minerPos);
        return blockEntity instanceof final MinerDroneBlockEntity miner ? miner : null;
    }
}
