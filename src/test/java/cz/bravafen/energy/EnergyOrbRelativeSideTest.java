/*
 * Checks that EnergyOrbRelativeSide converts between an orb's relative sides and world faces
 * consistently for every facing, plus three fixed cases.
 */
package cz.bravafen.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class EnergyOrbRelativeSideTest {
    @Test
    void everyFacingMapsTheSixRelativeSidesOntoTheSixFacesAndBack() {
        for (Direction facing : Direction.values()) {
            Set<Direction> faces = EnumSet.noneOf(Direction.class);
            for (EnergyOrbRelativeSide side : EnergyOrbRelativeSide.values()) {
                Direction face = side.toDirection(facing);
                faces.add(face);
                // fromDirection must undo toDirection for the same facing.
                assertEquals(side, EnergyOrbRelativeSide.fromDirection(facing, face), side + " facing " + facing);
            }
            // Six distinct faces collected means no two relative sides share a face.
            assertEquals(EnumSet.allOf(Direction.class), faces, "facing " + facing);
        }
        // These spot checks pin the actual mapping, which the round trip alone would not.
        assertEquals(Direction.EAST, EnergyOrbRelativeSide.LEFT.toDirection(Direction.NORTH));
        assertEquals(Direction.UP, EnergyOrbRelativeSide.TOP.toDirection(Direction.WEST));
        assertEquals(Direction.NORTH, EnergyOrbRelativeSide.TOP.toDirection(Direction.DOWN));
    }
}
