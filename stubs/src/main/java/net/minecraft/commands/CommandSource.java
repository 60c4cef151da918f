// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

// Stand-in: only sendSystemMessage must be given, so a host can pass a lambda that prints the feedback.
public interface CommandSource {
    CommandSource NULL = message -> {};

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() { return true; }

    default boolean acceptsFailure() { return true; }

    default boolean shouldInformAdmins() { return false; }

    default boolean alwaysAccepts() { return false; }
}
