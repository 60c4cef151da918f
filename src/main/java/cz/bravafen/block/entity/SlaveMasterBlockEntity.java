/*
 * A treadmill block entity that turns a runner entity's activity into energy output per tick and
 * drives a looping belt animation. A runner claims it through tryStartRunning. Each server tick
 * then checks that the runner is still loaded, alive and on this treadmill, recomputes belt speed
 * and energy rate from the runner's productivity, and pushes energy into the block below.
 * Neighbours can also pull energy through OutputEnergyStorage. Both paths add to
 * deliveredThisTick, which is reset at the start of every tick, so together they deliver at most
 * generationRate per tick. Running state, speed and rate reach clients through full-save update
 * tags and feed the GeckoLib controller.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.runner.RunnerProgress;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Treadmill that follows the runner and emits FE (Slave Master 9000). */
public class SlaveMasterBlockEntity extends LinkedNetworkDeviceBlockEntity implements GeoBlockEntity {
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.slavemaster_9000.idle");
	private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("animation.slavemaster_9000.running");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final OutputEnergyStorage outputStorage = new OutputEnergyStorage();

	private boolean running;
	private float animationSpeed = 1.0F;
	private int generationRate;
	/**
	 * Per-tick delivery counter shared by pushEnergyDown and OutputEnergyStorage.extractEnergy;
	 * tickServer zeroes it at the start of each tick.
	 */
	private int deliveredThisTick;
	private @Nullable UUID runnerUuid;

