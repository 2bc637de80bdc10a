/*
 * Holds one inverter's ID and status alongside a separate bc ID and status, as public strings set
 * once by the package-private constructor.
 */
package com.drarador.FourthTab;

public class setupInverterWithBCLegionThree {

    public String inverterId;
    public String inverterStatus;
    public String bcId;
    public String bcStatus;

    setupInverterWithBCLegionThree(String inverterId, String inverterStatus, String bcId, String bcStatus){
        this.inverterId = inverterId;
        this.inverterStatus = inverterStatus;
        this.bcId = bcId;
        this.bcStatus = bcStatus;
    }
}
