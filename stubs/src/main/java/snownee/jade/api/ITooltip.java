// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

public interface ITooltip {
    void add(IElement element);

    void remove(ResourceLocation tag);

    List<IElement> get(ResourceLocation tag);

    default void add(Component component) { add(IElementHelper.get().text(component)); }

    default boolean isEmpty() { return size() == 0; }

    int size();

    // A plain list of elements, e.g. for tests.
    static ITooltip create() {
        List<IElement> elements = new ArrayList<>();
        return new ITooltip() {
            @Override public void add(IElement element) { elements.add(element); }
            @Override public void remove(ResourceLocation tag) { elements.removeIf(e -> tag.equals(e.getTag())); }
            @Override public List<IElement> get(ResourceLocation tag) { return elements.stream().filter(e -> tag.equals(e.getTag())).toList(); }
            @Override public int size() { return elements.size(); }
            @Override public String toString() { return elements.toString(); }
        };
    }
}
