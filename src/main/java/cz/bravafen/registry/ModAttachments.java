package cz.bravafen.registry;

import cz.bravafen.item.AntiGravityDiskSlot;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.world.MinedChunkData;
import cz.bravafen.world.MinerFillMask;
import cz.bravafen.world.MinerSurfaceSnapshot;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachment types: player attachments for the disk and goggles, chunk attachments for the
 * miner drone. getData creates the default from the supplier on first access.
 */
public final class ModAttachments {
    private ModAttachments() {}

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "slaves");

    /**
     * Marks flight granted by the disk. Not saved; logging out revokes disk flight anyway.
     */
    public static final Supplier<AttachmentType<Boolean>> ANTI_GRAVITY_DISK_MAYFLY =
            ATTACHMENT_TYPES.register("anti_gravity_disk_mayfly", () -> AttachmentType.builder(() -> false).build());

    /**
     * The hidden equipment slots are saved with the player and copied to the respawned player, so
     * an equipped item survives death unless the death drops empty it first.
     */
    public static final Supplier<AttachmentType<ItemStackHandler>> ANTI_GRAVITY_DISK_SLOT =
            ATTACHMENT_TYPES.register("anti_gravity_disk_slot",
                    () -> AttachmentType.serializable(AntiGravityDiskSlot::createHandler).copyOnDeath().build());

    public static final Supplier<AttachmentType<ItemStackHandler>> NIGHT_VISION_GOGGLES_SLOT =
            ATTACHMENT_TYPES.register("night_vision_goggles_slot",
                    () -> AttachmentType.serializable(NightVisionGogglesSlot::createHandler).copyOnDeath().build());

    /**
     * Chunk attachments start from each class's EMPTY and are saved with the chunk through its
     * CODEC. MinerChunkData replaces the stored value instead of editing it.
     */
    public static final Supplier<AttachmentType<MinedChunkData>> MINED_CHUNK =
            ATTACHMENT_TYPES.register("mined_chunk",
                    () -> AttachmentType.builder(() -> MinedChunkData.EMPTY).serialize(MinedChunkData.CODEC).build());

    public static final Supplier<AttachmentType<MinerSurfaceSnapshot>> MINER_SURFACE_SNAPSHOT =
            ATTACHMENT_TYPES.register("miner_surface_snapshot",
                    () -> AttachmentType.builder(() -> MinerSurfaceSnapshot.EMPTY).serialize(MinerSurfaceSnapshot.CODEC).build());

    public static final Supplier<AttachmentType<MinerFillMask>> MINER_FILL_MASK =
            ATTACHMENT_TYPES.register("miner_fill_mask",
                    () -> AttachmentType.builder(() -> MinerFillMask.EMPTY).serialize(MinerFillMask.CODEC).build());

    /**
     * Must be called with the mod event bus during mod construction, before any player or chunk
     * reads these attachments.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
