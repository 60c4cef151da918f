/*
 * On the client, once per frame after block entities render, copies each break crack on the upper
 * half of a storage module onto the block below, so the whole two-block module shows cracking. It
 * reads the level renderer's private map of destruction progress by reflection, caching the
 * looked-up Field in a static. A mirrored entry is keyed by the bitwise complement of its
 * breaker's id, and later frames use that pairing to update or clear it.
 */
package cz.bravafen.client;

import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.registry.ModBlocks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.BlockDestructionProgress;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class StorageModuleClientEvents {
    /**
     * Null until the first successful lookup; if the lookup throws, it stays null and is retried
     * on the next frame.
     */
    @Nullable
    private static Field destroyingBlocksField;

    private StorageModuleClientEvents() {
    }

    @SubscribeEvent
    public static void mirrorUpperBreakOverlay(RenderLevelStageEvent event) {
        // The event fires for several stages per frame; only this one is handled, so the mirroring
        // runs once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.levelRenderer == null) {
            return;
        }
        Int2ObjectMap<BlockDestructionProgress> destroyingBlocks = getDestroyingBlocks(minecraft);
        if (destroyingBlocks == null || destroyingBlocks.isEmpty()) {
            return;
        }

        // Iterates over a copy because destroyBlockProgress, called inside the loop, can change
        // the map being read.
        for (Int2ObjectMap.Entry<BlockDestructionProgress> entry : new Int2ObjectOpenHashMap<>(destroyingBlocks).int2ObjectEntrySet()) {
            BlockDestructionProgress progress = entry.getValue();
            // Example: breaker id 5 gives mirror key ~5 = -6, and once key 5 is gone, ~(-6) = 5 is
            // missing and the -6 crack is dropped.
            BlockPos rootPos = progress.getPos();
            // A mirrored crack, under the breaker's id inverted, is cleared once its breaker stops.
            if (entry.getIntKey() < 0 && !destroyingBlocks.containsKey(~entry.getIntKey())) {
                minecraft.levelRenderer.destroyBlockProgress(entry.getIntKey(), rootPos, -1);
                continue;
            }
            // A mirror whose breaker is still active reaches this check, but it sits on the lower
            // half, so the UPPER test skips it instead of mirroring it again.
            BlockState rootState = minecraft.level.getBlockState(rootPos);
            if (!rootState.is(ModBlocks.STORAGE_MODULE.get())
                    || rootState.getValue(StorageModuleBlock.HALF) != DoubleBlockHalf.UPPER) {
                continue;
            }

            // The breaker's id inverted reports the same progress one block lower, so the crack also
            // appears on the lower half while the breaker's own entry stays on the upper half.
            minecraft.levelRenderer.destroyBlockProgress(~entry.getIntKey(), rootPos.below(), progress.getProgress());
        }
    }

    @Nullable
    private static Int2ObjectMap<BlockDestructionProgress> getDestroyingBlocks(Minecraft minecraft) {
        try {
            if (destroyingBlocksField == null) {
                // getDeclaredField only searches the renderer's runtime class itself, not its
                // superclasses.
                destroyingBlocksField = minecraft.levelRenderer.getClass().getDeclaredField("destroyingBlocks");
                destroyingBlocksField.setAccessible(true);
            }

            //noinspection unchecked
            return (Int2ObjectMap<BlockDestructionProgress>) destroyingBlocksField.get(minecraft.levelRenderer);
        } catch (ReflectiveOperationException ignored) {
            // A null result makes the caller skip mirroring for this frame.
            return null;
        }
    }
}
