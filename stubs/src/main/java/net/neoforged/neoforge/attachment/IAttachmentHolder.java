// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;
import javax.annotation.Nullable;

// Entities, levels and chunks hold data attachments; see AttachmentHolder for the store.
public interface IAttachmentHolder {
    boolean hasAttachments();
    boolean hasData(AttachmentType<?> type);
    <T> T getData(AttachmentType<T> type);
    <T> Optional<T> getExistingData(AttachmentType<T> type);
    @Nullable <T> T setData(AttachmentType<T> type, T data);
    @Nullable <T> T removeData(AttachmentType<T> type);

    default <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }
    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) { return getExistingData(type.get()); }
    @Nullable default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }
    @Nullable default <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }
}
