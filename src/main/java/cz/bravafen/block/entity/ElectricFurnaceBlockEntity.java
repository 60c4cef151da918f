/*
 * Runs a nine-lane electric smelter in which input slot i feeds output slot 9 + i. Each server
 * tick walks the inputs in order and looks up a smelting recipe for each. When the paired output
 * has room and the buffer covers the per-slot cost, it draws that energy and advances that slot's
 * counter; a finished cook moves one result out and consumes one input. Tick totals are mirrored
 * into a ContainerData array for the menu, and the same fields go to the client update tag and
 * saved NBT. Energy enters through an inner receive-only storage, and an inner item handler limits
 * automation to smeltable inputs and output extraction.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.ElectricFurnaceBlock;
import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.menu.ElectricFurnaceMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Automatically smelts 9 input slots by consuming FE from an internal buffer.
 */
public class ElectricFurnaceBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider, Container {
	/**
	 * Slot layout: inputs occupy 0..8 and outputs 9..17, so every index below INPUT_SLOT_COUNT is
	 * an input and its output sits INPUT_SLOT_COUNT further on.
	 */
	public static final int INPUT_SLOT_COUNT = 9;
	public static final int OUTPUT_SLOT_COUNT = 9;
	public static final int SLOT_COUNT = INPUT_SLOT_COUNT + OUTPUT_SLOT_COUNT;
	public static final int INPUT_SLOT_START = 0;
	public static final int OUTPUT_SLOT_START = INPUT_SLOT_COUNT;
	/**
	 * Indices into dataAccess: 0 to 4 hold scalars, and 5 to 13 hold per-slot progress, giving
	 * DATA_COUNT = 5 + 9 = 14.
	 */
	public static final int DATA_ENERGY = 0;
	public static final int DATA_CAPACITY = 1;
	public static final int DATA_CONSUMPTION = 2;
	public static final int DATA_COOK_TOTAL = 3;
	/**
	 * Selected input slot for GUI flame progress, or {@code -1} when no slot is smelting.
	 */
	public static final int DATA_DISPLAY_SLOT = 4;
	public static final int DATA_COOK_PROGRESS_START = 5;
	public static final int DATA_COUNT = DATA_COOK_PROGRESS_START + INPUT_SLOT_COUNT;
	private static final String TAG_ENERGY = "Energy";
	private static final String TAG_COOK_PROGRESS = "CookProgress";
	private static final String TAG_CONSUMPTION = "Consumption";

	private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
	/**
	 * Ticks of cooking per input slot, kept between 0 and the configured cook time; it is reset
	 * when the slot's item changes or cannot be smelted.
	 */
	private final int[] cookProgress = new int[INPUT_SLOT_COUNT];
	/**
	 * Filled only by syncContainerData; the menu reads these values rather than the fields.
	 */
	private final ContainerData dataAccess = new SimpleContainerData(DATA_COUNT);
	private final FurnaceEnergyStorage energyStorage = new FurnaceEnergyStorage();
	private final IItemHandler itemHandler = new FurnaceItemHandler();
	/**
	 * FE drawn in the last tick, equal to the active slot count times the per-slot cost.
	 */
	private int currentConsumption;
	/**
	 * First active input slot, whose progress is shown in the GUI, or {@code -1} when idle.
	 */
	private int displaySlot = -1;
	/**
	 * When true, energy was added or consumed since the last tick.
	 */
	private boolean energyDirty;

	public ElectricFurnaceBlockEntity(BlockPos pos, BlockState blockState) {
		super(ModBlockEntities.ELECTRIC_FURNACE.get(), pos, blockState);
	}

