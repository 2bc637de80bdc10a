/*
 * Holds one inverter's readings together with the bc-prefixed values and signal strengths, all as
 * package-private fields set once by the constructor. Numeric readings are boxed Doubles and the
 * rest are Strings, so any of them may be null.
 */
package com.drarador.ThirdTab;

public class HealthInverterWithBCLegionThree {

    String signalStrengthInv, bcID;
    String signalStrengthBC;
    String bcChargeLevel;
    String bcPotential;


    String inverterID;
    Double producing;
    Double potential;
    Double leftDCCurrent;
    Double leftACCurrent;
    Double leftGrid;
    Double rightCurrent;
    String inverterStatus;
    Double inverterTemperature;
    String bcMode;
    Double charging;
    Double bcTemperature;

    /**
     * The argument order differs from the field order. mGrid is stored in leftGrid, mCharging
     * comes right after mProducing, and mRightCurrent follows mBCMode, so callers must match this
     * signature position by position. Values are stored unchecked.
     */
    HealthInverterWithBCLegionThree(String mSignalStrengthInv, String mSignalStrengthBC, String mInverterID, String mBCID, Double mProducing, Double mCharging, Double mPotential, Double mLeftDCCurrent, Double mLeftACCurrent, Double mGrid, String mInverterStatus, Double mInverterTemperature, String mBCMode, Double mRightCurrent, String mBcChargeLevel, String mBcPotential, Double mBCTemperature) {

        this.signalStrengthInv = mSignalStrengthInv;
        this.signalStrengthBC = mSignalStrengthBC;
        this.inverterID = mInverterID;
        this.bcID = mBCID;
        this.producing = mProducing;
        this.charging = mCharging;
        this.potential = mPotential;
        this.leftDCCurrent = mLeftDCCurrent;
        this.leftACCurrent = mLeftACCurrent;
        this.leftGrid = mGrid;
        this.inverterStatus = mInverterStatus;
        this.inverterTemperature = mInverterTemperature;
        this.bcMode = mBCMode;
        this.rightCurrent = mRightCurrent;
        this.bcChargeLevel = mBcChargeLevel;
        this.bcPotential = mBcPotential;
        this.bcTemperature = mBCTemperature;
    }
}
