/*
 * Breeds two rift grazers by hand in a world loaded once for the class, checking which food they
 * accept, how many berries are used and the baby's size; every grazer in the pen box is removed
 * afterwards.
 */
package cz.bravafen.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The rift grazer through the loaded mod, in chunk (-1280, -1250). */
class RiftGrazerEntityTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final ServerLevel LEVEL = EXAMPLE.server.overworld();
    /**
     * y 65 is the grazers' feet height.
     */
    private static final BlockPos BASE = new BlockPos(16 * -1280, 65, 16 * -1250);

    private static RiftGrazerEntity spawnGrazer(double dx) {
        RiftGrazerEntity grazer = ModEntities.RIFT_GRAZER.get().create(LEVEL);
        grazer.moveTo(BASE.getX() + dx, BASE.getY(), BASE.getZ() + 4.5, 0.0F, 0.0F);
        LEVEL.addFreshEntity(grazer);
        return grazer;
    }

    @Test
    void twoGrazersFedRiftBerriesBreedABaby() {
        // The two grazers stand three blocks apart along x.
        RiftGrazerEntity first = spawnGrazer(4.5);
        RiftGrazerEntity second = spawnGrazer(7.5);
        // The pen box reaches 16 blocks from BASE in each direction and is used both to count
        // grazers and to clear them.
        AABB pen = new AABB(BASE).inflate(16);
        ItemStack berries = new ItemStack(ModItems.RIFT_BERRY.get(), 5);
        try {
            // Wheat is not their food: interact passes and love mode stays off.
            EXAMPLE.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT));
            assertEquals(InteractionResult.PASS, first.interact(EXAMPLE.player, InteractionHand.MAIN_HAND));
            assertFalse(first.isInLove());

            EXAMPLE.player.setItemInHand(InteractionHand.MAIN_HAND, berries);
            first.interact(EXAMPLE.player, InteractionHand.MAIN_HAND);
            second.interact(EXAMPLE.player, InteractionHand.MAIN_HAND);
            assertTrue(first.isInLove() && second.isInLove());
            // One berry per grazer: 5 − 2 = 3.
            assertEquals(3, berries.getCount());

            // 100 ticks give the pair time to meet and breed.
            EXAMPLE.tick(100);

            List<RiftGrazerEntity> grazers = LEVEL.getEntitiesOfClass(RiftGrazerEntity.class, pen);
            // Two parents plus one baby.
            assertEquals(3, grazers.size());
            assertEquals(1, grazers.stream().filter(RiftGrazerEntity::isBaby).count());
            // A baby reports an age scale of half the adult size.
            assertEquals(0.5F, grazers.stream().filter(RiftGrazerEntity::isBaby).findFirst().orElseThrow().getAgeScale());
        } finally {
            // The main hand is emptied and every grazer in the pen, baby included, is discarded.
            EXAMPLE.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            LEVEL.getEntitiesOfClass(RiftGrazerEntity.class, pen).forEach(RiftGrazerEntity::discard);
        }
    }
}
