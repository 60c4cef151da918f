// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

// A kind of data attachment: its default, an optional serializer (NBT) and whether it survives death.
public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValueSupplier;
    @Nullable private final IAttachmentSerializer<Tag, T> serializer;
    private final boolean copyOnDeath;

    @SuppressWarnings("unchecked")
    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializer = (IAttachmentSerializer<Tag, T>) builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) { return new Builder<>(holder -> defaultValueSupplier.get()); }
    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValueConstructor) { return new Builder<>(defaultValueConstructor); }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValueSupplier) {
        return serializable(holder -> defaultValueSupplier.get());
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor).serialize(new IAttachmentSerializer<S, T>() {
            @Override public T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider) {
                T value = defaultValueConstructor.apply(holder);
                value.deserializeNBT(provider, tag);
                return value;
            }

            @Override public S write(T attachment, HolderLookup.Provider provider) { return attachment.serializeNBT(provider); }
        });
    }

    T createDefault(IAttachmentHolder holder) { return defaultValueSupplier.apply(holder); }
    public boolean isSerializable() { return serializer != null; }
    public boolean copyOnDeath() { return copyOnDeath; }

    @SuppressWarnings("unchecked")
    @Nullable Tag write(Object value, HolderLookup.Provider provider) { return serializer == null ? null : serializer.write((T) value, provider); }

    T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) { return serializer.read(holder, tag, provider); }

    // A serializable attachment is copied through its serializer; any other one is shared.
    @SuppressWarnings("unchecked")
    @Nullable Object copy(Object value, IAttachmentHolder target, HolderLookup.Provider provider) {
        if (serializer == null) return value;
        Tag tag = serializer.write((T) value, provider);
        return tag == null ? null : serializer.read(target, tag, provider);
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        @Nullable private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) { this.defaultValueSupplier = defaultValueSupplier; }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            if (this.serializer != null) throw new IllegalStateException("Serializer already set");
            this.serializer = Objects.requireNonNull(serializer);
            return this;
        }

        /**
         * The provider argument is ignored, because both directions use plain NbtOps; NeoForge
         * builds the ops from the provider's serialization context, so codecs that need registry
         * access work there but fail in this stub.
         */
        public Builder<T> serialize(Codec<T> codec) {
            return serialize(new IAttachmentSerializer<Tag, T>() {
                @Override public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
                    return codec.parse(NbtOps.INSTANCE, tag).result().orElseThrow(() -> new IllegalStateException("Cannot read attachment from " + tag));
                }

                @Override public Tag write(T attachment, HolderLookup.Provider provider) {
                    return codec.encodeStart(NbtOps.INSTANCE, attachment).result().orElseThrow(() -> new IllegalStateException("Cannot write attachment " + attachment));
                }
            });
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
