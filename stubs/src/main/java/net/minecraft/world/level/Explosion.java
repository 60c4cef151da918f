// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * No rays: a block within the radius is blown when the power left at its distance (radius - 0.75 x distance)
 * beats its resistance ((resistance + 0.3) x 0.3). Entities within twice the radius are hurt by the calculator's
 * amount and pushed away. explode() gathers, finalizeExplosion() applies.
 */
public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    /**
     * Never read, so no fire is placed; when this is true, the game sets fire to some of the blown
     * positions.
     */
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, getIndirectSourceEntityInternal(source));
        this.damageCalculator = damageCalculator != null ? damageCalculator : source == null ? new ExplosionDamageCalculator() : new EntityBasedExplosionDamageCalculator(source);
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    @Nullable private static LivingEntity getIndirectSourceEntityInternal(@Nullable Entity source) { return source instanceof LivingEntity living ? living : null; }

    /**
     * Checks 27 points with a line march against motion-blocking blocks; the game spaces its
     * points by the box size and casts collision rays.
     */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        int seen = 0;
        int total = 0;
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                for (int k = 0; k <= 2; k++) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * i / 2.0, box.minY + (box.maxY - box.minY) * j / 2.0, box.minZ + (box.maxZ - box.minZ) * k / 2.0);
                    if (!blocked(entity.level(), center, point)) seen++;
                    total++;
                }
            }
        }
        return (float) seen / total;
    }

    private static boolean blocked(Level level, Vec3 from, Vec3 to) {
        double distance = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(distance * 4.0));
        BlockPos start = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(start)) continue;
            if (level.getBlockState(pos).blocksMotion()) return true;
        }
        return false;
    }

    public void explode() {
        toBlow.clear();
        if (interactsWithBlocks()) {
            int reach = (int) Math.ceil(radius);
            BlockPos centre = BlockPos.containing(x, y, z);
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-reach, -reach, -reach), centre.offset(reach, reach, reach))) {
                double distance = Math.sqrt(pos.distToCenterSqr(x, y, z));
                if (distance > radius) continue;
                BlockState state = level.getBlockState(pos);
                FluidState fluid = state.getFluidState();
                if (state.isAir() && fluid.isEmpty()) continue;
                float power = (float) (radius - 0.75 * distance);
                float resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid).orElse(0.0F);
                power -= (resistance + 0.3F) * 0.3F;
                if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) toBlow.add(pos.immutable());
            }
        }
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        Vec3 center = center();
        List<Entity> entities = level.getEntities(source, box, entity -> true);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(level, this, entities, toBlow));
        for (Entity entity : entities) {
            if (entity.ignoreExplosion(this)) continue;
            double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (distance > 1.0) continue;
            // Aimed at the entity's feet; the game aims at the eyes for every entity but primed
            // TNT.
            Vec3 away = entity.position().subtract(center);
            if (damageCalculator.shouldDamageEntity(this, entity)) entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            double push = (1.0 - distance) * getSeenPercent(center, entity) * damageCalculator.getKnockbackMultiplier(entity);
            // The game reduces this push by the explosion knockback resistance attribute, not by
            // plain knockback resistance.
            if (entity instanceof LivingEntity living) push *= 1.0 - living.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
            Vec3 motion = away.normalize().scale(push);
            entity.setDeltaMovement(entity.getDeltaMovement().add(motion));
            // All creative players are left out here; the game leaves out only creative players
            // who are flying.
            if (entity instanceof Player player && !player.isSpectator() && !player.isCreative()) hitPlayers.put(player, motion);
        }
    }

    /** Removes the blown blocks; with DESTROY_WITH_DECAY each drops its items with a chance of 1 in radius. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks() || level.isClientSide()) return;
        for (BlockPos pos : toBlow) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            boolean drops = blockInteraction == BlockInteraction.DESTROY || level.getRandom().nextFloat() <= 1.0F / radius;
            if (drops) Block.dropResources(state, level, pos, level.getBlockEntity(pos));
            // Just sets air; the game calls the block's onBlockExploded so the block can react to
            // being blown.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * TRIGGER_BLOCK counts as no block interaction here, so no block is triggered; the game
     * triggers blocks such as buttons.
     */
    public boolean interactsWithBlocks() { return blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    @Nullable public Entity getDirectSourceEntity() { return source; }
    @Nullable public LivingEntity getIndirectSourceEntity() { return getIndirectSourceEntityInternal(source); }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
