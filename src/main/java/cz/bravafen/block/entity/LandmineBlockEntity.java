/*
 * Backs a landmine block that arms after a short delay, can take on another block's look, and can
 * be linked to an access terminal whose network members it spares. A LivingEntity passed to
 * tryDetonate is first screened by isImmune. If it is not spared, the mine gathers the players in
 * the level who have network access, flags itself as detonating, removes its block and hands
 * everything to the static explode. The explosion's LandmineDamageCalculator then spares those
 * players and any SlaveEntity owned by the placer. Placer, link, camouflage and arming countdown
 * are saved to NBT and are also sent to clients in the update tag.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.LandmineBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.storage.NetworkAccess;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class LandmineBlockEntity extends BlockEntity {

    /**
     * Used only to scale entity damage in LandmineDamageCalculator; the blast's reach comes from
     * SlavesConfig.getLandmineBlastRadius().
     */
    private static final float TNT_RADIUS = 4.0f;

    /**
     * Null means no SlaveEntity is spared because of who owns it.
     */
    @Nullable
    private UUID placerUuid;

    /**
     * Null when unlinked; the terminal is looked up again at this position on each use, so it may
     * be gone even while this is set.
     */
    @Nullable
    private BlockPos linkedAccessTerminalPos;

    /**
     * AIR stands for no camouflage; setCamouflageState keeps air, landmine and fluid-bearing
     * states out.
     */
    private BlockState camouflageState;

    /**
     * Once set, isArmed reports false, so a second trigger does nothing.
     */
    private boolean detonating;

    // Ticks remaining before a freshly placed mine becomes armed.
    private int armTicks;

    public LandmineBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.LANDMINE.get(), pos, blockState);
        this.camouflageState = Blocks.AIR.defaultBlockState();
        // A new mine needs 20 serverTick calls before isArmed turns true; a loaded mine whose tag
        // has no ArmTicks starts at 0 and is armed at once.
        this.armTicks = 20;
    }

    public void setPlacerUuid(@Nullable UUID placerUuid) {
        this.placerUuid = placerUuid;
        setChanged();
    }

    @Nullable
    public UUID getPlacerUuid() {
        return placerUuid;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, LandmineBlockEntity mine) {
        // Counts down to 0 and stops there, so the value never goes negative.
        if (mine.armTicks > 0) {
            mine.armTicks--;
        }
    }

    public boolean isArmed() {
        return armTicks <= 0 && !detonating;
    }

    public boolean isDetonating() {
        return detonating;
    }

    public void markDetonating() {
        this.detonating = true;
    }

    public boolean isLinked() {
        return linkedAccessTerminalPos != null;
    }

    @Nullable
    public BlockPos getLinkedAccessTerminalPos() {
        return linkedAccessTerminalPos;
    }

    @Nullable
    public AccessTerminalBlockEntity getLinkedAccessTerminal() {
        // Null both when unlinked and when the block at the saved position is no longer an
        // AccessTerminalBlockEntity.
        if (!isLinked() || level == null) {
            return null;
        }
        return level.getBlockEntity(linkedAccessTerminalPos) instanceof AccessTerminalBlockEntity controller ? controller : null;
    }

    public boolean linkTo(AccessTerminalBlockEntity controller) {
        // A mine links to one terminal only, so a relink needs clearLink first; the terminal is
        // told this mine's position and the LINKED property is switched on.
        if (isLinked() || level == null) {
            return false;
        }
        this.linkedAccessTerminalPos = controller.getBlockPos().immutable();
        controller.registerLinkedLandmine(worldPosition);
        setChanged();
        updateLinkedAppearance(true);
        return true;
    }

    public void clearLink() {
        if (!isLinked()) {
            return;
        }

        // Notifies the terminal, if it still exists, before dropping the link locally.
        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        if (controller != null) {
            controller.unregisterLinkedLandmine(worldPosition);
        }

        clearLinkFromAccessTerminal();
    }

    /**
     * Drops only this side of the link and skips notifying the terminal; does nothing when already
     * unlinked.
     */
    public void clearLinkFromAccessTerminal() {
        if (!isLinked()) {
            return;
        }

        linkedAccessTerminalPos = null;
        setChanged();
        updateLinkedAppearance(false);
    }

    private void updateLinkedAppearance(boolean linked) {
        // Rewrites the block state, so it runs only on the server and only while this entity is
        // still in the world.
        if (level == null || level.isClientSide() || isRemoved()) {
            return;
        }

        BlockState state = level.getBlockState(worldPosition);
        BooleanProperty linkedProperty = LandmineBlock.LINKED;
        // Writes only when the block is still a landmine and LINKED differs, which avoids
        // redundant updates; UPDATE_CLIENTS sends the new state to clients.
        if (state.is(ModBlocks.LANDMINE.get()) && state.getValue(linkedProperty) != linked) {
            level.setBlock(worldPosition, state.setValue(linkedProperty, linked), Block.UPDATE_CLIENTS);
        }
    }

    public boolean hasCamouflage() {
        return !camouflageState.isAir() && !camouflageState.is(ModBlocks.LANDMINE.get());
    }

    public BlockState getCamouflageState() {
        return camouflageState;
    }

    public void setCamouflageState(BlockState camouflageState) {
        // Rejects air, another landmine and any state that carries fluid, such as a waterlogged
        // one, and leaves the current camouflage unchanged.
        if (camouflageState.isAir() || camouflageState.is(ModBlocks.LANDMINE.get()) || !camouflageState.getFluidState().isEmpty()) {
            return;
        }
        this.camouflageState = camouflageState;
        // Besides saving, the block is re-sent because clients receive the camouflage through
        // getUpdateTag.
        setChangedAndSync();
    }

    public void tryDetonate(LivingEntity entity) {
        // Fires only on the server, and only while armed and not already detonating.
        if (!(level instanceof ServerLevel serverLevel) || !isArmed()) {
            return;
        }
        if (isImmune(serverLevel, entity)) {
            return;
        }
        // Immune players and the placer are captured while this entity still holds its link and
        // fields; detonating is set before removal, so isArmed is false from here on.
        Set<UUID> immunePlayerIds = collectImmunePlayers(serverLevel);
        UUID placer = placerUuid;
        detonating = true;
        BlockPos explosionPos = worldPosition.immutable();
        serverLevel.removeBlock(explosionPos, false);
        explode(serverLevel, explosionPos, immunePlayerIds, placer);
    }

    private boolean isImmune(ServerLevel serverLevel, LivingEntity entity) {
        // Animals never set the mine off and the placer's SlaveEntity instances are spared; other
        // non-players always trigger it, and players trigger it unless the linked network grants
        // them access.
        if (entity instanceof Animal || isPlacerOwnedSlave(entity)) {
            return true;
        }
        if (!(entity instanceof Player player) || !isLinked()) {
            return false;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        // A saved link whose terminal has vanished is cleared here, and the player is treated as
        // unprotected.
        if (controller == null) {
            clearLink();
            return false;
        }

        UUID networkIdentity = controller.getNetworkIdentity();
        // A terminal without a network identity protects nobody.
        return networkIdentity != null && NetworkAccess.canAccess(serverLevel, networkIdentity, player.getUUID());
    }

    private boolean isPlacerOwnedSlave(LivingEntity entity) {
        if (placerUuid == null || !(entity instanceof SlaveEntity slave)) {
            return false;
        }
        UUID owner = slave.getOwnerUuid();
        return owner != null && owner.equals(placerUuid);
    }

    /**
     * Empty when unlinked, when the terminal is missing (this also clears the link) or when it has
     * no identity; otherwise holds every player in this level that NetworkAccess.canAccess
     * accepts.
     */
    private Set<UUID> collectImmunePlayers(ServerLevel serverLevel) {
        Set<UUID> immunePlayerIds = new HashSet<>();
        if (!isLinked()) {
            return immunePlayerIds;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        if (controller == null) {
            clearLink();
            return immunePlayerIds;
        }

        UUID networkIdentity = controller.getNetworkIdentity();
        if (networkIdentity == null) {
            return immunePlayerIds;
        }

        for (Player player : serverLevel.players()) {
            if (NetworkAccess.canAccess(serverLevel, networkIdentity, player.getUUID())) {
                immunePlayerIds.add(player.getUUID());
            }
        }
        return immunePlayerIds;
    }

    /**
     * Static so it can run after the block entity is gone. The centre sits at the block's
     * horizontal middle, 0.1 above its floor: pos (10, 64, -3) gives (10.5, 64.1, -2.5). No source
     * entity or damage source is passed and fire is off; with block destruction disabled the
     * interaction is NONE, and the calculator blocks breakage as well.
     */
    public static void explode(ServerLevel serverLevel, BlockPos pos, Set<UUID> immunePlayerIds, @Nullable UUID placer) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.1;
        double z = pos.getZ() + 0.5;
        boolean destroyBlocks = SlavesConfig.doesLandmineDestroyBlocks();
        serverLevel.explode(
                null,
                null,
                new LandmineDamageCalculator(immunePlayerIds, placer, destroyBlocks),
                x,
                y,
                z,
                SlavesConfig.getLandmineBlastRadius(),
                false,
                destroyBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE
        );
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Every field falls back to its empty value when its key is absent, so missing keys reset
        // a field instead of keeping a previous value.
        this.placerUuid = tag.hasUUID("PlacerUuid") ? tag.getUUID("PlacerUuid") : null;
        // The X key alone decides whether a link exists; a missing Y or Z reads as 0.
        if (tag.contains("LinkedAccessTerminalX")) {
            this.linkedAccessTerminalPos = new BlockPos(
                    tag.getInt("LinkedAccessTerminalX"),
                    tag.getInt("LinkedAccessTerminalY"),
                    tag.getInt("LinkedAccessTerminalZ")
            );
        } else {
            this.linkedAccessTerminalPos = null;
        }
        if (tag.contains("CamouflageState", Tag.TAG_COMPOUND)) {
            this.camouflageState = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("CamouflageState"));
        } else {
            this.camouflageState = Blocks.AIR.defaultBlockState();
        }
        // A missing ArmTicks means armed at once, unlike the 20 given to a newly built mine.
        this.armTicks = tag.contains("ArmTicks") ? tag.getInt("ArmTicks") : 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (placerUuid != null) {
            tag.putUUID("PlacerUuid", placerUuid);
        }
        if (linkedAccessTerminalPos != null) {
            tag.putInt("LinkedAccessTerminalX", linkedAccessTerminalPos.getX());
            tag.putInt("LinkedAccessTerminalY", linkedAccessTerminalPos.getY());
            tag.putInt("LinkedAccessTerminalZ", linkedAccessTerminalPos.getZ());
        }
        // Written only when the camouflage is real, so a plain mine stores no CamouflageState and
        // loads back as AIR.
        if (hasCamouflage()) {
            tag.put("CamouflageState", NbtUtils.writeBlockState(camouflageState));
        }
        tag.putInt("ArmTicks", armTicks);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client update carries the full saved state, including the placer UUID, link and
        // arming countdown.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // After loading, the server re-registers this mine with its terminal, or drops the link if
        // no terminal is there, then brings LINKED in line with the result.
        if (isLinked() && level instanceof ServerLevel && !level.isClientSide()) {
            AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
            if (controller != null) {
                controller.registerLinkedLandmine(worldPosition);
            } else {
                clearLinkFromAccessTerminal();
            }
            updateLinkedAppearance(isLinked());
        }
    }

    /**
     * Blast rules for one detonation, fixed at creation: the captured players and the placer's
     * SlaveEntity instances take no damage, and with block destruction off no block breaks.
     * Animals are exempt only from triggering, not from this blast.
     */
    private static final class LandmineDamageCalculator extends ExplosionDamageCalculator {

        private final Set<UUID> immunePlayers;
        @Nullable
        private final UUID placerUuid;
        private final boolean destroysBlocks;

        private LandmineDamageCalculator(Set<UUID> immunePlayers, @Nullable UUID placerUuid, boolean destroysBlocks) {
            this.immunePlayers = immunePlayers;
            this.placerUuid = placerUuid;
            this.destroysBlocks = destroysBlocks;
        }

        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            if (entity instanceof Player player && immunePlayers.contains(player.getUUID())) {
                return false;
            }
            if (placerUuid != null && entity instanceof SlaveEntity slave && placerUuid.equals(slave.getOwnerUuid())) {
                return false;
            }
            return super.shouldDamageEntity(explosion, entity);
        }

        @Override
        public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
            return destroysBlocks && super.shouldBlockExplode(explosion, level, pos, state, power);
        }

        @Override
        public Optional<Float> getBlockExplosionResistance(
                Explosion explosion,
                BlockGetter level,
                BlockPos pos,
                BlockState state,
                FluidState fluid
        ) {
            if (!destroysBlocks) {
                // Maximal resistance uses up the blast's block-breaking strength, so no block is
                // picked, in line with shouldBlockExplode returning false.
                return Optional.of(Float.MAX_VALUE);
            }
            return super.getBlockExplosionResistance(explosion, level, pos, state, fluid);
        }

        // Damage as for a TNT-sized blast, independent of the configured radius, then scaled.
        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity) {
            float explosionDiameter = TNT_RADIUS * 2.0f;
            Vec3 explosionPosition = explosion.center();
            // Distance is measured in diameters of 8 blocks; an entity more than 8 blocks away
            // takes nothing.
            double distanceToExplosion = Math.sqrt(entity.distanceToSqr(explosionPosition)) / explosionDiameter;
            if (distanceToExplosion > 1.0) {
                return 0.0f;
            }
            double exposure = (1.0 - distanceToExplosion) * Explosion.getSeenPercent(explosionPosition, entity);
            // An entity 4 blocks away and fully visible has distance 0.5 and exposure 0.5, giving
            // (0.25 + 0.5) / 2 * 7 * 8 + 1 = 22 before the multiplier; fully visible at the centre
            // it takes 57.
            float baseTntDamage = (float) ((exposure * exposure + exposure) / 2.0 * 7.0 * explosionDiameter + 1.0);
            return baseTntDamage * SlavesConfig.getLandmineDamageMultiplier();
        }
    }
}
