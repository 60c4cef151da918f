// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);

    void addConfig(ResourceLocation key, boolean defaultValue);

    // Jade's registration, kept in the given maps: a provider that is not required gets a toggle
    // (on) under its UID, and a config key added twice is refused.
    static IWailaClientRegistration create(Map<IBlockComponentProvider, Class<? extends Block>> providers, Map<ResourceLocation, Boolean> config) {
        return new IWailaClientRegistration() {
            @Override
            public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
                providers.put(provider, blockClass);
                if (!provider.isRequired()) addConfig(provider.getUid(), true);
            }

            @Override
            public void addConfig(ResourceLocation key, boolean defaultValue) {
                if (config.putIfAbsent(key, defaultValue) != null) throw new IllegalArgumentException("Duplicate config key: " + key);
            }
        };
    }
}
