/*
 * Holds one inverter's readings as a plain record, with identifiers and status as strings and
 * measured values as boxed Doubles.
 */
package com.drarador.ThirdTab;

public class HealthInverterWithoutBCLegionThree {
    String signalStrength;
    String inverterID;
    Double producing;
    Double potential;
    Double leftCurrent;
    Double grid;
    Double rightCurrent;
    String inverterStatus;
    Double temperature;

    /**
     * Copies each argument into the field of the same name without checks, so null values are
     * stored unchanged.
     */
    HealthInverterWithoutBCLegionThree(String signalStrength, String inverterID, Double producing, Double potential, Double leftCurrent, Double grid, Double rightCurrent, String inverterStatus, Double temperature){
        this.signalStrength = signalStrength;
        this.inverterID = inverterID;
        this.producing = producing;
        this.potential = potential;
        this.leftCurrent = leftCurrent;
        this.grid = grid;
        this.rightCurrent = rightCurrent;
        this.inverterStatus = inverterStatus;
        this.temperature = temperature;
    }

}
