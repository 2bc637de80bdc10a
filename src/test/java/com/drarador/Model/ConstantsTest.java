/*
 * Checks the lookup tables that Constants builds in its single shared instance. Raw readings,
 * keyed as decimal strings, map to temperatures and to the v2 and v3 voltage and current values,
 * and inverter ids are found in the shipment tables. The tests only read the instance, so what
 * other tests left in it does not change them.
 */
package com.drarador.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lookups the health and setup screens rest on, as the merged Constants builds them. */
public class ConstantsTest {
    private final Constants constants = Constants.getInstance();

    @Test
    public void rawReadingsTurnIntoValuesInBothLines() {
        // Keys are raw readings written as decimal strings; intValue() throws if a key has no
        // entry, so a missing key fails loudly.
        assertEquals(26, constants.temperatureTable.get("100").intValue());
        assertEquals(-39, constants.temperatureTable.get("255").intValue());
        // v2
        assertEquals(54.34, constants.VDCTable.get("512"), 1e-9);
        // All the scaled tables are read at the same raw key, "512", and doubles are compared
        // within 1e-9.
        assertEquals(8.2791, constants.ADCTable.get("512"), 1e-9);
        assertEquals(419.452, constants.VACTable.get("512"), 1e-9);
        // v3
        assertEquals(55.16116, constants.VDCTableLegionThree.get("512"), 1e-9);
        assertEquals(7.24648, constants.ADCTableLegionThree.get("512"), 1e-9);
        assertEquals(216.5314096, constants.VACTableLegionThree.get("512"), 1e-9);
        assertEquals(1.629014, constants.AACATableLegionThree.get("512"), 1e-9);
    }

    @Test
    public void inverterIdsAreLookedUpInTheShipmentTables() {
        assertTrue(constants.firstShipment120v.containsKey("230C"));
        assertTrue(constants.thirdShipment120v.containsKey("2D50"));
        // An id must be missing from all five tables to count as unknown, so the check covers
        // every table in turn.
        String unknown = "ZZZZ";
        assertFalse(constants.firstShipment120v.containsKey(unknown) || constants.firstShipment220v.containsKey(unknown)
                || constants.secondShipment120v.containsKey(unknown) || constants.secondShipment220v.containsKey(unknown)
                || constants.thirdShipment120v.containsKey(unknown));
    }
}
