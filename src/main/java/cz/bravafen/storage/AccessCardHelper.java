/*
 * Reads, programs and refreshes access cards, items whose owner identity and granted-player list
 * are stored as data components on the stack. The owner component marks a card as programmed. The
 * granted list is only a display cache, rebuilt by syncCardDisplay from the grants held in
 * NetworkAccessData. When grants change, clearGrants or the sync methods walk online players'
 * inventories and placed access terminals and rewrite each card whose owner matches an identity.
 * The stacks are changed in place, so the inventory or terminal slot holding a card sees the
 * update without the card being put back.
 */
package cz.bravafen.storage;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.data.GrantedAccessList;
import cz.bravafen.data.GrantedPlayerEntry;
import cz.bravafen.data.OwnerIdentity;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModItems;
import cz.bravafen.world.AccessTerminalPlacementData;
import cz.bravafen.world.NetworkAccessData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Logic for access cards.
 * The card stores the owner's identity plus a cached granted-access list.
 */
public final class AccessCardHelper {

    private AccessCardHelper() {}

    public static boolean isAccessCard(ItemStack stack) {
        return stack.is(ModItems.ACCESS_CARD.get());
    }

    /**
     * A card counts as programmed as soon as the owner component exists; the granted list may
     * still be absent.
     */
    public static boolean isProgrammed(ItemStack stack) {
        return stack.has(ModDataComponents.OWNER_IDENTITY.get());
    }

    @Nullable
    public static UUID getOwner(ItemStack stack) {
        OwnerIdentity owner = stack.get(ModDataComponents.OWNER_IDENTITY.get());
        return owner != null ? owner.ownerUuid() : null;
    }

    /**
     * Returns an empty string for an unprogrammed card, and the UUID text when the stored name is
     * empty.
     */
    public static String getOwnerDisplayName(ItemStack stack) {
        OwnerIdentity owner = stack.get(ModDataComponents.OWNER_IDENTITY.get());
        if (owner == null) return "";
        if (!owner.displayName().isEmpty()) return owner.displayName();
        return owner.ownerUuid().toString();
    }

    /** Program a fresh card with the player's UUID, leaving the granted list untouched. */
    public static void program(ItemStack stack, Player player) {
        // Overwrites any earlier owner. The name is the one known at programming time;
        // syncCardDisplay later replaces it if the resolved name differs.
        stack.set(ModDataComponents.OWNER_IDENTITY.get(),
                new OwnerIdentity(player.getUUID(), player.getGameProfile().getName()));
    }

    /** Clear every grant tied to the card's owner identity and resync cards. */
    public static void clearGrants(ServerLevel level, UUID identity) {
        // Grants are cleared before the resync, so every matching card then finds an empty set and
        // drops its granted-list component.
        NetworkAccess.clearAll(level, identity);
        syncAllCardsForIdentity(level.getServer(), identity);
    }

    /** Rebuilds the owner name and granted list cached on the card for the given identity. */
    public static void syncCardDisplay(ItemStack stack, ServerLevel level, UUID identity) {
        // The owner name is refreshed from the card's own owner, while the granted list below is
        // looked up by the identity argument.
        OwnerIdentity owner = stack.get(ModDataComponents.OWNER_IDENTITY.get());
        if (owner != null) {
            String ownerName = resolveDisplayName(level, owner.ownerUuid());
            // The component is only replaced when the resolved name actually differs.
            if (!ownerName.equals(owner.displayName())) {
                stack.set(ModDataComponents.OWNER_IDENTITY.get(),
                        new OwnerIdentity(owner.ownerUuid(), ownerName));
            }
        }

        Set<UUID> grantedPlayers = NetworkAccessData.get(level).getGrantedPlayers(identity);
        // With no grants the component is removed rather than stored empty, so getGrantedEntries
        // then yields an empty list.
        if (grantedPlayers.isEmpty()) {
            stack.remove(ModDataComponents.GRANTED_ACCESS.get());
            return;
        }

        List<GrantedPlayerEntry> entries = new ArrayList<>();
        // Entries follow the iteration order of the set returned by NetworkAccessData, and each
        // name is resolved at this moment.
        for (UUID granted : grantedPlayers) {
            entries.add(new GrantedPlayerEntry(granted, resolveDisplayName(level, granted)));
        }
        stack.set(ModDataComponents.GRANTED_ACCESS.get(), new GrantedAccessList(entries));
    }

