/*
 * Every tenth tick on the server, each active warrior pulls matching ground items from around
 * itself into its personal inventory. The search box reaches 16 blocks horizontally and 8
 * vertically, and items must also lie within 16 blocks in straight-line distance. Items qualify by
 * a fixed drop list, collar parts, the squashed cockroach item, or extra item ids from the config.
 * Items are moved until the inventory fills, and a stack that only partly fits stays on the ground
 * with the remainder.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.CollarParts;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/** Warriors periodically vacuum mob-style drops in radius into their personal inventory. */
public final class WarriorLootCollector {
    /**
     * Also used as the straight-line distance limit, so box corners are excluded. An item 12
     * blocks out on both horizontal axes lies inside the box but about 17 blocks away, and is
     * skipped.
     */
    private static final double PICKUP_RADIUS = 16.0D;
    private static final double PICKUP_RADIUS_Y = 8.0D;
    /**
     * Scans run when tickCount is 0, 10, 20 and so on, which is twice a second at 20 ticks per
     * second.
     */
    private static final int SCAN_INTERVAL = 10;

    /** Typical monster drops — targeted mob loot, pearls, nuggets, etc. */
    private static final Set<Item> MONSTER_LOOT = Set.of(
            Items.ROTTEN_FLESH,
            Items.BONE,
            Items.STRING,
            Items.SPIDER_EYE,
            Items.GUNPOWDER,
            Items.ENDER_PEARL,
            Items.SLIME_BALL,
            Items.MAGMA_CREAM,
            Items.BLAZE_ROD,
            Items.GHAST_TEAR,
            Items.PHANTOM_MEMBRANE,
            Items.PRISMARINE_SHARD,
            Items.PRISMARINE_CRYSTALS,
            Items.COD,
            Items.EMERALD,
            Items.TOTEM_OF_UNDYING,
            Items.SHULKER_SHELL,
            Items.GOLD_NUGGET,
            Items.GOLD_INGOT,
            Items.IRON_INGOT,
            Items.COPPER_INGOT,
            Items.COAL,
            Items.LEATHER,
            Items.PORKCHOP,
            Items.NAUTILUS_SHELL,
            Items.CARROT,
            Items.POTATO,
            Items.REDSTONE,
            Items.GLOWSTONE_DUST,
            Items.SUGAR,
            Items.GLASS_BOTTLE,
            Items.STICK,
            Items.BLACKSTONE,
            Items.WITHER_SKELETON_SKULL,
            Items.CREEPER_HEAD,
            Items.ZOMBIE_HEAD,
            Items.SKELETON_SKULL,
            Items.PIGLIN_HEAD,
            Items.BREEZE_ROD,
            Items.NETHER_STAR
    );

    private WarriorLootCollector() {
    }

    /**
     * Registry ids are checked against the config only after the fixed sets miss, so the config
     * can add items but cannot remove the built-in ones.
     */
    public static boolean isCollectibleLoot(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Item item = stack.getItem();
        if (MONSTER_LOOT.contains(item)
                || CollarParts.all().contains(item)
                || item == ModItems.SQUASHED_COCKROACH.get()) {
            return true;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        return SlavesConfig.isWarriorExtraLootItem(itemId);
    }

    public static void tick(SlaveEntity slave) {
        if (slave.level().isClientSide()
                || !slave.isWarriorProfession()
                || slave.isReleased()
                || slave.tickCount % SCAN_INTERVAL != 0) {
            return;
        }
        // Checking for a full inventory before the entity query skips the area search entirely
        // when nothing could be stored.
        if (slave.isPersonalInventoryFull()) {
            return;
        }

        ServerLevel level = (ServerLevel) slave.level();
        AABB searchArea = slave.getBoundingBox().inflate(PICKUP_RADIUS, PICKUP_RADIUS_Y, PICKUP_RADIUS);
        List<ItemEntity> drops = level.getEntitiesOfClass(
                ItemEntity.class,
                searchArea,
                e -> e.isAlive()
                        && !e.getItem().isEmpty()
                        && isCollectibleLoot(e.getItem())
                        && slave.distanceToSqr(e) <= PICKUP_RADIUS * PICKUP_RADIUS
        );

        // Fullness is checked again before each drop, because earlier insertions in the same scan
        // may have filled the inventory.
        for (ItemEntity drop : drops) {
            if (slave.isPersonalInventoryFull()) {
                break;
            }
            vacuumItem(slave, drop);
        }
    }

    /**
     * The insert works on a copy, and the amount collected is the original count minus the
     * leftover. For example, with 64 on the ground and room for 40, 40 are collected and the
     * ground entity keeps 24.
     */
    private static void vacuumItem(SlaveEntity slave, ItemEntity ground) {
        ItemStack stack = ground.getItem().copy();
        int originalCount = stack.getCount();
        ItemStack remaining = slave.insertPersonalItem(stack);
        int collected = originalCount - remaining.getCount();
        // If nothing fit, the ground item is left exactly as it was.
        if (collected <= 0) {
            return;
        }

        ItemStack onGround = ground.getItem().copy();
        onGround.shrink(collected);
        if (onGround.isEmpty()) {
            ground.discard();
        } else {
            ground.setItem(onGround);
        }
    }
}
