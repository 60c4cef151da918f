/*
 * Turns a powered anti-gravity disk into survival flight. On each player tick it grants or revokes
 * mayfly, draws energy while the player flies, scales flying speed from config and holds a
 * hovering player level. State is shared through the player's persistent data: a speed-boost flag,
 * the last slot-sync hash and the last flying state. A mayfly attachment records that the disk,
 * not creative mode, granted flight, so only that grant is later taken back. Changes in flying
 * state go through syncFlyingState, which plays a sound and notifies clients once per change. The
 * equipped disk drops on death unless keepInventory is on, logging out removes disk-granted
 * flight, and clicks made with a disk in hand are cancelled on the server.
 */
package cz.bravafen.event;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.AntiGravityDiskEquipSlot;
import cz.bravafen.item.AntiGravityDiskHelper;
import cz.bravafen.item.AntiGravityDiskItem;
import cz.bravafen.item.AntiGravityDiskSlot;
import cz.bravafen.network.payload.AntiGravityDiskFlyingPayload;
import cz.bravafen.network.payload.AntiGravityDiskSlotSyncPayload;
import cz.bravafen.registry.ModAttachments;
import cz.bravafen.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "slaves")
public final class AntiGravityDiskEvents {
    /**
     * Base speed that the config multipliers scale and that is restored when the boost ends; for
     * example, a multiplier of 2.0 gives 0.1.
     */
    private static final float VANILLA_FLYING_SPEED = 0.05F;
    private static final String SPEED_BOOST_TAG = "slaves_anti_gravity_disk_speed";
    private static final String SLOT_SYNC_TAG = "slaves_anti_gravity_disk_slot_sync";

    private AntiGravityDiskEvents() {
    }

