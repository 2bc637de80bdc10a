/*
 * Holds one list row with an inverterId and a bcId; the empty literal that the list builder passes
 * for short IDs is stored as "N/A".
 */
package com.drarador.FourthTab;

public class AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree {
    public String inverterId;
    public String bcId;

    AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree(String inverterId, String bcId)
    {
        this.inverterId = inverterId;
        if (bcId == "")
        {
            this.bcId = "N/A";
        }
        else
        {
            this.bcId = bcId;
        }

    }
}
