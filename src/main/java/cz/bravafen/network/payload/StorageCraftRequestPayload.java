/*
 * Carries a client's request to craft a quantity of something through the storage network behind
 * an access terminal, and turns it into queued work on the server. A request comes in one of two
 * shapes. The recipe shape, built by fabricator, names a recipe id and leaves the product empty.
 * The processing shape, built by processing, carries a one-item product and a fixed recipe id. The
 * server handler checks the open menu and terminal, clamps the amount to what can be made, plans
 * it and enqueues the plan in the global job data. It also forwards each processing sub-request as
 * a network offer, then reports in chat and resyncs the storage view.
 */
package cz.bravafen.network.payload;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.craft.CraftPlanner;
import cz.bravafen.craft.NetworkCrafting;
import cz.bravafen.craft.ProcessingCraftOffers;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.storage.IStorageProvider;
import cz.bravafen.storage.PlayerNetworkStorage;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.NetworkCraftJobData;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * When processing is false only recipeId drives the request, and when it is true only product is
 * read by the handler.
 */
public record StorageCraftRequestPayload(int containerId, int amount, boolean processing, ResourceLocation recipeId, ItemStack product)
        implements CustomPacketPayload {
    public static final Type<StorageCraftRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("slaves", "storage_craft_request"));

    /**
     * Fields are written in declaration order, and product uses the optional stack codec so the
     * empty stack from fabricator can be encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageCraftRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StorageCraftRequestPayload::containerId,
            ByteBufCodecs.VAR_INT, StorageCraftRequestPayload::amount,
            ByteBufCodecs.BOOL, StorageCraftRequestPayload::processing,
            ResourceLocation.STREAM_CODEC, StorageCraftRequestPayload::recipeId,
            ItemStack.OPTIONAL_STREAM_CODEC, StorageCraftRequestPayload::product,
            StorageCraftRequestPayload::new);

    public static StorageCraftRequestPayload fabricator(int containerId, ResourceLocation recipeId, int amount) {
        return new StorageCraftRequestPayload(containerId, amount, false, recipeId, ItemStack.EMPTY);
    }

    /**
     * The product is trimmed to one item because it only identifies what to make, while amount
     * carries the quantity; a stack of 16 ingots with amount 4 is sent as one ingot and 4.
     */
    public static StorageCraftRequestPayload processing(int containerId, ItemStack product, int amount) {
        return new StorageCraftRequestPayload(containerId, amount, true,
                ResourceLocation.fromNamespaceAndPath("slaves", "processing"), product.copyWithCount(1));
    }

    public static void handleServer(StorageCraftRequestPayload payload, IPayloadContext context) {
        // The checks run inside enqueueWork so that the player, menu and level are read on the
        // main server thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // A request whose container id differs from the currently open menu, for example one
            // sent just before the menu was closed or replaced, is dropped without a message.
            if (!(player.containerMenu instanceof StorageMenu menu)
                    || menu.containerId != payload.containerId()) {
                return;
            }
            if (!(player.level() instanceof ServerLevel level)) {
                return;
            }
            IStorageProvider provider = menu.getStorageProvider();
            // Only an access terminal supplies the network identity the planner needs, so other
            // storage providers are ignored.
            if (!(provider instanceof AccessTerminalBlockEntity terminal)) {
                return;
            }
            UUID networkIdentity = terminal.getNetworkIdentity();
            if (networkIdentity == null) {
                return;
            }

            // Zero or negative amounts are treated as a request for one; an amount of -5 becomes
            // 1.
            int requested = Math.max(1, payload.amount());
            if (payload.processing()) {
                handleProductCraft(player, level, terminal, menu, payload.product(), requested);
                return;
            }

            // The allowed recipes and processing producers are gathered once and passed to both
            // the maximum count and the planner, so both work from the same inputs.
            Set<ResourceLocation> allowed = NetworkCrafting.collectSelectedRecipes(level, terminal);
            List<CraftPlanner.ProcessingProducer> processingProducers = CraftPlanner.collectProcessingProducers(level, terminal);
            int max = NetworkCrafting.maxCraftableCount(
                    level,
                    networkIdentity,
                    payload.recipeId(),
                    allowed,
                    processingProducers);
            if (max <= 0) {
                player.sendSystemMessage(SlaveMessages.text("gui.slaves.storage.craft_no_materials")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // The request is capped silently at what stock allows; asking for 64 when max is 10
            // queues 10, and the chat message reports 10.
            int amount = Math.min(requested, max);
            Optional<CraftPlanner.CraftPlan> plan = NetworkCrafting.planCraft(
                    level,
                    networkIdentity,
                    payload.recipeId(),
                    amount,
                    allowed,
                    processingProducers);
            // Even with a positive maximum the planner may return nothing or an empty plan, which
            // is reported the same way as missing materials.
            if (plan.isEmpty() || plan.get().isEmpty()) {
                player.sendSystemMessage(SlaveMessages.text("gui.slaves.storage.craft_no_materials")
                        .withStyle(ChatFormatting.RED));
                return;
            }

            CraftPlanner.CraftPlan craftPlan = plan.get();
            // The plan is stamped with the current game time when it joins the network's job
            // queue.
            NetworkCraftJobData.getGlobal(level).enqueuePlan(
                    networkIdentity, craftPlan, level, level.getGameTime());
            // Processing steps are not run by the job queue; each one is posted as its own offer
            // on the terminal's network, and the result of each post is not checked.
            for (CraftPlanner.ProcessingRequest processingRequest : craftPlan.processingRequests()) {
                ProcessingCraftOffers.enqueueOnNetwork(
                        level, terminal, processingRequest.product(), processingRequest.amount());
            }

            player.sendSystemMessage(SlaveMessages.text(
                            "gui.slaves.storage.craft_queued",
                            amount,
                            craftPlan.rootResult().getHoverName())
                    .withStyle(ChatFormatting.GREEN));
            // Resyncing after queueing lets the client see the storage state that follows the
            // request.
            menu.syncStorageToPlayer(player);
        });
    }

    /**
     * Does the same work as the recipe path but plans by target item against the network's
     * storage. When nothing can be made from stock it falls back to a single processing offer, and
     * it only enqueues a job when the plan has recipe crafts.
     */
    private static void handleProductCraft(
            ServerPlayer player,
            ServerLevel level,
            AccessTerminalBlockEntity terminal,
            StorageMenu menu,
            ItemStack product,
            int requested) {
        // An empty product ends the request without any chat message.
        if (product.isEmpty()) {
            return;
        }
        UUID networkIdentity = terminal.getNetworkIdentity();
        if (networkIdentity == null) {
            return;
        }

        Set<ResourceLocation> allowed = NetworkCrafting.collectSelectedRecipes(level, terminal);
        List<CraftPlanner.ProcessingProducer> processingProducers = CraftPlanner.collectProcessingProducers(level, terminal);
        int max = CraftPlanner.maxCraftableProduct(
                level,
                PlayerNetworkStorage.get(level, networkIdentity),
                product,
                allowed,
                processingProducers);
        if (max <= 0) {
            // Nothing craftable from stock: fall back to a processing offer on the network
            if (ProcessingCraftOffers.enqueueOnNetwork(level, terminal, product, requested)) {
                // Here the message reports the full requested amount, because the whole amount was
                // handed to the offer.
                player.sendSystemMessage(SlaveMessages.text(
                                "gui.slaves.storage.craft_queued",
                                requested,
                                product.getHoverName())
                        .withStyle(ChatFormatting.GREEN));
                menu.syncStorageToPlayer(player);
                return;
            }
            // Reached when the network refused the fallback offer.
            player.sendSystemMessage(SlaveMessages.text("gui.slaves.storage.craft_no_materials")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        int amount = Math.min(requested, max);
        Optional<CraftPlanner.CraftPlan> plan = CraftPlanner.planProduct(
                level,
                PlayerNetworkStorage.get(level, networkIdentity),
                product,
                amount,
                allowed,
                processingProducers);
        if (plan.isEmpty() || plan.get().isEmpty()) {
            player.sendSystemMessage(SlaveMessages.text("gui.slaves.storage.craft_no_materials")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        CraftPlanner.CraftPlan craftPlan = plan.get();
        // A plan made only of processing steps has no recipe crafts, so nothing is added to the
        // job queue, but its processing requests are still posted below.
        if (!craftPlan.craftsByRecipe().isEmpty()) {
            NetworkCraftJobData.getGlobal(level).enqueuePlan(
                    networkIdentity, craftPlan, level, level.getGameTime());
        }
        for (CraftPlanner.ProcessingRequest processingRequest : craftPlan.processingRequests()) {
            ProcessingCraftOffers.enqueueOnNetwork(
                    level, terminal, processingRequest.product(), processingRequest.amount());
        }

        // The message names the requested product rather than the plan's root result used in the
        // recipe path.
        player.sendSystemMessage(SlaveMessages.text(
                        "gui.slaves.storage.craft_queued",
                        amount,
                        product.getHoverName())
                .withStyle(ChatFormatting.GREEN));
        menu.syncStorageToPlayer(player);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
