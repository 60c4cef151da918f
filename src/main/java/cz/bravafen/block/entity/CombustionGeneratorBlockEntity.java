/*
 * Turns one slot of burnable fuel into FE over the fuel's burn time, keeps it in an internal
 * buffer, and each server tick pushes buffered energy to neighbouring energy capabilities on the
 * sides the block allows. tick() counts down the current burn and feeds its output through
 * distributeGeneratedEnergy. Once the burn ends and the buffer has room, it lights the next item,
 * then drains the buffer up to the configured output. Burn and energy values are mirrored into
 * dataAccess for the menu and into update tags for clients, and the block's LIT property follows
 * isBurning(). Neighbours only see outputStorage, which allows extraction but not insertion.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.CombustionGeneratorBlock;
import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.config.CombustionGeneratorFuelEnergyConfig;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.menu.CombustionGeneratorMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Generates FE from burnable items and pushes it to adjacent NeoForge energy capabilities,
 * keeping any surplus in an internal buffer that is drained to neighbours every tick.
 */
public class CombustionGeneratorBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider, Container {
	public static final int FUEL_SLOT = 0;
	public static final int SLOT_COUNT = 1;
	/**
	 * Indices into dataAccess; the menu reads the same slots, so renumbering them needs matching
	 * changes there.
	 */
	public static final int DATA_ENERGY = 0;
	public static final int DATA_CAPACITY = 1;
	public static final int DATA_BURN_TIME = 2;
	public static final int DATA_MAX_BURN_TIME = 3;
	public static final int DATA_PRODUCTION = 4;
	public static final int DATA_COUNT = 5;
	/**
	 * NBT keys shared by the save data and the client update tag, so both paths read and write the
	 * same layout.
	 */
	private static final String TAG_ENERGY = "Energy";
	private static final String TAG_BURN_TIME = "BurnTime";
	private static final String TAG_BURN_DURATION = "BurnDuration";
	private static final String TAG_FE_PER_TICK = "FePerTick";

	private final NonNullList<ItemStack> fuelItems = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
	private final ContainerData dataAccess = new SimpleContainerData(DATA_COUNT);
	/**
	 * Holds all buffered FE; the outer class reads and writes its energy field directly when
	 * saving and loading.
	 */
	private final GeneratorEnergyStorage energyStorage = new GeneratorEnergyStorage();
	/**
	 * Extraction-only view of the buffer, handed to neighbours through getEnergyHandler.
	 */
	private final OutputEnergyStorage outputStorage = new OutputEnergyStorage();

	/**
	 * Remaining ticks of the current burn; isBurning() is true only while this is above zero.
	 */
	private int burnTime;
	/**
	 * Full length of the current burn, kept for the menu's progress display and for restoring
	 * fePerTick.
	 */
	private int burnDuration;
	private int fePerTick;

