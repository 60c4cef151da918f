// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** The profiles of players seen by this server, by id and name. */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) { byId.put(profile.getId(), profile); byName.put(profile.getName().toLowerCase(java.util.Locale.ROOT), profile); }
    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<GameProfile> get(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(java.util.Locale.ROOT))); }
}
