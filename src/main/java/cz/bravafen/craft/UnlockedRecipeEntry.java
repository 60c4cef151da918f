/*
 * Carries one recipe's id, result stack, craftability flag and per-slot ingredient alternatives
 * over the network. The hand-written encode and decode must read fields in exactly the order they
 * are written. The list codec wraps the single-entry codec. A separate codec sends an optional
 * recipe id as a presence flag followed by the id.
 */
package cz.bravafen.craft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record UnlockedRecipeEntry(
    ResourceLocation recipeId,
    ItemStack result,
    boolean canCraft,
    List<List<ItemStack>> ingredientSlots
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockedRecipeEntry> STREAM_CODEC =
        StreamCodec.of(UnlockedRecipeEntry::encode, UnlockedRecipeEntry::decode);

    public static final StreamCodec<RegistryFriendlyByteBuf, List<UnlockedRecipeEntry>> LIST_STREAM_CODEC =
        STREAM_CODEC.apply(ByteBufCodecs.list());

    /**
     * Writes a boolean presence flag and then the id only when it is present, so the reader must
     * check the flag before decoding anything.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<ResourceLocation>> OPTIONAL_ID_CODEC =
        StreamCodec.of(
            (buf, value) -> {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(id -> ResourceLocation.STREAM_CODEC.encode(buf, id));
            },
            buf -> {
                if (!buf.readBoolean()) {
                    return Optional.empty();
                }

                return Optional.of(ResourceLocation.STREAM_CODEC.decode(buf));
            }
        );

    private static void encode(RegistryFriendlyByteBuf buf, UnlockedRecipeEntry entry) {
        ResourceLocation.STREAM_CODEC.encode(buf, entry.recipeId());
        ItemStack.STREAM_CODEC.encode(buf, entry.result());
        buf.writeBoolean(entry.canCraft());
        // Slots are written as a count, then each slot's own option count followed by its stacks.
        // For example, two slots with 3 and 1 options write 2, 3, three stacks, 1, one stack.
        buf.writeVarInt(entry.ingredientSlots().size());

        for (List<ItemStack> options : entry.ingredientSlots()) {
            buf.writeVarInt(options.size());
            for (ItemStack stack : options) {
                // The optional stack codec lets empty stacks inside an option list round-trip. The
                // result stack above uses the non-optional codec, which does not accept empty
                // stacks.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            }
        }
    }

    private static UnlockedRecipeEntry decode(RegistryFriendlyByteBuf buf) {
        ResourceLocation recipeId = ResourceLocation.STREAM_CODEC.decode(buf);
        ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
        boolean canCraft = buf.readBoolean();
        int slotCount = buf.readVarInt();
        // The count read from the buffer sizes the list up front, and the loop runs exactly that
        // many times to stay aligned with the writer.
        List<List<ItemStack>> slots = new ArrayList<>(slotCount);

        for (int i = 0; i < slotCount; i++) {
            int optionCount = buf.readVarInt();
            List<ItemStack> options = new ArrayList<>(optionCount);

            for (int j = 0; j < optionCount; j++) {
                options.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }

            slots.add(List.copyOf(options));
        }

        // List.copyOf is applied to each inner list and to the outer list, so a decoded entry
        // holds only unmodifiable lists.
        return new UnlockedRecipeEntry(recipeId, result, canCraft, List.copyOf(slots));
    }
}
