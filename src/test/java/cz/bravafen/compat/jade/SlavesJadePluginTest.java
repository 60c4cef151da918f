/*
 * Checks the tooltips Jade shows for the mod's energy orb and fluid tank without running Jade: the
 * plugin's client providers are collected into the providers and configs maps, and lookAt runs the
 * ones matching the block on a plain Rows tooltip. Each test places a block in the overworld of
 * the shared local client, fills it through its capability, and reads the Progress or Text element
 * the providers leave.
 */
package cz.bravafen.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.client.LocalClient;
import cz.bravafen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.JadeIds;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.IElementHelper.Elements.Progress;
import snownee.jade.api.ui.IElementHelper.Elements.Text;

/** What Jade shows for the mod's blocks: the providers the plugin registers, run for the block the player looks at. */
class SlavesJadePluginTest {
    private final ServerLevel level = LocalClient.EXAMPLE.server.overworld();
    /**
     * Each provider mapped to the block class it was registered for; lookAt uses isInstance, so
     * subclasses of that class match too.
     */
    private final Map<IBlockComponentProvider, Class<? extends Block>> providers = new LinkedHashMap<>();
    /**
     * Option id to its default on or off state, as the plugin registers it.
     */
    private final Map<ResourceLocation, Boolean> configs = new LinkedHashMap<>();

    /**
     * Registration runs in the constructor, so each test instance gets freshly filled maps.
     */
    SlavesJadePluginTest() {
        new SlavesJadePlugin().registerClient(IWailaClientRegistration.create(providers, configs));
    }

    /** Jade's rows for one block: a plain list. */
    private static final class Rows implements ITooltip {
        final List<IElement> elements = new ArrayList<>();

        @Override
        public void add(IElement element) {
            elements.add(element);
        }

        @Override
        public void remove(ResourceLocation tag) {
            // Removes every element with the tag, which is how a provider can take out rows Jade
            // already added.
            elements.removeIf(element -> tag.equals(element.getTag()));
        }

        @Override
        public List<IElement> get(ResourceLocation tag) {
            return elements.stream().filter(element -> tag.equals(element.getTag())).toList();
        }

        @Override
        public int size() {
            return elements.size();
        }
    }

    /** Runs the providers registered for the block at pos, by ascending priority as Jade does, after the rows Jade already has. */
    private Rows lookAt(BlockPos pos, IElement... jadeRows) {
        Rows rows = new Rows();
        // Seeds the rows Jade would have added before the plugin's providers run.
        rows.elements.addAll(List.of(jadeRows));
        // Looks at the block from the north, as the example player, on the server level.
        BlockAccessor accessor = BlockAccessor.of(level, LocalClient.EXAMPLE.player, pos, Direction.NORTH);
        providers.entrySet().stream()
                .filter(entry -> entry.getValue().isInstance(accessor.getBlock()))
                .map(Map.Entry::getKey)
                .sorted(Comparator.comparingInt(IBlockComponentProvider::getDefaultPriority))
                .forEach(provider -> provider.appendTooltip(rows, accessor, null));
        return rows;
    }

    @Test
    void energyOrbShowsItsFillInPlaceOfJadesGenericEnergyRows() {
        BlockPos pos = new BlockPos(-29600, 64, 29600);
        level.setBlock(pos, ModBlocks.ENERGY_ORB.get().defaultBlockState(), 3);
        EnergyOrbBlockEntity orb = (EnergyOrbBlockEntity) level.getBlockEntity(pos);
        // A quarter of capacity, so the bar should read 0.25.
        int quarter = orb.getEnergyCapacity() / 4;
        // Energy goes in through whichever side offers a handler; the stored-energy check stops
        // further sides once the quarter is reached.
        for (Direction side : Direction.values()) {
            IEnergyStorage storage = orb.getEnergyHandler(side);
            if (storage != null && orb.getStoredEnergy() < quarter) {
                storage.receiveEnergy(quarter - orb.getStoredEnergy(), false);
            }
        }
        assertEquals(quarter, orb.getStoredEnergy());

        // Two rows tagged with Jade's generic and detailed energy-storage ids are seeded; after
        // the providers run, only the orb's own bar is left.
        Rows rows = lookAt(pos, IElementHelper.get().text(Component.literal("generic")).tag(JadeIds.UNIVERSAL_ENERGY_STORAGE),
                IElementHelper.get().text(Component.literal("detailed")).tag(JadeIds.UNIVERSAL_ENERGY_STORAGE_DETAILED));

        assertEquals(1, rows.size());
        Progress bar = (Progress) rows.elements.getFirst();
        assertEquals(0.25F, bar.progress);
        // The bar text ends with the capacity as EnergyTooltipFormat formats it.
        assertTrue(bar.text.getString().endsWith(" / " + cz.bravafen.util.EnergyTooltipFormat.formatAmount(orb.getEnergyCapacity())), bar.text.getString());
    }

    @Test
    void jadeTakesThePluginWithAToggleOnUnderEachProvidersUid() {
        // Every provider's uid has a config entry, and there are no other entries.
        assertEquals(providers.keySet().stream().map(IBlockComponentProvider::getUid).collect(Collectors.toSet()), configs.keySet());
        // All of them default to on.
        assertTrue(configs.values().stream().allMatch(Boolean::booleanValue));
    }

    @Test
    void fluidTankShowsItsContentsAgainstSixtyFourBucketsOrThatItIsEmpty() {
        // 40 blocks from the orb along z, so the two blocks stay apart.
        BlockPos pos = new BlockPos(-29600, 64, 29640);
        level.setBlock(pos, ModBlocks.FLUID_TANK.get().defaultBlockState(), 3);
        // An empty tank gives a single Text row, not a bar.
        Rows rows = lookAt(pos);
        assertEquals(1, rows.size());
        assertTrue(rows.elements.getFirst() instanceof Text);

        ((FluidTankBlockEntity) level.getBlockEntity(pos)).getFluidHandler().fill(new FluidStack(Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE);
        Progress bar = (Progress) lookAt(pos).elements.getFirst();
        assertEquals(0.25F, bar.progress);
        assertTrue(bar.text.getString().contains("16,000") && bar.text.getString().contains("64,000"), bar.text.getString());
    }
}
