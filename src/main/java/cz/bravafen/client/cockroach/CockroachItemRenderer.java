/*
 * Renders LiveCockroachItem through GeckoLib, with resources from a new CockroachItemModel.
 */
package cz.bravafen.client.cockroach;

import cz.bravafen.item.LiveCockroachItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class CockroachItemRenderer extends GeoItemRenderer<LiveCockroachItem> {
    public CockroachItemRenderer() {
        super(new CockroachItemModel());
    }
}
