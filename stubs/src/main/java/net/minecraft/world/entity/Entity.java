// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Position, rotation, motion, box, names, flags, synched data, persistent data and attachments; no physics:
 * move() adds the motion to the position without collisions. Saved by saveWithoutId/load with the usual keys.
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    @Nullable private RemovalReason removalReason;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int tickCount;
    public float fallDistance;
    public int invulnerableTime;
    private int remainingFireTicks;
    protected boolean wasTouchingWater;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean glowing;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean customNameVisible;
    @Nullable private Component customName;
    private final Set<String> tags = new HashSet<>();
    @Nullable private CompoundTag persistentData;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    /**
     * Only the subclass's defineSynchedData runs; the game's constructor first defines Entity's
     * own synced values, such as shared flags, air supply and custom name, so those are absent
     * from this entityData.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) { }
    @Override public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) { }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    public void awardKillScore(Entity killed, int score, DamageSource source) { }
    public boolean isEffectiveAi() { return !level.isClientSide(); }

    // Position and box.
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * This is fixed at 85% of the type height, so a type 1.8 tall gets 1.53; the game takes eye
     * height and box size from the current dimensions, which can change with pose and scale.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * partialTick is ignored here, in getPosition and in getViewVector, which give current values;
     * the game interpolates between the previous and current position or rotation.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getPosition(float partialTick) { return position; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        double half = getBbWidth() / 2.0;
        bb = new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot % 360.0F); setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F); setOldPosAndRot(); }
    public void absMoveTo(double x, double y, double z) { setPos(x, y, z); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    /** Into another level: the entity is moved over, keeping its object. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // The relative set is ignored, so coordinates are always absolute; the game treats flagged
        // axes as offsets, and for entities other than players it copies them into a new entity in
        // the target level and removes the old one as CHANGED_DIMENSION.
        if (target != level) {
            level.removeEntity(this);
            level = target;
            removalReason = null;
            target.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public boolean closerThan(Entity other, double distance) { return distanceToSqr(other) < distance * distance; }

    // Motion.
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); }
    public void push(Entity other) { }
    public void move(MoverType moverType, Vec3 motion) { if (motion.lengthSqr() > 1.0E-7) setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z); checkInsideBlocks(); }
    /** After a move, every block the box is inside hears of it through entityInside, as in the game. */
    protected void checkInsideBlocks() { if (level != null) for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(bb.minX + 1.0E-7, bb.minY + 1.0E-7, bb.minZ + 1.0E-7), BlockPos.containing(bb.maxX - 1.0E-7, bb.maxY - 1.0E-7, bb.maxZ - 1.0E-7))) level.getBlockState(pos).entityInside(level, pos.immutable(), this); }
    /**
     * onGround changes only in load here, since move makes no collision test; the game sets it on
     * every move.
     */
    public boolean onGround() { return onGround; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void markHurt() { hurtMarked = true; }

    // Rotation.
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot : 0.0F; }
    public void setXRot(float xRot) { this.xRot = Float.isFinite(xRot) ? xRot : 0.0F; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, getYHeadRot()); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(xRot, yRot); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // Names.
    public Component getName() { Component name = getCustomName(); return name != null ? name : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getStringUUID(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public boolean shouldShowName() { return isCustomNameVisible() && hasCustomName(); }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void sendSystemMessage(Component message) { }

    // Flags.
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isSpectator() { return false; }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInLava() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isAttackable() { return true; }
    /**
     * The source is ignored; in the game the invulnerable flag gives way to creative players and
     * to bypasses_invulnerability sources, and fire sources are refused for fire immune entities.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }
    public boolean hurt(DamageSource source, float amount) { if (isInvulnerableTo(source)) return false; markHurt(); return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) { return false; }

    /** The first block with a shape along the look direction within the distance, by small steps; else a miss. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // This samples the ray every 0.05 blocks, so distance 5 gives 100 samples, and returns the
        // first sample whose block has any shape, even if the point misses that shape; hitFluids
        // is ignored, while the game traces the ray exactly, with fluids when asked.
        Vec3 from = getEyePosition(partialTick);
        Vec3 look = getViewVector(partialTick);
        Vec3 to = from.add(look.x * distance, look.y * distance, look.z * distance);
        int steps = Math.max(1, (int) Math.ceil(distance * 20.0));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.getShape(level, pos).isEmpty()) continue;
            Vec3 previous = from.lerp(to, (double) (i - 1) / steps);
            Direction face = Direction.getNearest(previous.x - point.x, previous.y - point.y, previous.z - point.z);
            return new net.minecraft.world.phys.BlockHitResult(point, face, pos, false);
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, Direction.getNearest(look.x, look.y, look.z), BlockPos.containing(to.x, to.y, to.z));
    }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    // Tags and persistent data.
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    /** NeoForge's per-entity custom data, saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Riding.
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    @Nullable public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean startRiding(Entity target) { return startRiding(target, false); }
    /**
     * force and the game's checks, such as the vehicle accepting passengers and the refusal of
     * riding cycles, are skipped, so any other entity can be mounted.
     */
    public boolean startRiding(Entity target, boolean force) {
        if (target == this || target == vehicle) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        return true;
    }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void ejectPassengers() { for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding(); }

    // Ticking and removal.
    public void tick() { baseTick(); }

    /**
     * Only the fire and invulnerability timers count down, and tickCount is never advanced; the
     * game's baseTick also handles water and lava contact and deals fire damage while the entity
     * burns.
     */
    public void baseTick() {
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * This records only the first reason and unlinks riders, and the level is never told; the game
     * takes the entity out of the world through its level callback.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }
    public void onAddedToLevel() { }
    public void onRemovedFromLevel() { }

    // Drops and sounds.
    @Nullable public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /**
     * Both are silent; the game plays the sound at the entity through its level unless the entity
     * is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) { }
    public void playSound(SoundEvent sound) { }

    // Saving.
    public boolean save(CompoundTag tag) {
        // Passengers are saved here too; the game's save returns false for a passenger, which is
        // written inside its vehicle instead.
        if (!shouldBeSaved()) return false;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // The name is stored as plain text and read back as a literal, so its styling is lost; the
        // game stores it as JSON and also writes Air and Passengers, which are absent here.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String entry : tags) list.add(StringTag.valueOf(entry));
            tag.put("Tags", list);
        }
        CompoundTag attachments = serializeAttachments(level.registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rotation.size() == 2) { setYRot(rotation.getFloat(0)); setXRot(rotation.getFloat(1)); }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName", Tag.TAG_STRING) ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getString(i));
        if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) deserializeAttachments(level.registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) list.add(DoubleTag.valueOf(value));
        return list;
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]"; }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean shouldSave() { return save; }
    }
}
