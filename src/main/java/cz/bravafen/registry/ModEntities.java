package cz.bravafen.registry;

import cz.bravafen.entity.CockroachEntity;
import cz.bravafen.entity.MinerDroneHitboxEntity;
import cz.bravafen.entity.RiftGrazerEntity;
import cz.bravafen.entity.SlaveEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity types under the "slaves" namespace. The living ones also need an attribute set, which
 * ModBusEvents.registerAttributes puts for each of them.
 */
public final class ModEntities {
    private ModEntities() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "slaves");

    /**
     * Humanoid size, the same box as a player.
     */
    public static final Supplier<EntityType<SlaveEntity>> SLAVE =
            ENTITY_TYPES.register("slave", () -> EntityType.Builder.<SlaveEntity>of(SlaveEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("slave"));

    /**
     * The spawn biome modifier reads this category, so natural spawns land in its pool.
     */
    public static final Supplier<EntityType<CockroachEntity>> COCKROACH =
            ENTITY_TYPES.register("cockroach", () -> EntityType.Builder.<CockroachEntity>of(CockroachEntity::new, MobCategory.CREATURE)
                    .sized(0.3F, 0.2F).build("cockroach"));

    /**
     * Adult size; the renderer scales the model by the entity's age scale.
     */
    public static final Supplier<EntityType<RiftGrazerEntity>> RIFT_GRAZER =
            ENTITY_TYPES.register("rift_grazer", () -> EntityType.Builder.<RiftGrazerEntity>of(RiftGrazerEntity::new, MobCategory.CREATURE)
                    .sized(0.9F, 1.4F).build("rift_grazer"));

    /**
     * Invisible box that follows a miner drone away from its dock, so players can click the drone.
     */
    public static final Supplier<EntityType<MinerDroneHitboxEntity>> MINER_DRONE_HITBOX =
            ENTITY_TYPES.register("miner_drone_hitbox", () -> EntityType.Builder.<MinerDroneHitboxEntity>of(MinerDroneHitboxEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.5F).build("miner_drone_hitbox"));

    /**
     * Must be called with the mod event bus during mod construction; until then none of the
     * suppliers above can be resolved.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
