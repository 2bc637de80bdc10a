/*
 * Holds one row: an inverter ID and its BC ID, shown as "N/A" when the given BC ID is empty.
 */
package com.drarador.FourthTab;

public class AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree {

    public String inverterId;
    public String bcId;

    AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree(String inverterId, String bcId) {
        this.inverterId = inverterId;

        if(bcId==""){
            this.bcId = "N/A";
        } else{
            this.bcId = bcId;
        }


    }
}
