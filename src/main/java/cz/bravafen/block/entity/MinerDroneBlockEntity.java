/*
 * Runs a drone miner over the 16×16 chunk column that contains its block. Each server tick the
 * miner either advances a flight, scans a batch of layers downward to mine blocks and clear
 * fluids, or scans one layer at a time upward to refill cleared positions. Mining charges energy
 * per block to the linked access terminal and deposits drops there, unless a void filter matches.
 * Flights are chains of smoothed straight moves driven by a phase state machine: dip, travel,
 * rise. scanIndex and mineProgress are shared by mining and filling and reset whenever a batch or
 * fill layer ends. All state is saved to NBT and the same tag is sent to clients, which spawn
 * thruster particles and choose GeckoLib animations from it.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.MinerDroneBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.MinerDroneHitboxEntity;
import cz.bravafen.menu.MinerDroneMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.MinedChunkData;
import cz.bravafen.world.MinerChunkData;
import cz.bravafen.world.MinerFillMask;
import cz.bravafen.world.MinerSurfaceSnapshot;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.common.Tags;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MinerDroneBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider, GeoBlockEntity {
	/**
	 * Index of the enabled flag in dataAccess; the menu reads it as 1 or 0, and writing any
	 * non-zero value there asks to enable the miner.
	 */
	public static final int DATA_ENABLED = 0;
	public static final int DATA_COUNT = 1;
	/**
	 * Number of filter slots; a drop whose item matches any non-empty slot is discarded instead of
	 * deposited.
	 */
	public static final int VOID_SLOT_COUNT = 27;
	/**
	 * Upper bound on layers per batch while batchTopY is above the chunk's last-descent Y; at or
	 * below that Y a single batch reaches all the way down to the floor (see
	 * currentBatchLayerCount).
	 */
	public static final int LAYERS_PER_BATCH = 3;
	/** Fill layers at or below this Y use stone; higher fill layers use dirt. */
	public static final int FILL_STONE_MAX_Y = 55;
	/**
	 * Fixed duration of the return travel and the lower clamp of moveTicksForDistance.
	 */
	public static final int MOVE_TICKS = 40;
	/**
	 * Duration of the short dip and rise moves that bracket each departure and each return.
	 */
	public static final int LIFT_TICKS = 10;
	/** Vertical offset in blocks (2 px) the drone dips before travelling and rises after arriving. */
	public static final double LIFT_PIXELS = 2.0 / 16.0;

	/**
	 * Stage of a chained flight; onMoveArrived reads it when a move ends and starts the next leg.
	 * The departure and return chains each have three legs: dip LIFT_PIXELS, travel, rise. NONE
	 * means that an arrival triggers nothing further.
	 */
	private enum FlightPhase {
		NONE,
		DEPART_DESCEND,
		DEPART_TRAVEL,
		DEPART_RISE,
		RETURN_DESCEND,
		RETURN_TRAVEL,
		RETURN_RISE
	}

	/**
	 * Looping clips chosen in registerControllers: the flying loop while the drone is active or
	 * away, the docked idle loop otherwise, and the dock bob on the second controller.
	 */
	private static final RawAnimation DRONE_FLY = RawAnimation.begin().thenLoop("drone_fly");
	private static final RawAnimation DRONE_IDLE_DOCKED = RawAnimation.begin().thenLoop("drone_idle_docked");
	private static final RawAnimation DOCK_BOB = RawAnimation.begin().thenLoop("dock_bob");
	private static final float FLY_ANIM_SPEED = 0.7F;
	private static final float BOB_ANIM_SPEED = 0.25F;

	/**
	 * NBT keys. loadAdditional falls back to a default when a key is absent, so renaming one
	 * silently resets that field in existing saves.
	 */
	private static final String TAG_ENABLED = "Enabled";
	private static final String TAG_VOID_ITEMS = "VoidItems";
	private static final String TAG_BATCH_TOP_Y = "BatchTopY";
	private static final String TAG_SCAN_INDEX = "ScanIndex";
	private static final String TAG_MINE_PROGRESS = "MineProgress";
	private static final String TAG_FILLING = "Filling";
	private static final String TAG_FILL_Y = "FillY";
	private static final String TAG_DRONE_X = "DroneX";
	private static final String TAG_DRONE_Y = "DroneY";
	private static final String TAG_DRONE_Z = "DroneZ";
	private static final String TAG_TARGET_X = "TargetX";
	private static final String TAG_TARGET_Y = "TargetY";
	private static final String TAG_TARGET_Z = "TargetZ";
	private static final String TAG_HAS_TARGET = "HasTarget";
	private static final String TAG_YAW = "Yaw";
	private static final String TAG_MOVE_PROGRESS = "MoveProgress";
	private static final String TAG_MOVING = "Moving";
	private static final String TAG_MOVE_DURATION = "MoveDuration";
	private static final String TAG_MOVE_FROM_X = "MoveFromX";
	private static final String TAG_MOVE_FROM_Y = "MoveFromY";
	private static final String TAG_MOVE_FROM_Z = "MoveFromZ";
	private static final String TAG_MOVE_TO_X = "MoveToX";
	private static final String TAG_MOVE_TO_Y = "MoveToY";
	private static final String TAG_MOVE_TO_Z = "MoveToZ";
	private static final String TAG_FLIGHT_PHASE = "FlightPhase";
	private static final String TAG_INITIALIZED = "Initialized";
	private static final String TAG_HITBOX = "HitboxUUID";

	/**
	 * GeckoLib's per-instance animation state, returned from getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Void filters. Every non-empty entry is stored as a one-count copy by setVoidItem and by
	 * loadAdditional, and shouldVoid compares items only.
	 */
	private final NonNullList<ItemStack> voidItems = NonNullList.withSize(VOID_SLOT_COUNT, ItemStack.EMPTY);
	/**
	 * Menu-facing view of the enabled flag. Writes go through setEnabled, so the fill-lock and
	 * banned-dimension refusals also apply to changes made from the menu.
	 */
	private final ContainerData dataAccess = new ContainerData() {
		@Override
		public int get(int index) {
			return index == DATA_ENABLED && enabled ? 1 : 0;
		}

		@Override
		public void set(int index, int value) {
			if (index == DATA_ENABLED) {
				setEnabled(value != 0);
			}
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	};

	private boolean enabled;
	/**
	 * False until the first server tick puts the drone at its dock; the flag is saved, so a
	 * reloaded miner keeps its saved drone position.
	 */
	private boolean initialized;
	/**
	 * Top layer of the current mining batch. The batch extends currentBatchLayerCount layers
	 * downward, and the drone hovers one block above it.
	 */
	private int batchTopY;
	/**
	 * Position within the current batch or fill layer, decoded by posForScanIndex or
	 * posForFillScanIndex; it is stepped back by one to revisit the same block on the next tick.
	 */
	private int scanIndex;
	/**
	 * Ticks spent so far on the current target, shared by mining and filling.
	 */
	private int mineProgress;
	private boolean filling;
	/**
	 * Layer being refilled; the drone hovers one block above it.
	 */
	private int fillY;
	/**
	 * Drone position in block-corner coordinates; it equals worldPosition exactly when docked, and
	 * the particle math adds 0.5 to reach the centre.
	 */
	private double droneX;
	private double droneY;
	private double droneZ;
	private float yawDegrees;
	/**
	 * Block the laser points at. Clearing only drops the flag; the coordinates stay but are
	 * ignored.
	 */
	private boolean hasLaserTarget;
	private int laserTargetX;
	private int laserTargetY;
	private int laserTargetZ;
	/**
	 * True while a move is in progress; while it is set on an operational miner, serverTick does
	 * nothing but advance the move.
	 */
	private boolean moving;
	private int moveProgress;
	/**
	 * Length of the current move in ticks, always at least 1 because it divides moveProgress in
	 * tickMovement.
	 */
	private int moveDurationTicks = MOVE_TICKS;
	/**
	 * Start point captured by beginMoveTo; every tick interpolates from here to moveTo.
	 */
	private double moveFromX;
	private double moveFromY;
	private double moveFromZ;
	private double moveToX;
	private double moveToY;
	private double moveToZ;
	private FlightPhase flightPhase = FlightPhase.NONE;
	/**
	 * Whether prepareBatchFluids already ran for the current batch. The flag is not saved, so
	 * after a reload the current batch's fluids are prepared again.
	 */
	private boolean fluidsPreparedForBatch;
	/**
	 * UUID of the hitbox entity that exists only while the drone is away from its dock or moving.
	 */
	@Nullable
	private UUID hitboxUuid;

	/**
	 * Defaults used before any NBT is loaded: the batch starts at the block's own Y and the drone
	 * sits on the block.
	 */
	public MinerDroneBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.MINER_DRONE.get(), pos, state);
		this.batchTopY = pos.getY();
		this.droneX = pos.getX();
		this.droneY = pos.getY();
		this.droneZ = pos.getZ();
		this.yawDegrees = facingYawDegrees(state);
	}

	/**
	 * Falls back to NORTH when the state lacks FACING.
	 */
	public Direction getFacing() {
		BlockState state = getBlockState();
		return state.hasProperty(MinerDroneBlock.FACING) ? state.getValue(MinerDroneBlock.FACING) : Direction.NORTH;
	}

	/**
	 * Uses the same convention as yawToward. Facing east gives dx=1 and dz=0, and atan2(1, 0) is
	 * 90 degrees.
	 */
	public static float facingYawDegrees(Direction facing) {
		return switch (facing) {
			case NORTH -> 0.0F;
			case EAST -> 90.0F;
			case SOUTH -> 180.0F;
			case WEST -> 270.0F;
			default -> 0.0F;
		};
	}

	private static float facingYawDegrees(BlockState state) {
		return state.hasProperty(MinerDroneBlock.FACING) ? facingYawDegrees(state.getValue(MinerDroneBlock.FACING)) : 0.0F;
	}

	public ContainerData getDataAccess() {
		return dataAccess;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Precedence is (enabled and operational) or fill-locked, so a locked fill keeps its chunk
	 * loaded even when the device is not operational.
	 */
	@Override
	public boolean shouldForceLoadChunk() {
		return enabled && isOperational() || isFillLocked();
	}

	/**
	 * A fill is locked only when filling is set and both the autofill and the lock-during-fill
	 * config switches are on.
	 */
	public boolean isFillLocked() {
		return filling && SlavesConfig.isMinerDroneAutofillEnabled() && SlavesConfig.isMinerDroneLockDuringFill();
	}

	public boolean isFilling() {
		return filling;
	}

	public boolean shouldPlayFlyAnimation() {
		return moving || !isAtDock();
	}

	/** True while the miner is enabled or the drone is away from its dock; drives the fly and dock animations. */
	public boolean shouldPlayMoveAnimation() {
		return enabled || shouldPlayFlyAnimation();
	}

	/**
	 * Each axis must lie within 0.01 blocks of home. RETURN_RISE ends with the position snapped
	 * exactly to home, so this holds after every completed return.
	 */
	public boolean isAtDock() {
		return Math.abs(droneX - homeX()) < 0.01
			&& Math.abs(droneY - homeY()) < 0.01
			&& Math.abs(droneZ - homeZ()) < 0.01;
	}

	public void setEnabled(boolean enabled) {
		setEnabled(enabled, null);
	}

	/**
	 * Checks run in a fixed order: an unchanged value is a no-op, disabling is refused while the
	 * fill is locked, and enabling is refused in a banned dimension.
	 */
	public void setEnabled(boolean enabled, @Nullable Player actor) {
		if (this.enabled == enabled) {
			return;
		}
		if (!enabled && isFillLocked()) {
			notifyFillLocked(actor);
			return;
		}
		if (enabled && level != null && SlavesConfig.isMinerDroneDimensionBanned(level)) {
			notifyDimensionBanned(actor);
			return;
		}

		// The flag is set before the client check, so a client-side call changes only the local
		// flag and starts no flight.
		this.enabled = enabled;
		if (level == null || level.isClientSide()) {
			return;
		}

		if (enabled) {
			onEnabled(actor);
		} else {
			onDisabled();
		}
		// onEnabled may switch enabled back off (for example when the chunk is exhausted), so
		// saving, syncing and the WORKING state all reflect its final value.
		setChanged();
		syncToClient();
		updateWorkingAppearance();
		refreshOperationalState();
	}

	public void toggleEnabled() {
		toggleEnabled(null);
	}

	public void toggleEnabled(@Nullable Player actor) {
		setEnabled(!enabled, actor);
	}

	public NonNullList<ItemStack> getVoidItems() {
		return voidItems;
	}

	/**
	 * Out-of-range slots are ignored. The block update is sent so that clients reading the update
	 * tag see the new filter.
	 */
	public void setVoidItem(int slot, ItemStack stack) {
		if (slot < 0 || slot >= VOID_SLOT_COUNT) {
			return;
		}
		voidItems.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
		setChanged();
		if (level != null && !level.isClientSide()) {
			BlockState state = getBlockState();
			level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Empty stacks are never voided; otherwise one matching filter item is enough.
	 */
	public boolean shouldVoid(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		for (ItemStack filter : voidItems) {
			if (!filter.isEmpty() && ItemStack.isSameItem(filter, stack)) {
				return true;
			}
		}
		return false;
	}

	public double getDroneX() {
		return droneX;
	}

	public double getDroneY() {
		return droneY;
	}

	public double getDroneZ() {
		return droneZ;
	}

	public float getYawDegrees() {
		return yawDegrees;
	}

	public boolean hasLaserTarget() {
		return hasLaserTarget;
	}

	/**
	 * Builds a new BlockPos on each call and returns null when the laser is off.
	 */
	@Nullable
	public BlockPos getLaserTarget() {
		return hasLaserTarget ? new BlockPos(laserTargetX, laserTargetY, laserTargetZ) : null;
	}

	/**
	 * Each tick follows one precedence chain: initialization and hitbox upkeep, then dimension
	 * ban, lost operation, an in-progress move, disabled, a batch below the world, and finally one
	 * fill or mine step.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, MinerDroneBlockEntity miner) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		// Initialization must run first because every later step reads the drone position; the
		// hitbox is updated every tick whatever the miner's state.
		miner.ensureInitialized();
		miner.tickHitbox(serverLevel);

		// A ban overrides the fill lock because it writes the fields directly rather than calling
		// setEnabled; any return flight started by onDisabled still finishes here.
		if (SlavesConfig.isMinerDroneDimensionBanned(serverLevel)) {
			if (miner.enabled || miner.filling) {
				miner.enabled = false;
				miner.filling = false;
				miner.onDisabled();
				miner.setChanged();
				miner.syncToClient();
			}
			if (miner.moving) {
				miner.tickMovement();
			}
			miner.clearLaser();
			miner.updateWorkingAppearance();
			miner.refreshOperationalState();
			return;
		}

		// When not operational, a locked fill keeps moving and filling (filling costs no energy);
		// otherwise the miner switches off and flies home.
		if (!miner.isOperational()) {
			if (miner.isFillLocked()) {
				if (miner.moving) {
					miner.tickMovement();
				} else if (miner.filling) {
					miner.tickFilling(serverLevel);
				}
				miner.updateWorkingAppearance();
				return;
			}
			if (miner.enabled) {
				miner.enabled = false;
				miner.onDisabled();
				miner.setChanged();
				miner.syncToClient();
			}
			miner.clearLaser();
			miner.updateWorkingAppearance();
			miner.refreshOperationalState();
			return;
		}

		// While a move runs, no mining happens; chained legs keep moving set until DEPART_RISE
		// ends.
		if (miner.moving) {
			miner.tickMovement();
			miner.updateWorkingAppearance();
			return;
		}

		if (!miner.enabled) {
			miner.clearLaser();
			miner.updateWorkingAppearance();
			return;
		}

		// The batch top fell below the world's minimum build height, so mining stops and the drone
		// flies home.
		if (miner.batchTopY < serverLevel.getMinBuildHeight() && !miner.filling) {
			miner.enabled = false;
			miner.startReturnHome();
			miner.clearLaser();
			miner.setChanged();
			miner.syncToClient();
			miner.updateWorkingAppearance();
			miner.refreshOperationalState();
			return;
		}

		if (miner.filling) {
			miner.tickFilling(serverLevel);
		} else {
			miner.tickMining(serverLevel);
		}
		miner.updateWorkingAppearance();
	}

	/** Thruster exhaust points in model pixels (x, y, z). */
	private static final double PIXEL = 1.0 / 16.0;
	/**
	 * Left and right exhausts mirrored on the model X axis; the Z offsets are zero, so rotation
	 * only moves them sideways.
	 */
	private static final double[][] DRONE_THRUSTER_EXHAUSTS = {
		{5.0, 6.5, 0.0}, {-5.0, 6.5, 0.0},
	};
	private static final double[][] DOCK_THRUSTER_EXHAUSTS = {
		{4.0, 12.5, 0.0}, {-4.0, 12.5, 0.0},
	};

	public static void clientTick(MinerDroneBlockEntity miner) {
		miner.tickThrusterParticles();
	}

	/**
	 * Dock exhausts always emit (1 in 3 per point per tick). Drone exhausts emit only while the
	 * block's WORKING property is true (1 in 2), rotated by the drone's current yaw rather than
	 * the block's facing.
	 */
	private void tickThrusterParticles() {
		if (level == null) {
			return;
		}

		RandomSource random = level.getRandom();
		float facingYaw = facingYawDegrees(getFacing());

		for (double[] exhaust : DOCK_THRUSTER_EXHAUSTS) {
			spawnThrusterExhaust(
				random,
				thrusterWorldX(worldPosition.getX(), exhaust[0], exhaust[2], facingYaw),
				worldPosition.getY() + exhaust[1] * PIXEL,
				thrusterWorldZ(worldPosition.getZ(), exhaust[0], exhaust[2], facingYaw),
				3
			);
		}

		BlockState state = getBlockState();
		if (!state.hasProperty(MinerDroneBlock.WORKING) || !state.getValue(MinerDroneBlock.WORKING)) {
			return;
		}

		float yaw = yawDegrees;
		for (double[] exhaust : DRONE_THRUSTER_EXHAUSTS) {
			spawnThrusterExhaust(
				random,
				thrusterWorldX(droneX, exhaust[0], exhaust[2], yaw),
				droneY + exhaust[1] * PIXEL,
				thrusterWorldZ(droneZ, exhaust[0], exhaust[2], yaw),
				2
			);
		}
	}

	/**
	 * Emits a flame with a random horizontal drift of up to ±0.005 and a downward speed between
	 * 0.025 and 0.04. Half the time it adds smoke one pixel lower that falls faster.
	 */
	private void spawnThrusterExhaust(RandomSource random, double x, double y, double z, int chanceDenominator) {
		if (random.nextInt(chanceDenominator) != 0) {
			return;
		}
		double driftX = (random.nextDouble() - 0.5) * 0.01;
		double driftZ = (random.nextDouble() - 0.5) * 0.01;
		level.addParticle(ParticleTypes.SMALL_FLAME, x + driftX, y, z + driftZ,
			driftX, -0.025 - random.nextDouble() * 0.015, driftZ);
		if (random.nextBoolean()) {
			level.addParticle(ParticleTypes.SMOKE, x + driftX, y - PIXEL, z + driftZ,
				driftX * 0.5, -0.04 - random.nextDouble() * 0.02, driftZ * 0.5);
		}
	}

	/**
	 * Rotates the model offset by the yaw about the block centre. For example, with offset (5 px,
	 * 0) at yaw 90, lx=0.3125, cos is 0 and sin is 1, so X stays at origin+0.5 and thrusterWorldZ
	 * gives origin+0.8125.
	 */
	private static double thrusterWorldX(double originX, double modelXPx, double modelZPx, float yawDegrees) {
		double yawRad = Math.toRadians(yawDegrees);
		double lx = modelXPx * PIXEL;
		double lz = modelZPx * PIXEL;
		return originX + 0.5 + lx * Math.cos(yawRad) - lz * Math.sin(yawRad);
	}

	private static double thrusterWorldZ(double originZ, double modelXPx, double modelZPx, float yawDegrees) {
		double yawRad = Math.toRadians(yawDegrees);
		double lx = modelXPx * PIXEL;
		double lz = modelZPx * PIXEL;
		return originZ + 0.5 + lx * Math.sin(yawRad) + lz * Math.cos(yawRad);
	}

	/**
	 * Runs once per miner because initialized is persisted; it puts the drone on its dock and the
	 * first batch at the block's Y.
	 */
	private void ensureInitialized() {
		if (initialized) {
			return;
		}
		initialized = true;
		droneX = homeX();
		droneY = homeY();
		droneZ = homeZ();
		yawDegrees = facingYawDegrees(getFacing());
		batchTopY = worldPosition.getY();
		setChanged();
	}

	/**
	 * The hitbox is discarded when the drone is docked and still. Otherwise an existing hitbox is
	 * re-linked and snapped to the drone every tick, or a new one is spawned already snapped. If
	 * create returns null, the spawn is retried next tick.
	 */
	private void tickHitbox(ServerLevel level) {
		if (isAtDock() && !moving) {
			discardHitbox();
			return;
		}

		MinerDroneHitboxEntity hitbox = findHitbox(level);
		if (hitbox == null || hitbox.isRemoved()) {
			hitbox = MinerDroneHitboxEntity.create(level, worldPosition);
			if (hitbox == null) {
				return;
			}
			hitbox.snapToDrone(droneX, droneY, droneZ, yawDegrees);
			level.addFreshEntity(hitbox);
			hitboxUuid = hitbox.getUUID();
			setChanged();
			return;
		}

		hitbox.setMinerPos(worldPosition);
		hitbox.snapToDrone(droneX, droneY, droneZ, yawDegrees);
	}

	/**
	 * Returns null when no UUID is stored, when the entity is not loaded in this level, or when
	 * the entity is of another type.
	 */
	@Nullable
	private MinerDroneHitboxEntity findHitbox(ServerLevel level) {
		if (hitboxUuid == null) {
			return null;
		}
		Entity entity = level.getEntity(hitboxUuid);
		return entity instanceof MinerDroneHitboxEntity hitbox ? hitbox : null;
	}

	/**
	 * The UUID is cleared even when the entity cannot be found; on the client only the field is
	 * cleared.
	 */
	private void discardHitbox() {
		if (level instanceof ServerLevel serverLevel && hitboxUuid != null) {
			MinerDroneHitboxEntity hitbox = findHitbox(serverLevel);
			if (hitbox != null) {
				hitbox.discard();
			}
			hitboxUuid = null;
			return;
		}
		this.hitboxUuid = null;
	}

	/**
	 * The hitbox is removed before the block entity so that no entity survives its miner.
	 */
	@Override
	public void setRemoved() {
		discardHitbox();
		super.setRemoved();
	}

	/**
	 * Resets scan state, then chooses one of three outcomes. With ores in the unmined range it
	 * flies to the first batch with work; with autofill work it starts filling; otherwise it marks
	 * the chunk mined and switches back off. Ores decide only whether mining starts; batches are
	 * then chosen by layerHasWork, which counts any mineable block or fluid.
	 */
	private void onEnabled(@Nullable Player actor) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		scanIndex = 0;
		mineProgress = 0;
		fluidsPreparedForBatch = false;

		if (chunkHasOres(serverLevel)) {
			filling = false;
			// The search starts at the block's own Y. A null result means no layer above the floor
			// has work, so the chunk is recorded as mined.
			Integer next = findNextBatchTop(serverLevel, worldPosition.getY());
			if (next == null) {
				enabled = false;
				MinerChunkData.markMined(serverLevel, worldPosition, worldPosition.getY());
				notifyChunkExhausted(actor);
				refreshOperationalState();
				return;
			}
			batchTopY = next;
			// The departure begins with a LIFT_TICKS dip below the dock; onMoveArrived chains the
			// travel and rise legs.
			flightPhase = FlightPhase.DEPART_DESCEND;
			beginMoveTo(droneX, homeY() - LIFT_PIXELS, droneZ, LIFT_TICKS);
			return;
		}

		// startOrResumeFilling may find no fillable layer and clear enabled, in which case the
		// exhausted message is sent instead.
		if (shouldAutofill(serverLevel) && hasFillWork(serverLevel)) {
			startOrResumeFilling(serverLevel, true);
			if (!enabled) {
				notifyChunkExhausted(actor);
			} else {
				notifyFillingInProgress(actor);
			}
			return;
		}

		filling = false;
		enabled = false;
		MinerChunkData.markMined(serverLevel, worldPosition, worldPosition.getY());
		notifyChunkExhausted(actor);
		refreshOperationalState();
	}

	private void notifyChunkExhausted(@Nullable Player actor) {
		if (actor == null) {
			return;
		}
		actor.sendSystemMessage(SlaveMessages.text("block.slaves.miner_drone.chunk_exhausted").withStyle(ChatFormatting.YELLOW));
	}

	private void notifyFillingInProgress(@Nullable Player actor) {
		if (actor == null) {
			return;
		}
		actor.sendSystemMessage(SlaveMessages.text("block.slaves.miner_drone.filling_in_progress").withStyle(ChatFormatting.AQUA));
	}

	private void notifyFillLocked(@Nullable Player actor) {
		if (actor == null) {
			return;
		}
		actor.sendSystemMessage(SlaveMessages.text("block.slaves.miner_drone.fill_locked").withStyle(ChatFormatting.RED));
	}

	private void notifyDimensionBanned(@Nullable Player actor) {
		if (actor == null) {
			return;
		}
		actor.sendSystemMessage(SlaveMessages.text("block.slaves.miner_drone.dimension_banned").withStyle(ChatFormatting.RED));
	}

	/**
	 * The full three-leg return always runs, even from the dock: dip, a zero-distance travel of
	 * MOVE_TICKS, then rise back to home.
	 */
	private void onDisabled() {
		scanIndex = 0;
		mineProgress = 0;
		fluidsPreparedForBatch = false;
		clearLaser();
		startReturnHome();
	}

	private int activeWorkY() {
		return filling ? fillHoverY() : mineHoverY();
	}

	/**
	 * Hovers one block above the batch top, clear of the first layer it removes.
	 */
	private int mineHoverY() {
		return batchTopY + 1;
	}

	private int fillHoverY() {
		return fillY + 1;
	}

	/**
	 * The dip starts from the drone's current height, which may be a work hover rather than the
	 * dock.
	 */
	private void startReturnHome() {
		flightPhase = FlightPhase.RETURN_DESCEND;
		beginMoveTo(droneX, droneY - LIFT_PIXELS, droneZ, LIFT_TICKS);
	}

	private double homeX() {
		return worldPosition.getX();
	}

	private double homeY() {
		return worldPosition.getY();
	}

	private double homeZ() {
		return worldPosition.getZ();
	}

	/**
	 * Minimum block X of the chunk. For example, x=-5 gives section -1, which shifts back to -16.
	 */
	private int chunkMinX() {
		return SectionPos.blockToSectionCoord(worldPosition.getX()) << 4;
	}

	private int chunkMinZ() {
		return SectionPos.blockToSectionCoord(worldPosition.getZ()) << 4;
	}

	/**
	 * Centre of the chunk's footprint; for the example above, -16+8 = -8.
	 */
	private double workX() {
		return chunkMinX() + 8;
	}

	private double workZ() {
		return chunkMinZ() + 8;
	}

	private void beginMoveTo(double toX, double toY, double toZ) {
		beginMoveTo(toX, toY, toZ, MOVE_TICKS);
	}

	/**
	 * Straight-line travel at 4 ticks per block, clamped to between {@link #MOVE_TICKS} and 100 ticks.
	 */
	private int moveTicksForDistance(double toX, double toY, double toZ) {
		// Uses distance from the current drone position, so it must be called before beginMoveTo
		// overwrites it. For example, 5 blocks gives 20 ticks, clamped to 40; 20 blocks gives 80;
		// 30 blocks gives 120, clamped to 100.
		double dx = toX - droneX;
		double dy = toY - droneY;
		double dz = toZ - droneZ;
		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
		int ticks = (int) Math.round(dist * 4.0);
		return Math.max(MOVE_TICKS, Math.min(100, ticks));
	}

	/**
	 * Captures the current position as the start point and clamps the duration to at least 1, so
	 * tickMovement never divides by zero. Clearing the laser and syncing lets clients start the
	 * move at once.
	 */
	private void beginMoveTo(double toX, double toY, double toZ, int durationTicks) {
		moving = true;
		moveProgress = 0;
		moveDurationTicks = Math.max(1, durationTicks);
		moveFromX = droneX;
		moveFromY = droneY;
		moveFromZ = droneZ;
		moveToX = toX;
		moveToY = toY;
		moveToZ = toZ;
		clearLaser();
		setChanged();
		syncToClient();
	}

	/**
	 * Eases with smoothstep 3t²-2t³. At progress 10 of 40, t=0.25 becomes 0.15625. Yaw follows
	 * only when the move shifts more than 0.01 blocks horizontally, so vertical dips keep their
	 * heading. On the last tick the position snaps to the target and onMoveArrived may start the
	 * next leg at once.
	 */
	private void tickMovement() {
		moveProgress++;
		float t = Math.min(1.0F, (float) moveProgress / moveDurationTicks);
		t = t * t * (3.0F - 2.0F * t);

		droneX = moveFromX + (moveToX - moveFromX) * t;
		droneY = moveFromY + (moveToY - moveFromY) * t;
		droneZ = moveFromZ + (moveToZ - moveFromZ) * t;

		double dx = moveToX - moveFromX;
		double dz = moveToZ - moveFromZ;
		if (dx * dx + dz * dz > 1.0E-4) {
			yawDegrees = yawToward(dx, dz);
		}

		if (moveProgress >= moveDurationTicks) {
			droneX = moveToX;
			droneY = moveToY;
			droneZ = moveToZ;
			moving = false;
			moveProgress = 0;
			onMoveArrived();
		}

		setChanged();
		syncToClient();
	}

	/**
	 * Advances the flight chain; each leg's arrival starts the next leg, so moving stays true
	 * until a leg ends in NONE.
	 */
	private void onMoveArrived() {
		switch (flightPhase) {
			case DEPART_DESCEND -> {
				flightPhase = FlightPhase.DEPART_TRAVEL;
				int workY = activeWorkY();
				// Travel ends LIFT_PIXELS below the work height so that the rise leg lifts the
				// drone into place; its duration scales with distance.
				beginMoveTo(workX(), workY - LIFT_PIXELS, workZ(), moveTicksForDistance(workX(), workY - LIFT_PIXELS, workZ()));
			}
			case DEPART_TRAVEL -> {
				flightPhase = FlightPhase.DEPART_RISE;
				beginMoveTo(workX(), activeWorkY(), workZ(), LIFT_TICKS);
			}
			// The chain is done; serverTick starts mining or filling on the next tick.
			case DEPART_RISE -> flightPhase = FlightPhase.NONE;
			case RETURN_DESCEND -> {
				flightPhase = FlightPhase.RETURN_TRAVEL;
				// The return travel always takes MOVE_TICKS regardless of distance.
				beginMoveTo(homeX(), homeY() - LIFT_PIXELS, homeZ(), MOVE_TICKS);
			}
			case RETURN_TRAVEL -> {
				flightPhase = FlightPhase.RETURN_RISE;
				beginMoveTo(homeX(), homeY(), homeZ(), LIFT_TICKS);
			}
			case RETURN_RISE -> {
				flightPhase = FlightPhase.NONE;
				// Once docked, the drone turns back to the block's facing.
				yawDegrees = facingYawDegrees(getFacing());
			}
			// Moves started by finishBatch or finishFillLayer leave the phase at NONE, so their
			// arrival simply ends movement.
			default -> {
			}
		}
	}

	/**
	 * Fluids are prepared once per batch, then up to 64 positions are scanned each tick. Water and
	 * lava are removed and air is skipped, each with the outside neighbours sealed. The first
	 * mineable block stops the scan and is worked for the configured number of ticks, so at most
	 * one block is mined per tick.
	 */
	private void tickMining(ServerLevel level) {
		if (!fluidsPreparedForBatch) {
			prepareBatchFluids(level);
			fluidsPreparedForBatch = true;
			setChanged();
		}

		// For example, three layers give 768 positions.
		int layers = currentBatchLayerCount(level);
		int maxScan = 16 * 16 * layers;
		int attempts = 0;
		// The cap bounds block lookups per tick; when it runs out without a target, the next tick
		// resumes at the saved scanIndex.
		while (attempts++ < 64) {
			if (scanIndex >= maxScan) {
				finishBatch(level);
				return;
			}

			BlockPos target = posForScanIndex(scanIndex);
			scanIndex++;
			// Skips the miner's own block and positions outside the build height.
			if (target.equals(worldPosition)
				|| target.getY() < level.getMinBuildHeight()
				|| target.getY() >= level.getMaxBuildHeight()) {
				continue;
			}

			BlockState state = level.getBlockState(target);
			if (isLavaOrWater(state)) {
				removeFluidAt(level, target);
				sealAdjacentOutsideFluids(level, target);
				continue;
			}
			if (state.isAir() || isIgnored(state)) {
				sealAdjacentOutsideFluids(level, target);
				continue;
			}
			if (!canMine(level, target, state)) {
				continue;
			}

			faceToward(target);
			setLaserTarget(target);
			mineProgress++;
			// A config value below 1 counts as 1. With 5 ticks per block, ticks 1 to 4 step
			// scanIndex back and return, and the 5th tick mines.
			if (mineProgress < Math.max(1, SlavesConfig.getMinerDroneTicksPerBlock())) {
				scanIndex--;
				setChanged();
				syncToClient();
				return;
			}

			mineProgress = 0;
			AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
			// Progress was already reset, so when energy is short the full delay repeats before
			// the next attempt; a missing terminal behaves the same way.
			if (controller == null || !controller.tryConsumeEnergy(SlavesConfig.getMinerDroneEnergyPerBlock())) {
				scanIndex--;
				clearLaser();
				setChanged();
				syncToClient();
				return;
			}

			mineBlock(level, controller, target, state);
			clearLaser();
			setChanged();
			syncToClient();
			return;
		}

		// Reached only after 64 skipped positions.
		if (scanIndex >= maxScan) {
			finishBatch(level);
		} else {
			clearLaser();
			setChanged();
			syncToClient();
		}
	}

	/**
	 * On a first dig (no recorded mined floor), a batch at or below the last-descent Y already
	 * reached the floor, so mining is complete.
	 */
	private void finishBatch(ServerLevel level) {
		scanIndex = 0;
		mineProgress = 0;
		clearLaser();
		fluidsPreparedForBatch = false;

		if (batchTopY <= MinerChunkData.lastDescentY(level, worldPosition)
			&& minedExclusiveFloorY(level) == Integer.MIN_VALUE) {
			onMiningComplete(level);
			return;
		}

		// The search starts at the finished batch's bottom layer, inclusive, so that layer is
		// checked again. For example, top 60 with 3 layers gives 58.
		int searchFrom = batchTopY - (currentBatchLayerCount(level) - 1);
		Integer next = findNextBatchTop(level, searchFrom);
		if (next == null) {
			onMiningComplete(level);
			return;
		}

		// Hops straight to the next hover with phase NONE, so no dip or rise happens between
		// batches.
		batchTopY = next;
		flightPhase = FlightPhase.NONE;
		int hoverY = mineHoverY();
		beginMoveTo(workX(), hoverY, workZ(), moveTicksForDistance(workX(), hoverY, workZ()));
	}

	/**
	 * Descent is complete (or bedrock was reached). Start fill scanning or return home.
	 */
	private void onMiningComplete(ServerLevel level) {
		// Records the chunk as mined at the block's Y; on a later enable, chunkHasOres starts its
		// search above the recorded mined Y.
		MinerChunkData.markMined(level, worldPosition, worldPosition.getY());
		if (shouldAutofill(level) && hasFillWork(level)) {
			// The drone is already over the chunk, so it flies directly to the first fill layer.
			startOrResumeFilling(level, false);
			return;
		}
		filling = false;
		enabled = false;
		startReturnHome();
		refreshOperationalState();
	}

	/**
	 * Autofill requires both the config switch and a bedrock floor recorded for the chunk.
	 */
	private boolean shouldAutofill(ServerLevel level) {
		return SlavesConfig.isMinerDroneAutofillEnabled() && MinerChunkData.hasBedrockFloor(level, worldPosition);
	}

	/**
	 * A resume happens only when enabling from the dock with filling already set. It searches from
	 * the saved fillY and keeps scanIndex so a partly scanned layer continues. Every other start
	 * searches from the fill minimum with scanIndex reset.
	 */
	private void startOrResumeFilling(ServerLevel level, boolean fromDock) {
		boolean resume = filling;
		filling = true;
		mineProgress = 0;
		fluidsPreparedForBatch = false;

		int fillMin = MinerChunkData.fillMinY(level, worldPosition);
		int searchFrom = fillMin;
		if (fromDock && resume) {
			searchFrom = Math.max(fillMin, fillY);
		} else {
			scanIndex = 0;
		}

		Integer next = findNextFillY(level, searchFrom);
		// With nothing to fill, the miner switches off; from the dock no flight is needed because
		// the drone never left.
		if (next == null) {
			filling = false;
			enabled = false;
			if (!fromDock) {
				startReturnHome();
			}
			refreshOperationalState();
			return;
		}

		fillY = next;
		if (fromDock) {
			flightPhase = FlightPhase.DEPART_DESCEND;
			beginMoveTo(droneX, homeY() - LIFT_PIXELS, droneZ, LIFT_TICKS);
		} else {
			flightPhase = FlightPhase.NONE;
			int hoverY = fillHoverY();
			beginMoveTo(workX(), hoverY, workZ(), moveTicksForDistance(workX(), hoverY, workZ()));
		}
	}

	/**
	 * Same step pattern as tickMining over a single 256-position layer, but it waits ticksPerFill,
	 * uses no energy and places a block instead of removing one.
	 */
	private void tickFilling(ServerLevel level) {
		int maxScan = 16 * 16;
		int attempts = 0;
		while (attempts++ < 64) {
			if (scanIndex >= maxScan) {
				finishFillLayer(level);
				return;
			}

			BlockPos target = posForFillScanIndex(scanIndex);
			scanIndex++;
			if (target.equals(worldPosition)
				|| target.getY() < level.getMinBuildHeight()
				|| target.getY() >= level.getMaxBuildHeight()) {
				continue;
			}

			BlockState state = level.getBlockState(target);
			if (!canFill(state)) {
				continue;
			}

			BlockState place = fillStateForPos(level, target);
			if (place == null) {
				continue;
			}

			faceToward(target);
			setLaserTarget(target);
			mineProgress++;
			if (mineProgress < Math.max(1, SlavesConfig.getMinerDroneTicksPerFill())) {
				scanIndex--;
				setChanged();
				syncToClient();
				return;
			}

			mineProgress = 0;
			level.setBlock(target, place, Block.UPDATE_ALL);
			clearLaser();
			setChanged();
			syncToClient();
			return;
		}

		if (scanIndex >= maxScan) {
			finishFillLayer(level);
		} else {
			clearLaser();
			setChanged();
			syncToClient();
		}
	}

	/**
	 * Filling goes upward, so the next search starts one layer above the one just finished.
	 */
	private void finishFillLayer(ServerLevel level) {
		scanIndex = 0;
		mineProgress = 0;
		clearLaser();

		Integer next = findNextFillY(level, fillY + 1);
		if (next == null) {
			filling = false;
			enabled = false;
			startReturnHome();
			refreshOperationalState();
			return;
		}

		fillY = next;
		flightPhase = FlightPhase.NONE;
		int hoverY = fillHoverY();
		beginMoveTo(workX(), hoverY, workZ(), moveTicksForDistance(workX(), hoverY, workZ()));
	}

	/**
	 * X varies fastest. For example, index 37 gives localZ 2 and localX 5.
	 */
	private BlockPos posForFillScanIndex(int index) {
		int localZ = index / 16;
		int localX = index % 16;
		return new BlockPos(chunkMinX() + localX, fillY, chunkMinZ() + localZ);
	}

	/**
	 * Water, lava and waterlogged blocks all count as fillable because isLavaOrWater checks the
	 * fluid state.
	 */
	private boolean canFill(BlockState state) {
		return state.isAir() || isIgnored(state) || isLavaOrWater(state);
	}

	/**
	 * Returns null to skip a position. Positions outside the fill range or not marked in the
	 * chunk's fill mask are skipped; this class calls markForFill for each block it mines and each
	 * non-waterlogged fluid it removes. The surface snapshot then skips columns with no recorded
	 * solid and heights above a column's recorded top, and restores recorded states where it has
	 * them; any other position gets the default filler.
	 */
	@Nullable
	private BlockState fillStateForPos(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
		int y = pos.getY();
		int top = fillMaxY();
		int fillMin = MinerChunkData.fillMinY(level, worldPosition);
		if (y < fillMin || y > top) {
			return null;
		}

		MinerFillMask mask = MinerChunkData.getFillMask(level, worldPosition);
		int localX = pos.getX() - chunkMinX();
		int localZ = pos.getZ() - chunkMinZ();
		if (!mask.isMarked(localX, localZ, y)) {
			return null;
		}

		MinerSurfaceSnapshot snap = MinerChunkData.getSurface(level, worldPosition);
		if (!snap.isEmpty()) {
			int columnTop = snap.highestSolidY(localX, localZ);
			if (columnTop == MinerSurfaceSnapshot.NO_SOLID) {
				if (snap.covers(y)) {
					return null;
				}
			} else if (y > columnTop) {
				return null;
			} else if (snap.covers(y)) {
				BlockState restored = snap.restoreState(localX, localZ, y);
				if (restored != null) {
					return restored;
				}
			}
		}

		return fillStateForY(level, y);
	}

	/**
	 * The Nether always gets netherrack; elsewhere y=55 gives stone and y=56 gives dirt.
	 */
	@Nullable
	private BlockState fillStateForY(net.minecraft.server.level.ServerLevel level, int y) {
		int top = fillMaxY();
		int fillMin = MinerChunkData.fillMinY(level, worldPosition);
		if (y < fillMin || y > top) {
			return null;
		}
		if (level.dimension() == Level.NETHER) {
			return Blocks.NETHERRACK.defaultBlockState();
		}
		if (y <= FILL_STONE_MAX_Y) {
			return Blocks.STONE.defaultBlockState();
		}
		return Blocks.DIRT.defaultBlockState();
	}

	/**
	 * One below the block, so filling never replaces the miner itself.
	 */
	private int fillMaxY() {
		return worldPosition.getY() - 1;
	}

	/**
	 * Scans upward from the later of fromY and the fill minimum, and returns the first layer with
	 * any fillable position.
	 */
	@Nullable
	private Integer findNextFillY(net.minecraft.server.level.ServerLevel level, int fromY) {
		int fillMin = MinerChunkData.fillMinY(level, worldPosition);
		int start = Math.max(fillMin, fromY);
		int maxY = fillMaxY();
		for (int y = start; y <= maxY; y++) {
			if (layerNeedsFill(level, y)) {
				return y;
			}
		}
		return null;
	}

	private boolean hasFillWork(net.minecraft.server.level.ServerLevel level) {
		return findNextFillY(level, MinerChunkData.fillMinY(level, worldPosition)) != null;
	}

	/**
	 * Checks up to 256 positions; a position counts only if it is fillable now and fillStateForPos
	 * returns a state for it.
	 */
	private boolean layerNeedsFill(net.minecraft.server.level.ServerLevel level, int y) {
		int minX = chunkMinX();
		int minZ = chunkMinZ();
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				BlockPos pos = new BlockPos(minX + x, y, minZ + z);
				if (pos.equals(worldPosition)) {
					continue;
				}
				if (canFill(level.getBlockState(pos)) && fillStateForPos(level, pos) != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Searches from the fill minimum, or from just above the recorded mined Y if the chunk is
	 * marked mined, up to the block's Y, and stops at the first ore-tagged block. An empty range
	 * returns false.
	 */
	private boolean chunkHasOres(ServerLevel level) {
		MinedChunkData data = MinerChunkData.get(level, worldPosition);
		int minY;
		if (data.mined()) {
			minY = data.maxY() + 1;
		} else {
			minY = MinerChunkData.fillMinY(level, worldPosition);
		}
		int maxY = worldPosition.getY();
		if (minY > maxY) {
			return false;
		}

		int minX = chunkMinX();
		int minZ = chunkMinZ();
		for (int y = minY; y <= maxY; y++) {
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					BlockPos pos = new BlockPos(minX + x, y, minZ + z);
					if (!pos.equals(worldPosition) && level.getBlockState(pos).is(Tags.Blocks.ORES)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Integer.MIN_VALUE means the chunk has no mined record; otherwise the recorded Y is an
	 * exclusive floor for batch searches.
	 */
	private int minedExclusiveFloorY(ServerLevel level) {
		MinedChunkData data = MinerChunkData.get(level, worldPosition);
		return data.mined() ? data.maxY() : Integer.MIN_VALUE;
	}

	/**
	 * Next batch top searching from fromY downward (inclusive) until just above the mined/bedrock floor.
	 */
	@Nullable
	private Integer findNextBatchTop(ServerLevel level, int fromY) {
		// When re-digging a mined chunk, the search stops above the recorded Y; otherwise it stops
		// above the bedrock floor top. For example, from 64 with a floor of -60, layers 64 down to
		// -59 are checked.
		int minedFloor = minedExclusiveFloorY(level);
		boolean extending = minedFloor != Integer.MIN_VALUE;
		int floor = extending ? minedFloor : MinerChunkData.findBedrockFloorTopY(level, worldPosition);
		int start = Math.min(fromY, worldPosition.getY());

		for (int y = start; y > floor; y--) {
			if (layerHasWork(level, y)) {
				return y;
			}
		}
		return null;
	}

	/**
	 * Above the last-descent Y a batch has min(3, top-floor) layers. At or below it, the batch
	 * spans every layer down to the floor: top 10 with floor -60 gives 70 layers. Every result is
	 * at least 1.
	 */
	private int currentBatchLayerCount(ServerLevel level) {
		int minedFloor = minedExclusiveFloorY(level);
		int hardFloor = MinerChunkData.findBedrockFloorTopY(level, worldPosition);
		int floor = minedFloor != Integer.MIN_VALUE ? minedFloor : hardFloor;
		int lastDescent = MinerChunkData.lastDescentY(level, worldPosition);
		if (batchTopY <= lastDescent) {
			return Math.max(1, batchTopY - floor);
		}
		return Math.max(1, Math.min(LAYERS_PER_BATCH, batchTopY - floor));
	}

	private boolean batchHasWork(ServerLevel level, int topY, int layers) {
		int bottom = topY - (layers - 1);
		for (int y = topY; y >= bottom; y--) {
			if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
				continue;
			}
			if (layerHasWork(level, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A layer with only water or lava still counts as work, so fluid-filled layers get a batch.
	 */
	private boolean layerHasWork(ServerLevel level, int y) {
		int minX = chunkMinX();
		int minZ = chunkMinZ();
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				BlockPos pos = new BlockPos(minX + x, y, minZ + z);
				if (pos.equals(worldPosition)) {
					continue;
				}
				BlockState state = level.getBlockState(pos);
				if (isLavaOrWater(state)) {
					return true;
				}
				if (!state.isAir() && !isIgnored(state) && canMine(level, pos, state)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For each layer of the batch within build height, it seals the border, clears fluids inside,
	 * then seals the border again.
	 */
	private void prepareBatchFluids(ServerLevel level) {
		int minY = batchTopY - (currentBatchLayerCount(level) - 1);
		for (int y = batchTopY; y >= minY; y--) {
			if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
				continue;
			}
			sealChunkBorderFluids(level, y);
			clearChunkLayerFluids(level, y);
			sealChunkBorderFluids(level, y);
		}
	}

	/**
	 * Checks the ring just outside the 16×16 footprint on each edge; the four diagonal corner
	 * positions are not included.
	 */
	private void sealChunkBorderFluids(ServerLevel level, int y) {
		int minX = chunkMinX();
		int maxX = minX + 15;
		int minZ = chunkMinZ();
		int maxZ = minZ + 15;
		for (int x = minX; x <= maxX; x++) {
			sealOutsideIfFluid(level, new BlockPos(x, y, minZ - 1));
			sealOutsideIfFluid(level, new BlockPos(x, y, maxZ + 1));
		}
		for (int z = minZ; z <= maxZ; z++) {
			sealOutsideIfFluid(level, new BlockPos(minX - 1, y, z));
			sealOutsideIfFluid(level, new BlockPos(maxX + 1, y, z));
		}
	}

	/**
	 * Any block with water or lava in its fluid state, waterlogged blocks included, becomes stone.
	 */
	private void sealOutsideIfFluid(ServerLevel level, BlockPos pos) {
		if (isLavaOrWater(level.getBlockState(pos))) {
			level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		}
	}

	private void clearChunkLayerFluids(ServerLevel level, int y) {
		int minX = chunkMinX();
		int minZ = chunkMinZ();
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				BlockPos pos = new BlockPos(minX + x, y, minZ + z);
				if (pos.equals(worldPosition)) {
					continue;
				}
				removeFluidAt(level, pos);
			}
		}
	}

	/**
	 * A waterlogged block keeps its block and only loses the water, with no fill mark. Any other
	 * water or lava becomes air and is marked for fill.
	 */
	private void removeFluidAt(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (!isLavaOrWater(state)) {
			return;
		}
		if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
			level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, false), Block.UPDATE_ALL);
		} else {
			MinerChunkData.markForFill(level, worldPosition, pos);
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}

	/**
	 * Layers count downward from batchTopY. For example, index 300 gives layer 1 and in-layer
	 * index 44, which is localZ 2 and localX 12.
	 */
	private BlockPos posForScanIndex(int index) {
		int layer = index / 256;
		int inLayer = index % 256;
		int localZ = inLayer / 16;
		int localX = inLayer % 16;
		return new BlockPos(chunkMinX() + localX, batchTopY - layer, chunkMinZ() + localZ);
	}

	private boolean isIgnored(BlockState state) {
		return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS);
	}

	/**
	 * A negative destroy speed marks an unbreakable state; miner drone blocks are never mined,
	 * this one or any other.
	 */
	private boolean canMine(ServerLevel level, BlockPos pos, BlockState state) {
		if (isIgnored(state) || state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) || state.is(Blocks.COMMAND_BLOCK)) {
			return false;
		}
		if (state.getDestroySpeed(level, pos) < 0.0F) {
			return false;
		}
		Block block = state.getBlock();
		return !(block instanceof MinerDroneBlock);
	}

	private void mineBlock(
		ServerLevel level,
		AccessTerminalBlockEntity controller,
		BlockPos pos,
		BlockState state
	) {
		// The surface sample is taken before the block becomes air, so it captures the original
		// state for later restoration.
		MinerChunkData.recordSurfaceSample(level, worldPosition, pos, state);
		MinerChunkData.markForFill(level, worldPosition, pos);

		// Any state whose fluid state is not empty yields no drops; other drops are rolled with no
		// breaking entity and an empty tool stack.
		boolean fluid = !state.getFluidState().isEmpty();
		if (!fluid) {
			List<ItemStack> drops = Block.getDrops(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY);
			for (ItemStack drop : drops) {
				if (drop.isEmpty() || shouldVoid(drop)) {
					continue;
				}
				controller.deposit(drop);
			}
		}

		level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		// Event 2001 is the vanilla block-break effect; the state id selects its particles and
		// sound.
		level.levelEvent(2001, pos, Block.getId(state));
		sealAdjacentOutsideFluids(level, pos);
	}

	/**
	 * Only horizontal neighbours outside the chunk footprint are sealed; fluids inside are left
	 * for the scan to handle.
	 */
	private void sealAdjacentOutsideFluids(ServerLevel level, BlockPos minedPos) {
		int minX = chunkMinX();
		int maxX = minX + 15;
		int minZ = chunkMinZ();
		int maxZ = minZ + 15;

		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos neighbor = minedPos.relative(direction);
			if (neighbor.getX() >= minX
				&& neighbor.getX() <= maxX
				&& neighbor.getZ() >= minZ
				&& neighbor.getZ() <= maxZ) {
				continue;
			}
			BlockState neighborState = level.getBlockState(neighbor);
			if (isLavaOrWater(neighborState)) {
				level.setBlock(neighbor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
			}
		}
	}

	private boolean isLavaOrWater(BlockState state) {
		return state.getFluidState().is(FluidTags.LAVA) || state.getFluidState().is(FluidTags.WATER);
	}

	/**
	 * The +0.5 terms cancel; yaw stays unchanged when the target is directly below the drone.
	 */
	private void faceToward(BlockPos target) {
		double dx = (target.getX() + 0.5) - (droneX + 0.5);
		double dz = (target.getZ() + 0.5) - (droneZ + 0.5);
		if (dx * dx + dz * dz > 1.0E-6) {
			yawDegrees = yawToward(dx, dz);
		}
	}

	/**
	 * 0 degrees faces -Z and 90 faces +X. For example, dx=0 and dz=1 give atan2(0, -1) = 180.
	 */
	public static float yawToward(double dx, double dz) {
		return (float) Math.toDegrees(Math.atan2(dx, -dz));
	}

	private void setLaserTarget(BlockPos pos) {
		hasLaserTarget = true;
		laserTargetX = pos.getX();
		laserTargetY = pos.getY();
		laserTargetZ = pos.getZ();
	}

	private void clearLaser() {
		hasLaserTarget = false;
	}

	/**
	 * WORKING is written only when it differs and the block at this position is still this block,
	 * to avoid needless updates or changes to a replaced block.
	 */
	private void updateWorkingAppearance() {
		if (level == null || level.isClientSide() || isRemoved()) {
			return;
		}

		boolean working = enabled && isOperational();
		BlockState state = level.getBlockState(worldPosition);
		if (state.is(getBlockState().getBlock())
			&& state.hasProperty(MinerDroneBlock.WORKING)
			&& state.getValue(MinerDroneBlock.WORKING) != working) {
			level.setBlock(worldPosition, state.setValue(MinerDroneBlock.WORKING, working), Block.UPDATE_ALL);
		}
	}

	/**
	 * Asks the level to send a client update for this block; it runs only on the server.
	 */
	private void syncToClient() {
		if (level != null && !level.isClientSide()) {
			BlockState state = getBlockState();
			level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * A fill lock refuses the menu before the use-permission check runs.
	 */
	public void openMenu(ServerPlayer player) {
		if (isFillLocked()) {
			notifyFillLocked(player);
			return;
		}
		if (!ensureCanUse(player)) {
			return;
		}
		player.openMenu(this, buf -> buf.writeBlockPos(worldPosition));
	}

	@Override
	public Component getDisplayName() {
		return SlaveMessages.text("block.slaves.miner_drone");
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new MinerDroneMenu(containerId, inventory, this, worldPosition);
	}

	/**
	 * Always 0; energy is charged per mined block in tickMining instead.
	 */
	public int getEnergyConsumptionPerTick() {
		return 0;
	}

	@Override
	protected BooleanProperty linkedProperty() {
		return MinerDroneBlock.LINKED;
	}

	@Override
	protected void onRegistered(AccessTerminalBlockEntity controller) {
		controller.registerLinkedCraftDevice(worldPosition);
	}

	@Override
	protected void onUnregistered(AccessTerminalBlockEntity controller) {
		controller.unregisterLinkedCraftDevice(worldPosition);
	}

	/**
	 * Sends the full saved data, so clients get the drone position, move, laser and filters from
	 * the same fields as a save.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return saveWithoutMetadata(registries);
	}

	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
	}

	/**
	 * Missing keys fall back to defaults: the batch top and drone position take the block's own
	 * coordinates, and the move duration defaults to MOVE_TICKS and is never below 1. Filters are
	 * cleared first, so slots absent from the list end empty, and entries with out-of-range slots
	 * are skipped.
	 */
	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);

		enabled = tag.getBoolean(TAG_ENABLED);
		initialized = tag.getBoolean(TAG_INITIALIZED);
		batchTopY = tag.contains(TAG_BATCH_TOP_Y) ? tag.getInt(TAG_BATCH_TOP_Y) : worldPosition.getY();
		scanIndex = tag.getInt(TAG_SCAN_INDEX);
		mineProgress = tag.getInt(TAG_MINE_PROGRESS);
		filling = tag.getBoolean(TAG_FILLING);
		fillY = tag.contains(TAG_FILL_Y) ? tag.getInt(TAG_FILL_Y) : 0;
		droneX = tag.contains(TAG_DRONE_X) ? tag.getDouble(TAG_DRONE_X) : worldPosition.getX();
		droneY = tag.contains(TAG_DRONE_Y) ? tag.getDouble(TAG_DRONE_Y) : worldPosition.getY();
		droneZ = tag.contains(TAG_DRONE_Z) ? tag.getDouble(TAG_DRONE_Z) : worldPosition.getZ();
		yawDegrees = tag.getFloat(TAG_YAW);
		hasLaserTarget = tag.getBoolean(TAG_HAS_TARGET);
		laserTargetX = tag.getInt(TAG_TARGET_X);
		laserTargetY = tag.getInt(TAG_TARGET_Y);
		laserTargetZ = tag.getInt(TAG_TARGET_Z);
		moving = tag.getBoolean(TAG_MOVING);
		moveProgress = tag.getInt(TAG_MOVE_PROGRESS);
		moveDurationTicks = tag.contains(TAG_MOVE_DURATION) ? Math.max(1, tag.getInt(TAG_MOVE_DURATION)) : MOVE_TICKS;
		moveFromX = tag.getDouble(TAG_MOVE_FROM_X);
		moveFromY = tag.getDouble(TAG_MOVE_FROM_Y);
		moveFromZ = tag.getDouble(TAG_MOVE_FROM_Z);
		moveToX = tag.getDouble(TAG_MOVE_TO_X);
		moveToY = tag.getDouble(TAG_MOVE_TO_Y);
		moveToZ = tag.getDouble(TAG_MOVE_TO_Z);
		flightPhase = parseFlightPhase(tag.getString(TAG_FLIGHT_PHASE));
		hitboxUuid = tag.hasUUID(TAG_HITBOX) ? tag.getUUID(TAG_HITBOX) : null;

		for (int i = 0; i < VOID_SLOT_COUNT; i++) {
			voidItems.set(i, ItemStack.EMPTY);
		}
		if (tag.contains(TAG_VOID_ITEMS, Tag.TAG_LIST)) {
			ListTag list = tag.getList(TAG_VOID_ITEMS, Tag.TAG_COMPOUND);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag entry = list.getCompound(i);
				int slot = entry.getInt("Slot");
				if (slot < 0 || slot >= VOID_SLOT_COUNT) {
					continue;
				}
				ItemStack stack = ItemStack.EMPTY;
				if (entry.contains("Item", Tag.TAG_COMPOUND)) {
					stack = ItemStack.parseOptional(registries, entry.getCompound("Item"));
				}
				voidItems.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
			}
		}
	}

	/**
	 * Empty filter slots and a missing hitbox are omitted from the tag; fluidsPreparedForBatch is
	 * not written.
	 */
	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);

		tag.putBoolean(TAG_ENABLED, enabled);
		tag.putBoolean(TAG_INITIALIZED, initialized);
		tag.putInt(TAG_BATCH_TOP_Y, batchTopY);
		tag.putInt(TAG_SCAN_INDEX, scanIndex);
		tag.putInt(TAG_MINE_PROGRESS, mineProgress);
		tag.putBoolean(TAG_FILLING, filling);
		tag.putInt(TAG_FILL_Y, fillY);
		tag.putDouble(TAG_DRONE_X, droneX);
		tag.putDouble(TAG_DRONE_Y, droneY);
		tag.putDouble(TAG_DRONE_Z, droneZ);
		tag.putFloat(TAG_YAW, yawDegrees);
		tag.putBoolean(TAG_HAS_TARGET, hasLaserTarget);
		tag.putInt(TAG_TARGET_X, laserTargetX);
		tag.putInt(TAG_TARGET_Y, laserTargetY);
		tag.putInt(TAG_TARGET_Z, laserTargetZ);
		tag.putBoolean(TAG_MOVING, moving);
		tag.putInt(TAG_MOVE_PROGRESS, moveProgress);
		tag.putInt(TAG_MOVE_DURATION, moveDurationTicks);
		tag.putDouble(TAG_MOVE_FROM_X, moveFromX);
		tag.putDouble(TAG_MOVE_FROM_Y, moveFromY);
		tag.putDouble(TAG_MOVE_FROM_Z, moveFromZ);
		tag.putDouble(TAG_MOVE_TO_X, moveToX);
		tag.putDouble(TAG_MOVE_TO_Y, moveToY);
		tag.putDouble(TAG_MOVE_TO_Z, moveToZ);
		tag.putString(TAG_FLIGHT_PHASE, flightPhase.name());
		if (hitboxUuid != null) {
			tag.putUUID(TAG_HITBOX, hitboxUuid);
		}

		ListTag voidTag = new ListTag();
		for (int i = 0; i < VOID_SLOT_COUNT; i++) {
			ItemStack stack = voidItems.get(i);
			if (stack.isEmpty()) {
				continue;
			}
			CompoundTag entry = new CompoundTag();
			entry.putInt("Slot", i);
			entry.put("Item", stack.saveOptional(registries));
			voidTag.add(entry);
		}
		tag.put(TAG_VOID_ITEMS, voidTag);
	}

	/**
	 * A missing, empty or unrecognized name yields NONE, so a bad saved phase simply ends the
	 * flight chain.
	 */
	private static FlightPhase parseFlightPhase(String name) {
		if (name == null || name.isEmpty()) {
			return FlightPhase.NONE;
		}
		try {
			return FlightPhase.valueOf(name);
		} catch (IllegalArgumentException ignored) {
			return FlightPhase.NONE;
		}
	}

	/**
	 * Both controllers read shouldPlayMoveAnimation with no transition ticks. The drone controller
	 * switches between the flying loop and the slower docked idle loop. The dock controller bobs
	 * only while that flag is true and stops otherwise.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "drone", 0, state -> {
			if (shouldPlayMoveAnimation()) {
				state.setControllerSpeed(FLY_ANIM_SPEED);
				return state.setAndContinue(DRONE_FLY);
			}
			state.setControllerSpeed(BOB_ANIM_SPEED);
			return state.setAndContinue(DRONE_IDLE_DOCKED);
		}));
		controllers.add(new AnimationController<>(this, "dock", 0, state -> {
			if (!shouldPlayMoveAnimation()) {
				return PlayState.STOP;
			}
			state.setControllerSpeed(BOB_ANIM_SPEED);
			return state.setAndContinue(DOCK_BOB);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return geoCache;
	}
}
