/*
 * Draws the slavemaster item with GeckoLib, taking geometry, texture and animations from a new
 * SlaveMasterItemModel.
 */
package cz.bravafen.client.slavemaster;

import cz.bravafen.item.SlaveMasterItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SlaveMasterItemRenderer extends GeoItemRenderer<SlaveMasterItem> {
    public SlaveMasterItemRenderer() {
        super(new SlaveMasterItemModel());
    }
}
