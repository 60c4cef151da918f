/*
 * Finds this mod's fluid tank blocks inside one chunk and pours milk into them. Callers can ask
 * whether a chunk holds any tank, or a tank that can take a full milk bucket, or call
 * tryDepositMilk, which fills the tank whose centre is closest to a given point. Each search scans
 * the whole chunk through the world's full build height. A tank counts only when both its block
 * state and its block entity match, and its free space is tested with a simulated fill before the
 * real one.
 */
package cz.bravafen.farming;

import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.registry.ModBlocks;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class FluidTankHelper {
    private FluidTankHelper() {
    }

    /**
     * Gets one bucket of milk fluid by asking NeoForge what a milk bucket item holds; if nothing
     * is reported, it falls back to NeoForge milk at one bucket volume. Callers still treat an
     * empty result as having no milk.
     */
    private static FluidStack milkBucketStack() {
        Optional<FluidStack> milkStack = FluidUtil.getFluidContained(new ItemStack(Items.MILK_BUCKET));
        if (milkStack.isPresent()) {
            return milkStack.get();
        }
        return new FluidStack(NeoForgeMod.MILK.get(), FluidType.BUCKET_VOLUME);
    }

    public static boolean hasTankInChunk(Level level, ChunkPos chunk) {
        // Only whether some tank exists matters, so the zero vector is passed as the origin.
        return findNearestTank(level, chunk, Vec3.ZERO) != null;
    }

    public static boolean hasTankWithMilkSpaceInChunk(Level level, ChunkPos chunk) {
        FluidStack milk = milkBucketStack();
        if (milk.isEmpty()) {
            return false;
        }
        return findNearestTankWithSpace(level, chunk, Vec3.ZERO, milk) != null;
    }

    public static boolean tryDepositMilk(ServerLevel level, ChunkPos chunk, Vec3 from) {
        FluidStack milk = milkBucketStack();
        if (milk.isEmpty()) {
            return false;
        }
        BlockPos tankPos = findNearestTankWithSpace(level, chunk, from, milk);
        if (tankPos == null) {
            return false;
        }
        BlockEntityHolder holder = getTankEntity(level, tankPos);
        if (holder == null) {
            return false;
        }

        // This is the real fill; it counts as a success only if at least a full bucket volume went
        // in.
        int filled = holder.handler().fill(milk, IFluidHandler.FluidAction.EXECUTE);
        return filled >= FluidType.BUCKET_VOLUME;
    }

    /**
     * Returns the tank closest to from that can take the whole stack, or null when the stack is
     * empty or no tank qualifies. For a world spanning heights -64 to 320, the scan visits 16 × 16
     * × 384 = 98,304 positions. Distances are squared distances to block centres. Because the
     * comparison is strict, a tie keeps the first tank found, which has the lowest x, then z, then
     * y.
     */
    @Nullable
    public static BlockPos findNearestTankWithSpace(Level level, ChunkPos chunk, Vec3 from, FluidStack fluid) {
        if (fluid.isEmpty()) {
            return null;
        }

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockEntityHolder holder = getTankEntity(level, pos);
                    if (holder == null || !canAccept(holder, fluid)) {
                        continue;
                    }

                    double distance = from.distanceToSqr(Vec3.atCenterOf(pos));
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = pos.immutable();
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Uses the same scan, but a position counts on its block state alone, with no block entity or
     * free space required.
     */
    @Nullable
    private static BlockPos findNearestTank(Level level, ChunkPos chunk, Vec3 from) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).is(ModBlocks.FLUID_TANK.get())) {
                        continue;
                    }

                    double distance = from.distanceToSqr(Vec3.atCenterOf(pos));
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = pos.immutable();
                    }
                }
            }
        }

        return nearest;
    }

    private static boolean canAccept(BlockEntityHolder holder, FluidStack fluid) {
        // Simulates with a copy, so the caller's stack is not handed to the handler. A tank with
        // only 500 mB free rejects a 1000 mB bucket.
        return holder.handler().fill(fluid.copy(), IFluidHandler.FluidAction.SIMULATE) >= fluid.getAmount();
    }

    /**
     * Gives a holder only when the block is the fluid tank and its block entity is a
     * FluidTankBlockEntity; either mismatch gives null.
     */
    @Nullable
    private static BlockEntityHolder getTankEntity(Level level, BlockPos pos) {
        if (!level.getBlockState(pos).is(ModBlocks.FLUID_TANK.get())) {
            return null;
        }
        if (level.getBlockEntity(pos) instanceof FluidTankBlockEntity tankEntity) {
            return new BlockEntityHolder(tankEntity.getFluidHandler());
        }
        return null;
    }

    private record BlockEntityHolder(IFluidHandler handler) {
    }
}
