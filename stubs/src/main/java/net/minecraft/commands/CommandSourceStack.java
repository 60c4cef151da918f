// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Stand-in: success and failure feedback goes to the CommandSource (failures in red); no rotation, no admin broadcast.
public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(Component.translatable("permissions.requires.entity"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName, Component displayName,
            MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName, Component displayName,
            MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /**
     * Always a new stack here; Minecraft returns this when the source is unchanged.
     */
    public CommandSourceStack withSource(CommandSource newSource) { return new CommandSourceStack(newSource, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent); }

    public CommandSourceStack withPermission(int newLevel) { return new CommandSourceStack(source, worldPosition, level, newLevel, textName, displayName, server, entity, silent); }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Vec3 getPosition() { return worldPosition; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public Component getDisplayName() { return displayName; }

    @Nullable
    public Entity getEntity() { return entity; }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // alwaysAccepts() also lets the message through here; Minecraft tests acceptsSuccess()
        // alone.
        if (!silent && (source.acceptsSuccess() || source.alwaysAccepts())) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Has the same extra alwaysAccepts() test as sendSuccess; Minecraft checks
        // acceptsFailure() alone.
        if (!silent && (source.acceptsFailure() || source.alwaysAccepts())) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /**
     * Skipped when silent and sent to the source here; Minecraft ignores silent and sends to the
     * player when the entity is one.
     */
    public void sendSystemMessage(Component message) { if (!silent) source.sendSystemMessage(message); }
}
