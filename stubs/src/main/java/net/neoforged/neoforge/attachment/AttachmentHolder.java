// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// The attachment store: Entity, Level and ChunkAccess extend it. getData creates the type's default
// on first access. Attachments with a serializer are saved under their registry id by
// serializeAttachments and read back by deserializeAttachments; copyAttachmentsTo copies them to a
// new holder (on death only the copyOnDeath ones).
public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    protected IAttachmentHolder getExposedHolder() { return this; }

    @Override public boolean hasAttachments() { return !attachments.isEmpty(); }
    @Override public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    /**
     * getData and setData here accept any type; NeoForge first checks that the type is registered
     * and throws for one that is not.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = Objects.requireNonNull(type.createDefault(getExposedHolder()), "Attachment default must not be null");
            attachments.put(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> Optional<T> getExistingData(AttachmentType<T> type) { return Optional.ofNullable((T) attachments.get(type)); }

    @SuppressWarnings("unchecked")
    @Override @Nullable public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, Objects.requireNonNull(data)); }

    @SuppressWarnings("unchecked")
    @Override @Nullable public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    @Nullable
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            Tag written = id == null ? null : type.write(value, provider);
            if (written != null) tag.put(id.toString(), written);
        });
        return tag.isEmpty() ? null : tag;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            // Unknown or non-serializable keys are skipped silently here, and a read that throws
            // escapes this method; NeoForge logs each skipped key and catches and logs a failed
            // read.
            if (type == null || !type.isSerializable()) continue;
            attachments.put(type, type.read(getExposedHolder(), tag.get(key), provider));
        }
    }
}
