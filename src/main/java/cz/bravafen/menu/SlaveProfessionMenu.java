/*
 * Lets a player pick a profession for a SlaveEntity, either for one being placed from an item in
 * hand or for one that already exists. A PlacementProvider or RemoteProvider builds the
 * server-side menu. The client rebuilds the same context in fromNetwork from bytes that
 * writePlacementContext or writeRemoteContext put in the open-menu buffer. A button click on the
 * server turns the button id into a profession. It then either spawns the placed slave or assigns
 * the profession to the existing one, and closes the menu.
 */
package cz.bravafen.menu;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.placement.SlavePlacementHelper;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class SlaveProfessionMenu extends AbstractContainerMenu {
    /**
     * Leading byte of the open-menu buffer; the two write methods put it first and fromNetwork
     * reads it back, so their field order and values must stay in step.
     */
    public static final byte CONTEXT_PLACEMENT = 0;
    public static final byte CONTEXT_REMOTE = 1;

    private final SlaveProfessionContext context;
    @Nullable
    private final SlaveEntity slave;

    public SlaveProfessionMenu(int containerId, Inventory playerInventory, SlaveProfessionContext context) {
        super(ModMenus.SLAVE_PROFESSION_MENU.get(), containerId);
        this.context = context;
        // Placement contexts carry no entity, so this stays null for them and is only set for
        // remote contexts.
        this.slave = context.slave();
    }

    public static SlaveProfessionMenu fromNetwork(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Any byte other than CONTEXT_PLACEMENT is read as the remote form, followed by a var-int
        // entity id.
        byte contextType = buf.readByte();
        if (contextType == CONTEXT_PLACEMENT) {
            return new SlaveProfessionMenu(containerId, inventory, SlaveProfessionContext.placement(buf.readEnum(net.minecraft.world.InteractionHand.class)));
        }

        int entityId = buf.readVarInt();
        // The id is resolved in the client's own level, so the entity must already be loaded
        // there; if it is not, or it is another kind of entity, the menu cannot be built and an
        // exception is thrown.
        Entity entity = inventory.player.level().getEntity(entityId);
        if (entity instanceof SlaveEntity slave) {
            return new SlaveProfessionMenu(containerId, inventory, SlaveProfessionContext.remote(slave));
        }

        throw new IllegalStateException("Unknown slave entity for profession menu");
    }

    public static void writePlacementContext(FriendlyByteBuf buf, net.minecraft.world.InteractionHand hand) {
        buf.writeByte(CONTEXT_PLACEMENT);
        buf.writeEnum(hand);
    }

    public static void writeRemoteContext(FriendlyByteBuf buf, int entityId) {
        buf.writeByte(CONTEXT_REMOTE);
        buf.writeVarInt(entityId);
    }

    public SlaveProfessionContext getContext() {
        return context;
    }

    @Nullable
    public SlaveEntity getSlave() {
        return slave;
    }

    @Override
    public boolean stillValid(Player player) {
        // Placement menus never close on their own; remote menus close once the entity dies, is
        // released, changes owner or is 8 or more blocks away (64 is 8 squared).
        if (context.type() == SlaveProfessionContext.Type.PLACEMENT) {
            return true;
        }

        return slave != null
                && slave.isAlive()
                && !slave.isReleased()
                && slave.isOwnedBy(player)
                && slave.distanceToSqr(player) < 64.0D;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // The client only reports the click as handled; the profession change itself happens when
        // the server runs this method.
        if (player.level().isClientSide) {
            return true;
        }
        // Button ids are profession ordinals, so id 2 selects the third SlaveProfession constant,
        // and ids outside 0 to values().length - 1 are refused.
        if (buttonId < 0 || buttonId >= SlaveProfession.values().length) {
            return false;
        }

        SlaveProfession profession = SlaveProfession.values()[buttonId];
        if (context.type() == SlaveProfessionContext.Type.PLACEMENT) {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return false;
            }
            // The menu closes only after a successful spawn, so a failed placement leaves it open
            // for another attempt.
            if (!SlavePlacementHelper.spawnPlacedSlave(serverPlayer, context.placementHand(), profession)) {
                return false;
            }
            serverPlayer.closeContainer();
            return true;
        }

        if (slave == null) {
            return false;
        }

        // For a remote menu the profession is applied to the existing entity, passing the acting
        // player along.
        slave.assignProfession(profession, true, player);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.closeContainer();
        }
        return true;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    public record SlaveProfessionContext(Type type, @Nullable net.minecraft.world.InteractionHand placementHand, @Nullable SlaveEntity slave) {
        public static SlaveProfessionContext placement(net.minecraft.world.InteractionHand hand) {
            return new SlaveProfessionContext(Type.PLACEMENT, hand, null);
        }

        public static SlaveProfessionContext remote(SlaveEntity slave) {
            return new SlaveProfessionContext(Type.REMOTE, null, slave);
        }

        public enum Type {
            PLACEMENT,
            REMOTE
        }
    }

    public static class PlacementProvider implements MenuProvider {
        private final net.minecraft.world.InteractionHand hand;

        public PlacementProvider(net.minecraft.world.InteractionHand hand) {
            this.hand = hand;
        }

        @Override
        public Component getDisplayName() {
            return Component.empty();
        }

        @Nullable
        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
            return new SlaveProfessionMenu(containerId, inventory, SlaveProfessionContext.placement(hand));
        }
    }

    public static class RemoteProvider implements MenuProvider {
        private final SlaveEntity slave;

        public RemoteProvider(SlaveEntity slave) {
            this.slave = slave;
        }

        @Override
        public Component getDisplayName() {
            return Component.empty();
        }

        @Nullable
        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
            // Returning null for a player who does not own the entity means no menu is created for
            // them.
            if (!slave.isOwnedBy(player)) {
                return null;
            }
            return new SlaveProfessionMenu(containerId, inventory, SlaveProfessionContext.remote(slave));
        }
    }
}
