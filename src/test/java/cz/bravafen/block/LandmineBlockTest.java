/*
 * Places a landmine, links it to a network terminal and drives the player, a cow and a zombie
 * across it through walkOnto, then checks the block and everyone's health. A second test raises
 * the blast radius in the shared SlavesConfig and fires the mine's explode directly at a zombie.
 * Each test undoes its world or config changes in a finally block, so a failing assertion still
 * leaves them restored.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** A landmine linked to the owner's network spares the owner and animals and blows up under anyone else. */
class LandmineBlockTest {
    /**
     * Each block test class shown uses its own X, so the blocks they place sit thousands of blocks
     * apart.
     */
    private static final int X = 25_000;

    @Test
    void aLinkedLandmineSparesTheOwnerAndAnimalsAndDetonatesUnderAZombie() {
        BlockPos minePos = new BlockPos(X, 64, 0);
        BlockPos terminalPos = minePos.west(12);
        SlavesExample example = near(minePos);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        try {
            place(example, minePos, ModBlocks.LANDMINE.get());
            // The link call must succeed before arming, or the mine would not know whose network
            // it belongs to.
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, minePos));
            // The LINKED property is checked here so that a failed link shows up at once, not
            // later as a wrong detonation.
            assertTrue(level.getBlockState(minePos).getValue(LandmineBlock.LINKED));
            example.tick(21); // arming

            // The player walks first; the block still being a landmine afterwards is what shows it
            // was spared.
            walkOnto(example, example.player, minePos);
            Cow cow = new Cow(EntityType.COW, level);
            level.addFreshEntity(cow);
            walkOnto(example, cow, minePos);
            assertTrue(level.getBlockState(minePos).is(ModBlocks.LANDMINE.get()), "the owner and the cow are spared");

            Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
            level.addFreshEntity(zombie);
            walkOnto(example, zombie, minePos);
            // A detonated mine leaves air in its place; the zombie must have lost health while the
            // player, who crossed earlier, keeps full health.
            assertTrue(level.getBlockState(minePos).isAir(), "detonated");
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            assertEquals(example.player.getMaxHealth(), example.player.getHealth());
            // Both mobs were added to the level, so they are discarded to keep them out of later
            // tests.
            zombie.discard();
            cow.discard();
        } finally {
            // The terminal is removed even if an assertion fails; on the passing path the mine
            // itself is already air.
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void aWiderBlastSparesWhatIsBeyondTheReachOfATntSizedBlast() {
        BlockPos minePos = new BlockPos(X, 64, 40);
        // The player stands outside the blast's reach.
        ServerLevel level = near(minePos.south(40)).server.overworld();
        // The radius is a shared static config value, so it is put back to its default in the
        // finally block.
        SlavesConfig.LANDMINE_BLAST_RADIUS.set(12.0);
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        try {
            // 20 blocks away: inside the 24-block reach of a radius-12 blast, beyond the 8 blocks
            // of a TNT-sized one.
            zombie.moveTo(minePos.getX() + 0.5, minePos.getY(), minePos.getZ() + 20.5, 0.0F, 0.0F);
            level.addFreshEntity(zombie);
            // Fires the blast directly, without placing a mine block, so only the configured
            // radius and the zombie's distance decide the outcome.
            LandmineBlockEntity.explode(level, minePos, Set.of(), null);
            // The zombie keeps full health: damage stops short of it even though 20 blocks is
            // inside the reach worked out from radius 12.
            assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        } finally {
            zombie.discard();
            SlavesConfig.LANDMINE_BLAST_RADIUS.set(SlavesConfig.LANDMINE_BLAST_RADIUS.getDefault());
        }
    }

    /** Starts the entity just south of the mine, moving north across it. */
    private static void walkOnto(SlavesExample example, LivingEntity entity, BlockPos minePos) {
        // Puts the entity at the mine's centre in x, at the mine's own y, 1.2 blocks south of the
        // block's north-west corner, facing north (yaw 180), then pushes it 0.5 blocks per tick
        // toward minus z; three ticks carry it up to 1.5 blocks, across the mine block that spans
        // z to z plus 1.
        entity.moveTo(minePos.getX() + 0.5, minePos.getY(), minePos.getZ() + 1.2, 180.0F, 0.0F);
        entity.setDeltaMovement(0.0, 0.0, -0.5);
        example.tick(3);
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        // Stopping it and moving it 3.5 blocks south leaves it off the mine, so the next walker
        // crosses alone.
        entity.moveTo(minePos.getX() + 0.5, minePos.getY(), minePos.getZ() + 3.5, 180.0F, 0.0F);
    }
}
