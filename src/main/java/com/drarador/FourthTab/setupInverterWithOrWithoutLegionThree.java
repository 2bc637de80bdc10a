/*
 * Holds the same four strings as setupInverterWithBCLegionThree plus bcbattdischargelimit, all
 * public and all set by one package-private constructor.
 */
package com.drarador.FourthTab;

public class setupInverterWithOrWithoutLegionThree {

    public String inverterId;
    public String inverterStatus;
    public String bcId;
    public String bcStatus;
    /**
     * Stored as text and never parsed or range-checked here.
     */
    public String bcbattdischargelimit;

    setupInverterWithOrWithoutLegionThree(String inverterId, String inverterStatus, String bcId, String bcStatus,String bcbattdischargelimit){
        this.inverterId = inverterId;
        this.inverterStatus = inverterStatus;
        this.bcId = bcId;
        this.bcStatus = bcStatus;
        this.bcbattdischargelimit = bcbattdischargelimit;
    }
}
