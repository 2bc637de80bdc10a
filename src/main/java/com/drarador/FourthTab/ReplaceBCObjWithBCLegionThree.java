/*
 * Pairs an inverter id with a bcId and stores "N/A" when bcId is empty; a null bcId throws
 * NullPointerException.
 */
package com.drarador.FourthTab;

public class ReplaceBCObjWithBCLegionThree {
    public String inverterId = "";
    public String bcId = "";


    ReplaceBCObjWithBCLegionThree(String inverterId, String bcId ){
        this.inverterId = inverterId;
        if (bcId.equals("")){
            this.bcId = "N/A";
        }
        else {
            this.bcId = bcId;
        }
    }
}
