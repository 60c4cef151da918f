// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// The client's copy of a level; a host may make one and put it into Minecraft.level.
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) { super(dimension, true, registryAccess); }

    @Override
    public List<AbstractClientPlayer> players() { return super.players().stream().filter(AbstractClientPlayer.class::isInstance).map(AbstractClientPlayer.class::cast).toList(); }
}
