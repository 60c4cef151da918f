/*
 * Drives the mod's slave-related listeners in a shared example server around (41000.5, 64,
 * 41000.5), either by posting NeoForge events straight to the bus or by dealing lethal damage.
 * Entities are made through spawn, which records them so cleanUp can discard them. The server,
 * level and player are shared by every test, so cleanUp also removes nearby dropped items and
 * restores the drop chance, game mode and inventory that tests change.
 */
package cz.bravafen.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.CollarParts;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The game events the mod listens to around slaves, villagers and the mobs a player kills. */
class SlaveEventsTest {
    /**
     * Loaded once for the class; its server and player outlive each test, so any change a test
     * makes must be undone in cleanUp.
     */
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    /**
     * Half-block coordinates put spawned entities at block centres; (int) X gives block 41000 for
     * the farmland test.
     */
    private static final double X = 41000.5;
    private static final double Z = 41000.5;
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final ServerPlayer player = EXAMPLE.player;
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        spawned.forEach(Entity::discard);
        // Removes item entities within 10 blocks sideways of the test point, at heights 0 to 200,
        // so drops from one kill can't satisfy a later drop check.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(X - 10, 0, Z - 10, X + 10, 200, Z + 10)).forEach(Entity::discard);
        // The collar-part test raises the chance to 1.0; this puts back the configured default.
        SlavesConfig.ZOMBIE_DROP_CHANCE.set(SlavesConfig.ZOMBIE_DROP_CHANCE.getDefault());
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
    }

    /**
     * Creates the entity at (X + dx, 64, Z) with yaw and pitch 0, adds it to the level and records
     * it for cleanUp.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double dx) {
        T entity = type.create(level);
        entity.moveTo(X + dx, 64, Z, 0, 0);
        level.addFreshEntity(entity);
        spawned.add(entity);
        return entity;
    }

    /**
     * Spawns a slave two blocks east of X, owned by the shared player and given the profession.
     */
    private SlaveEntity slave(SlaveProfession profession) {
        SlaveEntity slave = spawn(ModEntities.SLAVE.get(), 2);
        slave.setOwner(player);
        slave.assignProfession(profession, false);
        return slave;
    }

    /**
     * post returns the event it was given, so its cancel flag shows whether a listener rejected
     * the hit.
     */
    private static boolean cancelled(LivingIncomingDamageEvent event) {
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    @Test
    void clickingAVillagerWithACollarEnslavesItAndEndsTheInteraction() {
        player.teleportTo(level, X, 64, Z, 0, 0);
        Villager villager = spawn(EntityType.VILLAGER, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SLAVE_COLLAR.get()));
        // The listener's cancel flag and result are read back from the posted event rather than
        // from a simulated click.
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, villager));

        assertTrue(event.isCanceled());
        assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
        // Enslaving removes the villager from the world and puts one bound slave item in the
        // player's inventory.
        assertTrue(villager.isRemoved());
        assertEquals(1, player.getInventory().countItem(ModItems.BOUND_SLAVE.get()));
    }

    @Test
    void slavesIgnorePlayerDamageAndOnlyWarriorsTakeOtherHits() {
        Zombie zombie = spawn(EntityType.ZOMBIE, 4);
        SlaveEntity farmer = slave(SlaveProfession.FARMER);
        SlaveEntity warrior = slave(SlaveProfession.WARRIOR);

        // A mob hitting a farmer is cancelled and a player hitting a warrior is cancelled, while a
        // mob hitting a warrior and a player hitting an ordinary zombie both go through.
        assertTrue(cancelled(new LivingIncomingDamageEvent(farmer, level.damageSources().mobAttack(zombie), 2)));
        assertTrue(cancelled(new LivingIncomingDamageEvent(warrior, level.damageSources().playerAttack(player), 2)));
        assertFalse(cancelled(new LivingIncomingDamageEvent(warrior, level.damageSources().mobAttack(zombie), 2)));
        assertFalse(cancelled(new LivingIncomingDamageEvent(zombie, level.damageSources().playerAttack(player), 2)));
    }

    @Test
    void aButcherKillDropsNothingOnce() {
        Zombie zombie = spawn(EntityType.ZOMBIE, 4);
        // The tag marks a butcher kill. The first drops event empties the list and removes the
        // tag, so the second event with one fresh drop keeps it.
        zombie.addTag("slaves_butcher_kill");
        DamageSource source = level.damageSources().generic();
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, X, 64, Z, new ItemStack(Items.ROTTEN_FLESH))));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(zombie, source, drops, false));
        assertTrue(drops.isEmpty());
        assertFalse(zombie.getTags().contains("slaves_butcher_kill"));

        drops.add(new ItemEntity(level, X, 64, Z, new ItemStack(Items.ROTTEN_FLESH)));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(zombie, source, drops, false));
        assertEquals(1, drops.size());
    }

    @Test
    void slavesDoNotTrampleFarmlandButOthersDo() {
        // No block is placed here; the event carries a farmland state itself, and only the
        // trampling entity differs between the two posts.
        BlockPos farmland = new BlockPos((int) X, 63, (int) Z);
        SlaveEntity slave = slave(SlaveProfession.FARMER);
        Villager villager = spawn(EntityType.VILLAGER, 1);
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, farmland, Blocks.FARMLAND.defaultBlockState(), 2, slave)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, farmland, Blocks.FARMLAND.defaultBlockState(), 2, villager)).isCanceled());
    }

    @Test
    void zombiesKilledByASurvivalPlayerDropCollarPartsButNotForCreativeKillers() {
        // A chance of 1.0 makes the drop certain, and 1000 damage kills the zombie in one hit so
        // its drops are spawned.
        SlavesConfig.ZOMBIE_DROP_CHANCE.set(1.0);
        player.teleportTo(level, X, 64, Z, 0, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE, 1);
        zombie.hurt(level.damageSources().playerAttack(player), 1000);
        assertTrue(droppedCollarPart(zombie));

        player.setGameMode(GameType.CREATIVE);
        Zombie second = spawn(EntityType.ZOMBIE, -1);
        second.hurt(level.damageSources().playerAttack(player), 1000);
        assertFalse(droppedCollarPart(second));
    }

    /**
     * Searches item entities in the body's bounding box grown by one block each way for any collar
     * part item.
     */
    private boolean droppedCollarPart(Entity around) {
        return level.getEntitiesOfClass(ItemEntity.class, around.getBoundingBox().inflate(1))
                .stream().anyMatch(item -> CollarParts.all().contains(item.getItem().getItem()));
    }

    @Test
    void aPlayersKillGivesXpToTheWarriorFollowingThem() {
        player.teleportTo(level, X, 64, Z, 0, 0);
        // The warrior stands at X + 2 and the zombies at X + 6; a kill while the warrior is not
        // following leaves its XP at 0.
        SlaveEntity warrior = slave(SlaveProfession.WARRIOR);
        Zombie first = spawn(EntityType.ZOMBIE, 6);
        first.hurt(level.damageSources().playerAttack(player), 1000);
        assertEquals(0, warrior.getWarriorXp());

        warrior.setFollowingPlayer(player, true);
        Zombie second = spawn(EntityType.ZOMBIE, 6);
        second.hurt(level.damageSources().playerAttack(player), 1000);
        assertTrue(warrior.getWarriorXp() > 0);
    }
}
