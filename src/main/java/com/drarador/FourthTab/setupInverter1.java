/*
 * Pairs an inverter id with its status string, set through the package-private constructor.
 */
package com.drarador.FourthTab;

public class setupInverter1 {
    public String inverterId;
    public String inverterStatus;

    setupInverter1(String inverterId, String inverterStatus) {
        this.inverterId = inverterId;
        this.inverterStatus = inverterStatus;
    }

}
