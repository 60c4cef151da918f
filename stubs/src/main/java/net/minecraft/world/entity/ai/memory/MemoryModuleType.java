// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.level.pathfinder.Path;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = register("attack_target");
    public static final MemoryModuleType<Boolean> ATTACK_COOLING_DOWN = register("attack_cooling_down");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = register("walk_target");
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = register("look_target");
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = register("cant_reach_walk_target_since");
    public static final MemoryModuleType<Path> PATH = register("path");
    public static final MemoryModuleType<DamageSource> HURT_BY = register("hurt_by");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = register("hurt_by_entity");
    public static final MemoryModuleType<List<LivingEntity>> NEAREST_LIVING_ENTITIES = register("nearest_living_entities");

    private final Optional<Codec<ExpirableValue<U>>> codec;

    public MemoryModuleType(Optional<Codec<U>> codec) { this.codec = codec.map(ExpirableValue::codec); }

    public Optional<Codec<ExpirableValue<U>>> getCodec() { return codec; }

    /**
     * An unregistered type prints Object's default text here, while Minecraft's toString reads the
     * registry key with no null check and so fails for such a type.
     */
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(this); return id == null ? super.toString() : id.toString(); }

    private static <U> MemoryModuleType<U> register(String name, Codec<U> codec) { return Registry.register(BuiltInRegistries.MEMORY_MODULE_TYPE, ResourceLocation.withDefaultNamespace(name), new MemoryModuleType<>(Optional.of(codec))); }
    private static <U> MemoryModuleType<U> register(String name) { return Registry.register(BuiltInRegistries.MEMORY_MODULE_TYPE, ResourceLocation.withDefaultNamespace(name), new MemoryModuleType<>(Optional.empty())); }
}
