/*
 * Holds one row's inverter and BC IDs, storing "N/A" instead of an empty BC ID.
 */
package com.drarador.FourthTab;

public class ReplaceInverterObjWithBCLegionThree {
    public String inverterId;
    public String bcId;

    ReplaceInverterObjWithBCLegionThree(String inverterId, String bcId) {
        this.inverterId = inverterId;
        if(bcId.equals("")){
            this.bcId = "N/A";
        }else{
            this.bcId = bcId;
        }
    }
}
