// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);

    void addConfig(ResourceLocation key, boolean defaultValue);
}
