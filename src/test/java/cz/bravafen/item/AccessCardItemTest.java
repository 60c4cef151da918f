/*
 * Tests the access card's use. A first use programs the card to the user, a later sneak-use by its
 * owner clears the network grants that owner gave, and a sneak-use by anyone else fails. Grants
 * are kept per level in NetworkAccess, so cleanUp clears the shared player's grants, and the
 * second test clears its own card owner's grants itself.
 */
package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;
import cz.bravafen.storage.AccessCardHelper;
import cz.bravafen.storage.NetworkAccess;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AccessCardItemTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final ServerPlayer player = EXAMPLE.player;

    @AfterEach
    void cleanUp() {
        player.setShiftKeyDown(false);
        NetworkAccess.clearAll(level, player.getUUID());
        player.getInventory().clearContent();
    }

    /**
     * Builds a second player from a name; nameUUIDFromBytes gives the same UUID for the same name
     * every time.
     */
    private static ServerPlayer stranger(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        return new ServerPlayer(EXAMPLE.server, EXAMPLE.server.overworld(), profile, ClientInformation.createDefault());
    }

    /**
     * Puts the card in the main hand and calls the item's use directly, keeping only the
     * interaction result.
     */
    private InteractionResult use(ServerPlayer user, ItemStack card) {
        user.setItemInHand(InteractionHand.MAIN_HAND, card);
        return ModItems.ACCESS_CARD.get().use(level, user, InteractionHand.MAIN_HAND).getResult();
    }

    @Test
    void useProgramsTheCardAndSneakUseByItsOwnerClearsTheGrants() {
        ItemStack card = new ItemStack(ModItems.ACCESS_CARD.get());
        assertEquals(InteractionResult.SUCCESS, use(player, card));
        assertEquals(player.getUUID(), AccessCardHelper.getOwner(card));
        // The shared example player is named Player, which the card stores as its owner's display
        // name.
        assertEquals("Player", AccessCardHelper.getOwnerDisplayName(card));
        // A programmed card has no plain use.
        assertEquals(InteractionResult.PASS, use(player, card));

        ServerPlayer friend = stranger("CardFriend");
        NetworkAccess.grant(level, player.getUUID(), friend.getUUID());
        // Sneaking turns the next use into clearing the owner's grants, so the friend loses
        // access.
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, use(player, card));
        assertFalse(NetworkAccess.canAccess(level, player.getUUID(), friend.getUUID()));
    }

    @Test
    void sneakUseOfSomeoneElsesCardFails() {
        ItemStack card = new ItemStack(ModItems.ACCESS_CARD.get());
        ServerPlayer owner = stranger("CardOwner");
        AccessCardHelper.program(card, owner);
        NetworkAccess.grant(level, owner.getUUID(), player.getUUID());
        player.setShiftKeyDown(true);

        // The foreign owner's grant survives the failed sneak-use, and the user is told why.
        assertEquals(InteractionResult.FAIL, use(player, card));
        assertTrue(NetworkAccess.canAccess(level, owner.getUUID(), player.getUUID()));
        assertEquals("This access card belongs to someone else.", player.getReceivedMessages().getLast().getString());
        NetworkAccess.clearAll(level, owner.getUUID());
    }
}
