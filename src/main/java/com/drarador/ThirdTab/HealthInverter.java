/*
 * Holds one inverter's readings in boxed fields that are set once by the package-private
 * constructor and then read directly by code in this package, since there are no methods. Any
 * reading may be null, because the arguments are stored unchecked.
 */
package com.drarador.ThirdTab;

public class HealthInverter {

    String inverterID;
    Double producing;
    Double potential;
    Double leftCurrent;
    Double grid;
    Double rightCurrent;
    String inverterStatus;
    Double temperature;

    /**
     * Arguments are stored in the same order as the fields, without validation or copying.
     */
    HealthInverter(String mInverterID, Double mProducing, Double mPotential, Double mLeftCurrent, Double mGrid, Double mRightCurrent, String mInverterStatus, Double mTemperature) {
        this.inverterID = mInverterID;
        this.producing = mProducing;
        this.potential = mPotential;
        this.leftCurrent = mLeftCurrent;
        this.grid = mGrid;
        this.rightCurrent = mRightCurrent;
        this.inverterStatus = mInverterStatus;
        this.temperature = mTemperature;
    }


}
