/*
 * Decides whether a player may open, break or blow up network-linked blocks. Creative players
 * bypass every break and access check. Otherwise a block's linked access terminal supplies the
 * rule: either its network identity's grants or, when it has no identity, the player who placed
 * it. Unlinked blocks, and links whose terminal can't be resolved, are never protected.
 */
package cz.bravafen.storage;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.block.entity.LinkedNetworkDeviceBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Protection rules for breaking and opening network-linked blocks.
 */
public final class NetworkOwnership {

    private static final UUID UNASSIGNED =
            UUID.fromString("00000000-0000-0000-0000-000000000000");

    private NetworkOwnership() {}

    public static boolean canBypassProtection(Player player) {
        return player.isCreative();
    }

    @Nullable
    public static UUID getNetworkOwner(AccessTerminalBlockEntity controller) {
        // A network identity takes precedence over the placer. For example, a terminal with no
        // identity whose placer equals UNASSIGNED gives null, meaning nobody owns it.
        UUID identity = controller.getNetworkIdentity();
        if (identity != null) return identity;
        UUID placer = controller.getPlacerUuid();
        return placer.equals(UNASSIGNED) ? null : placer;
    }

    public static boolean canPlayerAccessNetwork(ServerLevel level, Player player,
                                                  AccessTerminalBlockEntity controller) {
        if (canBypassProtection(player)) return true;

        // When an identity is set, only its grant list is consulted and the placer is ignored.
        UUID identity = controller.getNetworkIdentity();
        if (identity != null) {
            return NetworkAccess.canAccess(level, identity, player.getUUID());
        }

        // Fallback for terminals without an identity: only the placer may access them.
        return controller.getPlacerUuid().equals(player.getUUID());
    }

    public static boolean canPlayerAccessIdentity(ServerLevel level, Player player, UUID identity) {
        return canBypassProtection(player) || NetworkAccess.canAccess(level, identity, player.getUUID());
    }

    public static boolean canPlayerBreakAccessTerminal(Player player, AccessTerminalBlockEntity core) {
        if (canBypassProtection(player)) return true;
        // An empty terminal can be broken by anyone. A non-empty one can be broken only by the
        // player whose UUID equals its identity, so granted players and a terminal without an
        // identity both give false.
        if (core.isEmpty()) return true;
        UUID identity = core.getNetworkIdentity();
        return identity != null && identity.equals(player.getUUID());
    }

    public static boolean canPlayerBreakStorage(ServerLevel level, Player player,
                                                StorageModuleBlockEntity storage) {
        if (canBypassProtection(player)) return true;
        // An unlinked module, or one whose terminal no longer resolves, is open to anyone.
        if (!storage.isLinked()) return true;

        AccessTerminalBlockEntity controller = storage.getLinkedAccessTerminal();
        if (controller == null) return true;

        return canPlayerAccessNetwork(level, player, controller);
    }

    public static boolean canPlayerBreakAutomaticDoor(Player player, AutomaticDoorBlockEntity door) {
        if (canBypassProtection(player)) return true;
        if (!door.isLinked()) return true;

        AccessTerminalBlockEntity controller = door.getLinkedAccessTerminal();
        if (controller == null) return true;

        // Doors are stricter than storage: only the owner from getNetworkOwner may break them, so
        // granted players are refused.
        UUID owner = getNetworkOwner(controller);
        return owner != null && owner.equals(player.getUUID());
    }

    public static boolean canPlayerBreakLandmine(ServerLevel level, Player player,
                                                 LandmineBlockEntity landmine) {
        if (canBypassProtection(player)) return true;
        if (!landmine.isLinked()) return true;

        AccessTerminalBlockEntity controller = landmine.getLinkedAccessTerminal();
        if (controller == null) return true;

        return canPlayerAccessNetwork(level, player, controller);
    }

    public static boolean canPlayerBreakCraftDevice(ServerLevel level, Player player,
                                                    LinkedNetworkDeviceBlockEntity device) {
        if (canBypassProtection(player)) return true;
        if (!device.isLinked()) return true;

        AccessTerminalBlockEntity controller = device.getLinkedAccessTerminal();
        if (controller == null) return true;

        return canPlayerAccessNetwork(level, player, controller);
    }

    public static boolean isAccessTerminalExplosionProtected(AccessTerminalBlockEntity core) {
        // Explosion protection is tied to the terminal having contents, the same condition that
        // lets anyone break it when empty.
        return !core.isEmpty();
    }

    public static boolean isStorageExplosionProtected(StorageModuleBlockEntity storage) {
        // Protected only while the link resolves to an actual terminal.
        return storage.isLinked() && storage.getLinkedAccessTerminal() != null;
    }

    public static boolean isAutomaticDoorExplosionProtected(AutomaticDoorBlockEntity door) {
        return door.isLinked() && door.getLinkedAccessTerminal() != null;
    }

    public static boolean isCraftDeviceExplosionProtected(LinkedNetworkDeviceBlockEntity device) {
        return device.isLinked() && device.getLinkedAccessTerminal() != null;
    }
}
