/*
 * Forwards client level ticks and unloads to the four block and entity sound handlers. Ticks reach
 * them only for the level the client is currently showing, and a client-side level unload clears
 * all four handlers' state.
 */
package cz.bravafen.client;

import cz.bravafen.client.sound.CombustionGeneratorSoundHandler;
import cz.bravafen.client.sound.MiningDrillSoundHandler;
import cz.bravafen.client.sound.ResearchTerminalSoundHandler;
import cz.bravafen.client.sound.SlaveMasterSoundHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class ClientGameEvents {
  private ClientGameEvents() {
  }

  @SubscribeEvent
  public static void onLevelTick(LevelTickEvent.Post event) {
    if (!(event.getLevel() instanceof ClientLevel clientLevel)) {
      return;
    }
    // Another ClientLevel that is not the one being displayed is skipped, so the sound handlers
    // only follow the visible world.
    if (clientLevel != Minecraft.getInstance().level) {
      return;
    }
    CombustionGeneratorSoundHandler.tick(clientLevel);
    ResearchTerminalSoundHandler.tick(clientLevel);
    SlaveMasterSoundHandler.tick(clientLevel);
    MiningDrillSoundHandler.tick(clientLevel);
  }

  @SubscribeEvent
  public static void onLevelUnload(LevelEvent.Unload event) {
    // Server-side level unloads pass through the same event and are ignored here.
    if (!event.getLevel().isClientSide()) {
      return;
    }
    CombustionGeneratorSoundHandler.clear();
    ResearchTerminalSoundHandler.clear();
    SlaveMasterSoundHandler.clear();
    MiningDrillSoundHandler.clear();
  }
}
