package cz.bravafen.client.drill;

import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.registry.ModItems;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client item extensions of the drill: it is drawn by the GeckoLib renderer that client setup puts
 * into the item's render provider holder.
 */
public final class MiningDrillClientExtensions implements IClientItemExtensions {

    public static final MiningDrillClientExtensions INSTANCE = new MiningDrillClientExtensions();

    private MiningDrillClientExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Read on each call, because extensions are registered before client setup fills the
        // holder.
        return ((MiningDrillItem) ModItems.MINING_DRILL.get()).renderProviderHolder.getValue().getGeoItemRenderer();
    }
}
