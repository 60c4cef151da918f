/*
 * Renders AntiGravityDiskItem through GeckoLib's item renderer, with resources from a new
 * AntiGravityDiskItemModel.
 */
package cz.bravafen.client.antigravity;

import cz.bravafen.item.AntiGravityDiskItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AntiGravityDiskItemRenderer extends GeoItemRenderer<AntiGravityDiskItem> {
    public AntiGravityDiskItemRenderer() {
        super(new AntiGravityDiskItemModel());
    }
}
