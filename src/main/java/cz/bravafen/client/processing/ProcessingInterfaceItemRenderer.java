/*
 * Draws the processing interface item using GeckoLib's default item renderer and its item model.
 */
package cz.bravafen.client.processing;

import cz.bravafen.item.ProcessingInterfaceItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ProcessingInterfaceItemRenderer extends GeoItemRenderer<ProcessingInterfaceItem> {
    public ProcessingInterfaceItemRenderer() {
        super(new ProcessingInterfaceItemModel());
    }
}