	@Override
	protected BooleanProperty linkedProperty() {
		return ElectricFurnaceBlock.LINKED;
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
	 * An unlinked furnace is open to any player; a linked one defers to the linked-device check.
	 */
	@Override
	public boolean ensureCanUse(ServerPlayer player) {
		if (!this.isLinked()) return true;
		return super.ensureCanUse(player);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState blockState, ElectricFurnaceBlockEntity blockEntity) {
		blockEntity.tick();
	}

	private void tick() {
		if (this.level == null || this.level.isClientSide()) return;

		boolean wasLit = this.isLit();
		boolean changed = false;
		// Cook time is clamped to at least 1 tick, and a negative per-slot cost counts as 0, which
		// means free smelting with no energy checks.
		int cookTime = Math.max(1, SlavesConfig.getElectricFurnaceCookTimeTicks());
		int energyPerSlot = Math.max(0, SlavesConfig.getElectricFurnaceEnergyPerTickPerSlot());
		int activeSlots = 0;
		int firstActiveSlot = -1;

		for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
			ItemStack result = this.getSmeltingResult(slot);
			// A slot with no recipe or a full output loses its progress, so a half-finished cook
			// does not resume later.
			if (result.isEmpty() || !this.canAcceptIntoPairedOutput(slot, result)) {
				if (this.cookProgress[slot] > 0) {
					this.cookProgress[slot] = 0;
					changed = true;
				}
				continue;
			}

			// Slots are served in index order, so earlier slots get energy first. With a cost of
			// 20 and 50 stored, slots 0 and 1 run and slot 2 waits at 10 remaining, keeping its
			// progress.
			if (energyPerSlot > 0 && this.energyStorage.getEnergyStored() < energyPerSlot) {
				continue;
			}

			if (energyPerSlot > 0) {
				this.energyStorage.extractEnergy(energyPerSlot, false);
			}
			activeSlots++;
			if (firstActiveSlot < 0) {
				firstActiveSlot = slot;
			}
			this.cookProgress[slot]++;
			changed = true;

			// If the result cannot be placed, progress is held at cookTime so that completion is
			// retried on the next tick.
			if (this.cookProgress[slot] >= cookTime) {
				if (this.finishSmelting(slot, result)) {
					this.cookProgress[slot] = 0;
				} else {
					this.cookProgress[slot] = cookTime;
				}
			}
		}

		// For example, three active slots at 20 FE each record a consumption of 60.
		this.currentConsumption = activeSlots * energyPerSlot;
		this.displaySlot = firstActiveSlot;
		this.syncContainerData(cookTime);
		// Energy changes made by the storage set energyDirty instead of saving directly; they are
		// folded in here so that they are saved and synced.
		if (this.energyDirty) {
			changed = true;
			this.energyDirty = false;
		}
		if (changed) {
			this.setChanged();
		}

		// A lit change rewrites the block state and then syncs; otherwise the client is only
		// updated when something changed.
		boolean lit = activeSlots > 0;
		if (wasLit != lit) {
			this.updateLitState(lit);
			this.syncToClient();
		} else if (changed) {
			this.syncToClient();
		}
	}

	/**
	 * Checks that the paired output slot can hold this result.
	 */
	private boolean canAcceptIntoPairedOutput(int inputSlot, ItemStack result) {
		// The combined count must fit one stack: 63 + 1 fits a 64 stack, but 64 + 1 does not.
		if (result.isEmpty()) return false;
		ItemStack existing = this.items.get(OUTPUT_SLOT_START + inputSlot);
		if (existing.isEmpty()) return true;
		if (!ItemStack.isSameItemSameComponents(existing, result)) return false;
		return existing.getCount() + result.getCount() <= existing.getMaxStackSize();
	}

	/**
	 * The recipe result is copied so that later changes to the returned stack leave the recipe's
	 * own result untouched.
	 */
	private ItemStack getSmeltingResult(int inputSlot) {
		ItemStack input = this.items.get(inputSlot);
		if (input.isEmpty() || this.level == null) return ItemStack.EMPTY;
		return this.getSmeltingRecipe(input)
				.map(recipe -> recipe.value().getResultItem(this.level.registryAccess()).copy())
				.orElse(ItemStack.EMPTY);
	}

	/**
	 * Rechecks room in the paired output and returns false when the input is empty or the result
	 * no longer fits. Otherwise it places a copy of the result or grows the existing output stack.
	 */
	private boolean finishSmelting(int inputSlot, ItemStack resultTemplate) {
		ItemStack input = this.items.get(inputSlot);
		if (input.isEmpty() || resultTemplate.isEmpty()) return false;
		if (!this.canAcceptIntoPairedOutput(inputSlot, resultTemplate)) return false;

		ItemStack result = resultTemplate.copy();
		int outputSlot = OUTPUT_SLOT_START + inputSlot;
		ItemStack existing = this.items.get(outputSlot);
		if (existing.isEmpty()) {
			this.items.set(outputSlot, result);
		} else {
			existing.grow(result.getCount());
		}

		// Exactly one input item is consumed per finished cook.
		input.shrink(1);
		if (input.isEmpty()) {
			this.items.set(inputSlot, ItemStack.EMPTY);
		}

		return true;
	}

