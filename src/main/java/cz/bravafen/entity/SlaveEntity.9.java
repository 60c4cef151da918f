package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.util.SlaveMessages;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {
	/**
	 * The threshold stays within 5..95 in steps of 5, as enforced by clampWarriorPotionThreshold.
	 */
	public static final int MAX_WARRIOR_POTION_THRESHOLD_PERCENT = 95;
	public static final int MIN_WARRIOR_POTION_THRESHOLD_PERCENT = 5;
	private static final int DEFAULT_WARRIOR_POTION_THRESHOLD_PERCENT = 50;
	private static final int WARRIOR_POTION_THRESHOLD_STEP_PERCENT = 5;

	/**
	 * 600 ticks, which is 30 seconds at 20 ticks per second.
	 */
	private static final int CHEST_ALERT_COOLDOWN_TICKS = 20 * 30;

	private int warriorPotionUseThresholdPercent = DEFAULT_WARRIOR_POTION_THRESHOLD_PERCENT;
	private int warriorPotionHealPointsRemaining;
	private int warriorPotionHealIntervalTicks;
	private int warriorPotionHealCooldownTicks;
	@Nullable
	private ChunkPos wanderOriginChunk;
	@Nullable
	private BlockPos wanderCombatReturnPos;
	@Nullable
	private BlockPos guardPostPos;
	private final SimpleContainer harvestInventory = new SimpleContainer(36);
	private final SimpleContainer farmerBonusInventory = new SimpleContainer(1);
	private final SimpleContainer personalInventory = new SimpleContainer(36);
	/**
	 * Slot indices are saved as a byte. With 108 slots the highest index, 107, still fits in a
	 * signed byte.
	 */
	private final SimpleContainer cargoInventory = new SimpleContainer(108);
	private final SimpleContainer seedInventory = new SimpleContainer(1);
	private final SimpleContainer foodInventory = new SimpleContainer(1);
	private final SimpleContainer bottleInventory = new SimpleContainer(1);
	private final SimpleContainer warriorPotionInventory = new SimpleContainer(1);
	private int nextMissingChestAlertTick;
	private int nextFullChestAlertTick;
	private int starvationTicksRemaining;
	private int foodBiteTicksRemaining;
	private int fastingXpTicksUntilReward;

	@Nullable
	private UUID ownerUuid;

	private void loadFoodState(CompoundTag tag) {
		if (tag.contains("StarvationTicks")) {
			starvationTicksRemaining = tag.getInt("StarvationTicks");
		} else {
			// A save without this key starts with the full starvation duration, not zero.
			starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
		}
		if (tag.contains("FoodBiteTicks")) {
			foodBiteTicksRemaining = tag.getInt("FoodBiteTicks");
		} else {
			foodBiteTicksRemaining = 0;
		}
		if (tag.contains("FastingXpTicksUntilReward")) {
			fastingXpTicksUntilReward = tag.getInt("FastingXpTicksUntilReward");
		} else {
			fastingXpTicksUntilReward = 0;
		}
		// Saves without the FoodSatietyAtStart flag still hold the item being eaten; consume it now.
		if (!tag.getBoolean("FoodSatietyAtStart") && foodBiteTicksRemaining > 0 && hasEdibleFood()) {
			migrateEatAtEndFoodState();
		}
		// The food display is only synced from the server side.
		if (!level().isClientSide) {
			syncFoodDisplayIfChanged();
		}
	}

	/**
	 * Removes exactly one item from the food slot. The stack is written back either way, so a
	 * used-up stack leaves ItemStack.EMPTY in the slot.
	 */
	private void migrateEatAtEndFoodState() {
		ItemStack stack = getFoodStack();
		stack.shrink(1);
		if (stack.isEmpty()) {
			foodInventory.setItem(0, ItemStack.EMPTY);
		} else {
			foodInventory.setItem(0, stack);
		}
	}

	private void saveHarvestInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (int slot = 0; slot < harvestInventory.getContainerSize(); slot++) {
			ItemStack stack = harvestInventory.getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putByte("Slot", (byte) slot);
				// The item fields are written into itemTag, so "Slot" sits beside them in the same
				// compound.
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("HarvestInventory", listTag);
	}

	private void loadHarvestInventory(CompoundTag tag) {
		// Clears first so a load always replaces the current contents rather than merging with
		// them.
		harvestInventory.clearContent();
		// Tag type 9 is a list and 10 is a compound. A missing or mistyped key leaves the
		// inventory empty after the clear above.
		if (!tag.contains("HarvestInventory", 9)) {
			return;
		}
		ListTag listTag = tag.getList("HarvestInventory", 10);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			// The mask reads the byte as unsigned 0..255, so a negative byte maps to 128..255.
			// Entries whose slot is outside the container are dropped silently rather than failing
			// the load.
			int slot = itemTag.getByte("Slot") & 255;
			if (slot >= 0 && slot < harvestInventory.getContainerSize()) {
				harvestInventory.setItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
			}
		}
	}

	private void saveFarmerBonusInventory(CompoundTag tag) {
		ItemStack stack = getFarmerBonusStack();
		if (!stack.isEmpty()) {
			// The stack is stored as a bare compound and omitted when empty. The loader treats a
			// missing key as an empty slot.
			tag.put("FarmerBonusInventory", stack.save(registryAccess(), new CompoundTag()));
		}
	}

	private void loadFarmerBonusInventory(CompoundTag tag) {
		farmerBonusInventory.clearContent();
		if (!tag.contains("FarmerBonusInventory", 10)) {
			return;
		}
		ItemStack stack = ItemStack.parseOptional(registryAccess(), tag.getCompound("FarmerBonusInventory"));
		if (!stack.isEmpty()) {
			farmerBonusInventory.setItem(0, stack);
		}
	}

	private void saveBottleInventory(CompoundTag tag) {
		ItemStack stack = bottleInventory.getItem(0);
		if (!stack.isEmpty()) {
			tag.put("BottleInventory", stack.save(registryAccess(), new CompoundTag()));
		}
	}

	private void loadBottleInventory(CompoundTag tag) {
		bottleInventory.clearContent();
		if (!tag.contains("BottleInventory", 10)) {
			return;
		}
		ItemStack stack = ItemStack.parseOptional(registryAccess(), tag.getCompound("BottleInventory"));
		if (!stack.isEmpty()) {
			bottleInventory.setItem(0, stack);
		}
	}

	private void savePersonalInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (int slot = 0; slot < personalInventory.getContainerSize(); slot++) {
			ItemStack stack = personalInventory.getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putByte("Slot", (byte) slot);
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("PersonalInventory", listTag);
	}

	private void loadPersonalInventory(CompoundTag tag) {
		personalInventory.clearContent();
		if (!tag.contains("PersonalInventory", 9)) {
			return;
		}
		ListTag listTag = tag.getList("PersonalInventory", 10);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			int slot = itemTag.getByte("Slot") & 255;
			if (slot >= 0 && slot < personalInventory.getContainerSize()) {
				personalInventory.setItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
			}
		}
	}

	private void saveCargoInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (int slot = 0; slot < cargoInventory.getContainerSize(); slot++) {
			ItemStack stack = cargoInventory.getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putByte("Slot", (byte) slot);
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("CargoInventory", listTag);
	}

	private void loadCargoInventory(CompoundTag tag) {
		cargoInventory.clearContent();
		if (!tag.contains("CargoInventory", 9)) {
			return;
		}
		ListTag listTag = tag.getList("CargoInventory", 10);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			int slot = itemTag.getByte("Slot") & 255;
			if (slot >= 0 && slot < cargoInventory.getContainerSize()) {
				cargoInventory.setItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
			}
		}
	}

	private void saveEquipment(CompoundTag tag) {
		ListTag listTag = new ListTag();
		// Only these five slots are written. Any other equipment slot is not carried through a
		// save.
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD,
				EquipmentSlot.CHEST,
				EquipmentSlot.LEGS,
				EquipmentSlot.FEET,
				EquipmentSlot.MAINHAND}) {
			ItemStack stack = getEquippedItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putString("Slot", slot.getSerializedName());
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("Equipment", listTag);
	}

	private void loadEquipment(CompoundTag tag) {
		clearEquippedItems();
		if (!tag.contains("Equipment", 9)) {
			return;
		}
		ListTag listTag = tag.getList("Equipment", 10);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			// Tag type 8 is a string. Entries without a string slot name are skipped.
			if (itemTag.contains("Slot", 8)) {
				EquipmentSlot slot = EquipmentSlot.byName(itemTag.getString("Slot"));
				if (slot != null) {
					setEquippedItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
				}
			}
		}
	}

	private void loadWanderOriginChunk(CompoundTag tag) {
		// A position is restored only when all of its coordinates are present. A partial set loads
		// as null.
		if (tag.contains("WanderOriginChunkX") && tag.contains("WanderOriginChunkZ")) {
			wanderOriginChunk = new ChunkPos(tag.getInt("WanderOriginChunkX"), tag.getInt("WanderOriginChunkZ"));
		} else {
			wanderOriginChunk = null;
		}
		if (tag.contains("WanderCombatReturnX") && tag.contains("WanderCombatReturnY") && tag.contains("WanderCombatReturnZ")) {
			wanderCombatReturnPos = new BlockPos(
					tag.getInt("WanderCombatReturnX"),
					tag.getInt("WanderCombatReturnY"),
					tag.getInt("WanderCombatReturnZ"));
		} else {
			wanderCombatReturnPos = null;
		}
		if (tag.contains("GuardPostX") && tag.contains("GuardPostY") && tag.contains("GuardPostZ")) {
			guardPostPos = new BlockPos(
					tag.getInt("GuardPostX"),
					tag.getInt("GuardPostY"),
					tag.getInt("GuardPostZ"));
		} else {
			guardPostPos = null;
		}
	}

	private void saveSeedInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		ItemStack stack = seedInventory.getItem(0);
		if (!stack.isEmpty()) {
			CompoundTag itemTag = new CompoundTag();
			itemTag.putByte("Slot", (byte) 0);
			listTag.add(stack.save(registryAccess(), itemTag));
		}
		tag.put("SeedInventory", listTag);
	}

	private void loadSeedInventory(CompoundTag tag) {
		seedInventory.clearContent();
		if (!tag.contains("SeedInventory", 9)) {
			return;
		}
		ListTag listTag = tag.getList("SeedInventory", 10);
		// Only the first entry is read, and its "Slot" byte is ignored.
		if (!listTag.isEmpty()) {
			CompoundTag itemTag = listTag.getCompound(0);
			seedInventory.setItem(0, ItemStack.parseOptional(registryAccess(), itemTag));
		}
	}

	private void saveFoodInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		ItemStack stack = foodInventory.getItem(0);
		if (!stack.isEmpty()) {
			CompoundTag itemTag = new CompoundTag();
			itemTag.putByte("Slot", (byte) 0);
			listTag.add(stack.save(registryAccess(), itemTag));
		}
		tag.put("FoodInventory", listTag);
	}

	private void loadFoodInventory(CompoundTag tag) {
		foodInventory.clearContent();
		if (!tag.contains("FoodInventory", 9)) {
			return;
		}
		ListTag listTag = tag.getList("FoodInventory", 10);
		if (!listTag.isEmpty()) {
			CompoundTag itemTag = listTag.getCompound(0);
			foodInventory.setItem(0, ItemStack.parseOptional(registryAccess(), itemTag));
		}
	}

	private void saveWarriorPotionState(CompoundTag tag) {
		tag.putInt("WarriorPotionThreshold", warriorPotionUseThresholdPercent);
		tag.putInt("WarriorPotionHealRemaining", warriorPotionHealPointsRemaining);
		tag.putInt("WarriorPotionHealCooldown", warriorPotionHealCooldownTicks);
		tag.putInt("WarriorPotionHealInterval", warriorPotionHealIntervalTicks);
		saveWarriorPotionInventory(tag);
	}

	private void loadWarriorPotionState(CompoundTag tag) {
		// The saved threshold is re-snapped and clamped, so an out-of-range or off-step value
		// cannot survive a load.
		if (tag.contains("WarriorPotionThreshold")) {
			warriorPotionUseThresholdPercent = clampWarriorPotionThreshold(tag.getInt("WarriorPotionThreshold"));
		} else {
			warriorPotionUseThresholdPercent = DEFAULT_WARRIOR_POTION_THRESHOLD_PERCENT;
		}
		// Missing keys read as 0 and negative saved values are raised to 0.
		warriorPotionHealPointsRemaining = Math.max(0, tag.getInt("WarriorPotionHealRemaining"));
		warriorPotionHealCooldownTicks = Math.max(0, tag.getInt("WarriorPotionHealCooldown"));
		warriorPotionHealIntervalTicks = Math.max(0, tag.getInt("WarriorPotionHealInterval"));
		loadWarriorPotionInventory(tag);
	}

	private static int clampWarriorPotionThreshold(int value) {
		// Snaps to the nearest multiple of 5 and then clamps to 5..95. For example, 47 becomes 45
		// (9.4 rounds to 9), 48 becomes 50 (9.6 rounds to 10), 2 becomes 0 and is raised to 5, and
		// 97 becomes 95.
		int stepped = Math.round(value / (float) WARRIOR_POTION_THRESHOLD_STEP_PERCENT)
				* WARRIOR_POTION_THRESHOLD_STEP_PERCENT;
		return Math.max(MIN_WARRIOR_POTION_THRESHOLD_PERCENT,
				Math.min(MAX_WARRIOR_POTION_THRESHOLD_PERCENT, stepped));
	}

	private void saveWarriorPotionInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		ItemStack stack = warriorPotionInventory.getItem(0);
		if (!stack.isEmpty()) {
			CompoundTag itemTag = new CompoundTag();
			itemTag.putByte("Slot", (byte) 0);
			listTag.add(stack.save(registryAccess(), itemTag));
		}
		tag.put("WarriorPotionInventory", listTag);
	}

	private void loadWarriorPotionInventory(CompoundTag tag) {
		warriorPotionInventory.clearContent();
		if (!tag.contains("WarriorPotionInventory", 9)) {
			return;
		}
		ListTag listTag = tag.getList("WarriorPotionInventory", 10);
		if (!listTag.isEmpty()) {
			CompoundTag itemTag = listTag.getCompound(0);
			warriorPotionInventory.setItem(0, ItemStack.parseOptional(registryAccess(), itemTag));
		}
	}

	private void notifyOwner(String messageKey) {
		// Does nothing on the client or when no owner is set.
		if (!(level() instanceof ServerLevel serverLevel) || ownerUuid == null) {
			return;
		}
		Player owner = serverLevel.getPlayerByUUID(ownerUuid);
		if (owner instanceof ServerPlayer serverOwner
				&& !(serverOwner.distanceToSqr(this) > SlavesConfig.getSlaveAlertRangeSqr())) {
			serverOwner.sendSystemMessage(SlaveMessages.forPlayer(serverOwner, messageKey, getDisplayName()));
		}
	}

	private void notifyNearbyPlayers(String messageKey) {
		// Messages are only sent from the server. Every player in this level within the alert
		// range receives one.
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		double maxDistanceSqr = SlavesConfig.getSlaveAlertRangeSqr();
		Component slaveName = getDisplayName();
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(this) <= maxDistanceSqr) {
				player.sendSystemMessage(SlaveMessages.forPlayer(player, messageKey, slaveName));
			}
		}
	}

	/**
	 * Each alert kind has its own cooldown. The cooldown is only set when at least one player was
	 * in range, so an alert nobody heard is tried again on the next call.
	 */
	private void notifyNearbyPlayersWithCooldown(String messageKey, boolean missingChestAlert) {
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		int currentTick = tickCount;
		int nextAllowedTick = missingChestAlert ? nextMissingChestAlertTick : nextFullChestAlertTick;
		if (currentTick < nextAllowedTick) {
			return;
		}
		double maxDistanceSqr = SlavesConfig.getSlaveAlertRangeSqr();
		boolean notifiedAnyPlayer = false;
		Component slaveName = getDisplayName();
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(this) <= maxDistanceSqr) {
				player.sendSystemMessage(SlaveMessages.forPlayer(player, messageKey, slaveName));
				notifiedAnyPlayer = true;
			}
		}
		if (notifiedAnyPlayer) {
			if (missingChestAlert) {
				nextMissingChestAlertTick = currentTick + CHEST_ALERT_COOLDOWN_TICKS;
			} else {
				nextFullChestAlertTick = currentTick + CHEST_ALERT_COOLDOWN_TICKS;
			}
		}
	}

}
