package com.drarador.Model;

import android.content.Context;

import com.amazonaws.auth.CognitoCredentialsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared application state such as device details, lookup tables and per-page display lists.
 */
public class Constants {
    /**
     * Static, so a single reference is shared across the whole process rather than held per
     * screen.
     */
    private static Constants mInstance;
    private Context context;
    private CognitoCredentialsProvider credentialsProvider;

    private String systemLocation;
    private String temperatureUnits;
    private String costPerKwh;

    /**
     * These start as empty strings rather than null, so they can be compared or displayed before a
     * device connects. v2orv3 and userId below start as null.
     */
    public String connectedDevice = "";
    public String devicename = "";
    public String deviceAddress = "";
    public String solarRegulatorVersion = "";

    public String v2orv3;

    public String userId;

    /**
     * Unlike the maps and first-page lists, these start as null and must be assigned before add or
     * size is called. The same holds for the third/fourth page lists and the LegionThree lists.
     */
    public ArrayList<String> deviceAddressList;
    public ArrayList<String> deviceNameList;

    public String whichTutorialRowSelected;

    public HashMap<String, String> firstShipment120v = new HashMap<>();
    public HashMap<String, String> firstShipment220v = new HashMap<>();
    public HashMap<String, String> secondShipment120v = new HashMap<>();
    public HashMap<String, String> secondShipment220v = new HashMap<>();
    public HashMap<String, String> thirdShipment120v = new HashMap<>();
    /**
     * A missing key returns null, and reading it into an int or double unboxes it and throws
     * NullPointerException, so check containsKey first. The Double tables below behave the same
     * way.
     */
    public HashMap<String, Integer> temperatureTable = new HashMap<String, Integer>();
    public HashMap<String, Double> VDCTable = new HashMap<String, Double>();
    /**
     * Each table has its own LegionThree map, so filling one leaves the other empty.
     */
    public HashMap<String, Double> VDCTableLegionThree = new HashMap<String, Double>();
    public HashMap<String, Double> ADCTable = new HashMap<String, Double>();
    public HashMap<String, Double> ADCTableLegionThree = new HashMap<String, Double>();
    public HashMap<String, Double> VACTable = new HashMap<String, Double>();
    public HashMap<String, Double> VACTableLegionThree = new HashMap<String, Double>();
    public HashMap<String, Double> AACATable = new HashMap<String, Double>();
    public HashMap<String, Double> AACATableLegionThree = new HashMap<String, Double>();

    /**
     * Boxed Boolean that starts as null, so a plain if test on it throws NullPointerException
     * until true or false is assigned. The same applies to connectedOrNot,
     * containsBatteryCommander and currentProduction.
     */
    public Boolean historicalDataAlertShowedOnce;

    public ArrayList<String> inverterArray = new ArrayList<String>();

    public List<String> inverterIDArray = new ArrayList<String>();
    public List<String> inverterStatusArray =  new ArrayList<String>();

    public List<String> firstPageCurrentProduction =  new ArrayList<String>();
    public List<String> firstPageConsumption =  new ArrayList<String>();
    public List<String> firstPageTodayPeakPower =  new ArrayList<String>();
    public List<String> firstPageAndSecondPageTodayEnergyProduced =  new ArrayList<String>();
    public String firstPageAndSecondPageTodayProducedHour;
    public List<String> firstPageAndSecondPageMonthEnergyProduced =  new ArrayList<String>();
    public String firstPageAndSecondPageMonthProducedDay;
    public List<String> firstPageAndSecondPageYearEnergyProduced =  new ArrayList<String>();
    public String firstPageAndSecondPageYearProducedMonth;