	/**
	 * Copies current state into dataAccess. It runs every tick and after loading, level attach and
	 * menu creation, so an open menu sees current values before the first tick.
	 */
	private void syncContainerData(int cookTime) {
		this.dataAccess.set(DATA_ENERGY, this.energyStorage.getEnergyStored());
		this.dataAccess.set(DATA_CAPACITY, this.energyStorage.getMaxEnergyStored());
		this.dataAccess.set(DATA_CONSUMPTION, this.currentConsumption);
		this.dataAccess.set(DATA_COOK_TOTAL, cookTime);
		this.dataAccess.set(DATA_DISPLAY_SLOT, this.displaySlot);
		for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
			this.dataAccess.set(DATA_COOK_PROGRESS_START + slot, this.cookProgress[slot]);
		}
	}

	private Optional<RecipeHolder<SmeltingRecipe>> getSmeltingRecipe(ItemStack input) {
		if (this.level == null || input.isEmpty()) return Optional.empty();
		return this.level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), this.level);
	}

	/**
	 * Shared by canPlaceItem and the item handler to limit inputs to items that have a smelting
	 * recipe.
	 */
	public static boolean isSmeltable(Level level, ItemStack stack) {
		if (level == null || stack.isEmpty()) return false;
		return level.getRecipeManager()
				.getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
				.isPresent();
	}

	/**
	 * The property check avoids reading LIT from a state that lacks it.
	 */
	public boolean isLit() {
		return this.getBlockState().hasProperty(ElectricFurnaceBlock.LIT)
				&& this.getBlockState().getValue(ElectricFurnaceBlock.LIT);
	}

	/**
	 * True if either the live consumption or the value copied into dataAccess is positive.
	 */
	public boolean isSmelting() {
		return this.currentConsumption > 0 || this.dataAccess.get(DATA_CONSUMPTION) > 0;
	}

	public int getStoredEnergy() {
		return this.energyStorage.getEnergyStored();
	}

	public int getEnergyCapacity() {
		return this.energyStorage.getMaxEnergyStored();
	}

	/**
	 * The input being smelted in the slot the GUI shows, or empty while idle.
	 */
	public ItemStack getDisplayedInputItem() {
		// Guards against the idle value of -1.
		return this.displaySlot >= 0 && this.displaySlot < INPUT_SLOT_COUNT ? this.items.get(this.displaySlot) : ItemStack.EMPTY;
	}

	public int getCurrentConsumption() {
		return this.currentConsumption;
	}

	public ContainerData getDataAccess() {
		return this.dataAccess;
	}

	public IItemHandler getItemHandler() {
		return this.itemHandler;
	}

	/**
	 * Returns null for a null side or for a face the block does not allow for energy, so the
	 * buffer is reachable only through allowed faces.
	 */
	@Nullable
	public IEnergyStorage getEnergyHandler(@Nullable Direction side) {
		if (side == null || !ElectricFurnaceBlock.isEnergySideAllowed(this.getBlockState(), side)) {
			return null;
		}
		return this.energyStorage;
	}

	public void openMenu(ServerPlayer player) {
		if (!this.ensureCanUse(player)) return;
		// The block position is written to the open request's extra data.
		player.openMenu(this, buf -> buf.writeBlockPos(this.worldPosition));
	}

	/**
	 * Drops all 18 slots, both inputs and outputs.
	 */
	public void dropContentsOnBreak(Level level, BlockPos pos) {
		Containers.dropContents(level, pos, this.items);
	}

	/**
	 * Returns a bare furnace item; stored items and energy are not attached to it.
	 */
	public ItemStack createDropStack(HolderLookup.Provider registries) {
		return new ItemStack(ModItems.ELECTRIC_FURNACE.get());
	}

	/**
	 * Block state is only rewritten when it is this furnace block and LIT differs. Neighbouring
	 * cables are refreshed in either case.
	 */
	private void updateLitState(boolean lit) {
		if (this.level == null || this.level.isClientSide()) return;
		BlockState state = this.getBlockState();
		if (state.is(ModBlocks.ELECTRIC_FURNACE.get()) && state.getValue(ElectricFurnaceBlock.LIT) != lit) {
			this.level.setBlock(this.worldPosition, state.setValue(ElectricFurnaceBlock.LIT, lit), Block.UPDATE_ALL);
		}
		EnergyCableBlock.refreshNeighborCables(this.level, this.worldPosition);
	}

	/**
	 * Passing the same state as old and new sends this entity's update packet without changing the
	 * block.
	 */
	private void syncToClient() {
		if (this.level == null || this.level.isClientSide()) return;
		BlockState state = this.getBlockState();
		this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
	}

	@Override
	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	/**
	 * Carries the same fields that saveAdditional writes, so the client can show energy, progress
	 * and the displayed input.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putInt(TAG_ENERGY, this.energyStorage.energy);
		tag.putInt(TAG_CONSUMPTION, this.currentConsumption);
		tag.putInt("DisplaySlot", this.displaySlot);
		tag.putIntArray(TAG_COOK_PROGRESS, this.cookProgress);
		// The items let the client draw the displayed input.
		ContainerHelper.saveAllItems(tag, this.items, registries);
		return tag;
	}

	/**
	 * Client-side load. Progress copies at most nine entries, so a shorter array leaves the
	 * remaining slots with their old values and a longer one is truncated. The menu data is then
	 * rebuilt using the local config cook time.
	 */
	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		this.energyStorage.energy = tag.getInt(TAG_ENERGY);
		this.currentConsumption = tag.getInt(TAG_CONSUMPTION);
		this.displaySlot = tag.getInt("DisplaySlot");
		this.items.clear();
		ContainerHelper.loadAllItems(tag, this.items, registries);
		int[] progress = tag.getIntArray(TAG_COOK_PROGRESS);
		System.arraycopy(progress, 0, this.cookProgress, 0, Math.min(progress.length, this.cookProgress.length));
		this.syncContainerData(Math.max(1, SlavesConfig.getElectricFurnaceCookTimeTicks()));
	}

	@Override
	public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		this.items.clear();
		ContainerHelper.loadAllItems(tag, this.items, registries);
		this.energyStorage.energy = tag.getInt(TAG_ENERGY);
		this.currentConsumption = tag.getInt(TAG_CONSUMPTION);
		this.displaySlot = tag.getInt("DisplaySlot");
		// Progress is only replaced when the tag holds an int array; otherwise the current values
		// stay.
		if (tag.contains(TAG_COOK_PROGRESS, Tag.TAG_INT_ARRAY)) {
			int[] progress = tag.getIntArray(TAG_COOK_PROGRESS);
			System.arraycopy(progress, 0, this.cookProgress, 0, Math.min(progress.length, this.cookProgress.length));
		}
		this.syncContainerData(Math.max(1, SlavesConfig.getElectricFurnaceCookTimeTicks()));
		// The lit state is re-derived from the saved consumption, and only when a server level is
		// already attached.
		if (this.level != null && !this.level.isClientSide()) {
			this.updateLitState(this.currentConsumption > 0);
		}
	}

	@Override
	public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, this.items, registries);
		tag.putInt(TAG_ENERGY, this.energyStorage.energy);
		tag.putInt(TAG_CONSUMPTION, this.currentConsumption);
		tag.putInt("DisplaySlot", this.displaySlot);
		tag.putIntArray(TAG_COOK_PROGRESS, this.cookProgress);
	}

	@Override
	public void setLevel(Level level) {
		super.setLevel(level);
		this.syncContainerData(Math.max(1, SlavesConfig.getElectricFurnaceCookTimeTicks()));
	}

	@Override
	public Component getDisplayName() {
		return SlaveMessages.text("block.slaves.electric_furnace");
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		// Refreshes the data so a freshly opened menu starts with current values.
		this.syncContainerData(Math.max(1, SlavesConfig.getElectricFurnaceCookTimeTicks()));
		return new ElectricFurnaceMenu(containerId, inventory, this, this.worldPosition);
	}

	@Override
	public int getContainerSize() {
		return SLOT_COUNT;
	}

	@Override
	public boolean isEmpty() {
		for (ItemStack stack : this.items) {
			if (!stack.isEmpty()) return false;
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		return this.items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack result = ContainerHelper.removeItem(this.items, slot, amount);
		if (!result.isEmpty()) {
			this.setChanged();
		}
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		return ContainerHelper.takeItem(this.items, slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		ItemStack previous = this.items.get(slot);
		// A stack with the same item and components as before, whatever its count, keeps its
		// progress. Any other change to an input slot, including emptying it, restarts that slot's
		// cook.
		boolean same = !stack.isEmpty()
				&& ItemStack.isSameItemSameComponents(stack, previous);
		this.items.set(slot, stack);

		// The stored stack is the same object, so clamping here also caps the slot's contents.
		if (stack.getCount() > this.getMaxStackSize()) {
			stack.setCount(this.getMaxStackSize());
		}

		if (slot < INPUT_SLOT_COUNT && !same) {
			this.cookProgress[slot] = 0;
		}

		this.setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public void clearContent() {
		this.items.clear();
	}

	/**
	 * Output slots refuse all direct placement, and input slots accept only smeltable items.
	 */
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		if (slot >= INPUT_SLOT_COUNT) {
			return false;
		}
		return isSmeltable(this.level, stack);
	}

	/**
	 * A receive-only buffer whose capacity is read from config on each call. Energy above a
	 * lowered capacity stays until it is used, but no more is accepted.
	 */
	private final class FurnaceEnergyStorage implements IEnergyStorage {
		private int energy;

		@Override
		public int receiveEnergy(int maxReceive, boolean simulate) {
			if (maxReceive <= 0) return 0;
			int space = this.getMaxEnergyStored() - this.energy;
			if (space <= 0) return 0;
			// For example, with a capacity of 1000 and 950 stored, an offer of 100 accepts 50.
			int accepted = Math.min(maxReceive, space);
			if (!simulate && accepted > 0) {
				this.energy += accepted;
				energyDirty = true;
				// Receiving marks the entity changed at once, while extraction leaves that to the
				// tick through energyDirty.
				setChanged();
			}
			return accepted;
		}

		@Override
		public int extractEnergy(int maxExtract, boolean simulate) {
			if (maxExtract <= 0) return 0;
			int removed = Math.min(maxExtract, this.energy);
			if (!simulate && removed > 0) {
				this.energy -= removed;
				// setChanged() is deferred to the next tick through energyDirty.
				energyDirty = true;
			}
			return removed;
		}

		@Override
		public int getEnergyStored() {
			return this.energy;
		}

		@Override
		public int getMaxEnergyStored() {
			return SlavesConfig.getElectricFurnaceBufferCapacity();
		}

		@Override
		public boolean canExtract() {
			return false;
		}

		@Override
		public boolean canReceive() {
			return true;
		}
	}

	/**
	 * Wraps this container through InvWrapper, restricting insertion to smeltable items in input
	 * slots and extraction to output slots.
	 */
	private final class FurnaceItemHandler implements IItemHandler {
		private final InvWrapper delegate = new InvWrapper(ElectricFurnaceBlockEntity.this);

		@Override
		public int getSlots() {
			return this.delegate.getSlots();
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return this.delegate.getStackInSlot(slot);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			// A refused insert returns the whole stack as the remainder.
			if (slot >= INPUT_SLOT_COUNT || !isSmeltable(level, stack)) {
				return stack;
			}
			return this.delegate.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// Input slots yield nothing to extraction.
			if (slot < OUTPUT_SLOT_START) {
				return ItemStack.EMPTY;
			}
			return this.delegate.extractItem(slot, amount, simulate);
		}

		@Override
		public int getSlotLimit(int slot) {
			return this.delegate.getSlotLimit(slot);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return slot < INPUT_SLOT_COUNT && isSmeltable(level, stack);
		}
	}
}
