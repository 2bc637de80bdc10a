package com.drarador.Model;

import com.amazonaws.auth.CognitoCredentialsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of app state, reached through getInstance(). Every screen reads and writes
 * the same fields, so a value set on one page is what the next page sees until it is overwritten.
 */
public class Constants {

    /**
     * Holds the shared instance and stays null until the first getInstance() call.
     */
    private static Constants mInstance= null;

    /**
     * This field is only read in this class, through getCredentialsProvider().
     */
    private CognitoCredentialsProvider credentialsProvider;

    public String userId;
    private String systemLocation;
    private String temperatureUnits;
    /**
     * This is a boxed Float that starts as null, so reading it as a float before
     * setCurrentProduction() throws NullPointerException.
     */
    public Float currentProduction;
    /**
     * The cost is kept as a String. Callers must parse it before doing any arithmetic with it.
     */
    private String costPerKwh;

    /**
     * These three start as empty strings rather than null, so their getters never return null
     * unless a setter passes null.
     */
    public String devicename = "";
    public String deviceAddress="";
    public String solarRegulatorVersion="";
    /**
     * These two lists start as null, unlike the inverter and first-page lists, which start empty.
     * Check for null before iterating them.
     */
    public ArrayList<String> deviceNameList;
    public ArrayList<String> deviceAddressList;
    /**
     * The Boolean wrappers here start as null. Unboxing them, as in if
     * (getContainsBatteryCommander()), throws NullPointerException until a setter has given a
     * value.
     */
    public Boolean containsBatteryCommander; // To check if device contains Battery commander module.
    public int numberOfInverter; // To indicate the number of single inverter Legion connected.
    public int numberOfInverterLegionThree; // To indicate the number of single inverter Legion three connected.
    /**
     * These counters and the expected totals above are plain ints that start at 0. Nothing in this
     * class resets them, so a caller must set them back before counting again.
     */
    public int countNumberOfInverter; // To count the number of recieve of inverter Legion.
    public int countNumberOfInverterLegionThree; // To count the number of recieve of inverter Legion three.
    /**
     * These start as empty lists, so their getters return a usable list before any setter runs. A
     * setter replaces the list object, and references obtained earlier keep pointing at the old
     * one.
     */
    public ArrayList<String> inverterArray= new ArrayList();
    public List<String> inverterIDArray = new ArrayList<String>();
    public List<String> inverterStatusArray = new ArrayList<String>();
    public int connectedsignall;
    public Boolean connectedOrNot;

    // ARRAY Part ****************************************
    // First Page Array
    public List<String> firstPageCurrentProduction = new ArrayList<String>(); // [0]:Total Current Production, [1~6]:Inverter Current Production.
    /**
     * Like firstPageCurrentProduction, this starts empty, not null.
     */
    public List<String> firstPageConsumption = new ArrayList<String>(); // for consumption page
    public List<String> firstPageTodayPeakPower = new ArrayList<String>(); // [0]:inverter0
    public List<String> firstPageAndSecondPageTodayEnergyProduced = new ArrayList<String>(); // [0]:inverter0
    public List<String> firstPageAndSecondPageMonthEnergyProduced = new ArrayList<String>(); // [0]:inverter0
    public List<String> firstPageAndSecondPageYearEnergyProduced = new ArrayList<String>(); // [0]:inverter0
    public String firstPageAndSecondPageTodayProducedHour;
    public String firstPageAndSecondPageMonthProducedDay;
    public String firstPageAndSecondPageYearProducedMonth;

    // Third Page Array
    int thirdPageAndFourthPageHowManyNumberOfInverters; // This is for multi-inverter page, to indicate how many inverters

    // Third Page & Fourth Page Array
    public List<String> thirdPageAndFourthPageInverterStatusArray;
    /**
     * This list and the other third/fourth-page lists start as null and stay null until their
     * setters run. Each one is read by index, so all of them should have the same length, one
     * entry per inverter.
     */
    public List<String> thirdPageAndFourthPageInverterSignalArray;
    public List<String> thirdPageAndFourthPagePvVoltageArray;
    public List<String> thirdPageAndFourthPagePvCurrentArray;
    public List<String> thirdPageAndFourthPageAcVoltageArray;
    public List<String> thirdPageAndFourthPageAcCurrentArray;
    public List<String> thirdPageAndFourthPageTemperatureArray;
    public List<String> thirdPageAndFourthPageInverterPowerGenerationArray;
    /**
     * This is a list of per-inverter lists. Its getter returns the outer list by reference, so the
     * inner lists are shared as well.
     */
    public List<List<String>> thirdPageAndFourthPageMultiInverterArray;

