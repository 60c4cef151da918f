/*
 * Sends the research terminal's recipe variant previews and the player's unlocked recipe ids from
 * server to client. The client applies both only when its open menu is a ResearchTerminalMenu
 * whose container id matches, so updates meant for a closed or replaced terminal are discarded.
 */
package cz.bravafen.network.payload;

import cz.bravafen.craft.RecipeVariantPreview;
import cz.bravafen.menu.ResearchTerminalMenu;

import java.util.HashSet;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResearchRecipeSyncPayload(int containerId, List<RecipeVariantPreview> variants, List<ResourceLocation> unlockedRecipeIds) implements CustomPacketPayload {
    public static final Type<ResearchRecipeSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "research_recipe_sync"));
    /**
     * Previews use their own list codec, and the unlocked ids are a list of resource locations.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchRecipeSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        ResearchRecipeSyncPayload::containerId,
        RecipeVariantPreview.LIST_STREAM_CODEC,
        ResearchRecipeSyncPayload::variants,
        ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()),
        ResearchRecipeSyncPayload::unlockedRecipeIds,
        ResearchRecipeSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(ResearchRecipeSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // On the client, context.player() is the local player, so this reads the screen
            // currently open.
            if (!(context.player().containerMenu instanceof ResearchTerminalMenu menu)) {
                return;
            }
            if (menu.containerId != payload.containerId()) {
                return;
            }
            // Variants are pushed before the unlocked ids, and both come from the same packet, so
            // the menu never holds ids and variants from different syncs once this task ends.
            menu.updateClientVariants(payload.variants());
            // The list is copied into a HashSet, which removes duplicates and drops order: ids [a,
            // b, a] arrive as the set {a, b}.
            menu.updateClientUnlockedRecipeIds(new HashSet<>(payload.unlockedRecipeIds()));
        });
    }
}
