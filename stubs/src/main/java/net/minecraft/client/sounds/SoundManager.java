// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

// No sound is heard: playing instances are only tracked; tick() ticks the tickable ones and drops
// those that stopped (a host calls it once per client tick).
public class SoundManager {
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    public void play(SoundInstance sound) { playing.add(sound); }
    public void stop(SoundInstance sound) { playing.remove(sound); }
    public void stop() { playing.clear(); }
    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void tick() {
        List<SoundInstance> current = new ArrayList<>(playing);
        for (SoundInstance sound : current) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            }
        }
    }
}
