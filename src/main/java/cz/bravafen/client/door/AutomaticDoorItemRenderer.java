/*
 * Renders AutomaticDoorItem through GeckoLib, with resources from a new AutomaticDoorItemModel.
 */
package cz.bravafen.client.door;

import cz.bravafen.item.AutomaticDoorItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AutomaticDoorItemRenderer extends GeoItemRenderer<AutomaticDoorItem> {
    public AutomaticDoorItemRenderer() {
        super(new AutomaticDoorItemModel());
    }
}
