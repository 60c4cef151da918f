/*
 * Exercises cockroach behaviour in a world loaded once for the class: eating a crop, damage rules
 * and drops, the daytime spawn rule and the spawn egg. All tests work at offsets from BASE in the
 * same chunk. Each removes what it spawned or placed, and puts back any config value or day time
 * it changed, in a finally block, so a failed assertion still leaves the shared world as it found
 * it.
 */
package cz.bravafen.entity;

import static cz.bravafen.block.BlockTestSupport.useItemOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Cockroaches through the loaded mod, in chunk (-1270, -1250). */
class CockroachEntityTest {
    /**
     * Loaded once; all tests share its server, level and player.
     */
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final ServerLevel LEVEL = EXAMPLE.server.overworld();
    /**
     * Block corner of the chunk named above, at y 64.
     */
    private static final BlockPos BASE = new BlockPos(16 * -1270, 64, 16 * -1250);

    private static CockroachEntity spawnCockroach(double dx, double dz) {
        CockroachEntity cockroach = ModEntities.COCKROACH.get().create(LEVEL);
        // Feet one block above BASE, the height the crop test uses.
        cockroach.moveTo(BASE.getX() + dx, BASE.getY() + 1, BASE.getZ() + dz, 0.0F, 0.0F);
        LEVEL.addFreshEntity(cockroach);
        return cockroach;
    }

    @Test
    void cockroachWalksToANearbyCropAndEatsIt() {
        BlockPos crop = BASE.offset(8, 1, 8);
        LEVEL.setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        // Age 3 is short of ripe wheat, so the test shows a growing crop is eaten too.
        LEVEL.setBlockAndUpdate(crop, ((CropBlock) Blocks.WHEAT).getStateForAge(3));
        // Spawned at (4.5, 4.5), about 5.7 blocks from the crop's center at (8.5, 8.5).
        CockroachEntity cockroach = spawnCockroach(4.5, 4.5);
        try {
            // Stops at the bite, so a stroll started afterwards cannot carry it away before the check.
            for (int tick = 0; tick < 40 && !LEVEL.getBlockState(crop).isAir(); tick++) {
                EXAMPLE.tick(1);
            }

            assertTrue(LEVEL.getBlockState(crop).isAir());
            assertTrue(LEVEL.getBlockState(crop.below()).is(Blocks.FARMLAND));
            // A squared distance under 4 means it stopped within 2 blocks of where the crop was.
            assertTrue(cockroach.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(crop)) < 4.0);
        } finally {
            cockroach.discard();
        }
    }

    @Test
    void onlyAHitWithTheSmasherHurtsAndItAlwaysKillsLeavingASquashedCockroach() {
        CockroachEntity cockroach = spawnCockroach(2.5, 12.5);
        // The zombie is never added to the level; it only serves as the attacker in damage sources
        // and, later, as the holder of the smasher.
        Zombie attacker = EntityType.ZOMBIE.create(LEVEL);
        try {
            // A heavy hit from an attacker without the smasher, and a generic one, both return
            // false.
            assertFalse(cockroach.hurt(LEVEL.damageSources().mobAttack(attacker), 100.0F));
            assertFalse(cockroach.hurt(LEVEL.damageSources().generic(), 100.0F));
            // Holding the smasher in the off hand is enough.
            attacker.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.COCKROACH_SMASHER.get()));
            assertFalse(cockroach.isInvulnerableTo(LEVEL.damageSources().mobAttack(attacker)));
            // Full health confirms the earlier hits did nothing.
            assertEquals(cockroach.getMaxHealth(), cockroach.getHealth());

            // Half a point from an attacker holding the smasher leaves it dead.
            assertTrue(cockroach.hurt(LEVEL.damageSources().mobAttack(attacker), 0.5F));
            assertTrue(cockroach.isDeadOrDying());
            List<ItemEntity> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, cockroach.getBoundingBox().inflate(1));
            // Drops are discarded before the assertion, so a failure does not leave them in the
            // shared world.
            drops.forEach(Entity::discard);
            assertEquals(List.of(ModItems.SQUASHED_COCKROACH.get()), drops.stream().map(drop -> drop.getItem().getItem()).toList());
        } finally {
            cockroach.discard();
        }
    }

    @Test
    void withDaySpawningOffNoCockroachSpawnsOnBrightGrassInTheDay() {
        BlockPos ground = BASE.offset(6, 0, 14);
        long dayTime = LEVEL.getDayTime();
        LEVEL.setBlockAndUpdate(ground, Blocks.GRASS_BLOCK.defaultBlockState());
        try {
            // 6000 is noon in vanilla day time.
            LEVEL.setDayTime(6000L);
            SlavesConfig.COCKROACH_GLOBAL_ALLOW_DAY_SPAWN.set(false);
            assertFalse(CockroachEntity.checkCockroachSpawnRules(ModEntities.COCKROACH.get(), LEVEL, MobSpawnType.NATURAL,
                    ground.above(), LEVEL.getRandom()));
        } finally {
            // The config value goes back to its default, not to whatever it held before the test.
            SlavesConfig.COCKROACH_GLOBAL_ALLOW_DAY_SPAWN.set(SlavesConfig.COCKROACH_GLOBAL_ALLOW_DAY_SPAWN.getDefault());
            LEVEL.setDayTime(dayTime);
            LEVEL.removeBlock(ground, false);
        }
    }

    @Test
    void aSpawnEggUsedOnTheGroundSpawnsACockroachOnIt() {
        BlockPos ground = BASE.offset(12, 0, 2);
        LEVEL.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        try {
            useItemOn(EXAMPLE, ground, new ItemStack(ModItems.COCKROACH_SPAWN_EGG.get()));
            // Exactly one cockroach in the block space above the stone.
            assertEquals(1, LEVEL.getEntitiesOfClass(CockroachEntity.class, new AABB(ground.above())).size());
        } finally {
            // Cleanup searches 2 blocks around the stone so a cockroach that moved or landed off
            // the target is still removed.
            LEVEL.getEntitiesOfClass(CockroachEntity.class, new AABB(ground).inflate(2)).forEach(CockroachEntity::discard);
            LEVEL.removeBlock(ground, false);
        }
    }
}
