/*
 * Calls each item's interaction hook directly against entities spawned near one fixed point on the
 * shared example server. Before each test the spawn cap is lifted and the player's menu and
 * inventory are reset. After each test the cap returns to its default, the player returns to
 * survival and any slaves within 20 blocks are discarded, so no test sees another test's slaves.
 * Results are read from the returned InteractionResult, the open container menu, the player's chat
 * messages and the entities left in the world.
 */
package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.SlaveProfessionMenu;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The collar, the bound slave it yields, the remote and the admin tool, used by the example's player. */
class SlaveItemsTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    /**
     * A point far from the other test classes' areas keeps their entities apart.
     */
    private static final double X = 33000.5;
    private static final double Z = 33000.5;
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final ServerPlayer player = EXAMPLE.player;

    @BeforeEach
    void standInOwnArea() {
        // With -1 the collar and bound slave work whatever slaves the shared player already owns.
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(-1);
        player.closeContainer();
        player.getInventory().clearContent();
        player.teleportTo(level, X, 64, Z, 0, 0);
    }

    @AfterEach
    void cleanUp() {
        player.setGameMode(GameType.SURVIVAL);
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.getDefault());
        player.closeContainer();
        level.getEntitiesOfClass(SlaveEntity.class, new AABB(X - 20, 0, Z - 20, X + 20, 200, Z + 20)).forEach(SlaveEntity::discard);
    }

    private Villager villager(boolean baby) {
        Villager villager = EntityType.VILLAGER.create(level);
        // One block east of the player keeps the villager within reach.
        villager.moveTo(X + 1, 64, Z, 0, 0);
        villager.setBaby(baby);
        level.addFreshEntity(villager);
        return villager;
    }

    private InteractionResult useOn(ItemStack stack, net.minecraft.world.entity.LivingEntity target) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Calls the item's own hook rather than the entity's interact, so only the item decides
        // the result.
        return stack.getItem().interactLivingEntity(stack, player, target, InteractionHand.MAIN_HAND);
    }

    @Test
    void collarTurnsAGrownVillagerIntoABoundSlaveItem() {
        ItemStack collars = new ItemStack(ModItems.SLAVE_COLLAR.get(), 2);
        Villager villager = villager(false);
        assertEquals(InteractionResult.SUCCESS, useOn(collars, villager));

        assertTrue(villager.isRemoved());
        // Exactly one of the two collars is spent.
        assertEquals(1, collars.getCount());
        // The whole main inventory is searched, because the slot the bound slave lands in is not
        // fixed.
        ItemStack bound = player.getInventory().items.stream().filter(s -> s.is(ModItems.BOUND_SLAVE.get())).findFirst().orElseThrow();
        BoundSlaveData data = bound.get(ModDataComponents.BOUND_SLAVE_DATA.get());
        // The collar records a name and a skin taken from the villager, and neither may be empty.
        assertFalse(data.villagerName().isEmpty());
        assertFalse(data.skinId().isEmpty());
    }

    @Test
    void collarLeavesBabiesAloneAndRefusesWhileAcquisitionIsOff() {
        ItemStack collar = new ItemStack(ModItems.SLAVE_COLLAR.get());
        Villager baby = villager(true);
        // PASS lets the interaction fall through, so the baby stays and the collar is kept.
        assertEquals(InteractionResult.PASS, useOn(collar, baby));
        assertFalse(baby.isRemoved());

        // A cap of 0 turns acquisition off; the refusal message quotes the cap.
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(0);
        Villager grown = villager(false);
        assertEquals(InteractionResult.PASS, useOn(collar, grown));
        assertFalse(grown.isRemoved());
        assertEquals(1, collar.getCount());
        assertTrue(player.getReceivedMessages().getLast().getString().contains("more than 0"));
    }

    @Test
    void boundSlaveAsksForAProfessionThenSpawnsTheNamedSlave() {
        ItemStack bound = new ItemStack(ModItems.BOUND_SLAVE.get());
        // The data is set by hand, with a name and a skin path but no profession.
        bound.set(ModDataComponents.BOUND_SLAVE_DATA.get(), new BoundSlaveData("Bondo", "male/m_slave1"));
        player.setItemInHand(InteractionHand.MAIN_HAND, bound);
        // With no profession stored, use opens the profession menu rather than spawning the slave
        // at once.
        ModItems.BOUND_SLAVE.get().use(level, player, InteractionHand.MAIN_HAND);

        SlaveProfessionMenu menu = assertInstanceOf(SlaveProfessionMenu.class, player.containerMenu);
        // An id one past the last ordinal is refused, so button ids map to SlaveProfession
        // ordinals.
        assertFalse(menu.clickMenuButton(player, SlaveProfession.values().length));
        assertTrue(menu.clickMenuButton(player, SlaveProfession.LUMBERJACK.ordinal()));

        List<SlaveEntity> slaves = level.getEntitiesOfClass(SlaveEntity.class, new AABB(X - 2, 60, Z - 2, X + 2, 70, Z + 2));
        assertEquals(1, slaves.size());
        SlaveEntity slave = slaves.getFirst();
        assertEquals("Bondo", slave.getName().getString());
        assertEquals(SlaveProfession.LUMBERJACK, slave.getProfession());
        assertTrue(slave.isOwnedBy(player));
        // Choosing a profession spends the bound slave stack and returns the player to the
        // inventory menu.
        assertTrue(bound.isEmpty());
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void boundSlaveIsRefusedAtTheSpawnLimit() {
        SlaveEntity owned = ModEntities.SLAVE.get().create(level);
        owned.moveTo(X, 64, Z + 3, 0, 0);
        level.addFreshEntity(owned);
        owned.setOwner(player);
        // One owned slave with a cap of 1 puts the player exactly at the limit.
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(1);

        ItemStack bound = new ItemStack(ModItems.BOUND_SLAVE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, bound);
        // At the limit, use does not consume the action, the stack keeps its one item and no menu
        // opens.
        assertFalse(ModItems.BOUND_SLAVE.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(1, bound.getCount());
        assertSame(player.inventoryMenu, player.containerMenu);
        assertTrue(player.getReceivedMessages().getLast().getString().contains("more than 1"));
    }

    @Test
    void remoteOpensTheProfessionMenuOfOwnSlavesOnly() {
        SlaveEntity slave = ModEntities.SLAVE.get().create(level);
        slave.moveTo(X + 1, 64, Z, 0, 0);
        level.addFreshEntity(slave);
        ItemStack remote = new ItemStack(ModItems.SLAVE_REMOTE.get());

        // An unowned slave gives PASS and opens nothing.
        assertEquals(InteractionResult.PASS, useOn(remote, slave));
        assertSame(player.inventoryMenu, player.containerMenu);

        slave.setOwner(player);
        assertEquals(InteractionResult.SUCCESS, useOn(remote, slave));
        SlaveProfessionMenu menu = assertInstanceOf(SlaveProfessionMenu.class, player.containerMenu);
        assertSame(slave, menu.getSlave());
        // This menu also takes profession ordinals as button ids, and it applies the choice to the
        // remote's target.
        assertTrue(menu.clickMenuButton(player, SlaveProfession.BUTCHER.ordinal()));
        assertEquals(SlaveProfession.BUTCHER, slave.getProfession());
    }

    @Test
    void adminToolLevelsUpAWarriorForCreativePlayersOnly() {
        SlaveEntity warrior = ModEntities.SLAVE.get().create(level);
        warrior.moveTo(X + 1, 64, Z, 0, 0);
        level.addFreshEntity(warrior);
        warrior.setOwner(player);
        warrior.assignProfession(SlaveProfession.WARRIOR, false);
        int level0 = warrior.getWarriorLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ADMIN_TOOL.get()));

        // In survival the tool answers FAIL and the level stays the same.
        assertEquals(InteractionResult.FAIL, warrior.interact(player, InteractionHand.MAIN_HAND));
        assertEquals(level0, warrior.getWarriorLevel());
        player.setGameMode(GameType.CREATIVE);
        assertEquals(InteractionResult.SUCCESS, warrior.interact(player, InteractionHand.MAIN_HAND));
        assertEquals(level0 + 1, warrior.getWarriorLevel());
    }
}
