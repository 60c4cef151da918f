/*
 * Renders the mining drill item through GeckoLib, taking its resources from a new
 * MiningDrillModel.
 */
package cz.bravafen.client.drill;

import cz.bravafen.item.MiningDrillItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MiningDrillRenderer extends GeoItemRenderer<MiningDrillItem> {

    public MiningDrillRenderer() {
        super(new MiningDrillModel());
    }
}