    /** Syncs any access cards owned by `identity` in online players' inventories and placed terminals. */
    public static void syncAllCardsForIdentity(MinecraftServer server, UUID identity) {
        // Only online players are visited; cards held by offline players are not reached by this
        // pass.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncMatchingCardsInInventory(player, identity);
        }
        for (ServerLevel level : server.getAllLevels()) {
            syncMatchingCardsInTerminals(level, identity);
        }
    }

    /** Resyncs every owner identity found on cards in the player's inventory. */
    public static void syncAllCardsInInventory(ServerPlayer player) {
        // A set ensures each identity is synced once, even when the player carries several cards
        // for the same owner.
        Set<UUID> identities = new HashSet<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            UUID owner = getOwner(player.getInventory().getItem(i));
            if (owner != null) identities.add(owner);
        }
        MinecraftServer server = player.serverLevel().getServer();
        for (UUID identity : identities) {
            // Each call resyncs that identity's cards across all online players and terminals, not
            // just this player's inventory.
            syncAllCardsForIdentity(server, identity);
        }
    }

    private static void syncMatchingCardsInInventory(ServerPlayer player, UUID identity) {
        ServerLevel level = player.serverLevel();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (matchesIdentity(stack, identity)) {
                syncCardDisplay(stack, level, identity);
            }
        }
    }

    private static void syncMatchingCardsInTerminals(ServerLevel level, UUID identity) {
        AccessTerminalPlacementData placementData = AccessTerminalPlacementData.get(level);
        for (long posKey : placementData.getTerminalPositions()) {
            BlockPos pos = BlockPos.of(posKey);
            // Positions in unloaded chunks are skipped, so cards inside those terminals keep their
            // old cached data.
            if (!level.hasChunkAt(pos)) continue;
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // A recorded position that no longer holds an access terminal is ignored.
            if (!(blockEntity instanceof AccessTerminalBlockEntity terminal)) continue;

            // The card is read from slot 0 of the terminal.
            ItemStack card = terminal.getItem(0);
            if (!matchesIdentity(card, identity)) continue;

            syncCardDisplay(card, level, identity);
            // Called after the card stack has already been changed in place by syncCardDisplay.
            terminal.notifyCardDisplayChanged();
        }
    }

    public static List<GrantedPlayerEntry> getGrantedEntries(ItemStack stack) {
        GrantedAccessList data = stack.get(ModDataComponents.GRANTED_ACCESS.get());
        return data != null ? data.entries() : List.of();
    }

    /**
     * Tries the online player's name first, then the server profile cache, then the UUID text; an
     * unknown offline player therefore shows as its UUID string.
     */
    public static String resolveDisplayName(ServerLevel level, UUID playerUuid) {
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(playerUuid);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        return level.getServer().getProfileCache()
                .get(playerUuid)
                .map(profile -> profile.getName())
                .orElseGet(playerUuid::toString);
    }

    /** Verifies the player holds at least one programmed card with their own UUID. */
    public static boolean hasMatchingPlayerCard(Player player) {
        return findMatchingPlayerCard(player) != null;
    }

    /** Returns the first programmed access card in the player's inventory whose UUID matches the player. */
    @Nullable
    public static ItemStack findMatchingPlayerCard(Player player) {
        // Scans slots in index order and returns the stack itself, not a copy, so a caller
        // changing it changes the inventory item.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!isProgrammed(stack)) continue;
            UUID owner = getOwner(stack);
            if (owner != null && owner.equals(player.getUUID())) {
                return stack;
            }
        }
        return null;
    }

    /**
     * An unprogrammed card has no owner and never matches.
     */
    public static boolean matchesIdentity(ItemStack card, UUID identity) {
        UUID owner = getOwner(card);
        return owner != null && owner.equals(identity);
    }
}
