/*
 * Turns slave actions into audit events in SlaveAuditData, but only when audit tracking is enabled
 * in config and the slave is on a server level. Each record method loads the slave's entry,
 * creates one if it is missing, appends the event through the matching with... method, and stores
 * the result with put, which marks the data dirty. When a slave with no history is recalled,
 * released or put to work, a synthetic placement is added first at the current position and
 * attributed to the owner, so such a history starts with a placement. Name and profession id are
 * refreshed from the entity on every event.
 */
package cz.bravafen.world;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.profession.SlaveProfession;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Records audit events for slaves.
 */
public final class SlaveAuditTracker {

    private SlaveAuditTracker() {
    }

    /**
     * The owner is the slave's owner, falling back to the placing player; the player is always
     * recorded as the actor.
     */
    public static void recordPlaced(SlaveEntity slave, Player player) {
        if (!SlavesConfig.isSlaveAuditTrackingEnabled()) {
            return;
        }
        // Calls on a non-server level are ignored; only a ServerLevel reaches the server's saved
        // data.
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        SlaveAuditData data = SlaveAuditData.get(serverLevel.getServer());
        SlaveAuditData.SlaveAuditEntry entry = data.get(slave.getUUID());
        if (entry == null) {
            entry = SlaveAuditData.SlaveAuditEntry.createNew(slave.getUUID());
        }
        data.put(entry.withPlacement(
                slaveName(slave),
                slave.getOwnerUuid() != null ? slave.getOwnerUuid() : player.getUUID(),
                professionId(slave),
                System.currentTimeMillis(),
                serverLevel.dimension().location(),
                slave.blockPosition(),
                player.getUUID()));
    }

    public static void recordRecalled(SlaveEntity slave, ServerPlayer player) {
        if (!SlavesConfig.isSlaveAuditTrackingEnabled()) {
            return;
        }
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        SlaveAuditData data = SlaveAuditData.get(serverLevel.getServer());
        SlaveAuditData.SlaveAuditEntry entry = data.get(slave.getUUID());
        if (entry == null) {
            entry = SlaveAuditData.SlaveAuditEntry.createNew(slave.getUUID());
            // The synthetic placement uses the owner as actor and a timestamp read just before the
            // recall's own, so it sorts no later than the recall.
            entry = entry.withPlacement(
                    slaveName(slave),
                    slave.getOwnerUuid(),
                    professionId(slave),
                    System.currentTimeMillis(),
                    serverLevel.dimension().location(),
                    slave.blockPosition(),
                    slave.getOwnerUuid());
        }
        data.put(entry.withRecall(
                slaveName(slave),
                professionId(slave),
                System.currentTimeMillis(),
                serverLevel.dimension().location(),
                slave.blockPosition(),
                player.getUUID()));
    }

    /**
     * A null player records the release with no actor.
     */
    public static void recordReleased(SlaveEntity slave, @Nullable Player player) {
        if (!SlavesConfig.isSlaveAuditTrackingEnabled()) {
            return;
        }
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        SlaveAuditData data = SlaveAuditData.get(serverLevel.getServer());
        SlaveAuditData.SlaveAuditEntry entry = data.get(slave.getUUID());
        if (entry == null) {
            entry = SlaveAuditData.SlaveAuditEntry.createNew(slave.getUUID());
            entry = entry.withPlacement(
                    slaveName(slave),
                    slave.getOwnerUuid(),
                    professionId(slave),
                    System.currentTimeMillis(),
                    serverLevel.dimension().location(),
                    slave.blockPosition(),
                    slave.getOwnerUuid());
        }
        data.put(entry.withRelease(
                slaveName(slave),
                professionId(slave),
                System.currentTimeMillis(),
                serverLevel.dimension().location(),
                slave.blockPosition(),
                player != null ? player.getUUID() : null));
    }

    public static void recordWorkActivated(SlaveEntity slave, @Nullable Player player) {
        if (!SlavesConfig.isSlaveAuditTrackingEnabled()) {
            return;
        }
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        SlaveAuditData data = SlaveAuditData.get(serverLevel.getServer());
        SlaveAuditData.SlaveAuditEntry entry = data.get(slave.getUUID());
        if (entry == null) {
            entry = SlaveAuditData.SlaveAuditEntry.createNew(slave.getUUID());
            entry = entry.withPlacement(
                    slaveName(slave),
                    slave.getOwnerUuid(),
                    professionId(slave),
                    System.currentTimeMillis(),
                    serverLevel.dimension().location(),
                    slave.blockPosition(),
                    slave.getOwnerUuid());
        }
        // The actor is the player, otherwise the slave's owner, otherwise null.
        UUID actor = player != null ? player.getUUID() : slave.getOwnerUuid() != null ? slave.getOwnerUuid() : null;
        data.put(entry.withWorkActivation(
                slaveName(slave),
                professionId(slave),
                System.currentTimeMillis(),
                serverLevel.dimension().location(),
                slave.blockPosition(),
                actor));
    }

    /**
     * Uses the text of the entity's display name as shown in game.
     */
    private static String slaveName(SlaveEntity slave) {
        return slave.getDisplayName().getString();
    }

    /**
     * Empty text when the slave has no profession, the same default createNew uses.
     */
    private static String professionId(SlaveEntity slave) {
        SlaveProfession profession = slave.getProfession();
        return profession != null ? profession.getSerializedName() : "";
    }
}
