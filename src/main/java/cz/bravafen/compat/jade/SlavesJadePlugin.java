/*
 * Registers this mod's tooltip providers with Jade. The @WailaPlugin annotation marks the class
 * for Jade to find. registerClient binds one provider to each block class, and each provider then
 * checks the block entity type itself before adding anything. No common-side registration is made.
 */
package cz.bravafen.compat.jade;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.CombustionGeneratorBlock;
import cz.bravafen.block.ElectricFurnaceBlock;
import cz.bravafen.block.EnergyOrbBlock;
import cz.bravafen.block.FluidTankBlock;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class SlavesJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Each provider is registered against its block class. Jade consults it only when that
        // block is looked at.
        registration.registerBlockComponent(FluidTankComponentProvider.INSTANCE, FluidTankBlock.class);
        registration.registerBlockComponent(AccessTerminalEnergyProvider.INSTANCE, AccessTerminalBlock.class);
        registration.registerBlockComponent(EnergyOrbJadeProvider.INSTANCE, EnergyOrbBlock.class);
        registration.registerBlockComponent(CombustionGeneratorJadeProvider.INSTANCE, CombustionGeneratorBlock.class);
        registration.registerBlockComponent(ElectricFurnaceJadeProvider.INSTANCE, ElectricFurnaceBlock.class);
    }
}
