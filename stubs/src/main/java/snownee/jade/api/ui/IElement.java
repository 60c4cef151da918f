// Stand-in for Jade: only what this mod calls.
package snownee.jade.api.ui;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

// An element of a tooltip; the stand-in keeps its data, nothing is drawn.
public interface IElement {
    @Nullable ResourceLocation getTag();

    IElement tag(ResourceLocation tag);
}
