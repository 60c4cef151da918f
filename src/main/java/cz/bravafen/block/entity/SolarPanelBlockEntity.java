/*
 * Produces a configured amount of energy each server tick while the panel has sky access and
 * daylight, and hands it out two ways: by pushing it into the block below and by letting
 * neighbours pull it through an extract-only storage. deliveredThisTick is shared by both paths.
 * It is reset at the start of each panel tick, raised by every push and every real pull, and
 * subtracted from the generation rate, so that together the paths are capped at one tick's output.
 * Sky visibility is cached, set on load and refreshed every 40 ticks. An unlinked panel can be
 * used by anyone.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.SolarPanelBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

// Generates solar power and outputs it through the bottom of the block.
public class SolarPanelBlockEntity extends LinkedNetworkDeviceBlockEntity {
    /**
     * Ticks between sky visibility checks. The result is cached in canSeeSky rather than queried
     * every tick.
     */
    private static final int SKY_CHECK_INTERVAL = 40;

    private final OutputEnergyStorage outputStorage = new OutputEnergyStorage();

    private boolean canSeeSky;
    private int tickCount;
    /**
     * Energy handed out since the last tick reset, counting pushes and real extractions together.
     */
    private int deliveredThisTick;

    public SolarPanelBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.SOLAR_PANEL.get(), pos, blockState);
    }

    @Override
    protected BooleanProperty linkedProperty() {
        return SolarPanelBlock.LINKED;
    }

    @Override
    protected void onRegistered(AccessTerminalBlockEntity controller) {
        controller.registerLinkedCraftDevice(this.worldPosition);
    }

    @Override
    protected void onUnregistered(AccessTerminalBlockEntity controller) {
        controller.unregisterLinkedCraftDevice(this.worldPosition);
    }

    @Override
    public boolean ensureCanUse(ServerPlayer player) {
        // Unlinked panels skip the superclass access check entirely.
        if (!this.isLinked()) {
            return true;
        }
        return super.ensureCanUse(player);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SolarPanelBlockEntity blockEntity) {
        blockEntity.tick();
    }

    private void tick() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        // Reset before pushing so each tick starts with the full generation budget.
        this.deliveredThisTick = 0;
        this.tickCount++;

        // With an interval of 40, the sky is rechecked on ticks 40, 80 and so on. In between, the
        // value from onLoad or the last check is used.
        if (this.tickCount % SKY_CHECK_INTERVAL == 0) {
            this.canSeeSky = this.level.canSeeSky(this.worldPosition.above());
        }

        int output = this.getGenerationRate();
        if (output > 0) {
            this.pushEnergyDown(output);
        }
    }

    private void pushEnergyDown(int amount) {
        if (this.level == null || amount <= 0) {
            return;
        }

        // Caps the push by what pulls have left. For example, a rate of 20 with 15 already
        // extracted this tick leaves 5 to push.
        int remaining = Math.min(amount, this.getRemainingOutput());
        if (remaining <= 0) {
            return;
        }

        BlockPos neighborPos = this.worldPosition.below();
        IEnergyStorage neighbor = this.level.getCapability(
                Capabilities.EnergyStorage.BLOCK,
                neighborPos,
                this.level.getBlockState(neighborPos),
                this.level.getBlockEntity(neighborPos),
                Direction.UP
        );
        if (neighbor == null || !neighbor.canReceive()) {
            return;
        }

        // A simulated transfer first finds how much the neighbour would accept, and only that
        // amount is committed.
        int simulated = neighbor.receiveEnergy(remaining, true);
        if (simulated <= 0) {
            return;
        }

        int delivered = neighbor.receiveEnergy(simulated, false);
        if (delivered > 0) {
            // Only a real transfer counts against the budget and triggers the cable refresh.
            this.deliveredThisTick += delivered;
            EnergyCableBlock.refreshNeighborCables(this.level, this.worldPosition);
        }
    }

    private boolean canGenerate() {
        if (this.level == null || this.level.isClientSide()) {
            return false;
        }
        // Generates only with sky access, sky light and a sky darkening below 4.
        return this.canSeeSky
                && this.level.dimensionType().hasSkyLight()
                && this.level.getSkyDarken() < 4;
    }

    private int getGenerationRate() {
        return this.canGenerate() ? SlavesConfig.getSolarPanelGeneration() : 0;
    }

    /**
     * Clamped at zero, so it is 0 when nothing can be generated or the budget is used up.
     */
    private int getRemainingOutput() {
        int available = this.getGenerationRate();
        return Math.max(0, available - this.deliveredThisTick);
    }

    @Nullable
    public IEnergyStorage getEnergyHandler(@Nullable Direction side) {
        // Sides that SolarPanelBlock rejects get no storage at all.
        if (!SolarPanelBlock.isEnergySideAllowed(side)) {
            return null;
        }
        return this.outputStorage;
    }

    public ItemStack createDropStack(HolderLookup.Provider registries) {
        return new ItemStack(ModItems.SOLAR_PANEL.get());
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Primes the sky cache so generation does not wait for the first 40-tick check.
        if (this.level != null && !this.level.isClientSide()) {
            this.canSeeSky = this.level.canSeeSky(this.worldPosition.above());
        }
    }

    /**
     * Extract-only view of the current tick's budget. Stored energy is what remains of it, and
     * capacity is the full configured rate.
     */
    private final class OutputEnergyStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            if (maxExtract <= 0) {
                return 0;
            }

            int remaining = SolarPanelBlockEntity.this.getRemainingOutput();
            if (remaining <= 0) {
                return 0;
            }

            int extracted = Math.min(maxExtract, remaining);
            // Simulated extraction reports the amount without spending the budget.
            if (!simulate) {
                SolarPanelBlockEntity.this.deliveredThisTick += extracted;
            }
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return SolarPanelBlockEntity.this.getRemainingOutput();
        }

        @Override
        public int getMaxEnergyStored() {
            return SlavesConfig.getSolarPanelGeneration();
        }

        @Override
        public boolean canExtract() {
            return SolarPanelBlockEntity.this.getRemainingOutput() > 0;
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    }
}
