/*
 * Pins the output of the short and full count formatters used for stored amounts.
 */
package cz.bravafen.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StorageCountFormatTest {
    @Test
    void shortCountScalesWithOneDecimalBelowTen() {
        // Zero gives an empty string, not "0".
        assertEquals("", StorageCountFormat.shortCount(0));
        assertEquals("999", StorageCountFormat.shortCount(999));
        // 1,250 is 1.25K, which rounds up to 1.3K.
        assertEquals("1.3K", StorageCountFormat.shortCount(1_250));
        // 1,049 rounds to 1.0K, and the trailing ".0" is dropped.
        assertEquals("1K", StorageCountFormat.shortCount(1_049));
        // At ten or more of a unit no decimal is shown: 12.345K becomes 12K.
        assertEquals("12K", StorageCountFormat.shortCount(12_345));
        assertEquals("2.5M", StorageCountFormat.shortCount(2_500_000));
        // T is the largest unit, so 5 × 10^18 shows as 5000T.
        assertEquals("5000T", StorageCountFormat.shortCount(5_000_000_000_000_000L));
        assertEquals("1,234,567", StorageCountFormat.fullCount(1_234_567));
    }
}
