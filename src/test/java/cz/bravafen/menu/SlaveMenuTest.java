/*
 * Exercises the slave's own menu, opened by interacting with an owned slave, through its buttons
 * and its shift-click handling. Each test spawns a fresh slave near a fixed point and gives it to
 * the shared player with a profession and the name Menuo. It then interacts with the slave to
 * obtain a SlaveMenu. The spawn cap is lifted before each test and restored after, and slaves in
 * the area are discarded. Unknown button ids, and clicks from anyone but the owner, return false
 * and change nothing.
 */
package cz.bravafen.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SlaveMenuTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final double X = 44000.5;
    private static final double Z = 44000.5;
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final ServerPlayer player = EXAMPLE.player;
    /**
     * The same box serves both to find returned slaves and to clear them away afterwards.
     */
    private final AABB area = new AABB(X - 10, 0, Z - 10, X + 10, 200, Z + 10);

    @BeforeEach
    void setUp() {
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(-1);
        player.getInventory().clearContent();
        player.teleportTo(level, X, 64, Z, 0, 0);
    }

    @AfterEach
    void cleanUp() {
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.getDefault());
        player.closeContainer();
        player.getInventory().clearContent();
        level.getEntitiesOfClass(SlaveEntity.class, area).forEach(SlaveEntity::discard);
    }

    private SlaveMenu openMenuOfNewSlave(SlaveProfession profession) {
        SlaveEntity slave = ModEntities.SLAVE.get().create(level);
        slave.moveTo(X + 1, 64, Z, 0, 0);
        level.addFreshEntity(slave);
        slave.setOwner(player);
        slave.assignProfession(profession, false);
        slave.renameFromGui("Menuo");
        // With an empty hand, interacting with an owned slave opens SlaveMenu; the cast check
        // fails the test otherwise.
        slave.interact(player, InteractionHand.MAIN_HAND);
        return assertInstanceOf(SlaveMenu.class, player.containerMenu);
    }

    @Test
    void recallPutsTheSlaveIntoItsCollarAndPlacingTheCollarBringsItBackAsItWas() {
        SlaveMenu menu = openMenuOfNewSlave(SlaveProfession.LUMBERJACK);
        // Recall removes the slave, puts a bound slave item in the owner's inventory and closes
        // the menu.
        assertTrue(menu.clickMenuButton(player, SlaveMenu.BUTTON_RECALL_SLAVE));
        assertTrue(menu.getSlave().isRemoved());
        assertSame(player.inventoryMenu, player.containerMenu);

        // The item from the recall carries the slave's profession, name and owner.
        ItemStack collar = player.getInventory().items.stream().filter(stack -> stack.is(ModItems.BOUND_SLAVE.get())).findFirst().orElseThrow();
        player.setItemInHand(InteractionHand.MAIN_HAND, collar);
        ModItems.BOUND_SLAVE.get().use(level, player, InteractionHand.MAIN_HAND);
        // A saved profession needs no profession menu: the slave is back at once.
        assertSame(player.inventoryMenu, player.containerMenu);
        // Removed slaves are filtered out, so the recalled original is not counted.
        List<SlaveEntity> back = level.getEntitiesOfClass(SlaveEntity.class, area, slave -> !slave.isRemoved());
        assertEquals(1, back.size());
        assertEquals(SlaveProfession.LUMBERJACK, back.getFirst().getProfession());
        assertEquals("Menuo", back.getFirst().getName().getString());
        assertTrue(back.getFirst().isOwnedBy(player));
    }

    @Test
    void buttonsToggleTheSlaveForItsOwnerOnly() {
        SlaveMenu menu = openMenuOfNewSlave(SlaveProfession.FARMER);
        SlaveEntity slave = menu.getSlave();
        boolean farming = slave.isFarmingEnabled();
        assertTrue(menu.clickMenuButton(player, SlaveMenu.BUTTON_TOGGLE_FARMING));
        assertEquals(!farming, slave.isFarmingEnabled());
        assertTrue(menu.clickMenuButton(player, SlaveMenu.BUTTON_TOGGLE_FOLLOW));
        assertTrue(slave.isFollowingPlayer());
        // 99 matches no button.
        assertFalse(menu.clickMenuButton(player, 99));

        // A second player with a name-based UUID, so it is not the owner.
        ServerPlayer stranger = new ServerPlayer(EXAMPLE.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("MenuStranger".getBytes()), "MenuStranger"), ClientInformation.createDefault());
        // Neither button acts for the stranger: follow stays on and the slave stays in the world.
        assertFalse(menu.clickMenuButton(stranger, SlaveMenu.BUTTON_TOGGLE_FOLLOW));
        assertFalse(menu.clickMenuButton(stranger, SlaveMenu.BUTTON_RECALL_SLAVE));
        assertTrue(slave.isFollowingPlayer());
        assertFalse(slave.isRemoved());
    }

    @Test
    void shiftClickFromThePlayerBlockOfTheManagementTabFillsTheFoodSlot() {
        SlaveMenu menu = openMenuOfNewSlave(SlaveProfession.FARMER);
        // Selecting the tab decides which block of player slots the menu shows, and so what slot
        // 74 is.
        assertTrue(menu.clickMenuButton(player, SlaveMenu.BUTTON_SELECT_TAB_MANAGEMENT));
        // Menu slot 74 is the first main-row slot of the second player block, shown on tab 2.
        player.getInventory().setItem(9, new ItemStack(ModItems.SLOPS.get(), 20));

        // QUICK_MOVE is a shift-click; all twenty slops must move into the food slot.
        menu.clicked(74, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getSlot(SlaveMenu.FOOD_SLOT_INDEX).getItem().is(ModItems.SLOPS.get()));
        assertEquals(20, menu.getSlot(SlaveMenu.FOOD_SLOT_INDEX).getItem().getCount());
    }

    @Test
    void shiftClickFromAFullPlayerBlockNeverMergesAStackIntoItself() {
        SlaveMenu menu = openMenuOfNewSlave(SlaveProfession.FARMER);
        assertTrue(menu.clickMenuButton(player, SlaveMenu.BUTTON_SELECT_TAB_MANAGEMENT));
        // A full hotbar leaves the diamonds no room in the player's other block.
        for (int hotbar = 0; hotbar < 9; hotbar++) {
            player.getInventory().setItem(hotbar, new ItemStack(Items.COBBLESTONE, 64));
        }
        // The slave takes no diamonds and the hotbar has no room, so they move within the main rows.
        player.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 10));

        menu.clicked(74, 0, ClickType.QUICK_MOVE, player);
        // The count stays ten: the move neither duplicates nor loses any diamonds.
        assertEquals(10, player.getInventory().countItem(Items.DIAMOND));
    }
}
