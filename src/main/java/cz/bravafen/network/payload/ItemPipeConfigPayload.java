/*
 * Lets a client ask the server to change one setting of an item pipe endpoint, named by block
 * position, side and action. The server handler runs on the main thread and drops the request
 * unless all of these hold: the sender is a server player within reach, the position holds a pipe
 * host (a plain pipe or a camouflage block that has a pipe), and the player may manage that pipe
 * network. The change itself goes through the player's open endpoint menu, and only when that menu
 * matches the same position and side. The host found here is used only to confirm that a pipe
 * exists.
 */
package cz.bravafen.network.payload;

import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.menu.ItemPipeEndpointMenu;
import cz.bravafen.pipe.ItemPipeHost;
import cz.bravafen.pipe.ItemPipeNetworkAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ItemPipeConfigPayload(BlockPos pos, Direction direction, Action action) implements CustomPacketPayload {
    /**
     * Identifies this payload on the wire, and the codec below is looked up by this id.
     */
    public static final Type<ItemPipeConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "item_pipe_config"));
    /**
     * Fields are written in the order pos, direction, action. The action goes through writeEnum,
     * which sends its ordinal, so the two sides must agree on the order of the Action constants.
     */
    public static final net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, ItemPipeConfigPayload> STREAM_CODEC = net.minecraft.network.codec.StreamCodec.composite(
        BlockPos.STREAM_CODEC,
        ItemPipeConfigPayload::pos,
        Direction.STREAM_CODEC,
        ItemPipeConfigPayload::direction,
        net.minecraft.network.codec.StreamCodec.of(
            (buffer, action) -> buffer.writeEnum(action),
            buffer -> buffer.readEnum(Action.class)
        ),
        ItemPipeConfigPayload::action,
        ItemPipeConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(ItemPipeConfigPayload payload, IPayloadContext context) {
        // Moves the body off the network thread onto the main server thread, where the world and
        // the open menu are read and changed.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // The range check runs first, so a packet for a far block is dropped before the block
            // entity lookup and the network access check.
            if (!player.canInteractWithBlock(payload.pos(), 8.0)) {
                return;
            }
            ItemPipeHost host = null;
            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            if (blockEntity instanceof ItemPipeBlockEntity normal) {
                host = normal;
            } else {
                BlockEntity camouflageEntity = player.level().getBlockEntity(payload.pos());
                // A camouflage block counts as a host only when it reports an item pipe; any other
                // block entity leaves host null.
                if (camouflageEntity instanceof CamouflageBlockEntity camouflage && camouflage.hasItemPipe()) {
                    host = camouflage;
                }
            }
            if (host == null) {
                return;
            }
            if (!(player.level() instanceof ServerLevel serverLevel)) {
                return;
            }
            // This check needs a ServerLevel, which is why the level cast comes first; without
            // permission the packet is ignored with no reply.
            if (!ItemPipeNetworkAccess.canPlayerManage(serverLevel, player, payload.pos())) {
                return;
            }
            // Each case applies only if the player's current menu is an endpoint menu for this
            // exact position and direction. A packet that arrives after the menu was closed or
            // switched to another side changes nothing.
            switch (payload.action()) {
                case CYCLE_MODE -> {
                    if (player.containerMenu instanceof ItemPipeEndpointMenu menu
                        && menu.getPipe().getBlockPos().equals(payload.pos())
                        && menu.getDirection() == payload.direction()) {
                        menu.cycleMode();
                    }
                }
                case CYCLE_FILTER_MODE -> {
                    if (player.containerMenu instanceof ItemPipeEndpointMenu menu
                        && menu.getPipe().getBlockPos().equals(payload.pos())
                        && menu.getDirection() == payload.direction()) {
                        menu.cycleFilterMode();
                    }
                }
                case TOGGLE_IO_ENABLED -> {
                    if (player.containerMenu instanceof ItemPipeEndpointMenu menu
                        && menu.getPipe().getBlockPos().equals(payload.pos())
                        && menu.getDirection() == payload.direction()) {
                        menu.toggleIoEnabled();
                    }
                }
            }
        });
    }

    /**
     * The constants travel by ordinal: adding one at the end keeps older values meaning the same,
     * while inserting or reordering shifts them.
     */
    public enum Action {
        CYCLE_MODE,
        CYCLE_FILTER_MODE,
        TOGGLE_IO_ENABLED
    }
}
