/*
 * Holds one item slot and runs a timed "scan" that uses up one item matching a recipe variant's
 * result, then unlocks that recipe for the terminal's network identity. startScan starts a scan on
 * the server, and serverTick counts it down. When the count runs out, serverTick unlocks the
 * recipe, messages the players who have this terminal's menu open and refreshes their variant
 * lists. Scan state is shared with clients in three ways: it is mirrored into the block's SCANNING
 * property, saved in NBT and carried in update tags. Menu broadcasts feed it to
 * applyClientScanState, which only works on the client.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.ResearchTerminalBlock;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.craft.RecipePreviewHelper;
import cz.bravafen.craft.RecipeVariantPreview;
import cz.bravafen.menu.ResearchTerminalMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.SlaveMessages;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ResearchTerminalBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider, Container {
	/**
	 * Scan length scales with ingredient count: a 4-ingredient variant takes 4 * 18 = 72 seconds,
	 * which is 1440 ticks.
	 */
	public static final int SECONDS_PER_INGREDIENT = 18;

	private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
	/**
	 * Non-null from startScan until serverTick finishes the scan, including the one tick where
	 * scanTicksRemaining is already 0; serverTick treats it as the "scan pending" flag.
	 */
	@Nullable
	private ResourceLocation scanningRecipeId;
	private int scanTicksRemaining;
	private int scanTicksTotal;

	public ResearchTerminalBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.RESEARCH_TERMINAL.get(), pos, state);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, ResearchTerminalBlockEntity terminal) {
		if (terminal.scanningRecipeId == null || !(level instanceof ServerLevel serverLevel)) {
			return;
		}

		// Example with 1440 total ticks: a broadcast goes out at 1420, 1400, … and at 0. The tick
		// after reaching 0 skips this branch and completes the scan.
		if (terminal.scanTicksRemaining > 0) {
			terminal.scanTicksRemaining--;
			if (terminal.scanTicksRemaining % 20 == 0) {
				terminal.setChanged();
				ResearchTerminalMenu.broadcastScanState(serverLevel, terminal);
			}
			return;
		}

		// Identity and recipe id are captured before clearScanState nulls the id; clearing also
		// switches SCANNING off in the block state.
		UUID identity = terminal.getNetworkIdentity();
		ResourceLocation recipeId = terminal.scanningRecipeId;
		terminal.clearScanState();

		// With no network identity the scan still ends and the item stays consumed, but nothing is
		// unlocked and no message is sent.
		if (identity != null && recipeId != null) {
			NetworkRecipeUnlocks.unlock(serverLevel, identity, recipeId);
			for (ServerPlayer player : serverLevel.players()) {
				if (player.containerMenu instanceof ResearchTerminalMenu menu && menu.getTerminal() == terminal) {
					player.sendSystemMessage(SlaveMessages.text(
							"gui.slaves.research_terminal.unlocked", recipeId.toString())
							.withStyle(ChatFormatting.GREEN));
				}
			}
		}

		// Menus are refreshed after the unlock so open screens show both the cleared scan and the
		// newly unlocked variant.
		ResearchTerminalMenu.broadcastScanState(serverLevel, terminal);
		for (ServerPlayer player : serverLevel.players()) {
			if (player.containerMenu instanceof ResearchTerminalMenu menu && menu.getTerminal() == terminal) {
				menu.syncVariantsToOpenPlayers(serverLevel);
			}
		}
		terminal.setChanged();
		serverLevel.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
	}

	/**
	 * False on the final zero-tick even though the recipe id is still set, so item removal is
	 * allowed during that tick.
	 */
	public boolean isScanning() {
		return scanningRecipeId != null && scanTicksRemaining > 0;
	}

	public @Nullable ResourceLocation getScanningRecipeId() {
		return scanningRecipeId;
	}

	public int getScanTicksRemaining() {
		return scanTicksRemaining;
	}

	public int getScanTicksTotal() {
		return scanTicksTotal;
	}

	/**
	 * Ceiling division to whole seconds: 21 ticks gives 2, 20 gives 1, 0 gives 0.
	 */
	public int getScanSecondsRemaining() {
		return (scanTicksRemaining + 19) / 20;
	}

	public boolean startScan(RecipeVariantPreview variant) {
		// Rejects the call when a scan is already pending, when running on the client, when the
		// slot is empty or when the slot's item differs from the variant result.
		if (scanningRecipeId != null || level == null || level.isClientSide()) {
			return false;
		}
		ItemStack scanItem = items.get(0);
		if (scanItem.isEmpty() || !ItemStack.isSameItem(scanItem, variant.result())) {
			return false;
		}

		// Floored at 1, so a variant counted as having no ingredients still scans for 18 seconds.
		int ingredients = Math.max(1, RecipePreviewHelper.countIngredients(variant));
		int seconds = ingredients * SECONDS_PER_INGREDIENT;

		// shrink changes the stack held in slot 0 itself; an emptied stack is replaced with the
		// EMPTY constant.
		scanItem.shrink(1);
		if (scanItem.isEmpty()) {
			items.set(0, ItemStack.EMPTY);
		}

		scanningRecipeId = variant.recipeId();
		scanTicksTotal = seconds * 20;
		scanTicksRemaining = scanTicksTotal;
		setChanged();
		// isScanning is now true, because the tick count is at least 360, so the block state flips
		// SCANNING on.
		updateScanningBlockState();
		syncScanStateToClients();
		return true;
	}

	/**
	 * Does not mark the entity dirty or sync to clients; serverTick does both after calling it.
	 */
	private void clearScanState() {
		scanningRecipeId = null;
		scanTicksRemaining = 0;
		scanTicksTotal = 0;
		updateScanningBlockState();
	}

	private void updateScanningBlockState() {
		if (level == null || level.isClientSide()) {
			return;
		}
		BlockState state = getBlockState();
		boolean scanning = isScanning();
		// setBlock is skipped when the property already matches, so no redundant block update is
		// sent.
		if (state.getValue(ResearchTerminalBlock.SCANNING) == scanning) {
			return;
		}
		level.setBlock(worldPosition, state.setValue(ResearchTerminalBlock.SCANNING, scanning), Block.UPDATE_ALL);
	}

	private void syncScanStateToClients() {
		if (level == null || level.isClientSide()) {
			return;
		}
		BlockState state = getBlockState();
		level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
	}

	/**
	 * Ignored on the server. Seconds are turned back into ticks, so client tick values are
	 * multiples of 20, and negative inputs clamp to 0.
	 */
	public void applyClientScanState(@Nullable ResourceLocation recipeId, int secondsRemaining, int secondsTotal) {
		if (level == null || !level.isClientSide()) {
			return;
		}
		this.scanningRecipeId = recipeId;
		this.scanTicksRemaining = Math.max(0, secondsRemaining) * 20;
		this.scanTicksTotal = Math.max(0, secondsTotal) * 20;
	}

	public void openMenu(ServerPlayer player) {
		if (!ensureCanUse(player)) {
			return;
		}
		// The block position is written into the open-menu buffer so the client can build its menu
		// for this terminal.
		player.openMenu(this, buffer -> buffer.writeBlockPos(worldPosition));
	}

	public void dropContents(Level level, BlockPos pos) {
		Containers.dropContents(level, pos, items);
		// Clearing after dropping keeps the dropped item from still sitting in the slot.
		items.clear();
	}

	@Override
	protected BooleanProperty linkedProperty() {
		return ResearchTerminalBlock.LINKED;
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
	public Component getDisplayName() {
		return SlaveMessages.text("block.slaves.research_terminal");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new ResearchTerminalMenu(containerId, playerInventory, this, worldPosition);
	}

	@Override
	public int getContainerSize() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.get(0).isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		// Items cannot be taken out while a countdown is running.
		if (isScanning()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
		if (!stack.isEmpty()) {
			setChanged();
		}
		return stack;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		if (isScanning()) {
			return ItemStack.EMPTY;
		}
		return ContainerHelper.takeItem(items, slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
		// Oversized stacks are cut down to the container's maximum stack size after they are
		// stored.
		if (stack.getCount() > getMaxStackSize()) {
			items.get(slot).setCount(getMaxStackSize());
		}
		setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public void clearContent() {
		items.clear();
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		items.clear();
		ContainerHelper.loadAllItems(tag, items, registries);
		if (tag.contains("ScanningRecipe")) {
			// tryParse yields null for a malformed id, which leaves no scan pending.
			scanningRecipeId = ResourceLocation.tryParse(tag.getString("ScanningRecipe"));
			scanTicksRemaining = tag.getInt("ScanTicksRemaining");
			scanTicksTotal = tag.getInt("ScanTicksTotal");
		} else {
			scanningRecipeId = null;
			scanTicksRemaining = 0;
			scanTicksTotal = 0;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Brings the SCANNING property back in line with the scan state that was just loaded.
		updateScanningBlockState();
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, items, registries);
		if (scanningRecipeId != null) {
			tag.putString("ScanningRecipe", scanningRecipeId.toString());
			tag.putInt("ScanTicksRemaining", scanTicksRemaining);
			tag.putInt("ScanTicksTotal", scanTicksTotal);
		} else {
			// Scan keys are removed when idle, so the tag never carries a stale scan.
			tag.remove("ScanningRecipe");
			tag.remove("ScanTicksRemaining");
			tag.remove("ScanTicksTotal");
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Only the parent's update data plus the scan keys are sent; the item slot is not
		// included.
		CompoundTag tag = super.getUpdateTag(registries);
		if (scanningRecipeId != null) {
			tag.putString("ScanningRecipe", scanningRecipeId.toString());
			tag.putInt("ScanTicksRemaining", scanTicksRemaining);
			tag.putInt("ScanTicksTotal", scanTicksTotal);
		}
		return tag;
	}

	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		// Calls the parent's loadAdditional directly, so this class's item list is not overwritten
		// by the update tag; missing scan keys reset the scan to idle.
		super.loadAdditional(tag, registries);
		if (tag.contains("ScanningRecipe")) {
			scanningRecipeId = ResourceLocation.tryParse(tag.getString("ScanningRecipe"));
			scanTicksRemaining = tag.getInt("ScanTicksRemaining");
			scanTicksTotal = tag.getInt("ScanTicksTotal");
		} else {
			scanningRecipeId = null;
			scanTicksRemaining = 0;
			scanTicksTotal = 0;
		}
	}
}
