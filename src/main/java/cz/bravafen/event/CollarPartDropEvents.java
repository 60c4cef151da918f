/*
 * Adds one random collar part to the drops of an adult zombie, skeleton or villager recently
 * killed by a non-creative, non-fake player. The chance for each mob type comes from config. Both
 * mob drops and slave acquisition must be enabled.
 */
package cz.bravafen.event;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.util.CollarParts;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "slaves")
public final class CollarPartDropEvents {
    private CollarPartDropEvents() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!SlavesConfig.MOB_DROPS_ENABLED.get() || !SlavesConfig.isSlaveAcquisitionEnabled()) {
            return;
        }

        // instanceof also matches subclasses of these three types.
        if (!(event.getEntity() instanceof Zombie) && !(event.getEntity() instanceof Skeleton)
                && !(event.getEntity() instanceof Villager)) {
            return;
        }

        if (event.getEntity().isBaby()) {
            return;
        }

        if (!event.isRecentlyHit()) {
            return;
        }

        Entity killer = event.getSource().getEntity();
        // FakePlayer is excluded so kills made by automated machines do not count.
        if (!(killer instanceof Player player) || player.isCreative() || player instanceof FakePlayer) {
            return;
        }

        // The type filter above means default is not reached in practice.
        float chance = switch (event.getEntity()) {
            case Zombie ignored -> SlavesConfig.ZOMBIE_DROP_CHANCE.get().floatValue();
            case Skeleton ignored -> SlavesConfig.SKELETON_DROP_CHANCE.get().floatValue();
            case Villager ignored -> SlavesConfig.VILLAGER_DROP_CHANCE.get().floatValue();
            default -> 0.0F;
        };
        // nextFloat lies in [0, 1). With a chance of 0.05, a part drops when the roll is under
        // 0.05, about 1 time in 20; a chance of 0 never drops and a chance of 1 always does.
        if (player.getRandom().nextFloat() >= chance) {
            return;
        }

        ItemStack drop = CollarParts.randomStack(player.getRandom());
        event.getDrops().add(new ItemEntity(
                event.getEntity().level(),
                event.getEntity().getX(),
                event.getEntity().getY(),
                event.getEntity().getZ(),
                drop
        ));
    }
}