    /**
     * Puts the disk's equip slot into the player's own inventory menu on both sides, where the
     * inventory screen draws its frame.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // The noneMatch check stops a second slot from being added if the event fires again for a
        // player whose menu already holds one.
        if (event.getEntity() instanceof Player player
                && player.inventoryMenu.slots.stream().noneMatch(slot -> slot instanceof AntiGravityDiskEquipSlot)) {
            player.inventoryMenu.addSlot(new AntiGravityDiskEquipSlot(player));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on both sides so the client sets the same flying speed locally; the server later
        // calls updateFlightSpeed again with the final state, after any revocation below.
        boolean diskFlying = AntiGravityDiskHelper.hasPoweredDisk(player) && player.getAbilities().flying;
        updateFlightSpeed(player, diskFlying);
        if (player.level().isClientSide()) {
            return;
        }

        // While another container is open, the disk slot is pushed to the client every fifth tick;
        // syncDiskSlot itself skips contents that have not changed.
        if (player instanceof ServerPlayer serverPlayer
                && serverPlayer.tickCount % 5 == 0
                && serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
            syncDiskSlot(serverPlayer);
        }

        boolean creativeOrSpectator = player.isCreative() || player.isSpectator();
        boolean hasPoweredDisk = AntiGravityDiskHelper.hasPoweredDisk(player);
        boolean granted = player.getData(ModAttachments.ANTI_GRAVITY_DISK_MAYFLY.get());

        // Creative and spectator flight is never touched. For other players a powered disk grants
        // mayfly and sets the attachment. Once the disk is gone or unpowered, only a grant this
        // code made is revoked, which also ends flying.
        if (hasPoweredDisk && !creativeOrSpectator) {
            // onUpdateAbilities is called only when mayfly actually changes, so abilities are not
            // resent every tick.
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
            }
            player.setData(ModAttachments.ANTI_GRAVITY_DISK_MAYFLY.get(), true);
        } else if (granted && !creativeOrSpectator) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            player.setData(ModAttachments.ANTI_GRAVITY_DISK_MAYFLY.get(), false);
        }

        // Recomputed after the revoke branch above, so a flight just taken away counts as not
        // flying.
        boolean flying = hasPoweredDisk && player.getAbilities().flying;
        if (flying && !creativeOrSpectator) {
            ItemStack disc = AntiGravityDiskHelper.findPoweredDisk(player);
            // Each flying tick pays energy from the disk that is found. If no disk is found or the
            // payment fails, flight is revoked in the same tick and flying becomes false for the
            // sync and speed calls that follow.
            if (disc.isEmpty() || !AntiGravityDiskHelper.consumeFlightEnergy(player, disc)) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                player.setData(ModAttachments.ANTI_GRAVITY_DISK_MAYFLY.get(), false);
                AntiGravityDiskHelper.clearEnergyAccumulator(player);
                flying = false;
            }
        } else if (!flying) {
            AntiGravityDiskHelper.clearEnergyAccumulator(player);
        }

        // Both calls use the final flying value, so a revocation in this tick also resets the
        // speed and announces the landing.
        syncFlyingState(player, flying);
        updateFlightSpeed(player, flying);

        if (!flying) {
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        // Downward motion is cancelled so the player hovers; holding shift lets the player sink.
        if (!player.isShiftKeyDown() && motion.y < 0.0D) {
            player.setDeltaMovement(motion.x, 0.0D, motion.z);
        }
        // Snap a hovering player onto the nearest 1/16 block height
        if (Math.abs(motion.y) < 0.005D && !player.isShiftKeyDown()) {
            // Example: Y=64.03 gives 1024.48, which rounds to 1024 and becomes 64.0; the gap of
            // 0.03 is under 0.05, so the player is snapped. Y=64.1 becomes 64.125.
            double alignedY = Math.round(player.getY() * 16.0D) / 16.0D;
            if (Math.abs(player.getY() - alignedY) < 0.05D) {
                player.setPos(player.getX(), alignedY, player.getZ());
            }
        }
    }

    private static void syncDiskSlot(ServerPlayer player) {
        ItemStack disk = AntiGravityDiskSlot.getDisk(player).copy();
        // Stored energy is shifted left 16 bits and XORed in along with the count, so an energy or
        // count change alters the value compared against the last one sent.
        long hash = ItemStack.hashItemAndComponents(disk)
                ^ ((long) AntiGravityDiskItem.readStoredEnergy(disk) << 16)
                ^ disk.getCount();

        long last = player.getPersistentData().getLong(SLOT_SYNC_TAG);
        // Unchanged contents are still resent on ticks divisible by 40. Because the caller only
        // runs on ticks divisible by 5, a steady slot is sent at ticks 40, 80, and so on.
        if (last == hash && player.tickCount % 40 != 0) {
            return;
        }

        player.getPersistentData().putLong(SLOT_SYNC_TAG, hash);
        PacketDistributor.sendToPlayer(player, new AntiGravityDiskSlotSyncPayload(disk));
    }

    /**
     * Works out the target speed from the sprint or walk multiplier. The boost flag makes sure the
     * speed is reset to vanilla only if this code had raised it.
     */
    private static void updateFlightSpeed(Player player, boolean diskFlying) {
        boolean wasBoosted = player.getPersistentData().getBoolean(SPEED_BOOST_TAG);
        if (diskFlying) {
            float multiplier = player.isSprinting()
                    ? SlavesConfig.getAntiGravityDiskSprintFlightSpeed()
                    : SlavesConfig.getAntiGravityDiskWalkFlightSpeed();
            float target = VANILLA_FLYING_SPEED * multiplier;
            // The tolerance stops the speed from being set, and abilities from being resent, on
            // every tick once the target has been reached.
            if (Math.abs(player.getAbilities().getFlyingSpeed() - target) > 0.0001F) {
                player.getAbilities().setFlyingSpeed(target);
                // The client applies the speed locally; only the server sends the ability update.
                if (!player.level().isClientSide()) {
                    player.onUpdateAbilities();
                }
            }
            player.getPersistentData().putBoolean(SPEED_BOOST_TAG, true);
        } else if (wasBoosted) {
            player.getAbilities().setFlyingSpeed(VANILLA_FLYING_SPEED);
            if (!player.level().isClientSide()) {
                player.onUpdateAbilities();
            }
            player.getPersistentData().remove(SPEED_BOOST_TAG);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        ItemStack disk = AntiGravityDiskSlot.getDisk(player);
        if (disk.isEmpty()) {
            return;
        }

        // The slot is emptied before the stack is dropped, so the disk exists only as the dropped
        // item.
        AntiGravityDiskSlot.setDisk(player, ItemStack.EMPTY);
        event.getDrops().add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), disk));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Brings the stored flying flag into line with the current state; a sound and packets
        // follow only if the two differ.
        syncFlyingState(player, AntiGravityDiskHelper.hasPoweredDisk(player) && player.getAbilities().flying);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }

        // Only players whose flight came from the disk are reset, so creative flight is left
        // alone.
        if (!player.getData(ModAttachments.ANTI_GRAVITY_DISK_MAYFLY.get())) {
            return;
        }

        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        player.getAbilities().setFlyingSpeed(VANILLA_FLYING_SPEED);
        player.onUpdateAbilities();
        player.getPersistentData().remove(SPEED_BOOST_TAG);
        AntiGravityDiskHelper.clearEnergyAccumulator(player);
        player.setData(ModAttachments.ANTI_GRAVITY_DISK_MAYFLY.get(), false);
        syncFlyingState(player, false);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        // With a disk in hand, right-clicking a block, using the item and left-clicking a block
        // are all cancelled on the server.
        if (AntiGravityDiskHelper.isAntiGravityDisk(event.getEntity().getItemInHand(event.getHand()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (AntiGravityDiskHelper.isAntiGravityDisk(event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (AntiGravityDiskHelper.isAntiGravityDisk(event.getEntity().getItemInHand(event.getHand()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Only server players are handled. The persisted flag removes duplicates, so the sound and
     * packets happen once per change. The sound is played with no source player, so everyone
     * nearby hears it. sendToPlayersTrackingEntity leaves out the player, so the payload is also
     * sent to the player directly.
     */
    private static void syncFlyingState(Player player, boolean flying) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        boolean wasFlying = serverPlayer.getPersistentData().getBoolean("slaves_anti_gravity_disk_flying");
        if (wasFlying == flying) {
            return;
        }
        serverPlayer.getPersistentData().putBoolean("slaves_anti_gravity_disk_flying", flying);

        serverPlayer.level().playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                ModSounds.ANTI_GRAVITY_DISK.get(), SoundSource.PLAYERS, 0.8F, 1.0F);

        AntiGravityDiskFlyingPayload payload = new AntiGravityDiskFlyingPayload(serverPlayer.getId(), flying);
        PacketDistributor.sendToPlayersTrackingEntity(serverPlayer, payload);
        PacketDistributor.sendToPlayer(serverPlayer, payload);
    }
}