    // Flags for which switch is being modified.
    public String modifingWhichSwitch;
    public String modifingWhichSwitchForReplaceInverter;
    public String modifingWhichSwitchForReplaceBC;

    // Brochure To learn the best usage
    public String whichBrochure;



    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes the
     * shared state. It is null until setDeviceNameList() has been called.
     */
    public ArrayList<String> getDeviceNameList() {
        return deviceNameList;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it show up here
     * too.
     */
    public void setDeviceNameList(ArrayList<String> deviceNameList) {
        this.deviceNameList = deviceNameList;
    }

    public ArrayList<String> getDeviceAddressList() {
        return deviceAddressList;
    }

    public void setDeviceAddressList(ArrayList<String> deviceAddressList) {
        this.deviceAddressList = deviceAddressList;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getSolarRegulatorVersion() {
        return solarRegulatorVersion;
    }

    public void setSolarRegulatorVersion(String solarRegulatorVersion) {
        this.solarRegulatorVersion = solarRegulatorVersion;
    }

    public Boolean getContainsBatteryCommander() {
        return containsBatteryCommander;
    }

    public void setContainsBatteryCommander(Boolean containsBatteryCommander) {
        this.containsBatteryCommander = containsBatteryCommander;
    }

    public int getNumberOfInverter() {
        return numberOfInverter;
    }

    public void setNumberOfInverter(int numberOfInverter) {
        this.numberOfInverter = numberOfInverter;
    }

    public int getCountNumberOfInverterLegionThree() {
        return countNumberOfInverterLegionThree;
    }

    public void setCountNumberOfInverterLegionThree(int countNumberOfInverterLegionThree) {
        this.countNumberOfInverterLegionThree = countNumberOfInverterLegionThree;
    }

    public int getNumberOfInverterLegionThree() {
        return numberOfInverterLegionThree;
    }

    public void setNumberOfInverterLegionThree(int numberOfInverterLegionThree) {
        this.numberOfInverterLegionThree = numberOfInverterLegionThree;
    }

    public int getCountNumberOfInverter() {
        return countNumberOfInverter;
    }

    public void setCountNumberOfInverter(int countNumberOfInverter) {
        this.countNumberOfInverter = countNumberOfInverter;
    }

    public int getConnectedsignall() {
        return connectedsignall;
    }

    public void setConnectedsignall(int connectedsignall) {
        this.connectedsignall = connectedsignall;
    }

    public Boolean getConnectedOrNot() {
        return connectedOrNot;
    }

    public void setConnectedOrNot(Boolean connectedOrNot) {
        this.connectedOrNot = connectedOrNot;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Nothing here resets the fields, so state from an earlier device or session stays until each
     * field is set again.
     */
    public static Constants getInstance(){
        if(mInstance == null){
            mInstance = new Constants();
        }
        return mInstance;
    }

    /**
     * Returns the live list. Callers that append to it change what every other screen sees.
     */
    public ArrayList<String> getInverterArray() {
        return inverterArray;
    }

    public void setInverterArray(ArrayList<String> inverterArray) {
        this.inverterArray = inverterArray;
    }

    public List<String> getInverterIDArray() {
        return inverterIDArray;
    }

    public void setInverterIDArray(List<String> inverterIDArray) {
        this.inverterIDArray = inverterIDArray;
    }

    public List<String> getInverterStatusArray() {
        return inverterStatusArray;
    }

    public void setInverterStatusArray(List<String> inverterStatusArray) {
        this.inverterStatusArray = inverterStatusArray;
    }

    public List<String> getFirstPageCurrentProduction() {
        return firstPageCurrentProduction;
    }

    public void setFirstPageCurrentProduction(List<String> firstPageCurrentProduction) {
        this.firstPageCurrentProduction = firstPageCurrentProduction;
    }

    public List<String> getFirstPageConsumption() {
        return firstPageConsumption;
    }

    public void setFirstPageConsumption(List<String> firstPageConsumption) {
        this.firstPageConsumption = firstPageConsumption;
    }

    public List<String> getFirstPageTodayPeakPower() {
        return firstPageTodayPeakPower;
    }

    public void setFirstPageTodayPeakPower(List<String> firstPageTodayPeakPower) {
        this.firstPageTodayPeakPower = firstPageTodayPeakPower;
    }

    public List<String> getFirstPageAndSecondPageTodayEnergyProduced() {
        return firstPageAndSecondPageTodayEnergyProduced;
    }

    public void setFirstPageAndSecondPageTodayEnergyProduced(List<String> firstPageAndSecondPageTodayEnergyProduced) {
        this.firstPageAndSecondPageTodayEnergyProduced = firstPageAndSecondPageTodayEnergyProduced;
    }

    public List<String> getFirstPageAndSecondPageMonthEnergyProduced() {
        return firstPageAndSecondPageMonthEnergyProduced;
    }

    public void setFirstPageAndSecondPageMonthEnergyProduced(List<String> firstPageAndSecondPageMonthEnergyProduced) {
        this.firstPageAndSecondPageMonthEnergyProduced = firstPageAndSecondPageMonthEnergyProduced;
    }

    public List<String> getFirstPageAndSecondPageYearEnergyProduced() {
        return firstPageAndSecondPageYearEnergyProduced;
    }

    public void setFirstPageAndSecondPageYearEnergyProduced(List<String> firstPageAndSecondPageYearEnergyProduced) {
        this.firstPageAndSecondPageYearEnergyProduced = firstPageAndSecondPageYearEnergyProduced;
    }

    public String getFirstPageAndSecondPageTodayProducedHour() {
        return firstPageAndSecondPageTodayProducedHour;
    }

    public void setFirstPageAndSecondPageTodayProducedHour(String firstPageAndSecondPageTodayProducedHour) {
        this.firstPageAndSecondPageTodayProducedHour = firstPageAndSecondPageTodayProducedHour;
    }

    public String getFirstPageAndSecondPageMonthProducedDay() {
        return firstPageAndSecondPageMonthProducedDay;
    }

    public void setFirstPageAndSecondPageMonthProducedDay(String firstPageAndSecondPageMonthProducedDay) {
        this.firstPageAndSecondPageMonthProducedDay = firstPageAndSecondPageMonthProducedDay;
    }

    public String getFirstPageAndSecondPageYearProducedMonth() {
        return firstPageAndSecondPageYearProducedMonth;
    }

    public void setFirstPageAndSecondPageYearProducedMonth(String firstPageAndSecondPageYearProducedMonth) {
        this.firstPageAndSecondPageYearProducedMonth = firstPageAndSecondPageYearProducedMonth;
    }

    /**
     * This starts at 0 until it is set, which callers will see as "no inverters".
     */
    public int getThirdPageAndFourthPageHowManyNumberOfInverters() {
        return thirdPageAndFourthPageHowManyNumberOfInverters;
    }

    public void setThirdPageAndFourthPageHowManyNumberOfInverters(int thirdPageAndFourthPageHowManyNumberOfInverters) {
        this.thirdPageAndFourthPageHowManyNumberOfInverters = thirdPageAndFourthPageHowManyNumberOfInverters;
    }

    public List<String> getThirdPageAndFourthPageInverterStatusArray() {
        return thirdPageAndFourthPageInverterStatusArray;
    }

    public void setThirdPageAndFourthPageInverterStatusArray(List<String> thirdPageAndFourthPageInverterStatusArray) {
        this.thirdPageAndFourthPageInverterStatusArray = thirdPageAndFourthPageInverterStatusArray;
    }

    public List<String> getThirdPageAndFourthPageInverterSignalArray() {
        return thirdPageAndFourthPageInverterSignalArray;
    }

    public void setThirdPageAndFourthPageInverterSignalArray(List<String> thirdPageAndFourthPageInverterSignalArray) {
        this.thirdPageAndFourthPageInverterSignalArray = thirdPageAndFourthPageInverterSignalArray;
    }

    public List<String> getThirdPageAndFourthPagePvVoltageArray() {
        return thirdPageAndFourthPagePvVoltageArray;
    }

    public void setThirdPageAndFourthPagePvVoltageArray(List<String> thirdPageAndFourthPagePvVoltageArray) {
        this.thirdPageAndFourthPagePvVoltageArray = thirdPageAndFourthPagePvVoltageArray;
    }

    public List<String> getThirdPageAndFourthPagePvCurrentArray() {
        return thirdPageAndFourthPagePvCurrentArray;
    }

    public void setThirdPageAndFourthPagePvCurrentArray(List<String> thirdPageAndFourthPagePvCurrentArray) {
        this.thirdPageAndFourthPagePvCurrentArray = thirdPageAndFourthPagePvCurrentArray;
    }

    public List<String> getThirdPageAndFourthPageAcVoltageArray() {
        return thirdPageAndFourthPageAcVoltageArray;
    }

    public void setThirdPageAndFourthPageAcVoltageArray(List<String> thirdPageAndFourthPageAcVoltageArray) {
        this.thirdPageAndFourthPageAcVoltageArray = thirdPageAndFourthPageAcVoltageArray;
    }

    public List<String> getThirdPageAndFourthPageAcCurrentArray() {
        return thirdPageAndFourthPageAcCurrentArray;
    }

    public void setThirdPageAndFourthPageAcCurrentArray(List<String> thirdPageAndFourthPageAcCurrentArray) {
        this.thirdPageAndFourthPageAcCurrentArray = thirdPageAndFourthPageAcCurrentArray;
    }

    public List<String> getThirdPageAndFourthPageTemperatureArray() {
        return thirdPageAndFourthPageTemperatureArray;
    }

    public void setThirdPageAndFourthPageTemperatureArray(List<String> thirdPageAndFourthPageTemperatureArray) {
        this.thirdPageAndFourthPageTemperatureArray = thirdPageAndFourthPageTemperatureArray;
    }

    public List<String> getThirdPageAndFourthPageInverterPowerGenerationArray() {
        return thirdPageAndFourthPageInverterPowerGenerationArray;
    }

    public void setThirdPageAndFourthPageInverterPowerGenerationArray(List<String> thirdPageAndFourthPageInverterPowerGenerationArray) {
        this.thirdPageAndFourthPageInverterPowerGenerationArray = thirdPageAndFourthPageInverterPowerGenerationArray;
    }

    /**
     * Returns null until setThirdPageAndFourthPageMultiInverterArray() has been called.
     */
    public List<List<String>> getThirdPageAndFourthPageMultiInverterArray() {
        return thirdPageAndFourthPageMultiInverterArray;
    }

    public void setThirdPageAndFourthPageMultiInverterArray(List<List<String>> thirdPageAndFourthPageMultiInverterArray) {
        this.thirdPageAndFourthPageMultiInverterArray = thirdPageAndFourthPageMultiInverterArray;
    }

    public String getModifingWhichSwitch() {
        return modifingWhichSwitch;
    }

    public void setModifingWhichSwitch(String modifingWhichSwitch) {
        this.modifingWhichSwitch = modifingWhichSwitch;
    }

    public String getModifingWhichSwitchForReplaceInverter() {
        return modifingWhichSwitchForReplaceInverter;
    }

    public void setModifingWhichSwitchForReplaceInverter(String modifingWhichSwitchForReplaceInverter) {
        this.modifingWhichSwitchForReplaceInverter = modifingWhichSwitchForReplaceInverter;
    }

    public String getModifingWhichSwitchForReplaceBC() {
        return modifingWhichSwitchForReplaceBC;
    }

    public void setModifingWhichSwitchForReplaceBC(String modifingWhichSwitchForReplaceBC) {
        this.modifingWhichSwitchForReplaceBC = modifingWhichSwitchForReplaceBC;
    }

    public String getUserId() {
        return userId;
    }

    public String getWhichBrochure() {
        return whichBrochure;
    }

    public void setWhichBrochure(String whichBrochure) {
        this.whichBrochure = whichBrochure;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public String getSystemLocation() {
        return systemLocation;
    }

    public void setSystemLocation(String value) {
        this.systemLocation = value;
    }

    public String getTemperatureUnits() {
        return temperatureUnits;
    }

    public void setTemperatureUnits(String value) {
        this.temperatureUnits = value;
    }

    public String getCostPerKwh() {
        return costPerKwh;
    }

    public void setCostPerKwh(String value) {
        this.costPerKwh = value;
    }

    public Float getCurrentProduction() {
        return currentProduction;
    }

    public void setCurrentProduction(Float value) {
        this.currentProduction = value;
    }


    /**
     * There is no setter for this field in this class, so the result depends on whatever assigns
     * the field directly.
     */
    public CognitoCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

}
