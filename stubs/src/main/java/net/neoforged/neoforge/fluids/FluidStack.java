// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

// A fluid and an amount in mB (this stand-in keeps no data components on fluids).
// Encoded as {id:"ns:path", amount:N}.
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack((Fluid) null, 0);

    public static final MapCodec<FluidStack> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<FluidStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            ResourceLocation id = input.containsKey("id") ? ResourceLocation.tryParse(ops.getStringValue(input.get("id")).result().orElse("")) : null;
            Fluid fluid = id == null ? null : BuiltInRegistries.FLUID.get(id);
            if (fluid == null || fluid == Fluids.EMPTY) return DataResult.error(() -> "Unknown or empty fluid " + id);
            int amount = input.containsKey("amount") ? ops.getNumberValue(input.get("amount")).result().map(Number::intValue).orElse(0) : 0;
            if (amount <= 0) return DataResult.error(() -> "Amount must be positive: " + amount);
            return DataResult.success(new FluidStack(fluid, amount));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(FluidStack input, DynamicOps<T> ops, Map<String, T> prefix) {
            if (input.isEmpty()) return DataResult.error(() -> "Cannot encode empty FluidStack");
            prefix.put("id", ops.createString(String.valueOf(BuiltInRegistries.FLUID.getKey(input.fluid))));
            prefix.put("amount", ops.createInt(input.amount));
            return DataResult.success(prefix);
        }
    };
    public static final Codec<FluidStack> CODEC = MAP_CODEC.codec();
    /**
     * The fluid is written as its resource location with no component patch after it, unlike
     * NeoForge, which writes it as a registry holder followed by its components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getAmount());
                if (!stack.isEmpty()) ResourceLocation.STREAM_CODEC.encode(buf, BuiltInRegistries.FLUID.getKey(stack.fluid));
            },
            buf -> {
                int amount = buf.readVarInt();
                return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.STREAM_CODEC.decode(buf)), amount);
            });
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty FluidStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                FluidStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty FluidStack not allowed");
                return stack;
            });

    @Nullable
    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() { return fluid == null || fluid == Fluids.EMPTY || amount <= 0; }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }

    public FluidType getFluidType() { return getFluid().getFluidType(); }

    public boolean is(Fluid other) { return getFluid() == other; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    /**
     * Changing EMPTY is silently ignored in this stub, unlike NeoForge, which throws
     * IllegalStateException.
     */
    public void setAmount(int amount) {
        if (this != EMPTY) this.amount = amount;
    }

    public void grow(int amount) { setAmount(this.amount + amount); }

    public void shrink(int amount) { grow(-amount); }

    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }

    public FluidStack copyWithAmount(int amount) { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }

    public FluidStack split(int amount) {
        int taken = Math.min(amount, getAmount());
        FluidStack result = copyWithAmount(taken);
        shrink(taken);
        return result;
    }

    public String getDescriptionId() { return getFluidType().getDescriptionId(this); }

    public Component getHoverName() { return getFluidType().getDescription(this); }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.is(b.getFluid()); }

    /**
     * Only the fluids are compared here, unlike NeoForge, which also requires equal data
     * components.
     */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) { return isSameFluid(a, b); }

    public static boolean matches(FluidStack a, FluidStack b) { return a == b || a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b); }

    public Tag save(HolderLookup.Provider registries) { return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow(); }

    public Tag save(HolderLookup.Provider registries, Tag prefix) { return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow(); }

    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    public static Optional<FluidStack> parse(HolderLookup.Provider registries, Tag tag) { return CODEC.parse(NbtOps.INSTANCE, tag).result(); }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() { return getAmount() + " " + getFluid(); }
}
