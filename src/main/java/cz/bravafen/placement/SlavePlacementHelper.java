/*
 * Spawns a placed slave entity from the bound-slave item in a player's hand and enforces the
 * per-player ownership limit. countOwnedSlaves scans every level for unreleased slaves owned by
 * the player, and canSpawnSlave checks that count against config. spawnPlacedSlave runs the limit
 * check, then item and entity checks. It restores saved state or a name, applies the chosen
 * profession and its home setup, adds the entity, sets the owner, then uses up the item and
 * records the placement.
 */
package cz.bravafen.placement;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.SlaveAuditTracker;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class SlavePlacementHelper {
    private SlavePlacementHelper() {
    }

    /**
     * A profession must be chosen when there is no data, no saved state, or the state has no
     * string Profession tag.
     */
    public static boolean needsProfessionSelection(@Nullable BoundSlaveData data) {
        if (data == null) {
            return true;
        }
        CompoundTag state = data.slaveState();
        if (state == null) {
            return true;
        }
        return !state.contains("Profession", net.minecraft.nbt.Tag.TAG_STRING);
    }

    public static int countOwnedSlaves(ServerPlayer player) {
        UUID ownerUuid = player.getUUID();
        int count = 0;
        for (ServerLevel level : player.server.getAllLevels()) {
            // The box spans ±3.0E7 horizontally and the full build height of each level, so every
            // loaded slave in it is found. getEntitiesOfClass only returns entities that are
            // loaded, so slaves in unloaded chunks are not counted.
            AABB searchBox = new AABB(
                    -3.0E7D,
                    level.getMinBuildHeight(),
                    -3.0E7D,
                    3.0E7D,
                    level.getMaxBuildHeight(),
                    3.0E7D
            );
            for (SlaveEntity slave : level.getEntitiesOfClass(SlaveEntity.class, searchBox)) {
                if (!slave.isReleased() && ownerUuid.equals(slave.getOwnerUuid())) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean canSpawnSlave(ServerPlayer player) {
        return SlavesConfig.canOwnMoreSlaves(countOwnedSlaves(player));
    }

    public static void sendSpawnLimitMessage(ServerPlayer player) {
        player.sendSystemMessage(SlaveMessages.text(
                "message.slaves.slave.spawn_limit",
                SlavesConfig.getMaxSpawnedSlavesPerPlayer()
        ).withStyle(ChatFormatting.RED));
    }

    public static boolean spawnPlacedSlave(ServerPlayer player, InteractionHand hand, SlaveProfession profession) {
        // The limit is checked before the held item, so a player at the limit gets the message
        // even without a bound slave in hand. The later failures return false with no message.
        if (!canSpawnSlave(player)) {
            sendSpawnLimitMessage(player);
            return false;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || !stack.is(ModItems.BOUND_SLAVE.get())) {
            return false;
        }

        BoundSlaveData data = stack.get(ModDataComponents.BOUND_SLAVE_DATA.get());
        Level level = player.level();
        SlaveEntity slave = ModEntities.SLAVE.get().create(level);
        if (slave == null) {
            return false;
        }

        slave.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
        // With saved state, the collar state and skin are restored first and the chosen profession
        // is applied after them. Without saved state, a fresh slave takes the profession and, if
        // data exists, the stored villager name and skin.
        if (data != null && data.slaveState() != null) {
            slave.applyCollarStateTag(data.slaveState());
            slave.setSkinId(data.skinId());
            slave.assignProfession(profession, false);
        } else {
            slave.assignProfession(profession, false);
            if (data != null) {
                slave.setCustomName(Component.literal(data.villagerName()));
                slave.setCustomNameVisible(true);
                slave.setSkinId(data.skinId());
            }
        }

        // Warriors and carriers get no work chunk. A warrior without a wander origin is anchored
        // to its spawn chunk, and every other profession works from the chunk at its spawn
        // position.
        if (profession == SlaveProfession.WARRIOR || profession == SlaveProfession.CARRIER) {
            if (profession == SlaveProfession.WARRIOR && !slave.hasWanderOriginChunk()) {
                slave.anchorPatrolOriginChunk();
            }
        } else {
            slave.initializeWorkChunk(slave.blockPosition());
        }

        level.addFreshEntity(slave);
        // The owner is set and the warrior patrol started only after the entity has been added to
        // the level.
        slave.setOwner(player);
        if (profession == SlaveProfession.WARRIOR) {
            slave.kickstartWarriorPatrolAfterSpawn();
        }

        // Creative players with instant building keep the item; others use up one.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        SlaveAuditTracker.recordPlaced(slave, player);
        return true;
    }
}