    /**
     * Package-private, unlike its LegionThree counterpart, so classes outside
     * com.drarador.Model cannot read it directly.
     */
    int thirdPageAndFourthPageHowManyNumberOfInverters;
    public List<String> thirdPageAndFourthPageInverterStatusArray;
    public List<String> thirdPageAndFourthPageInverterSignalArray;
    public List<String> thirdPageAndFourthPagePvVoltageArray;
    public List<String> thirdPageAndFourthPagePvCurrentArray;
    public List<String> thirdPageAndFourthPageAcVoltageArray;
    public List<String> thirdPageAndFourthPageAcCurrentArray;
    public List<String> thirdPageAndFourthPageTemperatureArray;
    public List<String> thirdPageAndFourthPageInverterPowerGenerationArray;
    /**
     * Both the outer list and each inner list must be allocated before entries are added.
     */
    public List<List<String>> thirdPageAndFourthPageMultiInverterArray;

    public List<String> thirdPageAndFourthPageBcModeArray;

    public List<String> thirdPageAndFourthPageBcSignalArray;
    public List<String> thirdPageAndFourthPageBcPotentialArray;
    public List<String> thirdPageAndFourthPageBcCurrentArray;
    public List<String> thirdPageAndFourthPageBcCurrentSignArray;
    public List<String> thirdPageAndFourthPageBcChargingArray;
    public List<String> thirdPageAndFourthPageBcChargeLevelArray;
    public List<String> thirdPageAndFourthPageBcTemperatureArray;
    public List<String> thirdPageAndFourthPageBcChargeWattArray;

    public ArrayList<String> bcbattdischargelimitArray;


    //LegionThree first page
    public List<String> firstPageCurrentProductionLegionThree;
    public List<String> firstPageHomeConsumptionLegionThree;
    public List<String> firstPageGridConsumptionLegionThree;
    public List<String> firstPageBatteriesChargineLegionThree;


    //LegionThree second page
    public List<String> firstPageEnergyProducedLegionThree;
    public List<String> firstPageEnergyValueLegionThree;


    public List<String> firstPageConsumptionLegionThree;
    public List<String> firstPageTodayPeakPowerLegionThree;
    public List<String> firstPageAndSecondPageTodayEnergyProducedLegionThree;
    /**
     * Unlike firstPageAndSecondPageTodayProducedHour, which is a single String, this field and the
     * other ProducedHour LegionThree fields are lists.
     */
    public List<String> firstPageAndSecondPageTodayProducedHourLegionThree;
    public List<String> firstPageAndSecondPageMonthEnergyProducedLegionThree;
    public List<String> firstPageAndSecondPageMonthProducedHourLegionThree;
    public List<String> firstPageAndSecondPageYearEnergyProducedLegionThree;
    public List<String> firstPageAndSecondPageYearProducedHourLegionThree;

    public List<String> thirdPageAndFourthPageInverterStatusArrayLegionThree;
    public List<String> thirdPageAndFourthPagePvVoltageArrayLegionThree;
    public List<String> thirdPageAndFourthPagePvCurrentArrayLegionThree;
    public List<String> thirdPageAndFourthPageAcVoltageArrayLegionThree;
    public List<String> thirdPageAndFourthPageAcCurrentArrayLegionThree;
    public List<String> thirdPageAndFourthPageTemperatureArrayLegionThree;
    public List<String> thirdPageAndFourthPageInverterPowerGenerationArrayLegionThree;

    /**
     * Unset int fields read as 0, so 0 cannot tell an unset count from an empty one.
     */
    public int numberOfInverter;


    public int numberOfInverterLegionThree;


    public int countNumberOfInverter;

    //For Legion Three
    public int countNumberOfInverterLegionThree;

    public Boolean connectedOrNot;

    public Float currentProduction;

    public Boolean containsBatteryCommander;

    public String modifingWhichSwitch;

    public String modifingWhichSwitchForReplaceInverter;

    public String modifingWhichSwitchForReplaceBC;
    public String modifingWhichSpinner;

    public String modifingWhichSpinnerForDischargeLimit;

    public String modifingWhichSpinnerForDischargeLimitPercentage;

    public String modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker;

    public String modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker;

    public String turnOnOrOffInverters;

    public String batteryCommanderStatusForControlPage;

    public int skipOrCalibrate;

    public int connectedsignall;

    public int utilityOrTune;
    public String calibrationMethod;

    public String whichBrochure;

    public int thirdPageAndFourthPageHowManyNumberOfInvertersLegionThree;
}
