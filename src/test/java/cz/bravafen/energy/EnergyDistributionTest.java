/*
 * Unit tests, with no world, of how EnergyDistribution.sendToAcceptors divides an amount among
 * plain NeoForge EnergyStorage handlers and what total it reports as accepted.
 */
package cz.bravafen.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

class EnergyDistributionTest {
    @Test
    void splitsEvenlyWithRemainderFirst() {
        EnergyStorage a = new EnergyStorage(100), b = new EnergyStorage(100), c = new EnergyStorage(100);
        // 10 over three handlers is 3 each with 1 left over, which goes to the first: 4, 3, 3.
        assertEquals(10, EnergyDistribution.sendToAcceptors(List.<IEnergyStorage>of(a, b, c), 10));
        assertEquals(List.of(4, 3, 3), List.of(a.getEnergyStored(), b.getEnergyStored(), c.getEnergyStored()));
    }

    @Test
    void aHandlerThatTakesLessDropsOutAndTheRestIsResplit() {
        EnergyStorage small = new EnergyStorage(2), big = new EnergyStorage(100);
        // 12 splits 6 and 6; small takes only 2, and the 4 it refused are resent to big, which
        // ends at 10.
        assertEquals(12, EnergyDistribution.sendToAcceptors(List.<IEnergyStorage>of(small, big), 12));
        assertEquals(2, small.getEnergyStored());
        assertEquals(10, big.getEnergyStored());

        EnergyStorage full = new EnergyStorage(1);
        assertEquals(1, EnergyDistribution.sendToAcceptors(List.<IEnergyStorage>of(full), 50));
        // Once full, the handler takes nothing and the call reports 0.
        assertEquals(0, EnergyDistribution.sendToAcceptors(List.<IEnergyStorage>of(full), 50));
    }
}