	public SlaveMasterBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.SLAVEMASTER_9000.get(), pos, state);
	}

	@Override
	protected BooleanProperty linkedProperty() {
		return SlaveMasterBlock.LINKED;
	}

	@Override
	protected void onRegistered(AccessTerminalBlockEntity controller) {
		controller.registerLinkedCraftDevice(worldPosition);
	}

	@Override
	protected void onUnregistered(AccessTerminalBlockEntity controller) {
		controller.unregisterLinkedCraftDevice(worldPosition);
	}

	@Override
	public boolean ensureCanUse(ServerPlayer player) {
		// An unlinked treadmill can be used by anyone; only a linked one defers to the network
		// access check.
		if (!isLinked()) {
			return true;
		}
		return super.ensureCanUse(player);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, SlaveMasterBlockEntity machine) {
		machine.tickServer(level);
	}

	public void clientTick() {
		// GeckoLib animation state is driven by the controller predicate; no client logic needed.
	}

	@Override
	protected void updateLinkedAppearance(boolean linked) {
		if (level == null || level.isClientSide() || isRemoved()) {
			return;
		}
		SlaveMasterBlock.syncLinkedAppearance(level, worldPosition, linked);
	}

	private void tickServer(Level level) {
		if (level instanceof ServerLevel serverLevel) {
			// The structure check runs every tick, even when idle.
			SlaveMasterBlock.ensureStructure(serverLevel, worldPosition);
		}
		deliveredThisTick = 0;
		if (!running || runnerUuid == null) {
			// The combination of running with no runner is reset and synced through stopRunning;
			// when idle only the rate is zeroed.
			if (running) {
				stopRunning(false);
			} else {
				generationRate = 0;
			}
			return;
		}

		Entity entity = level instanceof ServerLevel serverLevel
				? serverLevel.getEntity(runnerUuid)
				: null;
		// A runner that is unloaded, dead or no longer on this treadmill ends the run without the
		// entity being told.
		if (!(entity instanceof SlaveEntity slave) || !slave.isAlive() || !slave.isRunnerOnTreadmill(worldPosition)) {
			stopRunning(false);
			return;
		}

		applyRunnerRates(slave, false);

		if (generationRate > 0) {
			pushEnergyDown(generationRate);
		}
	}

	/**
	 * Forces a client sync even when the rates did not change.
	 */
	public void refreshFromRunner(SlaveEntity slave) {
		if (!running || !isOccupiedBy(slave.getUUID())) {
			return;
		}
		applyRunnerRates(slave, true);
	}

	private void applyRunnerRates(SlaveEntity slave, boolean forceSync) {
		float newSpeed = RunnerProgress.beltSpeedMultiplier(slave.getRunnerProductivity());
		int newRate = RunnerProgress.fePerTick(slave.getRunnerProductivity());
		// Syncing only on an exact change avoids sending a block update every tick.
		boolean changed = Float.compare(newSpeed, animationSpeed) != 0 || newRate != generationRate;
		animationSpeed = newSpeed;
		generationRate = newRate;
		if (changed || forceSync) {
			setChanged();
			syncToClient();
		}
	}

	private void pushEnergyDown(int amount) {
		if (level == null || amount <= 0) {
			return;
		}
		// Example: rate 40 with 15 already pulled by a neighbour this tick leaves 25 to offer. The
		// amount accepted in simulation is what is really sent, and the real amount delivered is
		// added to the counter.
		int remaining = Math.min(amount, getRemainingOutput());
		if (remaining <= 0) {
			return;
		}
		BlockPos neighborPos = worldPosition.below();
		IEnergyStorage neighbor = level.getCapability(
				Capabilities.EnergyStorage.BLOCK,
				neighborPos,
				level.getBlockState(neighborPos),
				level.getBlockEntity(neighborPos),
				Direction.UP);
		if (neighbor == null || !neighbor.canReceive()) {
			return;
		}
		int simulated = neighbor.receiveEnergy(remaining, true);
		if (simulated <= 0) {
			return;
		}
		int delivered = neighbor.receiveEnergy(simulated, false);
		if (delivered > 0) {
			deliveredThisTick += delivered;
			EnergyCableBlock.refreshNeighborCables(level, worldPosition);
		}
	}

	/**
	 * The same runner may claim the treadmill again; a different runner is refused while it is
	 * occupied. Speed is floored at 1.0 and rate at 0.
	 */
	public boolean tryStartRunning(SlaveEntity slave, float speedMultiplier, int fePerTick) {
		if (runnerUuid != null && !runnerUuid.equals(slave.getUUID())) {
			return false;
		}
		runnerUuid = slave.getUUID();
		running = true;
		animationSpeed = Math.max(1.0F, speedMultiplier);
		generationRate = Math.max(0, fePerTick);
		setChanged();
		syncToClient();
		return true;
	}

	public void stopRunning(boolean notifySlave) {
		UUID previous = runnerUuid;
		runnerUuid = null;
		running = false;
		animationSpeed = 1.0F;
		generationRate = 0;
		setChanged();
		syncToClient();
		// Only when asked, and only if the previous runner is loaded, is it told to abort with
		// abortRunnerTreadmill(false).
		if (notifySlave && previous != null && level instanceof ServerLevel serverLevel) {
			Entity entity = serverLevel.getEntity(previous);
			if (entity instanceof SlaveEntity slave) {
				slave.abortRunnerTreadmill(false);
			}
		}
	}

	public void onBlockRemoved() {
		// stopRunning must run before the link is cleared, because it needs runnerUuid to reach
		// the runner.
		stopRunning(true);
		clearLink();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isOccupiedBy(@Nullable UUID uuid) {
		return runnerUuid != null && runnerUuid.equals(uuid);
	}

	public boolean isAvailableFor(SlaveEntity slave) {
		return runnerUuid == null || runnerUuid.equals(slave.getUUID());
	}

	@Nullable
	public UUID getRunnerUuid() {
		return runnerUuid;
	}

	public float getAnimationSpeed() {
		return animationSpeed;
	}

	private int getRemainingOutput() {
		return Math.max(0, generationRate - deliveredThisTick);
	}

	@Nullable
	public IEnergyStorage getEnergyHandler(@Nullable Direction side) {
		// Returns null for any side that SlaveMasterBlock does not allow for energy.
		if (!SlaveMasterBlock.isEnergySideAllowed(side)) {
			return null;
		}
		return outputStorage;
	}

	public ItemStack createDropStack(HolderLookup.Provider registries) {
		return new ItemStack(ModItems.SLAVEMASTER_9000.get());
	}

	private void syncToClient() {
		if (level instanceof ServerLevel serverLevel) {
			serverLevel.sendBlockUpdated(
					worldPosition,
					getBlockState(),
					getBlockState(),
					Block.UPDATE_ALL);
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "belt", 0, state -> {
			// The predicate applies the current speed every time it runs, so speed changes synced
			// from the server take effect without restarting the animation.
			state.setControllerSpeed(animationSpeed);
			if (running) {
				return state.setAndContinue(RUNNING);
			}
			return state.setAndContinue(IDLE);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The update tag carries the full save data, so clients receive running, speed, rate and
		// runner.
		return saveWithoutMetadata(registries);
	}

	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.putBoolean("Running", running);
		tag.putFloat("AnimationSpeed", animationSpeed);
		tag.putInt("GenerationRate", generationRate);
		if (runnerUuid != null) {
			tag.putUUID("RunnerUuid", runnerUuid);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		running = tag.getBoolean("Running");
		// A missing speed falls back to the idle speed of 1.0.
		animationSpeed = tag.contains("AnimationSpeed") ? tag.getFloat("AnimationSpeed") : 1.0F;
		generationRate = tag.getInt("GenerationRate");
		runnerUuid = tag.hasUUID("RunnerUuid") ? tag.getUUID("RunnerUuid") : null;
	}

	/**
	 * Output-only view of the same per-tick budget: it refuses all input, and extraction draws on
	 * what is left of generationRate this tick.
	 */
	private final class OutputEnergyStorage implements IEnergyStorage {
		@Override
		public int receiveEnergy(int maxReceive, boolean simulate) {
			return 0;
		}

		@Override
		public int extractEnergy(int maxExtract, boolean simulate) {
			if (maxExtract <= 0) {
				return 0;
			}
			int remaining = getRemainingOutput();
			if (remaining <= 0) {
				return 0;
			}
			// Example: 25 left and a request for 100 yields 25; a simulated extraction is not
			// counted.
			int extracted = Math.min(maxExtract, remaining);
			if (!simulate) {
				deliveredThisTick += extracted;
			}
			return extracted;
		}

		@Override
		public int getEnergyStored() {
			return getRemainingOutput();
		}

		@Override
		public int getMaxEnergyStored() {
			// Floored at 1, so an idle treadmill reports a capacity of 1 with 0 stored.
			return Math.max(generationRate, 1);
		}

		@Override
		public boolean canExtract() {
			return getRemainingOutput() > 0;
		}

		@Override
		public boolean canReceive() {
			return false;
		}
	}
}
