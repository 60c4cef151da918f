package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorEquipmentStats;
import cz.bravafen.farming.FeedingTroughHelper;
import cz.bravafen.item.AdminToolItem;
import cz.bravafen.item.SlaveRemoteItem;
import cz.bravafen.menu.SlaveMenu;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.profession.SlaveProfessionDefinition;
import cz.bravafen.util.SlaveCombatRules;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.SlaveAuditTracker;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {
    private static final String[] EMPTY_TROUGH_HUNGER_MESSAGES = {
            "message.slaves.slave.empty_trough_hunger_1",
            "message.slaves.slave.empty_trough_hunger_2",
            "message.slaves.slave.empty_trough_hunger_3",
            "message.slaves.slave.empty_trough_hunger_4"
    };
    private static final EntityDataAccessor<Boolean> DATA_FARMING_ENABLED =
            SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_FOOD_COUNTDOWN_SECONDS =
            SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_FOOD_HAS_FOOD =
            SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);

    private int runnerRestTicksRemaining;
    @Nullable
    private ChunkPos workChunk;

    private final SimpleContainer personalInventory = new SimpleContainer(36);
    private final SimpleContainer cargoInventory = new SimpleContainer(108);
    private final SimpleContainer foodInventory = new SimpleContainer(1);
    private int starvationTicksRemaining;
    private int foodBiteTicksRemaining;
    private int fastingXpTicksUntilReward;
    private boolean autoFoodRestock = true;
    private int emptyTroughHungerMessageTicksRemaining =
            SlavesConfig.getEmptyTroughHungerMessageIntervalTicks();
    private final Set<UUID> menuViewers = new HashSet<>();
    private final Set<UUID> adminMenuViewers = new HashSet<>();

    private void ejectStackToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // Inserts a copy so the caller's stack is never changed. Whatever does not fit is dropped
        // at the player.
        ItemStack remaining = stack.copy();
        if (!player.getInventory().add(remaining)) {
            player.drop(remaining, false);
        }
    }

    private void closeOpenMenus() {
        // Iterates over a copy because closing a container can change the viewer set during the
        // loop.
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            for (UUID viewerId : new HashSet<>(menuViewers)) {
                Player viewer = serverLevel.getPlayerByUUID(viewerId);
                if (viewer instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    serverPlayer.closeContainer();
                }
            }
            menuViewers.clear();
            adminMenuViewers.clear();
        } else {
            menuViewers.clear();
            adminMenuViewers.clear();
        }
    }

    /**
     * Order matters: a piece started this tick must not lose a tick or grant fasting XP at once,
     * so the decrement is skipped then. Starvation only counts down while no bite is active.
     */
    private void tickFoodSystem() {
        boolean startedEating = false;
        if (!isSatiated() && hasEdibleFood()) {
            beginFoodPiece();
            startedEating = true;
        }

        if (isSatiated()) {
            if (!startedEating) {
                foodBiteTicksRemaining--;
                tickFastingSkillXp();
            }
            // Clamped to zero so the displayed countdown never goes negative before the next piece
            // starts or starvation begins.
            if (foodBiteTicksRemaining <= 0) {
                foodBiteTicksRemaining = 0;
                onSatietyExpired();
            }
        } else {
            starvationTicksRemaining--;
            if (starvationTicksRemaining <= 0) {
                // The entity is discarded here, so the return skips the display sync and the
                // work-chunk update for a removed entity.
                dieFromStarvation();
                return;
            }
            tickEmptyTroughHungerMessages();
        }

        syncFoodDisplayIfChanged();
        updateWorkChunkForceLoad();
    }

    private void tickEmptyTroughHungerMessages() {
        // The countdown only runs while a warning applies. It resets when restock is off, when
        // food is present, or when every trough in the chunk has food.
        int intervalTicks = SlavesConfig.getEmptyTroughHungerMessageIntervalTicks();
        if (!autoFoodRestock || hasEdibleFood()) {
            emptyTroughHungerMessageTicksRemaining = intervalTicks;
            return;
        }

        String messageKey = null;
        ChunkPos workChunk = getWorkChunk();
        if (workChunk == null || !FeedingTroughHelper.hasTroughInChunk(level(), workChunk)) {
            messageKey = "message.slaves.slave.no_feeding_trough_alert";
        } else if (FeedingTroughHelper.hasTroughWithoutFoodInChunk(level(), workChunk)) {
            messageKey = EMPTY_TROUGH_HUNGER_MESSAGES[random.nextInt(EMPTY_TROUGH_HUNGER_MESSAGES.length)];
        } else {
            emptyTroughHungerMessageTicksRemaining = intervalTicks;
            return;
        }

        // After a message is sent the timer restarts, so players get at most one warning per
        // configured interval.
        emptyTroughHungerMessageTicksRemaining--;
        if (emptyTroughHungerMessageTicksRemaining <= 0) {
            notifyNearbyPlayers(messageKey);
            emptyTroughHungerMessageTicksRemaining = intervalTicks;
        }
    }

    /**
     * With food left the next piece starts with no gap; otherwise the starvation countdown
     * restarts at its full length.
     */
    private void onSatietyExpired() {
        if (hasEdibleFood()) {
            beginFoodPiece();
        } else {
            starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
        }
    }

    private void beginFoodPiece() {
        ItemStack stack = getFoodStack();
        if (!canUseAsFood(stack)) {
            return;
        }

        // The count is taken before shrinking because the stack may become empty, and the empty
        // stack is replaced with ItemStack.EMPTY in slot 0.
        int countAfter = stack.getCount() - 1;
        stack.shrink(1);
        if (stack.isEmpty()) {
            foodInventory.setItem(0, ItemStack.EMPTY);
        } else {
            foodInventory.setItem(0, stack);
        }

        // With auto restock on, each bite that leaves fewer than 64 items warns nearby players if
        // the work chunk has no trough or none is set.
        if (autoFoodRestock && countAfter < 64) {
            ChunkPos workChunk = getWorkChunk();
            if (workChunk == null || !FeedingTroughHelper.hasTroughInChunk(level(), workChunk)) {
                notifyNearbyPlayers("message.slaves.slave.no_feeding_trough_alert");
            }
        }

        foodBiteTicksRemaining = SlaveSkillModifiers.getFoodPieceDurationTicks(this);
        starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
        // The fasting interval is set only when none is pending, so partial progress carries over
        // from one piece to the next.
        if (fastingXpTicksUntilReward <= 0) {
            fastingXpTicksUntilReward = SlaveSkillModifiers.getFastingXpIntervalTicks(this);
        }
    }

    private void tickFastingSkillXp() {
        if (isSkillMaxed(SlaveSkill.FASTING)) {
            return;
        }
        fastingXpTicksUntilReward--;
        if (fastingXpTicksUntilReward <= 0) {
            addSkillXp(SlaveSkill.FASTING, SlaveSkillModifiers.getFastingXpPerAward(this));
            fastingXpTicksUntilReward = SlaveSkillModifiers.getFastingXpIntervalTicks(this);
        }
    }

    private boolean isSatiated() {
        return foodBiteTicksRemaining > 0;
    }

    private void dieFromStarvation() {
        discard();
    }

    /**
     * Synced values are written only when they change. Seconds are whole ticks / 20, so 1250 ticks
     * shows 62.
     */
    private void syncFoodDisplayIfChanged() {
        int seconds = getFoodCountdownTicks() / 20;
        boolean satiated = isSatiated();
        if (seconds != entityData.get(DATA_FOOD_COUNTDOWN_SECONDS).intValue()
                || satiated != entityData.get(DATA_FOOD_HAS_FOOD).booleanValue()) {
            entityData.set(DATA_FOOD_COUNTDOWN_SECONDS, seconds);
            entityData.set(DATA_FOOD_HAS_FOOD, satiated);
        }
    }

    public boolean hasFoodSlops() {
        return entityData.get(DATA_FOOD_HAS_FOOD);
    }

    /**
     * Clients have no food state, so they read the synced value. The server computes it directly.
     */
    public int getFoodCountdownSeconds() {
        if (level().isClientSide) {
            return entityData.get(DATA_FOOD_COUNTDOWN_SECONDS);
        }
        return getFoodCountdownTicks() / 20;
    }

    private int getFoodCountdownTicks() {
        if (isSatiated()) {
            return getFoodRemainingTicks();
        }
        return Math.max(0, starvationTicksRemaining);
    }

    private boolean hasEdibleFood() {
        return canUseAsFood(getFoodStack());
    }

    /**
     * The active bite plus every piece still in the slot. With 100 ticks left, 3 items and 1200
     * ticks per piece, that is 100 + 3 * 1200 = 3700 ticks, or 185 seconds.
     */
    private int getFoodRemainingTicks() {
        int remaining = Math.max(0, foodBiteTicksRemaining);
        ItemStack food = getFoodStack();
        if (canUseAsFood(food)) {
            int pieceDuration = SlaveSkillModifiers.getFoodPieceDurationTicks(this);
            remaining += food.getCount() * pieceDuration;
        }
        return remaining;
    }

    /**
     * Centers on the block and zeroes motion. hurtMarked makes the server send the zeroed velocity
     * to clients so they do not keep drifting.
     */
    public void teleportToFarmStand(BlockPos feet) {
        teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        hurtMarked = true;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !isReleased() && getProfessionDefinition().vulnerableToCombatDamage();
    }

    @Override
    protected AABB getAttackBoundingBox() {
        if (!getProfessionDefinition().vulnerableToCombatDamage()) {
            return super.getAttackBoundingBox();
        }
        // Combat professions reach 1.75 blocks further sideways and 1.0 further up and down than
        // their own box.
        return getBoundingBox().inflate(1.75, 1.0, 1.75);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (isReleased() || !getProfessionDefinition().vulnerableToCombatDamage()) {
            return false;
        }
        if (WarriorCombat.canRunBrain(this)) {
            return WarriorCombat.isValidCombatTarget(this, target);
        }
        return false;
    }

    @Override
    public int getArmorValue() {
        if (isWarriorProfession()) {
            return net.minecraft.util.Mth.floor(WarriorEquipmentStats.combatArmorPoints(this));
        }
        return super.getArmorValue();
    }

    /**
     * Warriors take their armor points and toughness from equipment stats, not attributes. Damage
     * that bypasses armor skips both the durability loss and the reduction.
     */
    @Override
    protected float getDamageAfterArmorAbsorb(DamageSource damageSource, float damageAmount) {
        if (!isWarriorProfession()) {
            return super.getDamageAfterArmorAbsorb(damageSource, damageAmount);
        }
        if (!damageSource.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(damageSource, damageAmount);
            damageAmount = CombatRules.getDamageAfterAbsorb(
                    this,
                    damageAmount,
                    damageSource,
                    WarriorEquipmentStats.combatArmorPoints(this),
                    WarriorEquipmentStats.combatArmorToughness(this));
        }
        return damageAmount;
    }

    /**
     * Released slaves and non-combat professions take no combat damage at all. Damage from players
     * is always ignored, even for warriors.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isReleased() || !getProfessionDefinition().vulnerableToCombatDamage()) {
            return false;
        }
        if (SlaveCombatRules.isDamageFromPlayer(source)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (!getProfessionDefinition().vulnerableToCombatDamage()) {
            return super.doHurtTarget(target);
        }
        // Combat hits resolve only on the server. Clients report a miss.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return false;
        }

        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        DamageSource damageSource = damageSources().mobAttack(this);
        damage = WarriorEquipmentStats.combatMeleeAttackDamage(this, weapon, target, damage);
        // A zero or negative result cancels the attack, with no swing and no sound.
        if (damage <= 0.0F) {
            return false;
        }

        boolean hurt = target.hurt(damageSource, damage);
        if (!hurt) {
            return false;
        }

        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        knockback = EnchantmentHelper.modifyKnockback(serverLevel, weapon, target, damageSource, knockback);
        if (knockback > 0.0F && target instanceof LivingEntity livingTarget) {
            // The target gets half the computed knockback, pushed along this entity's facing. The
            // attacker then keeps 60% of its horizontal speed.
            livingTarget.knockback(
                    knockback * 0.5F,
                    net.minecraft.util.Mth.sin(getYRot() * ((float) Math.PI / 180F)),
                    -net.minecraft.util.Mth.cos(getYRot() * ((float) Math.PI / 180F)));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
        }

        if (target instanceof LivingEntity) {
            EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, target, damageSource, weapon);
        }

        playAttackSound();
        swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Drops happen only on the server and only for professions that use each inventory. Containers
     * are cleared after dropping so nothing can drop twice.
     */
    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide) {
            if (getProfessionDefinition().usesPersonalInventory()) {
                Containers.dropContents(level(), blockPosition(), personalInventory);
                personalInventory.clearContent();
                dropEquippedItems();
            }
            if (getProfessionDefinition().usesCargoInventory()) {
                Containers.dropContents(level(), blockPosition(), cargoInventory);
                cargoInventory.clearContent();
            }
        }
        super.die(source);
    }

    /**
     * Calls super so callers see the real slot contents, not the client-only visuals from
     * getItemBySlot.
     */
    public ItemStack getEquippedItem(EquipmentSlot slot) {
        return super.getItemBySlot(slot);
    }

    /**
     * A drop chance of 0 stops vanilla death loot from dropping equipment; dropEquippedItems
     * handles that instead, and skips the off hand.
     */
    public void setEquippedItem(EquipmentSlot slot, ItemStack stack) {
        setItemSlot(slot, stack);
        setDropChance(slot, 0.0F);
    }

    private void dropEquippedItems() {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND
        }) {
            ItemStack equipped = getEquippedItem(slot);
            if (!equipped.isEmpty()) {
                spawnAtLocation(equipped);
                setEquippedItem(slot, ItemStack.EMPTY);
            }
        }
    }

    private void clearEquippedItems() {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND
        }) {
            setEquippedItem(slot, ItemStack.EMPTY);
        }
    }

    /**
     * On clients, bound non-warrior slaves show a profession item in the main hand and a visual
     * off hand item. The server always returns real equipment.
     */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (level().isClientSide && !isReleased()) {
            if (slot == EquipmentSlot.MAINHAND && getProfession() != SlaveProfession.WARRIOR) {
                ItemStack visual = SlaveVisualEquipment.mainHandFor(getProfession());
                if (!visual.isEmpty()) {
                    return visual;
                }
            }
            if (slot == EquipmentSlot.OFFHAND) {
                ItemStack visual = SlaveVisualEquipment.offHandFor(this);
                if (!visual.isEmpty()) {
                    return visual;
                }
            }
        }
        return super.getItemBySlot(slot);
    }

    /**
     * Slaves never despawn, however far away the players are.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * The admin tool and the remote are checked before ownership, so they work on slaves the
     * player does not own. The entity id is written so the client can find this slave for the
     * menu.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isReleased()) {
            return InteractionResult.PASS;
        }

        if (player.getItemInHand(hand).getItem() instanceof AdminToolItem) {
            return handleAdminToolInteract(player);
        }

        if (SlaveRemoteItem.tryOpenProfessionMenu(player, hand, this)) {
            return InteractionResult.SUCCESS;
        }

        if (!isOwnedBy(player) && !player.isCreative()) {
            return InteractionResult.PASS;
        }

        if (!level().isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(this, buffer -> buffer.writeVarInt(getId()));
        }
        return InteractionResult.SUCCESS;
    }

    private InteractionResult handleAdminToolInteract(Player player) {
        // The client reports success at once. The real check is on the server, which also requires
        // creative mode.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.isCreative() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }

        if (isRunnerProfession()) {
            if (adminGrantRunnerLevel()) {
                serverPlayer.sendSystemMessage(SlaveMessages.text(
                                "item.slaves.admin_tool.level_up",
                                getName(),
                                getRunnerLevel())
                        .withStyle(net.minecraft.ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.admin_tool.level_maxed")
                    .withStyle(net.minecraft.ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        if (isWarriorProfession()) {
            if (adminGrantWarriorLevel()) {
                serverPlayer.sendSystemMessage(SlaveMessages.text(
                                "item.slaves.admin_tool.level_up",
                                getName(),
                                getWarriorLevel())
                        .withStyle(net.minecraft.ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.admin_tool.level_maxed")
                    .withStyle(net.minecraft.ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.admin_tool.wrong_profession")
                .withStyle(net.minecraft.ChatFormatting.RED));
        return InteractionResult.FAIL;
    }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return getCustomName() != null ? getCustomName() : SlaveMessages.text("entity.slaves.slave");
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getName();
    }

    public void renameFromGui(String rawName) {
        if (level().isClientSide) {
            return;
        }

        // Trims, removes formatting codes and keeps at most 20 characters. An empty result clears
        // the name and hides the tag.
        String cleaned = rawName == null ? "" : ChatFormatting.stripFormatting(rawName.trim());
        if (cleaned == null) {
            cleaned = "";
        }
        if (cleaned.length() > 20) {
            cleaned = cleaned.substring(0, 20);
        }

        if (cleaned.isEmpty()) {
            setCustomName(null);
            setCustomNameVisible(false);
            return;
        }

        setCustomName(Component.literal(cleaned));
        setCustomNameVisible(true);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Returning null means no menu opens for players who may not manage this slave.
        if (!canManageMenu(player)) {
            return null;
        }
        return new SlaveMenu(containerId, playerInventory, this);
    }

    public void initializeWorkChunk(BlockPos position) {
        if (!usesWorkChunk()) {
            return;
        }
        setWorkChunk(new ChunkPos(position));
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            tryAssignLinkedChest(serverLevel);
        }
    }

    public boolean usesWorkChunk() {
        SlaveProfessionDefinition definition = getProfessionDefinition();
        return definition.usesFarmWork() || definition.usesRunnerWork();
    }

    public boolean isFarmingEnabled() {
        return entityData.get(DATA_FARMING_ENABLED);
    }

    public void setFarmingEnabled(boolean farmingEnabled) {
        setFarmingEnabled(farmingEnabled, null);
    }

    public void setFarmingEnabled(boolean farmingEnabled, @Nullable Player actor) {
        // Read before the flag changes, so only an off-to-on switch is audited.
        boolean activating = farmingEnabled && !isFarmingEnabled();
        // Following stops before work is enabled. A runner's treadmill is aborted before work is
        // disabled.
        if (farmingEnabled && isFollowingPlayer()) {
            stopFollowing(false);
        }
        if (!farmingEnabled && isRunnerProfession()) {
            abortRunnerTreadmill(false);
        }
        entityData.set(DATA_FARMING_ENABLED, farmingEnabled);
        if (farmingEnabled && level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            tryAssignLinkedChest(serverLevel);
        }
        // The runner status depends on whether a rest period is still running, and its action
        // countdown is resynced after the change.
        if (isRunnerProfession()) {
            if (!farmingEnabled) {
                setFarmingStatus(0);
            } else if (runnerRestTicksRemaining > 0) {
                setFarmingStatus(18);
            } else {
                setFarmingStatus(2);
            }
            syncRunnerActionCountdown();
        } else {
            setFarmingStatus(farmingEnabled ? 2 : 0);
            setNextScanSeconds(0);
        }
        refreshFarmingAi();
        if (activating) {
            SlaveAuditTracker.recordWorkActivated(this, actor);
        }
    }
}
