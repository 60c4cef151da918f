/*
 * Server-side block entity that takes item orders from a linked player network, feeds ingredients
 * from that network's storage into adjacent processing machines and collects their finished
 * products back into the storage. Every ten ticks serverTick first pulls outputs from all adjacent
 * machines, then drops jobs that are finished, then hands each machine ingredients for one job in
 * round-robin order, and finally cancels jobs that made no progress for a minute. Jobs come in
 * through enqueue, only for items set in the 27 product template slots. The product slots, the job
 * list and the working flag are saved to NBT and sent whole to clients, where they drive the block
 * state and the GeckoLib animation.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.ProcessingInterfaceBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.craft.MachineRecipeLookup;
import cz.bravafen.craft.ModRecipeBridge;
import cz.bravafen.menu.ProcessingInterfaceMenu;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.processing.ProcessingJob;
import cz.bravafen.processing.ProcessingMachineAccess;
import cz.bravafen.processing.ProcessingMachineAccess.BoundMachine;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.storage.PlayerNetworkStorage;
import cz.bravafen.storage.StorageInventory;
import cz.bravafen.util.SlaveMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ProcessingInterfaceBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider, GeoBlockEntity {
	/**
	 * Number of template slots that list which items this interface will accept orders for.
	 */
	public static final int PRODUCT_SLOT_COUNT = 27;
	private static final int TICK_INTERVAL = 10;
	/**
	 * 20 × 60 = 1200 game ticks; a job whose lastProgressGameTime is at least this far behind the
	 * current game time is dropped.
	 */
	private static final long IDLE_CANCEL_TICKS = 20L * 60L;

	private static final String TAG_PRODUCTS = "Products";
	private static final String TAG_JOBS = "Jobs";
	private static final String TAG_WORKING = "Working";
	private static final String TAG_TICK = "TickProgress";

	private static final RawAnimation ANIM_OFF = RawAnimation.begin().thenLoop("off");
	private static final RawAnimation ANIM_ACTIVE = RawAnimation.begin().thenLoop("active");

	/**
	 * Templates only: setProduct and loadAdditional store each entry with a count of 1.
	 */
	private final NonNullList<ItemStack> products = NonNullList.withSize(PRODUCT_SLOT_COUNT, ItemStack.EMPTY);
	/**
	 * Open orders, in the order they were first enqueued; enqueue merges repeated orders for the
	 * same item into the existing entry.
	 */
	private final List<ProcessingJob> jobs = new ArrayList<>();
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	private boolean working;
	/**
	 * Counts ticks since the last full run and is persisted, so the ten-tick cadence continues
	 * after a reload.
	 */
	private int tickProgress;

	public ProcessingInterfaceBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.PROCESSING_INTERFACE.get(), pos, state);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, ProcessingInterfaceBlockEntity be) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		be.tickProgress++;
		if (be.tickProgress < TICK_INTERVAL) {
			return;
		}
		be.tickProgress = 0;

		// Not operational or nothing queued: the block is shown as idle and no machines are
		// scanned.
		if (!be.isOperational()) {
			be.setWorking(serverLevel, false);
			return;
		}

		if (be.jobs.isEmpty()) {
			be.setWorking(serverLevel, false);
			return;
		}

		List<BoundMachine> machines = ProcessingMachineAccess.findAllAdjacent(serverLevel, pos);
		// With no adjacent machine the block still reports working while jobs wait, but the
		// stale-job timer keeps running, so waiting jobs are cancelled after a minute.
		if (machines.isEmpty()) {
			be.setWorking(serverLevel, true);
			be.cancelStaleJobs(serverLevel.getGameTime());
			return;
		}

		boolean didWork = be.processAllMachines(serverLevel, machines);
		be.cancelStaleJobs(serverLevel.getGameTime());
		// Stays working while any job is open, even on a tick where nothing moved.
		be.setWorking(serverLevel, didWork || !be.jobs.isEmpty());
	}

	/**
	 * Returns true when any product was collected or any machine received ingredients. Without a
	 * network identity there is no storage to draw from, so nothing happens.
	 */
	private boolean processAllMachines(ServerLevel level, List<BoundMachine> machines) {
		UUID identity = getNetworkIdentity();
		if (identity == null || jobs.isEmpty()) {
			return false;
		}

		StorageInventory storage = PlayerNetworkStorage.get(level, identity);
		boolean anyWork = false;

		// All outputs are collected before any feeding, so remaining counts and pruning reflect
		// finished items before new crafts are started.
		for (BoundMachine machine : machines) {
			anyWork |= pullOutputsFromMachine(level, machine, storage);
		}

		pruneCompletedJobs();
		if (jobs.isEmpty()) {
			return anyWork;
		}

		int preferJobIndex = 0;
		for (BoundMachine machine : machines) {
			if (jobs.isEmpty()) {
				break;
			}
			// feedMachine returns the index of the job it served; the next machine starts looking
			// one past it, so with 3 jobs and job 2 fed, the next machine tries jobs 0, 1, 2 in
			// that order.
			int fed = feedMachine(level, machine, storage, preferJobIndex);
			if (fed >= 0) {
				preferJobIndex = (fed + 1) % jobs.size();
				anyWork = true;
			}
		}

		return anyWork;
	}

	/**
	 * Moves finished items matching each open job from the machine into network storage and
	 * reduces that job's remaining count by what storage accepted.
	 */
	private boolean pullOutputsFromMachine(ServerLevel level, BoundMachine machine, StorageInventory storage) {
		BlockEntity machineBe = ProcessingMachineAccess.getMachineEntity(level, machine);
		boolean sequential = ModRecipeBridge.isSequentialOneAtATime(machineBe);
		boolean any = false;

		for (ProcessingJob job : jobs) {
			if (job.remaining <= 0) {
				continue;
			}
			// Extracts at least a full stack, or more when more is still owed: remaining 10 gives
			// a cap of 64, remaining 200 gives 200.
			int extractCap = Math.max(job.remaining, 64);
			ItemStack extracted = ProcessingMachineAccess.tryExtractProduct(level, machine, job.product, extractCap);

			// Energizing orb machines are tried through a separate output pull when the general
			// extraction finds nothing; the result counts only if it is the job's item.
			if (extracted.isEmpty() && ModRecipeBridge.isPowahEnergizingOrb(machineBe)) {
				ItemStack pulled = ModRecipeBridge.tryPullPowahFinishedOutput(level, machineBe, 64);
				if (!pulled.isEmpty() && (ItemStack.isSameItem(pulled, job.product) || pulled.getItem() == job.product.getItem())) {
					extracted = pulled;
				}
			}

			if (extracted.isEmpty()) {
				continue;
			}

			ItemStack leftover = storage.deposit(extracted);
			int deposited = extracted.getCount() - leftover.getCount();
			// Items storage refused are pushed back into non-sequential machines; sequential
			// machines keep only what they hold.
			if (!leftover.isEmpty() && !sequential) {
				ProcessingMachineAccess.tryInsertLimited(level, machine, leftover, leftover.getCount());
			}

			if (deposited > 0) {
				// Clamped at zero so overflow from a larger pull never turns the count negative.
				job.remaining = Math.max(0, job.remaining - deposited);
				job.lastProgressGameTime = level.getGameTime();
				PlayerNetworkStorage.markDirty(level);
				// Refreshes open storage screens at the linked access terminal so the new items
				// appear.
				StorageMenu.broadcastStorageSync(level, getLinkedAccessTerminalPos());
				setChanged();
				any = true;
			}
		}
		return any;
	}

	/**
	 * Finished jobs are removed here, between collecting and feeding, so no ingredients are sent
	 * for them.
	 */
	private void pruneCompletedJobs() {
		boolean removed = jobs.removeIf(job -> job.remaining <= 0);
		if (removed) {
			setChanged();
		}
	}

	/**
	 * @return index of the job that received ingredients, or -1 if nothing was inserted.
	 */
	private int feedMachine(ServerLevel level, BoundMachine machine, StorageInventory storage, int preferJobIndex) {
		BlockEntity machineBe = ProcessingMachineAccess.getMachineEntity(level, machine);
		boolean sequential = ModRecipeBridge.isSequentialOneAtATime(machineBe);
		// A sequential machine that is still busy gets no new input, but every job it can make or
		// already holds output for has its progress time refreshed, so long crafts are not
		// cancelled as stale.
		if (sequential && !ModRecipeBridge.isReadyForNewCraft(machineBe)) {
			for (ProcessingJob job : jobs) {
				if (ProcessingMachineAccess.canProduce(level, machine, job.product)
						|| ProcessingMachineAccess.hasProductInMachine(level, machine, job.product)) {
					job.lastProgressGameTime = level.getGameTime();
				}
			}
			return -1;
		}

		int jobIndex = pickJobIndexForMachine(level, machine, storage, preferJobIndex);
		if (jobIndex < 0) {
			return -1;
		}

		ProcessingJob job = jobs.get(jobIndex);
		if (!insertForJob(level, machine, machineBe, job, storage, sequential)) {
			return -1;
		}
		return jobIndex;
	}

	/**
	 * Looks for a job in two passes, both starting at the preferred index and wrapping around,
	 * e.g. size 3 and preference 5 start at floorMod 2 and visit 2, 0, 1. The first pass wants a
	 * single-ingredient job whose chosen ingredient matches input the machine already has, so a
	 * machine keeps running the same input; the second pass takes any job that still needs crafts.
	 */
	private int pickJobIndexForMachine(ServerLevel level, BoundMachine machine, StorageInventory storage, int preferJobIndex) {
		int size = jobs.size();
		if (size == 0) {
			return -1;
		}
		int start = Math.floorMod(preferJobIndex, size);
		for (int offset = 0; offset < size; offset++) {
			int index = (start + offset) % size;
			ProcessingJob job = jobs.get(index);
			if (jobNeedsMoreCrafts(level, machine, job, storage)) {
				Recipe<?> recipe = ProcessingMachineAccess.pickRecipeWithStock(level, machine, job.product, storage::getStoredCount);
				if (recipe != null) {
					// Multi-ingredient recipes yield null here, so they are never chosen in the
					// first pass and only reach the second.
					ItemStack ingredient = MachineRecipeLookup.ingredientCount(recipe) <= 1
							? MachineRecipeLookup.pickBestIngredient(recipe, storage::getStoredCount)
							: null;
					if (ingredient != null && ProcessingMachineAccess.hasMatchingInput(level, machine, ingredient)) {
						return index;
					}
				}
			}
		}
		for (int offset = 0; offset < size; offset++) {
			int index = (start + offset) % size;
			ProcessingJob job = jobs.get(index);
			if (jobNeedsMoreCrafts(level, machine, job, storage)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * A job needs more crafts when it still owes items, the machine can make or already holds the
	 * product, a recipe is affordable from storage, and fewer crafts have been started than the
	 * target calls for.
	 */
	private boolean jobNeedsMoreCrafts(ServerLevel level, BoundMachine machine, ProcessingJob job, StorageInventory storage) {
		if (job.remaining <= 0) {
			return false;
		}
		if (!ProcessingMachineAccess.canProduce(level, machine, job.product)
				&& !ProcessingMachineAccess.hasProductInMachine(level, machine, job.product)) {
			return false;
		}
		Recipe<?> recipe = ProcessingMachineAccess.pickRecipeWithStock(level, machine, job.product, storage::getStoredCount);
		if (recipe == null) {
			return false;
		}
		// At least 1 so the division below never divides by zero even if a recipe reports an empty
		// result.
		int resultPerCraft = Math.max(1, recipe.getResultItem(level.registryAccess()).getCount());
		// Ceiling division: target 10 with 4 per craft gives (10 + 3) / 4 = 3 crafts; with
		// ingredientsSent 2, one craft is left to start.
		int totalCrafts = (job.targetAmount + resultPerCraft - 1) / resultPerCraft;
		int craftsLeftToStart = Math.max(0, totalCrafts - job.ingredientsSent);
		return job.craftsStillNeeded(resultPerCraft) > 0 && craftsLeftToStart > 0;
	}

	/**
	 * Recomputes the same craft counts as jobNeedsMoreCrafts with a freshly picked recipe, then
	 * routes to the single-ingredient, orb or multi-ingredient insertion path.
	 */
	private boolean insertForJob(ServerLevel level, BoundMachine machine, BlockEntity machineBe, ProcessingJob job,
			StorageInventory storage, boolean sequential) {
		Recipe<?> recipe = ProcessingMachineAccess.pickRecipeWithStock(level, machine, job.product, storage::getStoredCount);
		if (recipe == null) {
			return false;
		}
		int resultPerCraft = Math.max(1, recipe.getResultItem(level.registryAccess()).getCount());
		int totalCrafts = (job.targetAmount + resultPerCraft - 1) / resultPerCraft;
		int craftsLeftToStart = Math.max(0, totalCrafts - job.ingredientsSent);

		if (job.craftsStillNeeded(resultPerCraft) <= 0 || craftsLeftToStart <= 0) {
			return false;
		}

		// Sequential machines get one craft per call; others may receive every craft still left to
		// start.
		int craftsAllowed = sequential ? 1 : craftsLeftToStart;
		int ingredientSlots = MachineRecipeLookup.ingredientCount(recipe);
		if (ingredientSlots <= 1) {
			return insertSingleIngredient(level, machine, machineBe, job, storage, recipe, craftsAllowed, sequential);
		}

		List<ItemStack> ingredients = MachineRecipeLookup.pickAllIngredients(recipe, storage::getStoredCount);
		if (ingredients == null || ingredients.isEmpty()) {
			return false;
		}

		if (sequential && ModRecipeBridge.isPowahEnergizingOrb(machineBe)) {
			return insertPowahCraftSet(level, machineBe, job, storage, ingredients);
		}
		return insertMultiIngredientOnce(level, machine, job, storage, ingredients);
	}

	/**
	 * Sends as many single ingredients as the craft limit, the machine's free capacity and stored
	 * stock all allow, e.g. limit 5, capacity 3, stock 2 gives 2. Each inserted item is counted as
	 * one started craft in ingredientsSent.
	 */
	private boolean insertSingleIngredient(ServerLevel level, BoundMachine machine, BlockEntity machineBe, ProcessingJob job,
			StorageInventory storage, Recipe<?> recipe, int craftsAllowed, boolean sequential) {
		ItemStack ingredient = MachineRecipeLookup.pickBestIngredient(recipe, storage::getStoredCount);
		if (ingredient == null || storage.getStoredCount(ingredient) <= 0) {
			return false;
		}

		// A sequential machine takes exactly one item per run, so its capacity is not queried.
		int capacity = sequential
				? 1
				: ProcessingMachineAccess.countInsertCapacity(level, machine, ingredient, craftsAllowed);
		int toSend = Math.min(craftsAllowed, capacity);
		toSend = (int) Math.min(toSend, storage.getStoredCount(ingredient));
		if (toSend <= 0) {
			return false;
		}

		ItemStack withdrawn = storage.withdraw(ingredient, toSend);
		if (withdrawn.isEmpty()) {
			return false;
		}

		int inserted;
		// Orb machines take the item through the craft-set path, which either accepts it whole or
		// not at all; on refusal the item goes back to storage.
		if (sequential && ModRecipeBridge.isPowahEnergizingOrb(machineBe)) {
			boolean ok = ModRecipeBridge.tryInsertPowahCraftSet(machineBe, List.of(withdrawn));
			inserted = ok ? withdrawn.getCount() : 0;
			if (!ok) {
				storage.deposit(withdrawn);
			}
		} else {
			inserted = ProcessingMachineAccess.tryInsertLimited(level, machine, withdrawn, withdrawn.getCount());
			int notInserted = withdrawn.getCount() - inserted;
			// Any part the machine did not accept goes back to storage, so withdrawn items are
			// never lost.
			if (notInserted > 0) {
				storage.deposit(withdrawn.copyWithCount(notInserted));
			}
		}

		if (inserted <= 0) {
			return false;
		}
		job.ingredientsSent += inserted;
		PlayerNetworkStorage.markDirty(level);
		job.lastProgressGameTime = level.getGameTime();
		setChanged();
		return true;
	}

	/**
	 * Counts one craft only when one of every ingredient could be withdrawn and the orb accepted
	 * the whole set; on any failure the items already taken are deposited back.
	 */
	private boolean insertPowahCraftSet(ServerLevel level, BlockEntity machineBe, ProcessingJob job,
			StorageInventory storage, List<ItemStack> ingredients) {
		// Checked up front so the usual case of a missing ingredient does not withdraw and
		// redeposit items.
		for (ItemStack need : ingredients) {
			if (storage.getStoredCount(need) <= 0) {
				return false;
			}
		}

		List<ItemStack> withdrawn = new ArrayList<>(ingredients.size());
		boolean okWithdraw = true;
		for (ItemStack need : ingredients) {
			ItemStack took = storage.withdraw(need, 1);
			if (took.isEmpty()) {
				okWithdraw = false;
				break;
			}
			withdrawn.add(took);
		}
		if (!okWithdraw) {
			for (ItemStack took : withdrawn) {
				storage.deposit(took);
			}
			return false;
		}

		if (!ModRecipeBridge.tryInsertPowahCraftSet(machineBe, withdrawn)) {
			for (ItemStack took : withdrawn) {
				storage.deposit(took);
			}
			return false;
		}

		job.ingredientsSent++;
		PlayerNetworkStorage.markDirty(level);
		job.lastProgressGameTime = level.getGameTime();
		setChanged();
		return true;
	}

	/**
	 * Inserts one of each ingredient into the handler matched to it, counted as a single started
	 * craft.
	 */
	private boolean insertMultiIngredientOnce(ServerLevel level, BoundMachine machine, ProcessingJob job,
			StorageInventory storage, List<ItemStack> ingredients) {
		List<net.neoforged.neoforge.items.IItemHandler> targets =
				ProcessingMachineAccess.findInsertHandlers(level, machine, ingredients);
		// Each ingredient needs its own handler; if any could not be matched, nothing is moved.
		if (targets == null || targets.size() != ingredients.size()) {
			return false;
		}

		// Simulation pass: all inserts must fit before any item leaves storage, so a set is not
		// left half-inserted when one slot is full.
		for (int i = 0; i < ingredients.size(); i++) {
			ItemStack need = ingredients.get(i);
			net.neoforged.neoforge.items.IItemHandler target = targets.get(i);
			ItemStack sim = net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(target, need.copyWithCount(1), true);
			if (!sim.isEmpty()) {
				return false;
			}
		}

		boolean anyInserted = false;
		for (int i = 0; i < ingredients.size(); i++) {
			ItemStack need = ingredients.get(i);
			net.neoforged.neoforge.items.IItemHandler target = targets.get(i);
			ItemStack withdrawn = storage.withdraw(need, 1);
			if (!withdrawn.isEmpty()) {
				ItemStack rem = net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(target, withdrawn, false);
				// A remainder from the real insert goes back to storage; the craft still counts if
				// at least one ingredient went in.
				if (!rem.isEmpty()) {
					storage.deposit(rem);
				} else {
					anyInserted = true;
				}
			}
		}

		if (!anyInserted) {
			return false;
		}

		job.ingredientsSent++;
		PlayerNetworkStorage.markDirty(level);
		job.lastProgressGameTime = level.getGameTime();
		setChanged();
		return true;
	}

	/**
	 * Example: a job last progressed at game time 1000 is removed at 2200 or later, since 2200 −
	 * 1000 = 1200.
	 */
	private void cancelStaleJobs(long gameTime) {
		if (jobs.isEmpty()) {
			return;
		}
		boolean removed = jobs.removeIf(job -> gameTime - job.lastProgressGameTime >= IDLE_CANCEL_TICKS);
		if (removed) {
			setChanged();
		}
	}

	/**
	 * Keeps the field and the block state's WORKING property in step. When the field is unchanged
	 * the block state is still corrected if it differs; the block check skips the write when
	 * another block now stands at this position.
	 */
	private void setWorking(ServerLevel level, boolean working) {
		if (this.working == working) {
			BlockState state = level.getBlockState(worldPosition);
			if (state.is(getBlockState().getBlock()) && state.hasProperty(ProcessingInterfaceBlock.WORKING)
					&& state.getValue(ProcessingInterfaceBlock.WORKING) != working) {
				level.setBlock(worldPosition, state.setValue(ProcessingInterfaceBlock.WORKING, working), Block.UPDATE_ALL);
			}
			return;
		}
		this.working = working;
		setChanged();
		BlockState state = level.getBlockState(worldPosition);
		if (state.is(getBlockState().getBlock()) && state.hasProperty(ProcessingInterfaceBlock.WORKING)) {
			level.setBlock(worldPosition, state.setValue(ProcessingInterfaceBlock.WORKING, working), Block.UPDATE_ALL);
		}
	}

	public boolean isWorking() {
		return working;
	}

	/**
	 * Vysoká spotřeba při práci, nízká při nečinnosti s nastavenými produkty, jinak žádná.
	 */
	public int getEnergyConsumptionPerTick() {
		return working
				? SlavesConfig.getProcessingInterfaceWorkingEnergyConsumption()
				: hasAnyProduct() ? SlavesConfig.getProcessingInterfaceIdleEnergyConsumption() : 0;
	}

	public NonNullList<ItemStack> getProducts() {
		return products;
	}

	/**
	 * Out-of-range slots are ignored; a non-empty stack is stored as a one-item template. On the
	 * server a client update is sent so the new templates reach clients through getUpdateTag.
	 */
	public void setProduct(int slot, ItemStack stack) {
		if (slot < 0 || slot >= PRODUCT_SLOT_COUNT) {
			return;
		}
		products.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
		setChanged();
		if (level != null && !level.isClientSide()) {
			net.minecraft.world.level.block.state.BlockState state = getBlockState();
			level.sendBlockUpdated(worldPosition, state, state, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
		}
	}

	public boolean hasAnyProduct() {
		for (ItemStack stack : products) {
			if (!stack.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by item only via ItemStack.isSameItem, so a template accepts orders whatever the
	 * ordered stack's extra data.
	 */
	public boolean offersProduct(ItemStack product) {
		if (product.isEmpty()) {
			return false;
		}
		for (ItemStack stack : products) {
			if (!stack.isEmpty() && ItemStack.isSameItem(stack, product)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns fresh one-item copies, so callers cannot change the stored templates through the
	 * list.
	 */
	public List<ItemStack> getFilledProducts() {
		List<ItemStack> filled = new ArrayList<>();
		for (ItemStack stack : products) {
			if (!stack.isEmpty()) {
				filled.add(stack.copyWithCount(1));
			}
		}
		return filled;
	}

	/**
	 * Accepts only non-empty orders with a positive amount for an item set in a template slot. An
	 * order for an item already queued is added to that job instead of making a second one.
	 */
	public boolean enqueue(ItemStack product, int amount, long gameTime) {
		if (product.isEmpty() || amount <= 0 || !offersProduct(product)) {
			return false;
		}
		for (ProcessingJob job : jobs) {
			if (ItemStack.isSameItem(job.product, product)) {
				job.addAmount(amount, gameTime);
				setChanged();
				return true;
			}
		}
		jobs.add(new ProcessingJob(product, amount, gameTime));
		setChanged();
		return true;
	}

	public boolean hasOpenWork() {
		return !jobs.isEmpty();
	}

	@Nullable
	public BoundMachine getBoundMachine(ServerLevel level) {
		// Only the first adjacent machine is returned, or null when none is found; serverTick
		// itself works with all of them.
		List<BoundMachine> all = ProcessingMachineAccess.findAllAdjacent(level, worldPosition);
		return all.isEmpty() ? null : all.get(0);
	}

	public boolean canProcessProduct(ServerLevel level, ItemStack product) {
		return ProcessingMachineAccess.canAnyAdjacentProduce(level, worldPosition, product);
	}

	public void openMenu(ServerPlayer player) {
		if (!ensureCanUse(player)) {
			return;
		}
		// The block position is written to the menu buffer so the client can build its menu for
		// this block.
		player.openMenu(this, buffer -> buffer.writeBlockPos(worldPosition));
	}

	@Override
	protected BooleanProperty linkedProperty() {
		return ProcessingInterfaceBlock.LINKED;
	}

	@Override
	protected void onRegistered(cz.bravafen.block.entity.AccessTerminalBlockEntity controller) {
		// Registration with the access terminal lists this position among the terminal's craft
		// devices; onUnregistered removes it.
		controller.registerLinkedCraftDevice(worldPosition);
	}

	@Override
	protected void onUnregistered(cz.bravafen.block.entity.AccessTerminalBlockEntity controller) {
		controller.unregisterLinkedCraftDevice(worldPosition);
	}

	@Override
	public Component getDisplayName() {
		return SlaveMessages.text("block.slaves.processing_interface");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new ProcessingInterfaceMenu(containerId, playerInventory, this, worldPosition);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "core", 0, state -> {
			// Active when either the field or the block state says working, so the animation
			// follows whichever has been updated first.
			if (working || getBlockState().hasProperty(ProcessingInterfaceBlock.WORKING)
					&& getBlockState().getValue(ProcessingInterfaceBlock.WORKING)) {
				return state.setAndContinue(ANIM_ACTIVE);
			}
			return state.setAndContinue(ANIM_OFF);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return geoCache;
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// All slots are cleared first, so slots missing from the tag end up empty instead of
		// keeping old templates.
		for (int i = 0; i < PRODUCT_SLOT_COUNT; i++) {
			products.set(i, ItemStack.EMPTY);
		}
		if (tag.contains(TAG_PRODUCTS, ListTag.TAG_LIST)) {
			ListTag list = tag.getList(TAG_PRODUCTS, ListTag.TAG_COMPOUND);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag entry = list.getCompound(i);
				int slot = entry.getInt("Slot");
				if (slot < 0 || slot >= PRODUCT_SLOT_COUNT) {
					continue;
				}
				ItemStack stack;
				// Accepts the item either nested under "Item", as saveAdditional writes it, or as
				// flat item fields beside "Slot", in which case "Slot" is removed before parsing.
				if (entry.contains("Item", ListTag.TAG_COMPOUND)) {
					stack = ItemStack.parseOptional(registries, entry.getCompound("Item"));
				} else {
					CompoundTag copy = entry.copy();
					copy.remove("Slot");
					stack = ItemStack.parseOptional(registries, copy);
				}
				products.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
			}
		}
		jobs.clear();
		if (tag.contains(TAG_JOBS, ListTag.TAG_LIST)) {
			ListTag list = tag.getList(TAG_JOBS, ListTag.TAG_COMPOUND);
			for (int i = 0; i < list.size(); i++) {
				// Entries that ProcessingJob.load returns as null are skipped.
				ProcessingJob job = ProcessingJob.load(list.getCompound(i), registries);
				if (job != null) {
					jobs.add(job);
				}
			}
		}
		working = tag.getBoolean(TAG_WORKING);
		tickProgress = tag.getInt(TAG_TICK);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ListTag productsTag = new ListTag();
		// Only filled slots are written, each with its slot index, so the list may be shorter than
		// 27.
		for (int i = 0; i < PRODUCT_SLOT_COUNT; i++) {
			ItemStack stack = products.get(i);
			if (stack.isEmpty()) {
				continue;
			}
			CompoundTag entry = new CompoundTag();
			entry.putInt("Slot", i);
			entry.put("Item", stack.saveOptional(registries));
			productsTag.add(entry);
		}
		tag.put(TAG_PRODUCTS, productsTag);

		ListTag jobsTag = new ListTag();
		for (ProcessingJob job : jobs) {
			jobsTag.add(job.save(registries));
		}
		tag.put(TAG_JOBS, jobsTag);
		tag.putBoolean(TAG_WORKING, working);
		tag.putInt(TAG_TICK, tickProgress);
	}

	@Override
	public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
		// The full saved state, including jobs and products, is sent to clients; handleUpdateTag
		// reads it through the same loadAdditional used for disk data.
		return saveWithoutMetadata(registries);
	}

	@Override
	public void handleUpdateTag(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
	}
}