	public CombustionGeneratorBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.COMBUSTION_GENERATOR.get(), pos, state);
	}

	@Override
	protected BooleanProperty linkedProperty() {
		return CombustionGeneratorBlock.LINKED;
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
		if (!isLinked()) {
			return true;
		}
		return super.ensureCanUse(player);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, CombustionGeneratorBlockEntity generator) {
		generator.tick();
	}

	private void tick() {
		if (level == null || level.isClientSide()) {
			return;
		}

		// Captured before any change, so the LIT block state is only rewritten when the lit state
		// actually flips this tick.
		boolean wasLit = isBurning();
		boolean changed = false;

		if (isBurning()) {
			burnTime--;
			distributeGeneratedEnergy(fePerTick);
			changed = true;
		}

		// Also runs in the same tick that the last burn tick was spent, so fuel can chain without
		// a gap: burnTime 1 drops to 0, the next item lights, and wasLit and isBurning() both stay
		// true.
		if (burnTime <= 0) {
			burnDuration = 0;
			fePerTick = 0;
			if (canStartBurning()) {
				ItemStack fuel = fuelItems.get(FUEL_SLOT);
				// A non-positive burn time leaves the generator idle, with burnDuration and
				// fePerTick already cleared above.
				int duration = fuel.getBurnTime(null);
				if (duration > 0) {
					burnDuration = duration;
					burnTime = duration;
					fePerTick = CombustionGeneratorFuelEnergyConfig.calculateFePerTick(fuel);
					// The remainder is read before shrinking, and it only replaces the stack once
					// the last item is used up.
					ItemStack remainder = fuel.getItem().getCraftingRemainingItem(fuel);
					fuel.shrink(1);
					if (fuel.isEmpty() && !remainder.isEmpty()) {
						fuelItems.set(FUEL_SLOT, remainder);
					}
					changed = true;
				}
			}
		}

		// After any burn output, the remaining buffer is drained to neighbours, limited by the
		// configured budget.
		int outputBudget = SlavesConfig.getCombustionGeneratorMaxOutput();
		if (pushBufferEnergy(outputBudget)) {
			changed = true;
		}

		if (changed) {
			syncContainerData();
			setChanged();
		}
		// A lit change rewrites the block state and syncs; otherwise clients are only synced when
		// something changed.
		if (wasLit != isBurning()) {
			updateLitState();
			syncToClient();
		} else if (changed) {
			syncToClient();
		}
	}

	/**
	 * Energy already in the buffer is sent first, limited to this tick's production; the produced
	 * amount is then stored, capped by the space left in the buffer.
	 */
	private void distributeGeneratedEnergy(int produced) {
		if (produced <= 0) {
			return;
		}
		int outputBudget = SlavesConfig.getCombustionGeneratorMaxOutput();
		// pushToNeighbors draws only from the buffer, so the whole produced amount goes into the
		// buffer.
		pushToNeighbors(Math.min(produced, outputBudget));
		if (produced > 0 && hasBufferSpace()) {
			this.energyStorage.receiveEnergy(produced, false);
		}
	}

	/**
	 * Returns true only if at least one FE left the buffer, which marks the tick as changed.
	 */
	private boolean pushBufferEnergy(int outputBudget) {
		if (outputBudget <= 0 || this.energyStorage.getEnergyStored() <= 0) {
			return false;
		}
		return pushToNeighbors(outputBudget) > 0;
	}

	/**
	 * Sends up to maxAmount FE from the buffer to receiving neighbours and returns the total that
	 * left the buffer.
	 */
	private int pushToNeighbors(int maxAmount) {
		if (level == null || maxAmount <= 0 || this.energyStorage.getEnergyStored() <= 0) {
			return 0;
		}

		int pushed = 0;
		BlockState state = getBlockState();
		// Sides are tried in Direction.values() order, so earlier sides are filled first while the
		// budget lasts.
		for (Direction direction : Direction.values()) {
			if (maxAmount - pushed <= 0) {
				break;
			}
			if (!CombustionGeneratorBlock.isEnergySideAllowed(state, direction)) {
				continue;
			}

			BlockPos neighborPos = worldPosition.relative(direction);
			// The neighbour is asked through the face that points back at this generator.
			IEnergyStorage neighbor = level.getCapability(
				Capabilities.EnergyStorage.BLOCK,
				neighborPos,
				level.getBlockState(neighborPos),
				level.getBlockEntity(neighborPos),
				direction.getOpposite()
			);
			if (neighbor == null || !neighbor.canReceive()) {
				continue;
			}

			// Example: with a budget of 100, 60 buffered, and a first neighbour accepting 40,
			// pushed becomes 40 and the buffer 20, so the next side is offered min(60, 20) = 20.
			int toSend = Math.min(maxAmount - pushed, this.energyStorage.getEnergyStored());
			int simulated = neighbor.receiveEnergy(toSend, true);
			if (simulated <= 0) {
				continue;
			}
			// Only the amount the simulation accepted is taken from the buffer before the real
			// transfer.
			int extracted = this.energyStorage.extractEnergy(simulated, false);
			if (extracted <= 0) {
				continue;
			}
			neighbor.receiveEnergy(extracted, false);
			pushed += extracted;
		}
		return pushed;
	}

	/**
	 * A full buffer stops new fuel from being used up, though a burn already running continues.
	 */
	private boolean canStartBurning() {
		return hasBufferSpace() && isFuel(fuelItems.get(FUEL_SLOT));
	}

	private boolean hasBufferSpace() {
		return this.energyStorage.getEnergyStored() < this.energyStorage.getMaxEnergyStored();
	}

	public static boolean isFuel(ItemStack stack) {
		return !stack.isEmpty() && stack.getBurnTime(null) > 0;
	}

	public boolean isBurning() {
		return burnTime > 0;
	}

	public int getStoredEnergy() {
		return this.energyStorage.getEnergyStored();
	}

	public int getEnergyCapacity() {
		return this.energyStorage.getMaxEnergyStored();
	}

	/**
	 * Reports zero between burns even if fePerTick still holds a stale value.
	 */
	public int getCurrentProduction() {
		return isBurning() ? fePerTick : 0;
	}

	public int getMaxOutput() {
		return SlavesConfig.getCombustionGeneratorMaxOutput();
	}

	public ContainerData getDataAccess() {
		return dataAccess;
	}

	@Nullable
	public IEnergyStorage getEnergyHandler(@Nullable Direction side) {
		if (side == null || !CombustionGeneratorBlock.isEnergySideAllowed(getBlockState(), side)) {
			return null;
		}
		return outputStorage;
	}

	public void openMenu(ServerPlayer player) {
		if (!ensureCanUse(player)) {
			return;
		}
		// The block position is written to the open-menu buffer so the client side can locate this
		// generator.
		player.openMenu(this, buffer -> buffer.writeBlockPos(worldPosition));
	}

	public void dropContentsOnBreak(Level level, BlockPos pos) {
		Containers.dropContents(level, pos, fuelItems);
	}

	/**
	 * The dropped item is always a plain generator and carries none of the stored energy or fuel.
	 */
	public ItemStack createDropStack(HolderLookup.Provider registries) {
		return new ItemStack(ModItems.COMBUSTION_GENERATOR.get());
	}

	private void syncContainerData() {
		dataAccess.set(DATA_ENERGY, this.energyStorage.getEnergyStored());
		dataAccess.set(DATA_CAPACITY, this.energyStorage.getMaxEnergyStored());
		dataAccess.set(DATA_BURN_TIME, burnTime);
		dataAccess.set(DATA_MAX_BURN_TIME, burnDuration);
		dataAccess.set(DATA_PRODUCTION, getCurrentProduction());
	}

	private void updateLitState() {
		if (level == null || level.isClientSide()) {
			return;
		}
		boolean lit = isBurning();
		BlockState state = getBlockState();
		// The type check keeps the update from writing LIT onto a different block left at this
		// position.
		if (state.is(ModBlocks.COMBUSTION_GENERATOR.get()) && state.getValue(CombustionGeneratorBlock.LIT) != lit) {
			level.setBlock(worldPosition, state.setValue(CombustionGeneratorBlock.LIT, lit), Block.UPDATE_ALL);
		}
		// Runs on each call, even if LIT was unchanged, so adjacent cables can refresh their
		// connections.
		EnergyCableBlock.refreshNeighborCables(level, worldPosition);
	}

	private void syncToClient() {
		if (level == null || level.isClientSide()) {
			return;
		}
		BlockState state = getBlockState();
		level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
	}

	@Override
	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putInt(TAG_ENERGY, this.energyStorage.energy);
		tag.putInt(TAG_BURN_TIME, burnTime);
		tag.putInt(TAG_BURN_DURATION, burnDuration);
		tag.putInt(TAG_FE_PER_TICK, fePerTick);
		return tag;
	}

	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		this.energyStorage.energy = tag.getInt(TAG_ENERGY);
		burnTime = tag.getInt(TAG_BURN_TIME);
		burnDuration = tag.getInt(TAG_BURN_DURATION);
		fePerTick = tag.getInt(TAG_FE_PER_TICK);
		applySyncedDisplayData();
	}

	private void applySyncedDisplayData() {
		dataAccess.set(DATA_ENERGY, this.energyStorage.getEnergyStored());
		dataAccess.set(DATA_CAPACITY, this.energyStorage.getMaxEnergyStored());
		dataAccess.set(DATA_BURN_TIME, burnTime);
		dataAccess.set(DATA_MAX_BURN_TIME, burnDuration);
		dataAccess.set(DATA_PRODUCTION, getCurrentProduction());
	}

	@Override
	public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		ContainerHelper.loadAllItems(tag, fuelItems, registries);
		this.energyStorage.energy = tag.getInt(TAG_ENERGY);
		burnTime = tag.getInt(TAG_BURN_TIME);
		burnDuration = tag.getInt(TAG_BURN_DURATION);
		fePerTick = tag.getInt(TAG_FE_PER_TICK);
		// Must run after the fuel items and burn values are loaded, because it reads both.
		restoreFePerTickIfMissing();
		syncContainerData();
		// The level may not be set yet while the chunk loads; setLevel then updates LIT.
		if (level != null && !level.isClientSide()) {
			updateLitState();
		}
	}

	@Override
	public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, fuelItems, registries);
		tag.putInt(TAG_ENERGY, this.energyStorage.energy);
		tag.putInt(TAG_BURN_TIME, burnTime);
		tag.putInt(TAG_BURN_DURATION, burnDuration);
		tag.putInt(TAG_FE_PER_TICK, fePerTick);
	}

	/**
	 * Rebuilds fePerTick when a burn is in progress but the saved value is zero or absent.
	 */
	private void restoreFePerTickIfMissing() {
		if (fePerTick > 0 || burnTime <= 0) {
			return;
		}
		ItemStack fuel = fuelItems.get(FUEL_SLOT);
		// The fuel in the slot is only trusted when its burn time matches the saved duration;
		// otherwise the rate comes from the duration alone with a factor of 1.0.
		if (!fuel.isEmpty() && fuel.getBurnTime(null) == burnDuration) {
			fePerTick = CombustionGeneratorFuelEnergyConfig.calculateFePerTick(fuel);
		} else {
			fePerTick = CombustionGeneratorFuelEnergyConfig.calculateFePerTick(burnDuration, 1.0);
		}
	}

	@Override
	public void setLevel(Level level) {
		super.setLevel(level);
		syncContainerData();
		if (!level.isClientSide()) {
			updateLitState();
		}
	}

	@Override
	public Component getDisplayName() {
		return SlaveMessages.text("block.slaves.combustion_generator");
	}

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		syncContainerData();
		return new CombustionGeneratorMenu(containerId, inventory, this, worldPosition);
	}

	@Override
	public int getContainerSize() {
		return SLOT_COUNT;
	}

	@Override
	public boolean isEmpty() {
		return fuelItems.get(FUEL_SLOT).isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		return fuelItems.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack result = ContainerHelper.removeItem(fuelItems, slot, amount);
		if (!result.isEmpty()) {
			setChanged();
		}
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		return ContainerHelper.takeItem(fuelItems, slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		fuelItems.set(slot, stack);
		if (stack.getCount() > getMaxStackSize()) {
			stack.setCount(getMaxStackSize());
		}
		setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public void clearContent() {
		fuelItems.clear();
	}

	/**
	 * Plain buffer whose capacity is read from config on every call, so a lowered limit can leave
	 * energy above the maximum; receiving then returns zero until the stored amount drops.
	 */
	private final class GeneratorEnergyStorage implements IEnergyStorage {
		private int energy;

		@Override
		public int receiveEnergy(int maxReceive, boolean simulate) {
			if (maxReceive <= 0) {
				return 0;
			}
			// Example: capacity 10000 with 9900 stored gives space 100, so a request for 250
			// receives 100.
			int capacity = getMaxEnergyStored();
			int space = capacity - energy;
			if (space <= 0) {
				return 0;
			}
			int received = Math.min(maxReceive, space);
			if (!simulate) {
				energy += received;
			}
			return received;
		}

		@Override
		public int extractEnergy(int maxExtract, boolean simulate) {
			if (maxExtract <= 0) {
				return 0;
			}
			int extracted = Math.min(maxExtract, energy);
			if (!simulate) {
				energy -= extracted;
			}
			return extracted;
		}

		@Override
		public int getEnergyStored() {
			return energy;
		}

		@Override
		public int getMaxEnergyStored() {
			return SlavesConfig.getCombustionGeneratorBufferCapacity();
		}

		@Override
		public boolean canExtract() {
			return true;
		}

		@Override
		public boolean canReceive() {
			return true;
		}
	}

	private final class OutputEnergyStorage implements IEnergyStorage {
		@Override
		public int receiveEnergy(int maxReceive, boolean simulate) {
			// Rejects all insertion, so neighbours can only draw power out and cannot fill the
			// generator.
			return 0;
		}

		@Override
		public int extractEnergy(int maxExtract, boolean simulate) {
			return energyStorage.extractEnergy(maxExtract, simulate);
		}

		@Override
		public int getEnergyStored() {
			return energyStorage.getEnergyStored();
		}

		@Override
		public int getMaxEnergyStored() {
			return energyStorage.getMaxEnergyStored();
		}

		@Override
		public boolean canExtract() {
			return true;
		}

		@Override
		public boolean canReceive() {
			return false;
		}
	}
}
