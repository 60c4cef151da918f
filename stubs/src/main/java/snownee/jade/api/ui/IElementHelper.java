// Stand-in for Jade: only what this mod calls.
package snownee.jade.api.ui;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.fluid.JadeFluidObject;

public interface IElementHelper {
    static IElementHelper get() { return Elements.HELPER; }

    IElement text(Component component);

    IElement fluid(JadeFluidObject fluid);

    ProgressStyle progressStyle();

    IElement progress(float progress, @Nullable Component text, ProgressStyle style, BoxStyle boxStyle, boolean canDecrease);

    // Plain data elements.
    final class Elements {
        static final IElementHelper HELPER = new IElementHelper() {
            @Override public IElement text(Component component) { return new Text(component); }
            @Override public IElement fluid(JadeFluidObject fluid) { return new Fluid(fluid); }
            @Override public ProgressStyle progressStyle() { return new ProgressStyle(); }
            // The box style and the canDecrease flag are dropped here, while Jade's progress
            // element uses both when drawing the bar.
            @Override public IElement progress(float progress, Component text, ProgressStyle style, BoxStyle boxStyle, boolean canDecrease) { return new Progress(progress, text, style); }
        };

        private Elements() {}

        abstract static class Base implements IElement {
            private ResourceLocation tag;
            @Override public ResourceLocation getTag() { return tag; }
            @Override public IElement tag(ResourceLocation tag) { this.tag = tag; return this; }
        }

        public static final class Text extends Base {
            public final Component component;
            Text(Component component) { this.component = component; }
            @Override public String toString() { return "Text[" + component.getString() + "]"; }
        }

        public static final class Fluid extends Base {
            public final JadeFluidObject fluid;
            Fluid(JadeFluidObject fluid) { this.fluid = fluid; }
        }

        public static final class Progress extends Base {
            public final float progress;
            @Nullable public final Component text;
            public final ProgressStyle style;
            Progress(float progress, @Nullable Component text, ProgressStyle style) { this.progress = progress; this.text = text; this.style = style; }
            @Override public String toString() { return "Progress[" + progress + (text == null ? "" : ", " + text.getString()) + "]"; }
        }
    }
}
