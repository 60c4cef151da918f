// Stand-in for Jade: only what this mod calls.
package snownee.jade.api.view;

import snownee.jade.api.ui.IElement;

public class FluidView {
    public IElement overlay;

    public FluidView(IElement overlay) { this.overlay = overlay; }
}
