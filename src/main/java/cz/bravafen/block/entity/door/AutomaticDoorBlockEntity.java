/*
 * Drives an automatic door block that opens while a permitted, non-spectator player stands near it
 * and closes a short time after the last one leaves. Each server tick scans for players around the
 * door centre and, when the door is linked to an access terminal, asks that terminal whether the
 * player may pass. Only a change in that decision has side effects: the block state is updated, a
 * sound plays, a GeckoLib animation is triggered, the entity is marked dirty and a block update is
 * sent so the client gets the new animation flags. A link is stored as the terminal's position,
 * registered again with the terminal on load, and dropped when no terminal is found there.
 */
package cz.bravafen.block.entity.door;

import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModSounds;
import cz.bravafen.storage.NetworkOwnership;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AutomaticDoorBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * Largest horizontal distance in blocks from the door centre at which a player counts; the
     * 4-block query box in hasNearbyPlayer reaches exactly this far on each side.
     */
    public static final double DETECTION_RANGE = 2.0D;

    /**
     * Animation keys that the door's GeckoLib animation file must define; IDLE loops, while OPEN
     * and CLOSE each play once.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.automatic_door.idle");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("animation.automatic_door.open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("animation.automatic_door.close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Decision from the last server tick; side effects run only when a new scan differs from it.
     */
    private boolean shouldOpen;
    /**
     * Read by the animation controller. Both start false (idle), and after any change of state
     * exactly one of them is true. Both are synced to the client through the update tag.
     */
    private boolean playingOpen;
    private boolean playingClose;
    /**
     * Ticks left before a door that was told to close has its block state set to closed; it stays
     * 0 while open.
     */
    private int closeDelayTicks;
    /**
     * Null means unlinked, and then any non-spectator player in range opens the door.
     */
    private @Nullable BlockPos linkedAccessTerminalPos;

    public AutomaticDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AUTOMATIC_DOOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // onLoad also runs on the client, so the structure check and the re-registration with the
        // terminal happen only on the server.
        if (this.level instanceof ServerLevel serverLevel && !serverLevel.isClientSide()) {
            // Make sure the door's block structure is intact after loading.
            AutomaticDoorBlock.ensureStructure(serverLevel, this.worldPosition);
            if (this.isLinked()) {
                AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
                if (controller != null) {
                    controller.registerLinkedDoor(this.worldPosition);
                } else {
                    this.clearLinkFromAccessTerminal();
                }
            }
        }
    }

    public void serverTick(ServerLevel level) {
        BlockState state = this.getBlockState();
        // Stops if the block here is no longer an automatic door, so the FACING and OPEN property
        // reads below cannot fail.
        if (!(state.getBlock() instanceof AutomaticDoorBlock doorBlock)) {
            return;
        }

        boolean nearbyPlayer = this.hasNearbyPlayer(level);
        if (nearbyPlayer != this.shouldOpen) {
            this.shouldOpen = nearbyPlayer;

            if (this.shouldOpen) {
                this.playingOpen = true;
                this.playingClose = false;
                this.closeDelayTicks = 0;
                // Opening sets the block state at once and updates neighbours, so nearby blocks
                // react on this tick.
                AutomaticDoorBlock.setOpenState(level, this.worldPosition, state.getValue(AutomaticDoorBlock.FACING), true);
                this.playDoorSound(level);
                level.updateNeighborsAt(this.worldPosition, doorBlock);
            } else {
                this.playingClose = true;
                this.playingOpen = false;
                // Closing leaves the block open for now. The countdown is also decremented further
                // down on this same tick. If the change happens on tick T, the value goes from 10
                // to 9 on T and reaches 0 on T+9, when the block state closes.
                this.closeDelayTicks = 10;
                this.playDoorSound(level);
            }

            // Triggers the named animation, while the flags set above choose the looping state
            // that the controller falls back on.
            this.triggerAnim("door", this.shouldOpen ? "open" : "close");
            this.setChanged();
            this.syncToClient(level);
        }

        if (!this.shouldOpen && this.closeDelayTicks > 0) {
            this.closeDelayTicks--;
            // Checks the state read at the start of the tick, so a door whose block is already
            // closed is not set closed a second time.
            if (this.closeDelayTicks == 0 && state.getValue(AutomaticDoorBlock.OPEN)) {
                AutomaticDoorBlock.setOpenState(level, this.worldPosition, state.getValue(AutomaticDoorBlock.FACING), false);
                level.updateNeighborsAt(this.worldPosition, doorBlock);
            }
        }
    }

    /**
     * Has no client-side logic; the animation follows the synced flags and triggers.
     */
    public void clientTick() {
    }

    public boolean isLinked() {
        return this.linkedAccessTerminalPos != null;
    }

    public @Nullable BlockPos getLinkedAccessTerminalPos() {
        return this.linkedAccessTerminalPos;
    }

    /**
     * Returns null when unlinked, when there is no level, or when the block entity at the stored
     * position is not an access terminal.
     */
    public @Nullable AccessTerminalBlockEntity getLinkedAccessTerminal() {
        if (!this.isLinked() || this.level == null) {
            return null;
        }
        BlockEntity blockEntity = this.level.getBlockEntity(this.linkedAccessTerminalPos);
        return blockEntity instanceof AccessTerminalBlockEntity controller ? controller : null;
    }

    /**
     * Refuses to change an existing link, so relinking needs clearLink first. On success it
     * records the terminal and also registers this door with it.
     */
    public boolean linkTo(AccessTerminalBlockEntity controller) {
        if (this.isLinked() || this.level == null) {
            return false;
        }

        this.linkedAccessTerminalPos = controller.getBlockPos().immutable();
        controller.registerLinkedDoor(this.worldPosition);
        this.setChanged();
        return true;
    }

    /**
     * Removes the link on both sides: this door is unregistered from the terminal if it still
     * exists, and then the local position is dropped.
     */
    public void clearLink() {
        if (!this.isLinked()) {
            return;
        }

        AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
        if (controller != null) {
            controller.unregisterLinkedDoor(this.worldPosition);
        }
        this.clearLinkFromAccessTerminal();
    }

    /**
     * Clears only this door's side. It is for cases where the terminal side is already handled or
     * the terminal is missing.
     */
    public void clearLinkFromAccessTerminal() {
        if (!this.isLinked()) {
            return;
        }

        this.linkedAccessTerminalPos = null;
        this.setChanged();
    }

    /**
     * First gathers players in a 4×4×4 box centred on the door, then filters them by horizontal
     * distance (at most DETECTION_RANGE), vertical distance (at most 3.5) and permission. A player
     * offset 1.5 and 1.0 blocks horizontally is √3.25 ≈ 1.80 away and passes.
     */
    private boolean hasNearbyPlayer(ServerLevel level) {
        Vec3 center = this.doorCenter();
        AABB box = AABB.ofSize(center, 4.0, 4.0, 4.0);
        for (Player player : level.getEntitiesOfClass(Player.class, box)) {
            if (player.isSpectator()) {
                continue;
            }

            Vec3 playerPos = player.position();
            double horizontalDistance = playerPos.subtract(center).horizontalDistance();
            double verticalDistance = Math.abs(playerPos.y - center.y);
            if (horizontalDistance <= DETECTION_RANGE && verticalDistance <= 3.5D && this.canPlayerOpenDoor(level, player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing terminal clears the link and denies this player. Later players in the same scan
     * then pass the unlinked check. A linked door also denies access if its terminal is inactive
     * or has no network identity.
     */
    private boolean canPlayerOpenDoor(ServerLevel level, Player player) {
        if (!this.isLinked()) {
            return true;
        }

        AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
        if (controller == null) {
            this.clearLink();
            return false;
        }

        if (!controller.isActive()) {
            return false;
        }

        UUID identity = controller.getNetworkIdentity();
        if (identity == null) {
            return false;
        }

        return NetworkOwnership.canPlayerAccessIdentity(level, player, identity);
    }

    /**
     * Point one block above the centre of this entity's own block, used for both player detection
     * and sound.
     */
    private Vec3 doorCenter() {
        return Vec3.atCenterOf(this.worldPosition).add(0.0D, 1.0D, 0.0D);
    }

    private void playDoorSound(ServerLevel level) {
        Vec3 center = this.doorCenter();
        // Random pitch in the range 0.9 to 1.1.
        float pitch = level.random.nextFloat() * 0.2F + 0.9F;
        // A null player means the sound is sent to every nearby player.
        level.playSound(null, center.x, center.y, center.z, ModSounds.AUTOMATIC_DOOR.get(), SoundSource.BLOCKS, 0.6F, pitch);
    }

    private void syncToClient(ServerLevel level) {
        // Sends a block update with the state unchanged, so that getUpdatePacket carries the
        // entity data to clients.
        level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller "door" with no transition ticks. Its trigger names match those used in
        // serverTick, and its flag checks give OPEN priority over CLOSE.
        controllers.add(new AnimationController<>(this, "door", 0, state -> {
            if (this.playingOpen) {
                return state.setAndContinue(OPEN);
            }

            if (this.playingClose) {
                return state.setAndContinue(CLOSE);
            }

            return state.setAndContinue(IDLE);
        }).triggerableAnim("open", OPEN).triggerableAnim("close", CLOSE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, which holds all saved fields including the
        // link.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("ShouldOpen", this.shouldOpen);
        tag.putBoolean("PlayingOpen", this.playingOpen);
        tag.putBoolean("PlayingClose", this.playingClose);
        tag.putInt("CloseDelayTicks", this.closeDelayTicks);
        // A link is written as three separate ints and is left out completely when the door is
        // unlinked.
        if (this.linkedAccessTerminalPos != null) {
            tag.putInt("LinkedAccessTerminalX", this.linkedAccessTerminalPos.getX());
            tag.putInt("LinkedAccessTerminalY", this.linkedAccessTerminalPos.getY());
            tag.putInt("LinkedAccessTerminalZ", this.linkedAccessTerminalPos.getZ());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.shouldOpen = tag.getBoolean("ShouldOpen");
        this.playingOpen = tag.getBoolean("PlayingOpen");
        this.playingClose = tag.getBoolean("PlayingClose");
        this.closeDelayTicks = tag.getInt("CloseDelayTicks");
        // The X key marks a linked door. The explicit null in the else branch clears a stale link
        // when an unlinked door's update tag arrives.
        if (tag.contains("LinkedAccessTerminalX")) {
            this.linkedAccessTerminalPos = new BlockPos(
                tag.getInt("LinkedAccessTerminalX"),
                tag.getInt("LinkedAccessTerminalY"),
                tag.getInt("LinkedAccessTerminalZ")
            );
        } else {
            this.linkedAccessTerminalPos = null;
        }
    }
}
