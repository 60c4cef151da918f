/*
 * Runs the slaves commands through the shared SlavesExample server and checks the chat lines they
 * return, using slaves placed at fixed overworld coordinates. spawnSlave creates each slave and
 * records it in spawned, and cleanUp discards them, resets the two config values a test may change
 * and empties the player's inventory, so tests do not see each other's state. The tests cover
 * listing, chunk-radius checks, argument and permission errors, checkinfo and tp to a loaded
 * slave, and, with audit tracking on, tp to the recorded position of a slave that is no longer
 * loaded.
 */
package cz.bravafen.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SlaveCommandsTest {
    /**
     * Loaded once and shared by every test, so the player's position, config values and inventory
     * carry over unless a test or cleanUp resets them.
     */
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    /**
     * Base block coordinates; the tests shift X by 48, 200 and 400 blocks to keep their slaves
     * apart.
     */
    private static final int X = 32008;
    private static final int Z = 32008;
    private final List<SlaveEntity> spawned = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        // The audit test discards its own slave, which is not in this list.
        spawned.forEach(SlaveEntity::discard);
        SlavesConfig.SLAVE_AUDIT_TRACKING_ENABLED.set(SlavesConfig.SLAVE_AUDIT_TRACKING_ENABLED.getDefault());
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.getDefault());
        EXAMPLE.player.getInventory().clearContent();
    }

    /**
     * Places a slave at the centre of block (x, 64, Z), names it and makes the example player its
     * owner.
     */
    private SlaveEntity spawnSlave(String name, int x) {
        ServerLevel level = EXAMPLE.server.overworld();
        SlaveEntity slave = ModEntities.SLAVE.get().create(level);
        slave.moveTo(x + 0.5, 64, Z + 0.5, 0, 0);
        slave.renameFromGui(name);
        // Kept still, so its chunk does not change while the commands run.
        slave.setNoAi(true);
        level.addFreshEntity(slave);
        slave.setOwner(EXAMPLE.player);
        spawned.add(slave);
        return slave;
    }

    /**
     * Substring match, since a line may hold more than the name, such as the owner prefix.
     */
    private static boolean anyLineHas(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void findListsLoadedSlavesAndCheckKeepsToItsChunkRadius() {
        spawnSlave("0CmdNear", X);
        // 48 blocks east is three chunks: with X = 32008 the near slave sits in chunk 2000 and
        // this one in chunk 2003, so radius 8 includes it and radius 2 does not.
        spawnSlave("0CmdFar", X + 16 * 3);
        // The player stands in the near slave's chunk, which is the centre the check command
        // measures from.
        EXAMPLE.player.teleportTo(EXAMPLE.server.overworld(), X + 0.5, 64, Z + 0.5, 0, 0);

        List<String> find = EXAMPLE.run("slaves find");
        assertTrue(anyLineHas(find, "[Player] 0CmdNear") && anyLineHas(find, "[Player] 0CmdFar"), find::toString);

        List<String> wide = EXAMPLE.run("slaves check 8");
        assertTrue(anyLineHas(wide, "0CmdNear") && anyLineHas(wide, "0CmdFar"), wide::toString);
        List<String> narrow = EXAMPLE.run("slaves check 2");
        // The header gives the radius and the count, here only the near slave.
        assertTrue(narrow.getFirst().startsWith("Slaves within 2 chunks: 1 "), narrow::toString);
        assertTrue(anyLineHas(narrow, "0CmdNear") && !anyLineHas(narrow, "0CmdFar"), narrow::toString);
    }

    @Test
    void argumentsAreCheckedAndUnknownSlavesReported() {
        // 33 is refused before any listing; the reply mentions 32.
        List<String> tooWide = EXAMPLE.run("slaves check 33");
        assertTrue(anyLineHas(tooWide, "32"), tooWide::toString);
        assertFalse(anyLineHas(tooWide, "Slaves within"), tooWide::toString);
        // Text that is not a UUID gets its own message, distinct from a well-formed UUID that
        // matches no slave.
        assertEquals(List.of("Invalid UUID: nope"), EXAMPLE.run("slaves checkinfo nope"));
        assertEquals(List.of("Slave not found."), EXAMPLE.run("slaves checkinfo " + UUID.randomUUID()));
        assertEquals(List.of("Slave not found and no last known position."), EXAMPLE.run("slaves tp " + UUID.randomUUID()));

        // Players below operator level do not have the command at all.
        int before = EXAMPLE.player.getReceivedMessages().size();
        EXAMPLE.commands.performPrefixedCommand(EXAMPLE.player.createCommandSourceStack().withPermission(1), "slaves find");
        List<String> denied = EXAMPLE.player.getReceivedMessages().subList(before, EXAMPLE.player.getReceivedMessages().size())
                .stream().map(message -> message.getString()).toList();
        assertTrue(anyLineHas(denied, "Unknown command") && !anyLineHas(denied, "Slaves found"), denied::toString);
    }

    @Test
    void checkinfoDescribesALiveSlaveAndTpGoesToIt() {
        // Spawned 200 blocks east, away from the other tests' slaves.
        SlaveEntity slave = spawnSlave("CmdInfo", X + 200);
        List<String> info = EXAMPLE.run("slaves checkinfo " + slave.getUUID());
        assertTrue(info.contains("Owner: Player") && info.contains("Slave: CmdInfo") && info.contains("Status: Active"), info::toString);

        // Moved away first so the tp has to change the player's position.
        EXAMPLE.player.teleportTo(EXAMPLE.server.overworld(), X + 0.5, 64, Z + 0.5, 0, 0);
        assertEquals(List.of("Teleported to CmdInfo."), EXAMPLE.run("slaves tp " + slave.getUUID()));
        assertEquals(slave.blockPosition(), EXAMPLE.player.blockPosition());
    }

    @Test
    void withAuditTrackingAPlacedSlaveThatIsNoLongerLoadedIsListedAndTpGoesToItsLastPosition() {
        // With audit tracking on, the test expects the placed slave's position to stay known after
        // the entity is gone.
        SlavesConfig.SLAVE_AUDIT_TRACKING_ENABLED.set(true);
        // -1 lifts the per-player limit, so the placement is not refused for the player's slave
        // count.
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(-1);
        CompoundTag state = new CompoundTag();
        state.putString("Profession", "farmer");
        state.putString("CustomName", "CmdGone");
        ItemStack collar = new ItemStack(ModItems.BOUND_SLAVE.get());
        // The collar's BoundSlaveData holds the slave's name and the state tag built above.
        collar.set(ModDataComponents.BOUND_SLAVE_DATA.get(), new BoundSlaveData("CmdGone", "male/m_slave1", state));
        EXAMPLE.player.teleportTo(EXAMPLE.server.overworld(), X + 400.5, 64, Z + 0.5, 0, 0);
        EXAMPLE.player.setItemInHand(InteractionHand.MAIN_HAND, collar);
        // Using the collar places the slave by the player, where the next line finds it within two
        // blocks of the player's bounding box.
        ModItems.BOUND_SLAVE.get().use(EXAMPLE.server.overworld(), EXAMPLE.player, InteractionHand.MAIN_HAND);
        SlaveEntity slave = EXAMPLE.server.overworld().getEntitiesOfClass(SlaveEntity.class, EXAMPLE.player.getBoundingBox().inflate(2)).getFirst();
        // Discarded, so the slave is no longer loaded and only its recorded position remains.
        slave.discard();

        // Radius 0 covers only the player's own chunk, where the slave was placed.
        List<String> check = EXAMPLE.run("slaves check 0");
        assertTrue(anyLineHas(check, "CmdGone"), check::toString);
        // Back at X, so tp must move the player to the recorded spot 400 blocks east.
        EXAMPLE.player.teleportTo(EXAMPLE.server.overworld(), X + 0.5, 64, Z + 0.5, 0, 0);
        List<String> tp = EXAMPLE.run("slaves tp " + slave.getUUID());
        // The reply names the dimension path and the block position, here (32408, 64, 32008).
        assertEquals(List.of("Teleported to the last known position of CmdGone: overworld (" + (X + 400) + ", 64, " + Z + ")"), tp);
        assertEquals(new BlockPos(X + 400, 64, Z), EXAMPLE.player.blockPosition());
    }
}
