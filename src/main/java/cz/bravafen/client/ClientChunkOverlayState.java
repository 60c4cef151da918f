/*
 * Client-side set of slave entity ids whose chunk overlay is shown, each paired with its chunk
 * position.
 */
package cz.bravafen.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public final class ClientChunkOverlayState {
  private static final Map<Integer, ChunkPos> VISIBLE_SLAVES = new HashMap<>();

  private ClientChunkOverlayState() {
  }

  public static boolean isVisible(int slaveEntityId) {
    return VISIBLE_SLAVES.containsKey(slaveEntityId);
  }

  /**
   * A present id is removed; an absent id is added with the given chunk, so two toggles restore
   * the original state.
   */
  public static void toggle(int slaveEntityId, ChunkPos chunkPos) {
    if (VISIBLE_SLAVES.remove(slaveEntityId) == null) {
      VISIBLE_SLAVES.put(slaveEntityId, chunkPos);
    }
  }

  public static void remove(int slaveEntityId) {
    VISIBLE_SLAVES.remove(slaveEntityId);
  }

  public static Map<Integer, ChunkPos> getVisibleSlaves() {
    // An immutable snapshot, so callers can iterate it while toggles change the live map.
    return Map.copyOf(VISIBLE_SLAVES);
  }
}
