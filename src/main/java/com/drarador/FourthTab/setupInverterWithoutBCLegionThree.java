/*
 * Holds an inverter's identifier and status as two public strings, both set together by a
 * package-private constructor.
 */
package com.drarador.FourthTab;

public class setupInverterWithoutBCLegionThree{
    public String inverterId;
    public String inverterStatus;
    setupInverterWithoutBCLegionThree(String inverterId, String inverterStatus){
        this.inverterId=inverterId;
        this.inverterStatus=inverterStatus;
    }

}
