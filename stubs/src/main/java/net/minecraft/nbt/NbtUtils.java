// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.size() != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        int[] v = array.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    // {Name: "minecraft:stone", Properties: {facing: "north", ...}}; Properties is left out when the state has none.
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag properties = new CompoundTag();
            values.forEach((property, value) -> properties.putString(property.getName(), valueName(property, value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) { return property.getName((T) value); }

    // An unknown block gives air; unknown properties or values are skipped.
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
        // A malformed name gives air here, where Minecraft parses it strictly and throws
        // ResourceLocationException.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Optional<? extends net.minecraft.core.Holder<Block>> holder = id == null ? Optional.empty() : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        if (tag.contains("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag properties = tag.getCompound("Properties");
            for (String key : properties.getAllKeys()) {
                Property<?> property = block.getStateDefinition().getProperty(key);
                if (property != null) state = setValue(state, property, properties.getString(key));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String name) {
        Optional<T> value = property.getValue(name);
        // An unknown value leaves the state unchanged here, without the warning Minecraft logs.
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }
}
