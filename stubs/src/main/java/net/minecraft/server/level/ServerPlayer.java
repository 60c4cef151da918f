// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The player on the server. Messages it receives (system messages and action-bar text) are kept in order
 * (getReceivedMessages) and handed to the message listener, if one is set. openMenu makes the menu on the
 * server and writes the extra data for the client side into lastMenuData.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    private int containerCounter;
    private final List<Component> receivedMessages = new ArrayList<>();
    private Consumer<Component> messageListener = message -> { };
    private RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    public boolean setGameMode(GameType gameType) { return gameMode.changeGameModeForPlayer(gameType); }

    // Messages.
    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /**
     * The overlay flag is ignored, so chat and action-bar text both go to the list and the
     * listener, where Minecraft sends a packet to the client.
     */
    public void sendSystemMessage(Component message, boolean overlay) { receivedMessages.add(message); messageListener.accept(message); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }
    public List<Component> getReceivedMessages() { return receivedMessages; }
    public void setMessageListener(Consumer<Component> listener) { messageListener = listener; }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), server.getProfilePermissions(getGameProfile()), getName().getString(), getDisplayName(), server, this);
    }

    // Menus.
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // Unlike Minecraft, a spectator whose menu could not be made gets no can't-open message on
        // the action bar.
        if (menu == null) return OptionalInt.empty();
        lastMenuData = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        if (extraDataWriter != null) extraDataWriter.accept(lastMenuData);
        // The menu is set without initMenu and without posting PlayerContainerEvent.Open, both of
        // which NeoForge's ServerPlayer does after opening a menu.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** The extra data written by the last openMenu, for making the client side of the menu. */
    public RegistryFriendlyByteBuf getLastMenuData() { return lastMenuData; }

    @Override
    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // Movement.
    @Override
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        boolean changed = target != level();
        boolean moved = super.teleportTo(target, x, y, z, relative, yRot, xRot);
        if (changed) gameMode.setLevel(target);
        return moved;
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) { teleportTo(target, x, y, z, Set.of(), yRot, xRot); }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        containerMenu.broadcastChanges();
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override public boolean isEffectiveAi() { return false; }
}
