package com.drarador.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds mutable state in public fields, with fixed code lookups built in the constructor. Any code
 * that can reach an instance can read or replace any public field. HashMap and ArrayList are not
 * synchronized, so use from more than one thread needs outside locking.
 */
public class Constants{

    /**
     * Each code map stores the code as both key and value, so it works as a set.
     * containsKey(code), or get(code) returning non-null, tests membership, and get hands back the
     * same text that was looked up. HashMap matching is exact: "230c" or "230C " does not match
     * "230C". Putting the same code again leaves a single entry. Iteration follows neither the
     * order of the puts nor sorted order.
     */
    public HashMap<String, String> firstShipment120v = new HashMap<>();

    /**
     * A code can be in more than one of these maps. 25FA is in both first-shipment maps, and 2A7E
     * is in both second-shipment maps. When a caller tests several maps in turn, the order of the
     * tests decides which group such a code falls into.
     */
    public HashMap<String, String> firstShipment220v = new HashMap<>();

    public HashMap<String, String> secondShipment120v = new HashMap<>();

    public HashMap<String, String> secondShipment220v = new HashMap<>();

    public HashMap<String, String> thirdShipment120v = new HashMap<>();

    /**
     * This field is package-private, unlike its public LegionThree counterpart declared lower
     * down. Code outside com.drarador.Model cannot read it directly. Both start at 0.
     */
    int thirdPageAndFourthPageHowManyNumberOfInverters;

    /**
     * The per-item lists declared from here on start empty rather than null, so size() and
     * iteration work before any data arrives. get(0) on any of them still throws
     * IndexOutOfBoundsException until something is added.
     */
    public List<String> thirdPageAndFourthPageInverterStatusArray;

    public List<String> thirdPageAndFourthPageInverterSignalArray;

    public List<String> thirdPageAndFourthPagePvVoltageArray;

    public List<String> thirdPageAndFourthPagePvCurrentArray;

    public List<String> thirdPageAndFourthPageAcVoltageArray;

    public List<String> thirdPageAndFourthPageAcCurrentArray;

    public List<String> thirdPageAndFourthPageTemperatureArray;

    public List<String> thirdPageAndFourthPageInverterPowerGenerationArray;

    /**
     * The outer list starts empty. Whoever fills it must create and add each inner list, and
     * get(i) throws IndexOutOfBoundsException until that entry exists.
     */
    public List<List<String> > thirdPageAndFourthPageMultiInverterArray;

    public List<String> firstPageCurrentProductionLegionThree;

    public List<String> firstPageHomeConsumptionLegionThree;

    public List<String> firstPageGridConsumptionLegionThree;

    public List<String> firstPageBatteriesChargineLegionThree;

    public List<String> firstPageEnergyProducedLegionThree;

    public List<String> firstPageEnergyValueLegionThree;

    public List<String> thirdPageAndFourthPageBcModeArray;

    public List<String> thirdPageAndFourthPageBcSignalArray;

    public List<String> thirdPageAndFourthPageBcPotentialArray;

    public List<String> thirdPageAndFourthPageBcCurrentArray;

    public List<String> thirdPageAndFourthPageBcCurrentSignArray;

    public List<String> thirdPageAndFourthPageBcChargingArray;

    public List<String> thirdPageAndFourthPageBcChargeLevelArray;

    public List<String> thirdPageAndFourthPageBcTemperatureArray;

    public List<String> thirdPageAndFourthPageBcChargeWattArray;

    public List<String> firstPageConsumptionLegionThree;

    public List<String> firstPageTodayPeakPowerLegionThree;

    public List<String> firstPageAndSecondPageTodayEnergyProducedLegionThree;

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

    private String systemLocation;

    private String temperatureUnits;

    private String costPerKwh;

    public String v2orv3;

    public String userId;

    public ArrayList<String> deviceAddressList;

    public ArrayList<String> deviceNameList;

    public ArrayList<String> bcbattdischargelimitArray;

    public Boolean containsBatteryCommander;

    public Float currentProduction;

    public int numberOfInverter;

    public int numberOfInverterLegionThree;

    public int countNumberOfInverter;

    public int countNumberOfInverterLegionThree;

    public Boolean connectedOrNot;

    public int connectedsignall;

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

    public Boolean historicalDataAlertShowedOnce;

    public String whichBrochure;

    public String whichTutorialRowSelected;

    public int utilityOrTune;

    public String calibrationMethod;

    public int thirdPageAndFourthPageHowManyNumberOfInvertersLegionThree;

    /**
     * The constructor is private, so only code inside this class can create an instance, and every
     * field is per instance. The five code maps are created by their field initializers, which run
     * before this body, so the puts below never meet a null map. Every other field gets its start
     * value here. A field added above but left out of this body would start as null for object
     * types, or 0 or false for primitives.
     */
    private Constants() {

        thirdPageAndFourthPageHowManyNumberOfInverters = 0;
        thirdPageAndFourthPageInverterStatusArray = new ArrayList<String>();

        thirdPageAndFourthPageInverterSignalArray = new ArrayList<String>();

        thirdPageAndFourthPagePvVoltageArray = new ArrayList<String>();

        thirdPageAndFourthPagePvCurrentArray = new ArrayList<String>();

        thirdPageAndFourthPageAcVoltageArray = new ArrayList<String>();

        thirdPageAndFourthPageAcCurrentArray = new ArrayList<String>();

        thirdPageAndFourthPageTemperatureArray = new ArrayList<String>();

        thirdPageAndFourthPageInverterPowerGenerationArray = new ArrayList<String>();

        thirdPageAndFourthPageMultiInverterArray = new ArrayList<List<String>>();

        firstPageCurrentProductionLegionThree = new ArrayList<String>();

        firstPageHomeConsumptionLegionThree = new ArrayList<String>();

        firstPageGridConsumptionLegionThree = new ArrayList<String>();

        firstPageBatteriesChargineLegionThree = new ArrayList<String>();

        firstPageEnergyProducedLegionThree = new ArrayList<String>();

        firstPageEnergyValueLegionThree = new ArrayList<String>();

        thirdPageAndFourthPageBcModeArray = new ArrayList<String>();

        thirdPageAndFourthPageBcSignalArray = new ArrayList<String>();

        thirdPageAndFourthPageBcPotentialArray = new ArrayList<String>();

        thirdPageAndFourthPageBcCurrentArray = new ArrayList<String>();

        thirdPageAndFourthPageBcCurrentSignArray = new ArrayList<String>();

        thirdPageAndFourthPageBcChargingArray = new ArrayList<String>();

        thirdPageAndFourthPageBcChargeLevelArray = new ArrayList<String>();

        thirdPageAndFourthPageBcTemperatureArray = new ArrayList<String>();

        thirdPageAndFourthPageBcChargeWattArray = new ArrayList<String>();

        firstPageConsumptionLegionThree = new ArrayList<String>();

        firstPageTodayPeakPowerLegionThree = new ArrayList<String>();

        firstPageAndSecondPageTodayEnergyProducedLegionThree = new ArrayList<String>();

        firstPageAndSecondPageTodayProducedHourLegionThree = new ArrayList<String>();

        firstPageAndSecondPageMonthEnergyProducedLegionThree = new ArrayList<String>();

        firstPageAndSecondPageMonthProducedHourLegionThree = new ArrayList<String>();

        firstPageAndSecondPageYearEnergyProducedLegionThree = new ArrayList<String>();

        firstPageAndSecondPageYearProducedHourLegionThree = new ArrayList<String>();

        thirdPageAndFourthPageInverterStatusArrayLegionThree = new ArrayList<String>();

        thirdPageAndFourthPagePvVoltageArrayLegionThree = new ArrayList<String>();

        thirdPageAndFourthPagePvCurrentArrayLegionThree = new ArrayList<String>();

        thirdPageAndFourthPageAcVoltageArrayLegionThree = new ArrayList<String>();

        thirdPageAndFourthPageAcCurrentArrayLegionThree = new ArrayList<String>();

        thirdPageAndFourthPageTemperatureArrayLegionThree = new ArrayList<String>();

        thirdPageAndFourthPageInverterPowerGenerationArrayLegionThree = new ArrayList<String>();

        // Starts as the empty string rather than null, so equals, isEmpty and length work before
        // any value is assigned.
        systemLocation = "";

        // The unit text uses the ring-above character, not the degree sign. String.equals against
        // "°F" typed with the degree sign is false, so comparisons must use this exact character.
        temperatureUnits = "˚F";

        // Stored as text, so it must be parsed before use. Float.parseFloat("0.30") gives 0.3, and
        // 12 multiplied by it gives 3.6. Replacing it with non-numeric text makes that parse throw
        // NumberFormatException.
        costPerKwh = "0.30";

        // Matching is case-sensitive, so "v3".equals("V3") is false.
        v2orv3 = "v3";

        // Empty rather than null, so userId.isEmpty() is true, and equals calls on it do not
        // throw, until a value is set.
        userId = "";

        // The device and limit lists start empty. Nothing here keeps deviceAddressList and
        // deviceNameList the same length, so code that pairs them by index must add to both
        // together.
        deviceAddressList = new ArrayList<String>();

        deviceNameList = new ArrayList<String>();

        bcbattdischargelimitArray = new ArrayList<String>();

        // The Boolean fields start at false, but they are boxed and public. If one is ever set to
        // null, using it in a condition throws NullPointerException when it is unboxed.
        containsBatteryCommander = false;

        // Float is boxed. Arithmetic on it after a null assignment throws NullPointerException, so
        // it starts at 0.0F rather than being left null.
        currentProduction = 0.0F;

        numberOfInverter = 0;

        numberOfInverterLegionThree = 0;

        // Both counters start at 1, while the matching totals above start at 0. Resetting a
        // counter to 0 instead of 1 changes the first value any code reading it sees.
        countNumberOfInverter = 1;

        countNumberOfInverterLegionThree = 1;

        connectedOrNot = false;

        // The starting value is 3, not 0, so a test for 0 does not match the initial state.
        connectedsignall = 3;

        // These switch and spinner defaults are two-character text. Matching is by String.equals,
        // so "0" does not equal "00" and the leading zero must be kept.
        modifingWhichSwitch = "00";

        modifingWhichSwitchForReplaceInverter = "00";

        modifingWhichSwitchForReplaceBC = "00";

        modifingWhichSpinner = "00";

        modifingWhichSpinnerForDischargeLimit = "00";

        // This default has three characters, so "020".equals("20") is false when compared as text.
        // Integer.parseInt("020") still gives 20, because the leading zero is ignored in decimal
        // parsing.
        modifingWhichSpinnerForDischargeLimitPercentage = "020";

        modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "00";

        modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "00";

        turnOnOrOffInverters = "";

        batteryCommanderStatusForControlPage = "";

        skipOrCalibrate = 0;

        historicalDataAlertShowedOnce = false;

        whichBrochure = "";

        whichTutorialRowSelected = "";

        utilityOrTune = 0;

        // This default is the text "0", while skipOrCalibrate and utilityOrTune start as the int
        // 0. Comparisons here must use the string "0".
        calibrationMethod = "0";

        thirdPageAndFourthPageHowManyNumberOfInvertersLegionThree = 0;

        // Known device codes, grouped by shipment and voltage
        firstShipment120v.put("230C", "230C");
        firstShipment120v.put("230B", "230B");
        firstShipment120v.put("2307", "2307");
        firstShipment120v.put("230F", "230F");
        firstShipment120v.put("230D", "230D");
        firstShipment120v.put("25A1", "25A1");
        firstShipment120v.put("25A2", "25A2");
        firstShipment120v.put("25A6", "25A6");
        firstShipment120v.put("2590", "2590");
        firstShipment120v.put("2591", "2591");
        firstShipment120v.put("2592", "2592");
        firstShipment120v.put("259E", "259E");
        firstShipment120v.put("259F", "259F");
        firstShipment120v.put("2583", "2583");
        firstShipment120v.put("2584", "2584");
        firstShipment120v.put("2585", "2585");
        firstShipment120v.put("2586", "2586");
        firstShipment120v.put("2587", "2587");
        firstShipment120v.put("2588", "2588");
        firstShipment120v.put("2589", "2589");
        firstShipment120v.put("258A", "258A");
        firstShipment120v.put("258B", "258B");
        firstShipment120v.put("258D", "258D");
        firstShipment120v.put("258F", "258F");
        firstShipment120v.put("25B3", "25B3");
        firstShipment120v.put("25B7", "25B7");
        firstShipment120v.put("25B8", "25B8");
        firstShipment120v.put("25B9", "25B9");
        firstShipment120v.put("25BA", "25BA");
        firstShipment120v.put("25BB", "25BB");
        firstShipment120v.put("25BC", "25BC");
        firstShipment120v.put("25BD", "25BD");
        firstShipment120v.put("25BE", "25BE");
        firstShipment120v.put("25BF", "25BF");
        firstShipment120v.put("2504", "2504");
        firstShipment120v.put("2505", "2505");
        firstShipment120v.put("2506", "2506");
        firstShipment120v.put("2507", "2507");
        firstShipment120v.put("2508", "2508");
        firstShipment120v.put("2509", "2509");
        firstShipment120v.put("2755", "2755");
        firstShipment120v.put("2461", "2461");
        firstShipment120v.put("2462", "2462");
        firstShipment120v.put("2463", "2463");
        firstShipment120v.put("273C", "273C");
        firstShipment120v.put("273D", "273D");
        firstShipment120v.put("2466", "2466");
        firstShipment120v.put("2467", "2467");
        firstShipment120v.put("2468", "2468");
        firstShipment120v.put("2469", "2469");
        firstShipment120v.put("2747", "2747");
        firstShipment120v.put("246B", "246B");
        firstShipment120v.put("2737", "2737");
        firstShipment120v.put("2738", "2738");
        firstShipment120v.put("246E", "246E");
        firstShipment120v.put("246F", "246F");
        firstShipment120v.put("2470", "2470");
        firstShipment120v.put("2471", "2471");
        firstShipment120v.put("2472", "2472");
        firstShipment120v.put("2473", "2473");
        firstShipment120v.put("2474", "2474");
        firstShipment120v.put("2475", "2475");
        firstShipment120v.put("2476", "2476");
        firstShipment120v.put("2477", "2477");
        firstShipment120v.put("2478", "2478");
        firstShipment120v.put("2479", "2479");
        firstShipment120v.put("247A", "247A");
        firstShipment120v.put("247B", "247B");
        firstShipment120v.put("247C", "247C");
        firstShipment120v.put("247D", "247D");
        firstShipment120v.put("247E", "247E");
        firstShipment120v.put("247F", "247F");
        firstShipment120v.put("2480", "2480");
        firstShipment120v.put("2481", "2481");
        firstShipment120v.put("2482", "2482");
        firstShipment120v.put("2483", "2483");
        firstShipment120v.put("2484", "2484");
        firstShipment120v.put("2485", "2485");
        firstShipment120v.put("2486", "2486");
        firstShipment120v.put("2487", "2487");
        firstShipment120v.put("2488", "2488");
        firstShipment120v.put("2489", "2489");
        firstShipment120v.put("248A", "248A");
        firstShipment120v.put("248B", "248B");
        firstShipment120v.put("248C", "248C");
        firstShipment120v.put("248D", "248D");
        firstShipment120v.put("248E", "248E");
        firstShipment120v.put("248F", "248F");
        firstShipment120v.put("2490", "2490");
        firstShipment120v.put("2491", "2491");
        firstShipment120v.put("2492", "2492");
        firstShipment120v.put("2493", "2493");
        firstShipment120v.put("2494", "2494");
        firstShipment120v.put("2495", "2495");
        firstShipment120v.put("24A1", "24A1");
        firstShipment120v.put("24B7", "24B7");
        firstShipment120v.put("24B9", "24B9");
        firstShipment120v.put("24BA", "24BA");
        firstShipment120v.put("24BB", "24BB");
        firstShipment120v.put("24BC", "24BC");
        firstShipment120v.put("24BD", "24BD");
        firstShipment120v.put("24BE", "24BE");
        firstShipment120v.put("24FA", "24FA");
        firstShipment120v.put("24C0", "24C0");
        firstShipment120v.put("24ED", "24ED");
        firstShipment120v.put("24C2", "24C2");
        firstShipment120v.put("24C3", "24C3");
        firstShipment120v.put("24C4", "24C4");
        firstShipment120v.put("24C5", "24C5");
        firstShipment120v.put("24C6", "24C6");
        firstShipment120v.put("24C7", "24C7");
        firstShipment120v.put("24C8", "24C8");
        firstShipment120v.put("24C9", "24C9");
        firstShipment120v.put("24CA", "24CA");
        firstShipment120v.put("24CB", "24CB");
        firstShipment120v.put("24CC", "24CC");
        firstShipment120v.put("24CD", "24CD");
        firstShipment120v.put("24CE", "24CE");
        firstShipment120v.put("24CF", "24CF");
        firstShipment120v.put("24D0", "24D0");
        firstShipment120v.put("24D1", "24D1");
        firstShipment120v.put("24D2", "24D2");
        firstShipment120v.put("24D3", "24D3");
        firstShipment120v.put("24D4", "24D4");
        firstShipment120v.put("24D5", "24D5");
        firstShipment120v.put("24D6", "24D6");
        firstShipment120v.put("24D7", "24D7");
        firstShipment120v.put("24D8", "24D8");
        firstShipment120v.put("24D9", "24D9");
        firstShipment120v.put("24DA", "24DA");
        firstShipment120v.put("24DB", "24DB");
        firstShipment120v.put("24DC", "24DC");
        firstShipment120v.put("24DD", "24DD");
        firstShipment120v.put("24DE", "24DE");
        firstShipment120v.put("24DF", "24DF");
        firstShipment120v.put("24E0", "24E0");
        firstShipment120v.put("24E1", "24E1");
        firstShipment120v.put("2712", "2712");
        firstShipment120v.put("250A", "250A");
        firstShipment120v.put("250B", "250B");
        firstShipment120v.put("250C", "250C");
        firstShipment120v.put("250D", "250D");
        firstShipment120v.put("250E", "250E");
        firstShipment120v.put("250F", "250F");
        firstShipment120v.put("2560", "2560");
        firstShipment120v.put("256A", "256A");
        firstShipment120v.put("2562", "2562");
        firstShipment120v.put("2563", "2563");
        firstShipment120v.put("2564", "2564");
        firstShipment120v.put("2565", "2565");
        firstShipment120v.put("2566", "2566");
        firstShipment120v.put("2567", "2567");
        firstShipment120v.put("2568", "2568");
        firstShipment120v.put("2569", "2569");
        firstShipment120v.put("255C", "255C");
        firstShipment120v.put("255D", "255D");
        firstShipment120v.put("255E", "255E");
        firstShipment120v.put("255F", "255F");
        firstShipment120v.put("2550", "2550");
        firstShipment120v.put("2551", "2551");
        firstShipment120v.put("2556", "2556");
        firstShipment120v.put("2557", "2557");
        firstShipment120v.put("2558", "2558");
        firstShipment120v.put("2559", "2559");
        firstShipment120v.put("2510", "2510");
        firstShipment120v.put("2511", "2511");
        firstShipment120v.put("2512", "2512");
        firstShipment120v.put("2513", "2513");
        firstShipment120v.put("2514", "2514");
        firstShipment120v.put("2515", "2515");
        firstShipment120v.put("2518", "2518");
        firstShipment120v.put("2517", "2517");
        firstShipment120v.put("253D", "253D");
        firstShipment120v.put("256B", "256B");
        firstShipment120v.put("256C", "256C");
        firstShipment120v.put("256D", "256D");
        firstShipment120v.put("256E", "256E");
        firstShipment120v.put("256F", "256F");
        firstShipment120v.put("2570", "2570");
        firstShipment120v.put("2571", "2571");
        firstShipment120v.put("2572", "2572");
        firstShipment120v.put("2573", "2573");
        firstShipment120v.put("2574", "2574");
        firstShipment120v.put("2575", "2575");
        firstShipment120v.put("2576", "2576");
        firstShipment120v.put("2577", "2577");
        firstShipment120v.put("2578", "2578");
        firstShipment120v.put("2579", "2579");
        firstShipment120v.put("257A", "257A");
        firstShipment120v.put("257B", "257B");
        firstShipment120v.put("2677", "2677");
        firstShipment120v.put("2678", "2678");
        firstShipment120v.put("2679", "2679");
        firstShipment120v.put("267A", "267A");
        firstShipment120v.put("267B", "267B");
        firstShipment120v.put("267C", "267C");
        firstShipment120v.put("267D", "267D");
        firstShipment120v.put("267E", "267E");
        firstShipment120v.put("267F", "267F");
        firstShipment120v.put("2680", "2680");
        firstShipment120v.put("2681", "2681");
        firstShipment120v.put("2682", "2682");
        firstShipment120v.put("2683", "2683");
        firstShipment120v.put("2684", "2684");
        firstShipment120v.put("2685", "2685");
        firstShipment120v.put("2686", "2686");
        firstShipment120v.put("2687", "2687");
        firstShipment120v.put("2688", "2688");
        firstShipment120v.put("2689", "2689");
        firstShipment120v.put("268A", "268A");
        firstShipment120v.put("268B", "268B");
        firstShipment120v.put("268C", "268C");
        firstShipment120v.put("268D", "268D");
        firstShipment120v.put("268E", "268E");
        firstShipment120v.put("268F", "268F");
        firstShipment120v.put("2690", "2690");
        firstShipment120v.put("2691", "2691");
        firstShipment120v.put("2692", "2692");
        firstShipment120v.put("2693", "2693");
        firstShipment120v.put("2694", "2694");
        firstShipment120v.put("2695", "2695");
        firstShipment120v.put("2696", "2696");
        firstShipment120v.put("2697", "2697");
        firstShipment120v.put("2698", "2698");
        firstShipment120v.put("2699", "2699");
        firstShipment120v.put("269A", "269A");
        firstShipment120v.put("269B", "269B");
        firstShipment120v.put("269C", "269C");
        firstShipment120v.put("269D", "269D");
        firstShipment120v.put("269E", "269E");
        firstShipment120v.put("269F", "269F");
        firstShipment120v.put("26A0", "26A0");
        firstShipment120v.put("26A1", "26A1");
        firstShipment120v.put("26A2", "26A2");
        firstShipment120v.put("24E4", "24E4");
        firstShipment120v.put("26C4", "26C4");
        firstShipment120v.put("26C5", "26C5");
        firstShipment120v.put("26F0", "26F0");
        firstShipment120v.put("26F1", "26F1");
        firstShipment120v.put("26F2", "26F2");
        firstShipment120v.put("26F3", "26F3");
        firstShipment120v.put("26F4", "26F4");
        firstShipment120v.put("26F5", "26F5");
        firstShipment120v.put("26F6", "26F6");
        firstShipment120v.put("26F7", "26F7");
        firstShipment120v.put("26F8", "26F8");
        firstShipment120v.put("26F9", "26F9");
        firstShipment120v.put("26FA", "26FA");
        firstShipment120v.put("26FB", "26FB");
        firstShipment120v.put("26FC", "26FC");
        firstShipment120v.put("26FD", "26FD");
        firstShipment120v.put("26FE", "26FE");
        firstShipment120v.put("26FF", "26FF");
        firstShipment120v.put("2700", "2700");
        firstShipment120v.put("2701", "2701");
        firstShipment120v.put("2702", "2702");
        firstShipment120v.put("2703", "2703");
        firstShipment120v.put("2704", "2704");
        firstShipment120v.put("2705", "2705");
        firstShipment120v.put("2706", "2706");
        firstShipment120v.put("2707", "2707");
        firstShipment120v.put("2708", "2708");
        firstShipment120v.put("2709", "2709");
        firstShipment120v.put("270A", "270A");
        firstShipment120v.put("270B", "270B");
        firstShipment120v.put("270C", "270C");
        firstShipment120v.put("270D", "270D");
        firstShipment120v.put("270E", "270E");
        firstShipment120v.put("270F", "270F");
        firstShipment120v.put("2710", "2710");
        firstShipment120v.put("2711", "2711");
        firstShipment120v.put("251A", "251A");
        firstShipment120v.put("251B", "251B");
        firstShipment120v.put("251C", "251C");
        firstShipment120v.put("251D", "251D");
        firstShipment120v.put("251E", "251E");
        firstShipment120v.put("251F", "251F");
        firstShipment120v.put("254A", "254A");
        firstShipment120v.put("254B", "254B");
        firstShipment120v.put("254C", "254C");
        firstShipment120v.put("254D", "254D");
        firstShipment120v.put("254E", "254E");
        firstShipment120v.put("254F", "254F");
        firstShipment120v.put("2540", "2540");
        firstShipment120v.put("2541", "2541");
        firstShipment120v.put("2542", "2542");
        firstShipment120v.put("2543", "2543");
        firstShipment120v.put("2544", "2544");
        firstShipment120v.put("2545", "2545");
        firstShipment120v.put("2546", "2546");
        firstShipment120v.put("2547", "2547");
        firstShipment120v.put("2548", "2548");
        firstShipment120v.put("2549", "2549");
        firstShipment120v.put("2530", "2530");
        firstShipment120v.put("2531", "2531");
        firstShipment120v.put("2532", "2532");
        firstShipment120v.put("2533", "2533");
        firstShipment120v.put("2534", "2534");
        firstShipment120v.put("2535", "2535");
        firstShipment120v.put("2536", "2536");
        firstShipment120v.put("2537", "2537");
        firstShipment120v.put("2538", "2538");
        firstShipment120v.put("2539", "2539");
        firstShipment120v.put("253A", "253A");
        firstShipment120v.put("253B", "253B");
        firstShipment120v.put("253C", "253C");
        firstShipment120v.put("257C", "257C");
        firstShipment120v.put("257D", "257D");
        firstShipment120v.put("257E", "257E");
        firstShipment120v.put("257F", "257F");
        firstShipment120v.put("2580", "2580");
        firstShipment120v.put("2581", "2581");
        firstShipment120v.put("2582", "2582");
        firstShipment120v.put("258C", "258C");
        firstShipment120v.put("258E", "258E");
        firstShipment120v.put("2593", "2593");
        firstShipment120v.put("2594", "2594");
        firstShipment120v.put("2595", "2595");
        firstShipment120v.put("2596", "2596");
        firstShipment120v.put("2597", "2597");
        firstShipment120v.put("2598", "2598");
        firstShipment120v.put("2599", "2599");
        firstShipment120v.put("259A", "259A");
        firstShipment120v.put("259B", "259B");
        firstShipment120v.put("259C", "259C");
        firstShipment120v.put("259D", "259D");
        firstShipment120v.put("2552", "2552");
        firstShipment120v.put("2553", "2553");
        firstShipment120v.put("2554", "2554");
        firstShipment120v.put("2555", "2555");
        firstShipment120v.put("25A3", "25A3");
        firstShipment120v.put("25A4", "25A4");
        firstShipment120v.put("25A5", "25A5");
        firstShipment120v.put("25A7", "25A7");
        firstShipment120v.put("25A8", "25A8");
        firstShipment120v.put("25A9", "25A9");
        firstShipment120v.put("25AA", "25AA");
        firstShipment120v.put("25AB", "25AB");
        firstShipment120v.put("25AC", "25AC");
        firstShipment120v.put("25AD", "25AD");
        firstShipment120v.put("25AE", "25AE");
        firstShipment120v.put("25AF", "25AF");
        firstShipment120v.put("25B0", "25B0");
        firstShipment120v.put("25B1", "25B1");
        firstShipment120v.put("25B2", "25B2");
        firstShipment120v.put("25B4", "25B4");
        firstShipment120v.put("25B5", "25B5");
        firstShipment120v.put("25B6", "25B6");
        firstShipment120v.put("25DB", "25DB");
        firstShipment120v.put("25DC", "25DC");
        firstShipment120v.put("25DD", "25DD");
        firstShipment120v.put("25DE", "25DE");
        firstShipment120v.put("25DF", "25DF");
        firstShipment120v.put("24F0", "24F0");
        firstShipment120v.put("24F1", "24F1");
        firstShipment120v.put("24F2", "24F2");
        firstShipment120v.put("24F3", "24F3");
        firstShipment120v.put("24F4", "24F4");
        firstShipment120v.put("24F5", "24F5");
        firstShipment120v.put("24E6", "24E6");
        firstShipment120v.put("24E7", "24E7");
        firstShipment120v.put("24E8", "24E8");
        firstShipment120v.put("24EF", "24EF");
        firstShipment120v.put("2716", "2716");
        firstShipment120v.put("2717", "2717");
        firstShipment120v.put("2718", "2718");
        firstShipment120v.put("2719", "2719");
        firstShipment120v.put("271A", "271A");
        firstShipment120v.put("271B", "271B");
        firstShipment120v.put("271C", "271C");
        firstShipment120v.put("271D", "271D");
        firstShipment120v.put("271E", "271E");
        firstShipment120v.put("271F", "271F");
        firstShipment120v.put("26D7", "26D7");
        firstShipment120v.put("26D8", "26D8");
        firstShipment120v.put("26D9", "26D9");
        firstShipment120v.put("26DA", "26DA");
        firstShipment120v.put("26DB", "26DB");
        firstShipment120v.put("26DC", "26DC");
        firstShipment120v.put("26DD", "26DD");
        firstShipment120v.put("26DE", "26DE");
        firstShipment120v.put("26DF", "26DF");
        firstShipment120v.put("26E0", "26E0");
        firstShipment120v.put("26E1", "26E1");
        firstShipment120v.put("26E2", "26E2");
        firstShipment120v.put("26E3", "26E3");
        firstShipment120v.put("26E4", "26E4");
        firstShipment120v.put("26E5", "26E5");
        firstShipment120v.put("26E6", "26E6");
        firstShipment120v.put("26E7", "26E7");
        firstShipment120v.put("26E8", "26E8");
        firstShipment120v.put("26E9", "26E9");
        firstShipment120v.put("26EA", "26EA");
        firstShipment120v.put("26EB", "26EB");
        firstShipment120v.put("26EC", "26EC");
        firstShipment120v.put("26ED", "26ED");
        firstShipment120v.put("26EE", "26EE");
        firstShipment120v.put("26EF", "26EF");
        firstShipment120v.put("2713", "2713");
        firstShipment120v.put("2714", "2714");
        firstShipment120v.put("2715", "2715");
        firstShipment120v.put("24E2", "24E2");
        firstShipment120v.put("24E3", "24E3");
        firstShipment120v.put("275F", "275F");
        firstShipment120v.put("253E", "253E");
        firstShipment120v.put("253F", "253F");
        firstShipment120v.put("25C0", "25C0");
        firstShipment120v.put("25C1", "25C1");
        firstShipment120v.put("25C2", "25C2");
        firstShipment120v.put("25C3", "25C3");
        firstShipment120v.put("25C4", "25C4");
        firstShipment120v.put("25C5", "25C5");
        firstShipment120v.put("25C6", "25C6");
        firstShipment120v.put("25C7", "25C7");
        firstShipment120v.put("25C8", "25C8");
        firstShipment120v.put("25C9", "25C9");
        firstShipment120v.put("25CA", "25CA");
        firstShipment120v.put("25CB", "25CB");
        firstShipment120v.put("25CC", "25CC");
        firstShipment120v.put("25CD", "25CD");
        firstShipment120v.put("25CE", "25CE");
        firstShipment120v.put("25CF", "25CF");
        firstShipment120v.put("25D3", "25D3");
        firstShipment120v.put("25D6", "25D6");
        firstShipment120v.put("25D7", "25D7");
        firstShipment120v.put("25D9", "25D9");
        firstShipment120v.put("25DA", "25DA");
        firstShipment120v.put("25E5", "25E5");
        firstShipment120v.put("25ED", "25ED");
        firstShipment120v.put("25FA", "25FA");
        firstShipment120v.put("25D0", "25D0");
        firstShipment120v.put("25D1", "25D1");
        firstShipment120v.put("25D2", "25D2");
        firstShipment120v.put("25D5", "25D5");
        firstShipment120v.put("25D4", "25D4");
        firstShipment120v.put("25D8", "25D8");
        firstShipment120v.put("252A", "252A");
        firstShipment120v.put("252B", "252B");
        firstShipment120v.put("252C", "252C");
        firstShipment120v.put("25E0", "25E0");
        firstShipment120v.put("25E1", "25E1");
        firstShipment120v.put("25E2", "25E2");
        firstShipment120v.put("25E3", "25E3");
        firstShipment120v.put("25E4", "25E4");
        firstShipment120v.put("25A0", "25A0");
        firstShipment120v.put("25E6", "25E6");
        firstShipment120v.put("25E7", "25E7");
        firstShipment120v.put("25E8", "25E8");
        firstShipment120v.put("25E9", "25E9");
        firstShipment120v.put("25EA", "25EA");
        firstShipment120v.put("25EB", "25EB");
        firstShipment120v.put("25EC", "25EC");
        firstShipment120v.put("2561", "2561");
        firstShipment120v.put("25EE", "25EE");
        firstShipment120v.put("25EF", "25EF");
        firstShipment120v.put("25F0", "25F0");
        firstShipment120v.put("25F1", "25F1");
        firstShipment120v.put("25F2", "25F2");
        firstShipment120v.put("25F3", "25F3");
        firstShipment120v.put("25F4", "25F4");
        firstShipment120v.put("25F5", "25F5");
        firstShipment120v.put("25F6", "25F6");
        firstShipment120v.put("25F7", "25F7");
        firstShipment120v.put("25F8", "25F8");
        firstShipment120v.put("25F9", "25F9");
        // 25D4 was already put a few lines above. This put replaces the value with the same text,
        // so the map still holds one entry for it.
        firstShipment120v.put("25D4", "25D4");
        firstShipment120v.put("25FB", "25FB");
        firstShipment120v.put("25FC", "25FC");
        firstShipment120v.put("25FD", "25FD");
        firstShipment120v.put("25FE", "25FE");
        firstShipment120v.put("25FF", "25FF");
        firstShipment120v.put("2600", "2600");
        firstShipment120v.put("2601", "2601");
        firstShipment120v.put("2602", "2602");
        firstShipment120v.put("2603", "2603");
        firstShipment120v.put("2604", "2604");
        firstShipment120v.put("2605", "2605");
        firstShipment120v.put("2606", "2606");
        firstShipment120v.put("2607", "2607");
        firstShipment120v.put("2608", "2608");
        firstShipment120v.put("2609", "2609");
        firstShipment120v.put("260A", "260A");
        firstShipment120v.put("260B", "260B");
        firstShipment120v.put("260C", "260C");
        firstShipment120v.put("260D", "260D");
        firstShipment120v.put("260E", "260E");
        firstShipment120v.put("260F", "260F");
        firstShipment120v.put("2610", "2610");
        firstShipment120v.put("2611", "2611");
        firstShipment120v.put("2612", "2612");
        firstShipment120v.put("2613", "2613");
        firstShipment120v.put("2614", "2614");
        firstShipment120v.put("2615", "2615");
        firstShipment120v.put("2616", "2616");
        firstShipment120v.put("2617", "2617");
        firstShipment120v.put("2618", "2618");
        firstShipment120v.put("2619", "2619");
        firstShipment120v.put("261A", "261A");
        firstShipment120v.put("261B", "261B");
        firstShipment120v.put("26A3", "26A3");
        firstShipment120v.put("26A4", "26A4");
        firstShipment120v.put("26A5", "26A5");
        firstShipment120v.put("26A6", "26A6");
        firstShipment120v.put("26A7", "26A7");
        firstShipment120v.put("26A8", "26A8");
        firstShipment120v.put("26A9", "26A9");
        firstShipment120v.put("26AA", "26AA");
        firstShipment120v.put("26AB", "26AB");
        firstShipment120v.put("26AC", "26AC");
        firstShipment120v.put("26AD", "26AD");
        firstShipment120v.put("26AE", "26AE");
        firstShipment120v.put("26AF", "26AF");
        firstShipment120v.put("26B0", "26B0");
        firstShipment120v.put("26B1", "26B1");
        firstShipment120v.put("26B2", "26B2");
        firstShipment120v.put("26B3", "26B3");
        firstShipment120v.put("26B4", "26B4");
        firstShipment120v.put("26B5", "26B5");
        firstShipment120v.put("26B6", "26B6");
        firstShipment120v.put("26B7", "26B7");
        firstShipment120v.put("26B8", "26B8");
        firstShipment120v.put("26B9", "26B9");
        firstShipment120v.put("26BA", "26BA");
        firstShipment120v.put("26BB", "26BB");
        firstShipment120v.put("26BC", "26BC");
        firstShipment120v.put("26BD", "26BD");
        firstShipment120v.put("26BE", "26BE");
        firstShipment120v.put("26BF", "26BF");
        firstShipment120v.put("26C0", "26C0");
        firstShipment120v.put("26C1", "26C1");
        firstShipment120v.put("26C2", "26C2");
        firstShipment120v.put("26C3", "26C3");
        firstShipment120v.put("26D4", "26D4");
        firstShipment120v.put("26D5", "26D5");
        firstShipment120v.put("26D6", "26D6");
        firstShipment120v.put("26D2", "26D2");
        firstShipment120v.put("26D3", "26D3");
        firstShipment120v.put("252D", "252D");
        firstShipment120v.put("252E", "252E");
        firstShipment120v.put("252F", "252F");
        firstShipment120v.put("2520", "2520");
        firstShipment120v.put("2521", "2521");
        firstShipment120v.put("2522", "2522");
        firstShipment120v.put("2523", "2523");
        firstShipment120v.put("2524", "2524");
        firstShipment120v.put("2525", "2525");
        firstShipment120v.put("2526", "2526");
        firstShipment120v.put("2527", "2527");
        firstShipment120v.put("2528", "2528");
        firstShipment120v.put("2529", "2529");
        firstShipment120v.put("24F6", "24F6");
        firstShipment120v.put("24F7", "24F7");
        firstShipment120v.put("24F8", "24F8");
        firstShipment120v.put("24F9", "24F9");
        firstShipment120v.put("24FB", "24FB");
        firstShipment120v.put("24EA", "24EA");
        firstShipment120v.put("24EB", "24EB");
        firstShipment120v.put("24EC", "24EC");
        firstShipment120v.put("24EE", "24EE");
        firstShipment120v.put("24E5", "24E5");
        firstShipment120v.put("24E9", "24E9");
        firstShipment120v.put("24C1", "24C1");
        firstShipment120v.put("24BF", "24BF");
        firstShipment120v.put("24B5", "24B5");
        firstShipment120v.put("24B6", "24B6");
        firstShipment120v.put("24B8", "24B8");
        firstShipment120v.put("2671", "2671");
        firstShipment120v.put("2672", "2672");
        firstShipment120v.put("2673", "2673");
        firstShipment120v.put("2674", "2674");
        firstShipment120v.put("2675", "2675");
        firstShipment120v.put("2676", "2676");
        firstShipment120v.put("261C", "261C");
        firstShipment120v.put("261D", "261D");
        firstShipment120v.put("261E", "261E");
        firstShipment120v.put("261F", "261F");
        firstShipment120v.put("2620", "2620");
        firstShipment120v.put("2621", "2621");
        firstShipment120v.put("2622", "2622");
        firstShipment120v.put("2623", "2623");
        firstShipment120v.put("2624", "2624");
        firstShipment120v.put("2625", "2625");
        firstShipment120v.put("2626", "2626");
        firstShipment120v.put("2627", "2627");
        firstShipment120v.put("2628", "2628");
        firstShipment120v.put("2629", "2629");
        firstShipment120v.put("262A", "262A");
        firstShipment120v.put("262B", "262B");
        firstShipment120v.put("262C", "262C");
        firstShipment120v.put("262D", "262D");
        firstShipment120v.put("262E", "262E");
        firstShipment120v.put("262F", "262F");
        firstShipment120v.put("2630", "2630");
        firstShipment120v.put("2631", "2631");
        firstShipment120v.put("2632", "2632");
        firstShipment120v.put("2633", "2633");
        firstShipment120v.put("2634", "2634");
        firstShipment120v.put("2635", "2635");
        firstShipment120v.put("2636", "2636");
        firstShipment120v.put("2637", "2637");
        firstShipment120v.put("2638", "2638");
        firstShipment120v.put("2639", "2639");
        firstShipment120v.put("263A", "263A");
        firstShipment120v.put("263B", "263B");
        firstShipment120v.put("263C", "263C");
        firstShipment120v.put("263D", "263D");
        firstShipment120v.put("263E", "263E");
        firstShipment120v.put("263F", "263F");
        firstShipment120v.put("2640", "2640");
        firstShipment120v.put("2641", "2641");
        firstShipment120v.put("2642", "2642");
        firstShipment120v.put("2643", "2643");
        firstShipment120v.put("2644", "2644");
        firstShipment120v.put("2645", "2645");
        firstShipment120v.put("2646", "2646");
        firstShipment120v.put("2647", "2647");
        firstShipment120v.put("2648", "2648");
        firstShipment120v.put("2649", "2649");
        firstShipment120v.put("264A", "264A");
        firstShipment120v.put("264B", "264B");
        firstShipment120v.put("264C", "264C");
        firstShipment120v.put("264D", "264D");
        firstShipment120v.put("264E", "264E");
        firstShipment120v.put("264F", "264F");
        firstShipment120v.put("2650", "2650");
        firstShipment120v.put("2651", "2651");
        firstShipment120v.put("2652", "2652");
        firstShipment120v.put("2653", "2653");
        firstShipment120v.put("2654", "2654");
        firstShipment120v.put("2655", "2655");
        firstShipment120v.put("2656", "2656");
        firstShipment120v.put("2657", "2657");
        firstShipment120v.put("2658", "2658");
        firstShipment120v.put("2659", "2659");
        firstShipment120v.put("265A", "265A");
        firstShipment120v.put("265B", "265B");
        firstShipment120v.put("265C", "265C");
        firstShipment120v.put("265D", "265D");
        firstShipment120v.put("265E", "265E");
        firstShipment120v.put("265F", "265F");
        firstShipment120v.put("2660", "2660");
        firstShipment120v.put("2661", "2661");
        firstShipment120v.put("2662", "2662");
        firstShipment120v.put("2663", "2663");
        firstShipment120v.put("2664", "2664");
        firstShipment120v.put("2665", "2665");
        firstShipment120v.put("2666", "2666");
        firstShipment120v.put("2667", "2667");
        firstShipment120v.put("2668", "2668");
        firstShipment120v.put("2669", "2669");
        firstShipment120v.put("266A", "266A");
        firstShipment120v.put("266B", "266B");
        firstShipment120v.put("266C", "266C");
        firstShipment120v.put("266D", "266D");
        firstShipment120v.put("266E", "266E");
        firstShipment120v.put("266F", "266F");
        firstShipment120v.put("2670", "2670");
        firstShipment120v.put("26C6", "26C6");
        firstShipment120v.put("26C7", "26C7");
        firstShipment120v.put("26C8", "26C8");
        firstShipment120v.put("26C9", "26C9");
        firstShipment120v.put("26CA", "26CA");
        firstShipment120v.put("26CB", "26CB");
        firstShipment120v.put("26CC", "26CC");
        firstShipment120v.put("26CD", "26CD");
        firstShipment120v.put("26CE", "26CE");
        firstShipment120v.put("26CF", "26CF");
        firstShipment120v.put("26D0", "26D0");
        firstShipment120v.put("26D1", "26D1");

        // This map ends up with 41 distinct codes, each put once.
        firstShipment220v.put("2500", "2500");
        firstShipment220v.put("2501", "2501");
        firstShipment220v.put("2502", "2502");
        firstShipment220v.put("2503", "2503");
        firstShipment220v.put("255A", "255A");
        firstShipment220v.put("255B", "255B");
        // 25FA is also put into firstShipment120v, so a lookup of 25FA succeeds in both maps.
        firstShipment220v.put("25FA", "25FA");
        firstShipment220v.put("24FC", "24FC");
        firstShipment220v.put("24FD", "24FD");
        firstShipment220v.put("24FE", "24FE");
        firstShipment220v.put("24FF", "24FF");
        firstShipment220v.put("24B0", "24B0");
        firstShipment220v.put("24B1", "24B1");
        firstShipment220v.put("24B2", "24B2");
        firstShipment220v.put("24B3", "24B3");
        firstShipment220v.put("24B4", "24B4");
        firstShipment220v.put("249A", "249A");
        firstShipment220v.put("249B", "249B");
        firstShipment220v.put("249C", "249C");
        firstShipment220v.put("249D", "249D");
        firstShipment220v.put("249E", "249E");
        firstShipment220v.put("249F", "249F");
        firstShipment220v.put("2496", "2496");
        firstShipment220v.put("2497", "2497");
        firstShipment220v.put("2498", "2498");
        firstShipment220v.put("2499", "2499");
        firstShipment220v.put("24A0", "24A0");
        firstShipment220v.put("24A2", "24A2");
        firstShipment220v.put("24A3", "24A3");
        firstShipment220v.put("24A4", "24A4");
        firstShipment220v.put("24A5", "24A5");
        firstShipment220v.put("24A6", "24A6");
        firstShipment220v.put("24A7", "24A7");
        firstShipment220v.put("24A8", "24A8");
        firstShipment220v.put("24A9", "24A9");
        firstShipment220v.put("24AA", "24AA");
        firstShipment220v.put("24AB", "24AB");
        firstShipment220v.put("24AC", "24AC");
        firstShipment220v.put("24AD", "24AD");
        firstShipment220v.put("24AE", "24AE");
        firstShipment220v.put("24AF", "24AF");

        // Several codes in this map are put twice: 2855, 2A84, 2A8E, 29A7, 29A8, 29A9, 28B7, 2984
        // and 299B. Each is stored once, so size() is smaller than the number of put calls here.
        secondShipment120v.put("299B", "299B");
        secondShipment120v.put("295B", "295B");
        secondShipment120v.put("295C", "295C");
        secondShipment120v.put("299A", "299A");
        secondShipment120v.put("2999", "2999");
        secondShipment120v.put("296A", "296A");
        secondShipment120v.put("296B", "296B");
        secondShipment120v.put("295D", "295D");
        secondShipment120v.put("295E", "295E");
        secondShipment120v.put("2985", "2985");
        secondShipment120v.put("2AE4", "2AE4");
        secondShipment120v.put("2AE6", "2AE6");
        secondShipment120v.put("2AE7", "2AE7");
        secondShipment120v.put("2AE8", "2AE8");
        secondShipment120v.put("2AE9", "2AE9");
        secondShipment120v.put("2AEA", "2AEA");
        secondShipment120v.put("2AEB", "2AEB");
        secondShipment120v.put("2AEC", "2AEC");
        secondShipment120v.put("2AED", "2AED");
        secondShipment120v.put("297B", "297B");
        secondShipment120v.put("28F3", "28F3");
        secondShipment120v.put("2822", "2822");
        secondShipment120v.put("28D9", "28D9");
        secondShipment120v.put("28DA", "28DA");
        secondShipment120v.put("28D8", "28D8");
        secondShipment120v.put("28D7", "28D7");
        secondShipment120v.put("28E1", "28E1");
        secondShipment120v.put("28E2", "28E2");
        secondShipment120v.put("2AE5", "2AE5");
        secondShipment120v.put("28F1", "28F1");
        secondShipment120v.put("28EC", "28EC");
        secondShipment120v.put("28EB", "28EB");
        secondShipment120v.put("28E3", "28E3");
        secondShipment120v.put("28DB", "28DB");
        secondShipment120v.put("28DC", "28DC");
        secondShipment120v.put("2A27", "2A27");
        secondShipment120v.put("2A00", "2A00");
        secondShipment120v.put("2A76", "2A76");
        secondShipment120v.put("2A79", "2A79");
        secondShipment120v.put("2A20", "2A20");
        secondShipment120v.put("2872", "2872");
        secondShipment120v.put("2855", "2855");
        secondShipment120v.put("2854", "2854");
        secondShipment120v.put("2861", "2861");
        secondShipment120v.put("2864", "2864");
        secondShipment120v.put("2873", "2873");
        secondShipment120v.put("2865", "2865");
        secondShipment120v.put("2859", "2859");
        secondShipment120v.put("2858", "2858");
        secondShipment120v.put("2954", "2954");
        secondShipment120v.put("2ADE", "2ADE");
        secondShipment120v.put("29D6", "29D6");
        secondShipment120v.put("29D7", "29D7");
        secondShipment120v.put("29CD", "29CD");
        secondShipment120v.put("29D2", "29D2");
        secondShipment120v.put("28EF", "28EF");
        secondShipment120v.put("28E4", "28E4");
        secondShipment120v.put("28F0", "28F0");
        secondShipment120v.put("28F4", "28F4");
        secondShipment120v.put("2829", "2829");
        secondShipment120v.put("28D3", "28D3");
        secondShipment120v.put("28D4", "28D4");
        secondShipment120v.put("28F5", "28F5");
        secondShipment120v.put("28E5", "28E5");
        secondShipment120v.put("28E6", "28E6");
        secondShipment120v.put("28E7", "28E7");
        secondShipment120v.put("28E8", "28E8");
        secondShipment120v.put("28F6", "28F6");
        secondShipment120v.put("28F2", "28F2");
        secondShipment120v.put("2824", "2824");
        secondShipment120v.put("2840", "2840");
        secondShipment120v.put("2841", "2841");
        secondShipment120v.put("2842", "2842");
        secondShipment120v.put("2843", "2843");
        secondShipment120v.put("2863", "2863");
        secondShipment120v.put("2862", "2862");
        secondShipment120v.put("282C", "282C");
        secondShipment120v.put("282D", "282D");
        secondShipment120v.put("2828", "2828");
        secondShipment120v.put("284B", "284B");
        secondShipment120v.put("2844", "2844");
        secondShipment120v.put("2837", "2837");
        secondShipment120v.put("2836", "2836");
        secondShipment120v.put("283C", "283C");
        secondShipment120v.put("283D", "283D");
        secondShipment120v.put("283E", "283E");
        secondShipment120v.put("283F", "283F");
        secondShipment120v.put("2845", "2845");
        secondShipment120v.put("2825", "2825");
        secondShipment120v.put("2819", "2819");
        secondShipment120v.put("290B", "290B");
        secondShipment120v.put("2902", "2902");
        secondShipment120v.put("2903", "2903");
        secondShipment120v.put("2A0A", "2A0A");
        secondShipment120v.put("2905", "2905");
        secondShipment120v.put("2A04", "2A04");
        secondShipment120v.put("28FE", "28FE");
        secondShipment120v.put("2A05", "2A05");
        secondShipment120v.put("28FD", "28FD");
        secondShipment120v.put("2900", "2900");
        secondShipment120v.put("28FF", "28FF");
        secondShipment120v.put("28F7", "28F7");
        secondShipment120v.put("28F8", "28F8");
        secondShipment120v.put("2913", "2913");
        secondShipment120v.put("2948", "2948");
        secondShipment120v.put("29D3", "29D3");
        secondShipment120v.put("29E5", "29E5");
        secondShipment120v.put("29E4", "29E4");
        secondShipment120v.put("2AD4", "2AD4");
        secondShipment120v.put("2ABF", "2ABF");
        secondShipment120v.put("2830", "2830");
        secondShipment120v.put("2831", "2831");
        secondShipment120v.put("2832", "2832");
        secondShipment120v.put("2833", "2833");
        secondShipment120v.put("2834", "2834");
        secondShipment120v.put("2835", "2835");
        secondShipment120v.put("2848", "2848");
        secondShipment120v.put("2849", "2849");
        secondShipment120v.put("284A", "284A");
        secondShipment120v.put("2838", "2838");
        secondShipment120v.put("2839", "2839");
        secondShipment120v.put("283A", "283A");
        secondShipment120v.put("283B", "283B");
        secondShipment120v.put("2846", "2846");
        secondShipment120v.put("2847", "2847");
        secondShipment120v.put("282E", "282E");
        secondShipment120v.put("2826", "2826");
        secondShipment120v.put("2827", "2827");
        secondShipment120v.put("29E6", "29E6");
        secondShipment120v.put("29CF", "29CF");
        secondShipment120v.put("29CE", "29CE");
        secondShipment120v.put("29DF", "29DF");
        secondShipment120v.put("29DE", "29DE");
        secondShipment120v.put("292E", "292E");
        secondShipment120v.put("292D", "292D");
        secondShipment120v.put("282A", "282A");
        secondShipment120v.put("282B", "282B");
        secondShipment120v.put("2818", "2818");
        secondShipment120v.put("29C1", "29C1");
        secondShipment120v.put("29C9", "29C9");
        secondShipment120v.put("29C8", "29C8");
        secondShipment120v.put("29E2", "29E2");
        secondShipment120v.put("29E3", "29E3");
        secondShipment120v.put("2930", "2930");
        secondShipment120v.put("292F", "292F");
        secondShipment120v.put("2A0B", "2A0B");
        secondShipment120v.put("29FE", "29FE");
        secondShipment120v.put("29FF", "29FF");
        secondShipment120v.put("2A74", "2A74");
        secondShipment120v.put("29EE", "29EE");
        secondShipment120v.put("293F", "293F");
        secondShipment120v.put("2942", "2942");
        secondShipment120v.put("2959", "2959");
        secondShipment120v.put("2966", "2966");
        secondShipment120v.put("2956", "2956");
        secondShipment120v.put("2943", "2943");
        // 2855 was already put earlier in this map; this call leaves a single entry with the same
        // value.
        secondShipment120v.put("2855", "2855");
        secondShipment120v.put("2AE1", "2AE1");
        secondShipment120v.put("2958", "2958");
        secondShipment120v.put("2A8E", "2A8E");
        secondShipment120v.put("2AC2", "2AC2");
        secondShipment120v.put("2AC3", "2AC3");
        secondShipment120v.put("2814", "2814");
        secondShipment120v.put("2AC1", "2AC1");
        secondShipment120v.put("2AC0", "2AC0");
        secondShipment120v.put("29E1", "29E1");
        secondShipment120v.put("29E0", "29E0");
        secondShipment120v.put("29E7", "29E7");
        secondShipment120v.put("289C", "289C");
        secondShipment120v.put("2890", "2890");
        secondShipment120v.put("2891", "2891");
        secondShipment120v.put("28C8", "28C8");
        secondShipment120v.put("288B", "288B");
        secondShipment120v.put("28CF", "28CF");
        secondShipment120v.put("2899", "2899");
        secondShipment120v.put("2898", "2898");
        secondShipment120v.put("28C5", "28C5");
        secondShipment120v.put("28CD", "28CD");
        secondShipment120v.put("28C6", "28C6");
        secondShipment120v.put("280E", "280E");
        secondShipment120v.put("280A", "280A");
        secondShipment120v.put("280B", "280B");
        secondShipment120v.put("2805", "2805");
        secondShipment120v.put("2808", "2808");
        secondShipment120v.put("2807", "2807");
        secondShipment120v.put("28A3", "28A3");
        secondShipment120v.put("2815", "2815");
        secondShipment120v.put("28A2", "28A2");
        secondShipment120v.put("2809", "2809");
        secondShipment120v.put("2820", "2820");
        secondShipment120v.put("280D", "280D");
        secondShipment120v.put("28AA", "28AA");
        secondShipment120v.put("2806", "2806");
        secondShipment120v.put("2821", "2821");
        secondShipment120v.put("291E", "291E");
        secondShipment120v.put("2813", "2813");
        secondShipment120v.put("2817", "2817");
        secondShipment120v.put("2816", "2816");
        secondShipment120v.put("2923", "2923");
        secondShipment120v.put("2924", "2924");
        secondShipment120v.put("2907", "2907");
        secondShipment120v.put("2908", "2908");
        secondShipment120v.put("2919", "2919");
        secondShipment120v.put("291A", "291A");
        secondShipment120v.put("290E", "290E");
        secondShipment120v.put("2A8B", "2A8B");
        secondShipment120v.put("2A70", "2A70");
        secondShipment120v.put("2A19", "2A19");
        secondShipment120v.put("2A8C", "2A8C");
        secondShipment120v.put("2A1F", "2A1F");
        secondShipment120v.put("2A18", "2A18");
        secondShipment120v.put("2A01", "2A01");
        secondShipment120v.put("2A1B", "2A1B");
        secondShipment120v.put("293B", "293B");
        secondShipment120v.put("2A9A", "2A9A");
        secondShipment120v.put("2AE0", "2AE0");
        secondShipment120v.put("2ADF", "2ADF");
        secondShipment120v.put("2ADC", "2ADC");
        secondShipment120v.put("2AD8", "2AD8");
        secondShipment120v.put("2ADB", "2ADB");
        secondShipment120v.put("281C", "281C");
        secondShipment120v.put("2929", "2929");
        secondShipment120v.put("281D", "281D");
        secondShipment120v.put("292A", "292A");
        secondShipment120v.put("289D", "289D");
        secondShipment120v.put("288A", "288A");
        secondShipment120v.put("28D0", "28D0");
        secondShipment120v.put("28CE", "28CE");
        secondShipment120v.put("2884", "2884");
        secondShipment120v.put("287A", "287A");
        secondShipment120v.put("287B", "287B");
        secondShipment120v.put("2885", "2885");
        secondShipment120v.put("28E0", "28E0");
        secondShipment120v.put("28D2", "28D2");
        secondShipment120v.put("28D1", "28D1");
        secondShipment120v.put("2921", "2921");
        secondShipment120v.put("281A", "281A");
        secondShipment120v.put("281B", "281B");
        secondShipment120v.put("281F", "281F");
        secondShipment120v.put("2928", "2928");
        secondShipment120v.put("281E", "281E");
        secondShipment120v.put("2927", "2927");
        secondShipment120v.put("2920", "2920");
        secondShipment120v.put("291F", "291F");
        secondShipment120v.put("2801", "2801");
        secondShipment120v.put("2804", "2804");
        secondShipment120v.put("2925", "2925");
        secondShipment120v.put("2926", "2926");
        secondShipment120v.put("2922", "2922");
        secondShipment120v.put("28D5", "28D5");
        secondShipment120v.put("28D6", "28D6");
        secondShipment120v.put("28ED", "28ED");
        secondShipment120v.put("28EE", "28EE");
        secondShipment120v.put("28DD", "28DD");
        secondShipment120v.put("28DE", "28DE");
        secondShipment120v.put("2904", "2904");
        secondShipment120v.put("290D", "290D");
        secondShipment120v.put("2906", "2906");
        secondShipment120v.put("290C", "290C");
        secondShipment120v.put("2901", "2901");
        secondShipment120v.put("2A84", "2A84");
        // The second put of 2A84 replaces the entry with an equal value, so the map is unchanged.
        secondShipment120v.put("2A84", "2A84");
        secondShipment120v.put("2A81", "2A81");
        secondShipment120v.put("2A94", "2A94");
        secondShipment120v.put("28C9", "28C9");
        secondShipment120v.put("288E", "288E");
        secondShipment120v.put("28CA", "28CA");
        secondShipment120v.put("28A0", "28A0");
        secondShipment120v.put("28A1", "28A1");
        secondShipment120v.put("2A86", "2A86");
        secondShipment120v.put("2ADA", "2ADA");
        secondShipment120v.put("2AD6", "2AD6");
        secondShipment120v.put("2AD9", "2AD9");
        secondShipment120v.put("2AD0", "2AD0");
        secondShipment120v.put("2AD1", "2AD1");
        secondShipment120v.put("291B", "291B");
        secondShipment120v.put("291C", "291C");
        secondShipment120v.put("291D", "291D");
        secondShipment120v.put("2A82", "2A82");
        secondShipment120v.put("2A8D", "2A8D");
        secondShipment120v.put("2A9F", "2A9F");
        secondShipment120v.put("2A9D", "2A9D");
        secondShipment120v.put("2A9B", "2A9B");
        secondShipment120v.put("2A92", "2A92");
        secondShipment120v.put("2A90", "2A90");
        secondShipment120v.put("2A83", "2A83");
        secondShipment120v.put("2A97", "2A97");
        secondShipment120v.put("28DF", "28DF");
        secondShipment120v.put("2977", "2977");
        secondShipment120v.put("2970", "2970");
        secondShipment120v.put("2971", "2971");
        secondShipment120v.put("2A96", "2A96");
        secondShipment120v.put("2A89", "2A89");
        secondShipment120v.put("2A8A", "2A8A");
        secondShipment120v.put("2A9E", "2A9E");
        secondShipment120v.put("2A80", "2A80");
        secondShipment120v.put("2A95", "2A95");
        secondShipment120v.put("2A7E", "2A7E");
        secondShipment120v.put("2975", "2975");
        secondShipment120v.put("2980", "2980");
        secondShipment120v.put("2981", "2981");
        secondShipment120v.put("2973", "2973");
        secondShipment120v.put("2974", "2974");
        secondShipment120v.put("296E", "296E");
        secondShipment120v.put("296F", "296F");
        secondShipment120v.put("297A", "297A");
        secondShipment120v.put("2964", "2964");
        secondShipment120v.put("2963", "2963");
        secondShipment120v.put("297F", "297F");
        secondShipment120v.put("2988", "2988");
        secondShipment120v.put("2866", "2866");
        secondShipment120v.put("2878", "2878");
        secondShipment120v.put("285A", "285A");
        secondShipment120v.put("2AA2", "2AA2");
        secondShipment120v.put("285B", "285B");
        secondShipment120v.put("2A91", "2A91");
        secondShipment120v.put("2A93", "2A93");
        secondShipment120v.put("2895", "2895");
        secondShipment120v.put("287D", "287D");
        secondShipment120v.put("2893", "2893");
        secondShipment120v.put("2894", "2894");
        secondShipment120v.put("288D", "288D");
        secondShipment120v.put("2892", "2892");
        secondShipment120v.put("289E", "289E");
        secondShipment120v.put("2AA1", "2AA1");
        secondShipment120v.put("2AD2", "2AD2");
        secondShipment120v.put("2AD3", "2AD3");
        secondShipment120v.put("2AD5", "2AD5");
        secondShipment120v.put("2ACF", "2ACF");
        secondShipment120v.put("2ACE", "2ACE");
        secondShipment120v.put("2989", "2989");
        secondShipment120v.put("296C", "296C");
        secondShipment120v.put("296D", "296D");
        secondShipment120v.put("2961", "2961");
        secondShipment120v.put("2962", "2962");
        secondShipment120v.put("297C", "297C");
        secondShipment120v.put("297D", "297D");
        secondShipment120v.put("2976", "2976");
        secondShipment120v.put("2984", "2984");
        secondShipment120v.put("2960", "2960");
        secondShipment120v.put("295F", "295F");
        secondShipment120v.put("2978", "2978");
        secondShipment120v.put("2979", "2979");
        secondShipment120v.put("2967", "2967");
        secondShipment120v.put("2968", "2968");
        secondShipment120v.put("2982", "2982");
        secondShipment120v.put("2983", "2983");
        secondShipment120v.put("297E", "297E");
        secondShipment120v.put("299E", "299E");
        secondShipment120v.put("298D", "298D");
        secondShipment120v.put("298E", "298E");
        secondShipment120v.put("2996", "2996");
        secondShipment120v.put("2997", "2997");
        secondShipment120v.put("2998", "2998");
        secondShipment120v.put("2995", "2995");
        secondShipment120v.put("29C2", "29C2");
        secondShipment120v.put("29C3", "29C3");
        secondShipment120v.put("29C0", "29C0");
        secondShipment120v.put("29A3", "29A3");
        secondShipment120v.put("29B9", "29B9");
        secondShipment120v.put("29B8", "29B8");
        secondShipment120v.put("29AA", "29AA");
        secondShipment120v.put("29AB", "29AB");
        secondShipment120v.put("29AC", "29AC");
        secondShipment120v.put("29AD", "29AD");
        secondShipment120v.put("2915", "2915");
        secondShipment120v.put("2916", "2916");
        secondShipment120v.put("290A", "290A");
        secondShipment120v.put("2909", "2909");
        secondShipment120v.put("2875", "2875");
        secondShipment120v.put("28C7", "28C7");
        secondShipment120v.put("2A98", "2A98");
        secondShipment120v.put("2A99", "2A99");
        secondShipment120v.put("288F", "288F");
        secondShipment120v.put("2AA0", "2AA0");
        secondShipment120v.put("2A8E", "2A8E");
        secondShipment120v.put("2A9C", "2A9C");
        secondShipment120v.put("2A87", "2A87");
        secondShipment120v.put("2A88", "2A88");
        secondShipment120v.put("2880", "2880");
        secondShipment120v.put("2ACC", "2ACC");
        secondShipment120v.put("2AC4", "2AC4");
        secondShipment120v.put("2AC5", "2AC5");
        secondShipment120v.put("2AC6", "2AC6");
        secondShipment120v.put("2AC7", "2AC7");
        secondShipment120v.put("2990", "2990");
        secondShipment120v.put("298F", "298F");
        secondShipment120v.put("299F", "299F");
        secondShipment120v.put("29B2", "29B2");
        secondShipment120v.put("29B3", "29B3");
        secondShipment120v.put("29B4", "29B4");
        secondShipment120v.put("29B5", "29B5");
        secondShipment120v.put("29B6", "29B6");
        secondShipment120v.put("299C", "299C");
        secondShipment120v.put("299D", "299D");
        secondShipment120v.put("29A2", "29A2");
        secondShipment120v.put("29A4", "29A4");
        secondShipment120v.put("29A5", "29A5");
        secondShipment120v.put("29A0", "29A0");
        secondShipment120v.put("29A7", "29A7");
        secondShipment120v.put("29A8", "29A8");
        secondShipment120v.put("29A9", "29A9");
        secondShipment120v.put("2AB1", "2AB1");
        secondShipment120v.put("2AB2", "2AB2");
        secondShipment120v.put("2AAA", "2AAA");
        secondShipment120v.put("2ABE", "2ABE");
        secondShipment120v.put("2ABD", "2ABD");
        secondShipment120v.put("29B7", "29B7");
        secondShipment120v.put("298B", "298B");
        secondShipment120v.put("298C", "298C");
        secondShipment120v.put("2991", "2991");
        secondShipment120v.put("2992", "2992");
        secondShipment120v.put("2AAB", "2AAB");
        secondShipment120v.put("2AAC", "2AAC");
        secondShipment120v.put("2AAD", "2AAD");
        secondShipment120v.put("2AAE", "2AAE");
        secondShipment120v.put("2AB0", "2AB0");
        secondShipment120v.put("29A1", "29A1");
        secondShipment120v.put("2AB3", "2AB3");
        secondShipment120v.put("2AB4", "2AB4");
        secondShipment120v.put("284C", "284C");
        secondShipment120v.put("284D", "284D");
        secondShipment120v.put("284E", "284E");
        secondShipment120v.put("286A", "286A");
        secondShipment120v.put("284F", "284F");
        secondShipment120v.put("289F", "289F");
        secondShipment120v.put("2881", "2881");
        secondShipment120v.put("2A10", "2A10");
        secondShipment120v.put("2A11", "2A11");
        secondShipment120v.put("2A12", "2A12");
        secondShipment120v.put("2A13", "2A13");
        secondShipment120v.put("289A", "289A");
        secondShipment120v.put("2896", "2896");
        secondShipment120v.put("2897", "2897");
        secondShipment120v.put("28A8", "28A8");
        secondShipment120v.put("2AC8", "2AC8");
        secondShipment120v.put("2AC9", "2AC9");
        secondShipment120v.put("2AD7", "2AD7");
        secondShipment120v.put("298A", "298A");
        secondShipment120v.put("2986", "2986");
        secondShipment120v.put("2AB5", "2AB5");
        secondShipment120v.put("2AB6", "2AB6");
        secondShipment120v.put("2AB7", "2AB7");
        secondShipment120v.put("2AB8", "2AB8");
        secondShipment120v.put("2AB9", "2AB9");
        secondShipment120v.put("2ABA", "2ABA");
        secondShipment120v.put("29AF", "29AF");
        secondShipment120v.put("29AE", "29AE");
        secondShipment120v.put("2ABB", "2ABB");
        secondShipment120v.put("2934", "2934");
        secondShipment120v.put("2AA3", "2AA3");
        secondShipment120v.put("2AA4", "2AA4");
        secondShipment120v.put("2AA5", "2AA5");
        secondShipment120v.put("2AA6", "2AA6");
        secondShipment120v.put("29A9", "29A9");
        secondShipment120v.put("29A8", "29A8");
        secondShipment120v.put("2AAF", "2AAF");
        secondShipment120v.put("2ABC", "2ABC");
        secondShipment120v.put("2AEE", "2AEE");
        secondShipment120v.put("2AEF", "2AEF");
        secondShipment120v.put("29B1", "29B1");
        secondShipment120v.put("29A7", "29A7");
        secondShipment120v.put("29A6", "29A6");
        secondShipment120v.put("29B0", "29B0");
        secondShipment120v.put("2993", "2993");
        secondShipment120v.put("2994", "2994");
        secondShipment120v.put("2933", "2933");
        secondShipment120v.put("2AF1", "2AF1");
        secondShipment120v.put("2AF0", "2AF0");
        secondShipment120v.put("2935", "2935");
        secondShipment120v.put("2A75", "2A75");
        secondShipment120v.put("29EF", "29EF");
        secondShipment120v.put("2A28", "2A28");
        secondShipment120v.put("2A21", "2A21");
        secondShipment120v.put("2A16", "2A16");
        secondShipment120v.put("286B", "286B");
        secondShipment120v.put("285C", "285C");
        secondShipment120v.put("285D", "285D");
        secondShipment120v.put("2867", "2867");
        secondShipment120v.put("2877", "2877");
        secondShipment120v.put("28A9", "28A9");
        secondShipment120v.put("28BE", "28BE");
        secondShipment120v.put("28BF", "28BF");
        secondShipment120v.put("28C2", "28C2");
        secondShipment120v.put("28BA", "28BA");
        secondShipment120v.put("28BB", "28BB");
        secondShipment120v.put("28BD", "28BD");
        secondShipment120v.put("28C3", "28C3");
        secondShipment120v.put("28BC", "28BC");
        secondShipment120v.put("289B", "289B");
        secondShipment120v.put("2987", "2987");
        secondShipment120v.put("2972", "2972");
        secondShipment120v.put("2969", "2969");
        secondShipment120v.put("295A", "295A");
        secondShipment120v.put("2946", "2946");
        secondShipment120v.put("2876", "2876");
        secondShipment120v.put("2868", "2868");
        secondShipment120v.put("286E", "286E");
        secondShipment120v.put("2857", "2857");
        secondShipment120v.put("2869", "2869");
        secondShipment120v.put("2856", "2856");
        secondShipment120v.put("2851", "2851");
        secondShipment120v.put("2850", "2850");
        secondShipment120v.put("2874", "2874");
        secondShipment120v.put("2860", "2860");
        secondShipment120v.put("2853", "2853");
        secondShipment120v.put("2852", "2852");
        secondShipment120v.put("285E", "285E");
        secondShipment120v.put("285F", "285F");
        secondShipment120v.put("2870", "2870");
        secondShipment120v.put("2871", "2871");
        secondShipment120v.put("286C", "286C");
        secondShipment120v.put("286D", "286D");
        secondShipment120v.put("286F", "286F");
        secondShipment120v.put("2A7C", "2A7C");
        secondShipment120v.put("2A7D", "2A7D");
        secondShipment120v.put("2A73", "2A73");
        secondShipment120v.put("2A72", "2A72");
        secondShipment120v.put("29ED", "29ED");
        secondShipment120v.put("2A1A", "2A1A");
        secondShipment120v.put("2A6F", "2A6F");
        secondShipment120v.put("2A6E", "2A6E");
        secondShipment120v.put("2A2A", "2A2A");
        secondShipment120v.put("2A71", "2A71");
        secondShipment120v.put("28B9", "28B9");
        secondShipment120v.put("2886", "2886");
        secondShipment120v.put("2883", "2883");
        secondShipment120v.put("28AE", "28AE");
        secondShipment120v.put("28AF", "28AF");
        secondShipment120v.put("29EC", "29EC");
        secondShipment120v.put("29F0", "29F0");
        secondShipment120v.put("29F1", "29F1");
        secondShipment120v.put("2A0E", "2A0E");
        secondShipment120v.put("2A0F", "2A0F");
        secondShipment120v.put("28B0", "28B0");
        secondShipment120v.put("28A5", "28A5");
        secondShipment120v.put("2882", "2882");
        secondShipment120v.put("28A4", "28A4");
        secondShipment120v.put("2937", "2937");
        secondShipment120v.put("2938", "2938");
        secondShipment120v.put("28C0", "28C0");
        secondShipment120v.put("28C1", "28C1");
        secondShipment120v.put("2888", "2888");
        secondShipment120v.put("2889", "2889");
        secondShipment120v.put("28AB", "28AB");
        secondShipment120v.put("2ACB", "2ACB");
        secondShipment120v.put("2ACD", "2ACD");
        secondShipment120v.put("2ACA", "2ACA");
        secondShipment120v.put("293E", "293E");
        secondShipment120v.put("2945", "2945");
        secondShipment120v.put("28B1", "28B1");
        secondShipment120v.put("28B2", "28B2");
        secondShipment120v.put("28B3", "28B3");
        secondShipment120v.put("28B4", "28B4");
        secondShipment120v.put("28B5", "28B5");
        secondShipment120v.put("2A1C", "2A1C");
        secondShipment120v.put("28B7", "28B7");
        secondShipment120v.put("28B8", "28B8");
        secondShipment120v.put("2931", "2931");
        secondShipment120v.put("2932", "2932");
        secondShipment120v.put("287F", "287F");
        secondShipment120v.put("28AC", "28AC");
        secondShipment120v.put("28B7", "28B7");
        secondShipment120v.put("28B6", "28B6");
        secondShipment120v.put("287E", "287E");
        secondShipment120v.put("28AD", "28AD");
        secondShipment120v.put("28A6", "28A6");
        secondShipment120v.put("28A7", "28A7");
        secondShipment120v.put("28E9", "28E9");
        secondShipment120v.put("2A17", "2A17");
        secondShipment120v.put("28EA", "28EA");
        secondShipment120v.put("2A1E", "2A1E");
        secondShipment120v.put("2AE2", "2AE2");
        secondShipment120v.put("2AE3", "2AE3");
        secondShipment120v.put("2A29", "2A29");
        secondShipment120v.put("2A14", "2A14");
        secondShipment120v.put("2A15", "2A15");
        secondShipment120v.put("2A1D", "2A1D");
        secondShipment120v.put("2A26", "2A26");
        secondShipment120v.put("28FB", "28FB");
        secondShipment120v.put("2914", "2914");
        secondShipment120v.put("28FC", "28FC");
        secondShipment120v.put("2917", "2917");
        secondShipment120v.put("2918", "2918");
        secondShipment120v.put("2910", "2910");
        secondShipment120v.put("290F", "290F");
        secondShipment120v.put("28F9", "28F9");
        secondShipment120v.put("28FA", "28FA");
        secondShipment120v.put("2911", "2911");
        secondShipment120v.put("2912", "2912");
        secondShipment120v.put("28CB", "28CB");
        secondShipment120v.put("28CC", "28CC");
        secondShipment120v.put("2810", "2810");
        secondShipment120v.put("2802", "2802");
        secondShipment120v.put("2803", "2803");
        secondShipment120v.put("280F", "280F");
        secondShipment120v.put("2811", "2811");
        secondShipment120v.put("2812", "2812");
        secondShipment120v.put("280C", "280C");
        secondShipment120v.put("2ADD", "2ADD");
        secondShipment120v.put("2939", "2939");
        secondShipment120v.put("293D", "293D");
        secondShipment120v.put("2949", "2949");
        secondShipment120v.put("2947", "2947");
        secondShipment120v.put("294E", "294E");
        secondShipment120v.put("2950", "2950");
        secondShipment120v.put("2951", "2951");
        secondShipment120v.put("294F", "294F");
        secondShipment120v.put("293A", "293A");
        secondShipment120v.put("2952", "2952");
        secondShipment120v.put("292B", "292B");
        secondShipment120v.put("292C", "292C");
        secondShipment120v.put("2965", "2965");
        secondShipment120v.put("2944", "2944");
        secondShipment120v.put("2940", "2940");
        secondShipment120v.put("2941", "2941");
        secondShipment120v.put("293C", "293C");
        secondShipment120v.put("2936", "2936");
        secondShipment120v.put("2A07", "2A07");
        secondShipment120v.put("2A06", "2A06");
        secondShipment120v.put("29DD", "29DD");
        secondShipment120v.put("29DC", "29DC");
        secondShipment120v.put("29FC", "29FC");
        secondShipment120v.put("29FD", "29FD");
        secondShipment120v.put("2953", "2953");
        secondShipment120v.put("2957", "2957");
        secondShipment120v.put("294C", "294C");
        secondShipment120v.put("294D", "294D");
        secondShipment120v.put("2A09", "2A09");
        secondShipment120v.put("2A08", "2A08");
        secondShipment120v.put("29F2", "29F2");
        secondShipment120v.put("29F3", "29F3");
        secondShipment120v.put("29F4", "29F4");
        secondShipment120v.put("29F5", "29F5");
        secondShipment120v.put("2A02", "2A02");
        secondShipment120v.put("2A03", "2A03");
        secondShipment120v.put("294A", "294A");
        secondShipment120v.put("294B", "294B");
        secondShipment120v.put("2A22", "2A22");
        secondShipment120v.put("2A23", "2A23");
        secondShipment120v.put("29FB", "29FB");
        secondShipment120v.put("29FA", "29FA");
        secondShipment120v.put("29F6", "29F6");
        secondShipment120v.put("29F7", "29F7");
        secondShipment120v.put("29EB", "29EB");
        secondShipment120v.put("29EA", "29EA");
        secondShipment120v.put("29F8", "29F8");
        secondShipment120v.put("29F9", "29F9");
        secondShipment120v.put("2A7A", "2A7A");
        secondShipment120v.put("2A78", "2A78");
        secondShipment120v.put("2A7B", "2A7B");
        secondShipment120v.put("2A77", "2A77");
        secondShipment120v.put("2A25", "2A25");
        secondShipment120v.put("2A24", "2A24");
        secondShipment120v.put("29E8", "29E8");
        secondShipment120v.put("29E9", "29E9");
        secondShipment120v.put("2A0C", "2A0C");
        secondShipment120v.put("2A0D", "2A0D");
        secondShipment120v.put("2823", "2823");
        secondShipment120v.put("282F", "282F");
        secondShipment120v.put("29BC", "29BC");
        secondShipment120v.put("29BD", "29BD");
        secondShipment120v.put("29C7", "29C7");
        secondShipment120v.put("29C6", "29C6");
        secondShipment120v.put("29BA", "29BA");
        secondShipment120v.put("29BB", "29BB");
        secondShipment120v.put("29C4", "29C4");
        secondShipment120v.put("29C5", "29C5");
        secondShipment120v.put("29CA", "29CA");
        secondShipment120v.put("29CB", "29CB");
        secondShipment120v.put("29D1", "29D1");
        secondShipment120v.put("29D4", "29D4");
        secondShipment120v.put("29D5", "29D5");
        secondShipment120v.put("29D0", "29D0");
        secondShipment120v.put("29DB", "29DB");
        secondShipment120v.put("29DA", "29DA");
        secondShipment120v.put("29BE", "29BE");
        secondShipment120v.put("29BF", "29BF");
        secondShipment120v.put("29D9", "29D9");
        secondShipment120v.put("29D8", "29D8");
        secondShipment120v.put("29CC", "29CC");
        secondShipment120v.put("287C", "287C");
        // 2984 and 299B on the next line were put earlier in this map, so neither adds an entry.
        secondShipment120v.put("2984", "2984");
        secondShipment120v.put("299B", "299B");
        secondShipment120v.put("2879", "2879");

        // This map ends up with 68 codes, each put once.
        secondShipment220v.put("2A49", "2A49");
        // 2A7E is also put into secondShipment120v, so a lookup of 2A7E succeeds in both maps.
        secondShipment220v.put("2A7E", "2A7E");
        secondShipment220v.put("2A6D", "2A6D");
        secondShipment220v.put("2A6C", "2A6C");
        secondShipment220v.put("2A6B", "2A6B");
        secondShipment220v.put("2A6A", "2A6A");
        secondShipment220v.put("2A69", "2A69");
        secondShipment220v.put("2A5A", "2A5A");
        secondShipment220v.put("2A59", "2A59");
        secondShipment220v.put("2A4C", "2A4C");
        secondShipment220v.put("2A46", "2A46");
        secondShipment220v.put("2A64", "2A64");
        secondShipment220v.put("2A68", "2A68");
        secondShipment220v.put("2A5F", "2A5F");
        secondShipment220v.put("2A51", "2A51");
        secondShipment220v.put("2A5E", "2A5E");
        secondShipment220v.put("2A4E", "2A4E");
        secondShipment220v.put("2A4D", "2A4D");
        secondShipment220v.put("2A4A", "2A4A");
        secondShipment220v.put("2A4B", "2A4B");
        secondShipment220v.put("2A38", "2A38");
        secondShipment220v.put("2A2B", "2A2B");
        secondShipment220v.put("2A56", "2A56");
        secondShipment220v.put("2A5B", "2A5B");
        secondShipment220v.put("2A52", "2A52");
        secondShipment220v.put("2A62", "2A62");
        secondShipment220v.put("2A61", "2A61");
        secondShipment220v.put("2A63", "2A63");
        secondShipment220v.put("2A57", "2A57");
        secondShipment220v.put("2A67", "2A67");
        secondShipment220v.put("2A37", "2A37");
        secondShipment220v.put("2A40", "2A40");
        secondShipment220v.put("2A41", "2A41");
        secondShipment220v.put("2A5C", "2A5C");
        secondShipment220v.put("2A55", "2A55");
        secondShipment220v.put("2A2C", "2A2C");
        secondShipment220v.put("2A39", "2A39");
        secondShipment220v.put("2A3B", "2A3B");
        secondShipment220v.put("2A3A", "2A3A");
        secondShipment220v.put("2A47", "2A47");
        secondShipment220v.put("2A50", "2A50");
        secondShipment220v.put("2A4F", "2A4F");
        secondShipment220v.put("2A5D", "2A5D");
        secondShipment220v.put("2A60", "2A60");
        secondShipment220v.put("2A58", "2A58");
        secondShipment220v.put("2A66", "2A66");
        secondShipment220v.put("2A36", "2A36");
        secondShipment220v.put("2A34", "2A34");
        secondShipment220v.put("2A30", "2A30");
        secondShipment220v.put("2A2F", "2A2F");
        secondShipment220v.put("2A3D", "2A3D");
        secondShipment220v.put("2A3C", "2A3C");
        secondShipment220v.put("2A3F", "2A3F");
        secondShipment220v.put("2A33", "2A33");
        secondShipment220v.put("2A3E", "2A3E");
        secondShipment220v.put("2A35", "2A35");
        secondShipment220v.put("2A48", "2A48");
        secondShipment220v.put("2A65", "2A65");
        secondShipment220v.put("2A42", "2A42");
        secondShipment220v.put("2A43", "2A43");
        secondShipment220v.put("2A53", "2A53");
        secondShipment220v.put("2A2E", "2A2E");
        secondShipment220v.put("2A31", "2A31");
        secondShipment220v.put("2A32", "2A32");
        secondShipment220v.put("2A44", "2A44");
        secondShipment220v.put("2A54", "2A54");
        secondShipment220v.put("2A2D", "2A2D");
        secondShipment220v.put("2A45", "2A45");

        // This map ends up with 250 codes in three runs: 2B00 to 2B99, 2C00 to 2C99, and 2D01 to
        // 2D50. In every run the last two characters use only the digits 0 to 9.
        thirdShipment120v.put("2B00", "2B00");
        thirdShipment120v.put("2B01", "2B01");
        thirdShipment120v.put("2B02", "2B02");
        thirdShipment120v.put("2B03", "2B03");
        thirdShipment120v.put("2B04", "2B04");
        thirdShipment120v.put("2B05", "2B05");
        thirdShipment120v.put("2B06", "2B06");
        thirdShipment120v.put("2B07", "2B07");
        thirdShipment120v.put("2B08", "2B08");
        thirdShipment120v.put("2B09", "2B09");
        // The run goes straight from 2B09 to 2B10, so 2B0A to 2B0F are not members. The same holds
        // between 2C09 and 2C10 and between 2D09 and 2D10.
        thirdShipment120v.put("2B10", "2B10");
        thirdShipment120v.put("2B11", "2B11");
        thirdShipment120v.put("2B12", "2B12");
        thirdShipment120v.put("2B13", "2B13");
        thirdShipment120v.put("2B14", "2B14");
        thirdShipment120v.put("2B15", "2B15");
        thirdShipment120v.put("2B16", "2B16");
        thirdShipment120v.put("2B17", "2B17");
        thirdShipment120v.put("2B18", "2B18");
        thirdShipment120v.put("2B19", "2B19");
        thirdShipment120v.put("2B20", "2B20");
        thirdShipment120v.put("2B21", "2B21");
        thirdShipment120v.put("2B22", "2B22");
        thirdShipment120v.put("2B23", "2B23");
        thirdShipment120v.put("2B24", "2B24");
        thirdShipment120v.put("2B25", "2B25");
        thirdShipment120v.put("2B26", "2B26");
        thirdShipment120v.put("2B27", "2B27");
        thirdShipment120v.put("2B28", "2B28");
        thirdShipment120v.put("2B29", "2B29");
        thirdShipment120v.put("2B30", "2B30");
        thirdShipment120v.put("2B31", "2B31");
        thirdShipment120v.put("2B32", "2B32");
        thirdShipment120v.put("2B33", "2B33");
        thirdShipment120v.put("2B34", "2B34");
        thirdShipment120v.put("2B35", "2B35");
        thirdShipment120v.put("2B36", "2B36");
        thirdShipment120v.put("2B37", "2B37");
        thirdShipment120v.put("2B38", "2B38");
        thirdShipment120v.put("2B39", "2B39");
        thirdShipment120v.put("2B40", "2B40");
        thirdShipment120v.put("2B41", "2B41");
        thirdShipment120v.put("2B42", "2B42");
        thirdShipment120v.put("2B43", "2B43");
        thirdShipment120v.put("2B44", "2B44");
        thirdShipment120v.put("2B45", "2B45");
        thirdShipment120v.put("2B46", "2B46");
        thirdShipment120v.put("2B47", "2B47");
        thirdShipment120v.put("2B48", "2B48");
        thirdShipment120v.put("2B49", "2B49");
        thirdShipment120v.put("2B50", "2B50");
        thirdShipment120v.put("2B51", "2B51");
        thirdShipment120v.put("2B52", "2B52");
        thirdShipment120v.put("2B53", "2B53");
        thirdShipment120v.put("2B54", "2B54");
        thirdShipment120v.put("2B55", "2B55");
        thirdShipment120v.put("2B56", "2B56");
        thirdShipment120v.put("2B57", "2B57");
        thirdShipment120v.put("2B58", "2B58");
        thirdShipment120v.put("2B59", "2B59");
        thirdShipment120v.put("2B60", "2B60");
        thirdShipment120v.put("2B61", "2B61");
        thirdShipment120v.put("2B62", "2B62");
        thirdShipment120v.put("2B63", "2B63");
        thirdShipment120v.put("2B64", "2B64");
        thirdShipment120v.put("2B65", "2B65");
        thirdShipment120v.put("2B66", "2B66");
        thirdShipment120v.put("2B67", "2B67");
        thirdShipment120v.put("2B68", "2B68");
        thirdShipment120v.put("2B69", "2B69");
        thirdShipment120v.put("2B70", "2B70");
        thirdShipment120v.put("2B71", "2B71");
        thirdShipment120v.put("2B72", "2B72");
        thirdShipment120v.put("2B73", "2B73");
        thirdShipment120v.put("2B74", "2B74");
        thirdShipment120v.put("2B75", "2B75");
        thirdShipment120v.put("2B76", "2B76");
        thirdShipment120v.put("2B77", "2B77");
        thirdShipment120v.put("2B78", "2B78");
        thirdShipment120v.put("2B79", "2B79");
        thirdShipment120v.put("2B80", "2B80");
        thirdShipment120v.put("2B81", "2B81");
        thirdShipment120v.put("2B82", "2B82");
        thirdShipment120v.put("2B83", "2B83");
        thirdShipment120v.put("2B84", "2B84");
        thirdShipment120v.put("2B85", "2B85");
        thirdShipment120v.put("2B86", "2B86");
        thirdShipment120v.put("2B87", "2B87");
        thirdShipment120v.put("2B88", "2B88");
        thirdShipment120v.put("2B89", "2B89");
        thirdShipment120v.put("2B90", "2B90");
        thirdShipment120v.put("2B91", "2B91");
        thirdShipment120v.put("2B92", "2B92");
        thirdShipment120v.put("2B93", "2B93");
        thirdShipment120v.put("2B94", "2B94");
        thirdShipment120v.put("2B95", "2B95");
        thirdShipment120v.put("2B96", "2B96");
        thirdShipment120v.put("2B97", "2B97");
        thirdShipment120v.put("2B98", "2B98");
        thirdShipment120v.put("2B99", "2B99");
        thirdShipment120v.put("2C00", "2C00");
        thirdShipment120v.put("2C01", "2C01");
        thirdShipment120v.put("2C02", "2C02");
        thirdShipment120v.put("2C03", "2C03");
        thirdShipment120v.put("2C04", "2C04");
        thirdShipment120v.put("2C05", "2C05");
        thirdShipment120v.put("2C06", "2C06");
        thirdShipment120v.put("2C07", "2C07");
        thirdShipment120v.put("2C08", "2C08");
        thirdShipment120v.put("2C09", "2C09");
        thirdShipment120v.put("2C10", "2C10");
        thirdShipment120v.put("2C11", "2C11");
        thirdShipment120v.put("2C12", "2C12");
        thirdShipment120v.put("2C13", "2C13");
        thirdShipment120v.put("2C14", "2C14");
        thirdShipment120v.put("2C15", "2C15");
        thirdShipment120v.put("2C16", "2C16");
        thirdShipment120v.put("2C17", "2C17");
        thirdShipment120v.put("2C18", "2C18");
        thirdShipment120v.put("2C19", "2C19");
        thirdShipment120v.put("2C20", "2C20");
        thirdShipment120v.put("2C21", "2C21");
        thirdShipment120v.put("2C22", "2C22");
        thirdShipment120v.put("2C23", "2C23");
        thirdShipment120v.put("2C24", "2C24");
        thirdShipment120v.put("2C25", "2C25");
        thirdShipment120v.put("2C26", "2C26");
        thirdShipment120v.put("2C27", "2C27");
        thirdShipment120v.put("2C28", "2C28");
        thirdShipment120v.put("2C29", "2C29");
        thirdShipment120v.put("2C30", "2C30");
        thirdShipment120v.put("2C31", "2C31");
        thirdShipment120v.put("2C32", "2C32");
        thirdShipment120v.put("2C33", "2C33");
        thirdShipment120v.put("2C34", "2C34");
        thirdShipment120v.put("2C35", "2C35");
        thirdShipment120v.put("2C36", "2C36");
        thirdShipment120v.put("2C37", "2C37");
        thirdShipment120v.put("2C38", "2C38");
        thirdShipment120v.put("2C39", "2C39");
        thirdShipment120v.put("2C40", "2C40");
        thirdShipment120v.put("2C41", "2C41");
        thirdShipment120v.put("2C42", "2C42");
        thirdShipment120v.put("2C43", "2C43");
        thirdShipment120v.put("2C44", "2C44");
        thirdShipment120v.put("2C45", "2C45");
        thirdShipment120v.put("2C46", "2C46");
        thirdShipment120v.put("2C47", "2C47");
        thirdShipment120v.put("2C48", "2C48");
        thirdShipment120v.put("2C49", "2C49");
        thirdShipment120v.put("2C50", "2C50");
        thirdShipment120v.put("2C51", "2C51");
        thirdShipment120v.put("2C52", "2C52");
        thirdShipment120v.put("2C53", "2C53");
        thirdShipment120v.put("2C54", "2C54");
        thirdShipment120v.put("2C55", "2C55");
        thirdShipment120v.put("2C56", "2C56");
        thirdShipment120v.put("2C57", "2C57");
        thirdShipment120v.put("2C58", "2C58");
        thirdShipment120v.put("2C59", "2C59");
        thirdShipment120v.put("2C60", "2C60");
        thirdShipment120v.put("2C61", "2C61");
        thirdShipment120v.put("2C62", "2C62");
        thirdShipment120v.put("2C63", "2C63");
        thirdShipment120v.put("2C64", "2C64");
        thirdShipment120v.put("2C65", "2C65");
        thirdShipment120v.put("2C66", "2C66");
        thirdShipment120v.put("2C67", "2C67");
        thirdShipment120v.put("2C68", "2C68");
        thirdShipment120v.put("2C69", "2C69");
        thirdShipment120v.put("2C70", "2C70");
        thirdShipment120v.put("2C71", "2C71");
        thirdShipment120v.put("2C72", "2C72");
        thirdShipment120v.put("2C73", "2C73");
        thirdShipment120v.put("2C74", "2C74");
        thirdShipment120v.put("2C75", "2C75");
        thirdShipment120v.put("2C76", "2C76");
        thirdShipment120v.put("2C77", "2C77");
        thirdShipment120v.put("2C78", "2C78");
        thirdShipment120v.put("2C79", "2C79");
        thirdShipment120v.put("2C80", "2C80");
        thirdShipment120v.put("2C81", "2C81");
        thirdShipment120v.put("2C82", "2C82");
        thirdShipment120v.put("2C83", "2C83");
        thirdShipment120v.put("2C84", "2C84");
        thirdShipment120v.put("2C85", "2C85");
        thirdShipment120v.put("2C86", "2C86");
        thirdShipment120v.put("2C87", "2C87");
        thirdShipment120v.put("2C88", "2C88");
        thirdShipment120v.put("2C89", "2C89");
        thirdShipment120v.put("2C90", "2C90");
        thirdShipment120v.put("2C91", "2C91");
        thirdShipment120v.put("2C92", "2C92");
        thirdShipment120v.put("2C93", "2C93");
        thirdShipment120v.put("2C94", "2C94");
        thirdShipment120v.put("2C95", "2C95");
        thirdShipment120v.put("2C96", "2C96");
        thirdShipment120v.put("2C97", "2C97");
        thirdShipment120v.put("2C98", "2C98");
        thirdShipment120v.put("2C99", "2C99");
        // This run starts at 2D01, so 2D00 is not a member.
        thirdShipment120v.put("2D01", "2D01");
        thirdShipment120v.put("2D02", "2D02");
        thirdShipment120v.put("2D03", "2D03");
        thirdShipment120v.put("2D04", "2D04");
        thirdShipment120v.put("2D05", "2D05");
        thirdShipment120v.put("2D06", "2D06");
        thirdShipment120v.put("2D07", "2D07");
        thirdShipment120v.put("2D08", "2D08");
        thirdShipment120v.put("2D09", "2D09");
        thirdShipment120v.put("2D10", "2D10");
        thirdShipment120v.put("2D11", "2D11");
        thirdShipment120v.put("2D12", "2D12");
        thirdShipment120v.put("2D13", "2D13");
        thirdShipment120v.put("2D14", "2D14");
        thirdShipment120v.put("2D15", "2D15");
        thirdShipment120v.put("2D16", "2D16");
        thirdShipment120v.put("2D17", "2D17");
        thirdShipment120v.put("2D18", "2D18");
        thirdShipment120v.put("2D19", "2D19");
        thirdShipment120v.put("2D20", "2D20");
        thirdShipment120v.put("2D21", "2D21");
        thirdShipment120v.put("2D22", "2D22");
        thirdShipment120v.put("2D23", "2D23");
        thirdShipment120v.put("2D24", "2D24");
        thirdShipment120v.put("2D25", "2D25");
        thirdShipment120v.put("2D26", "2D26");
        thirdShipment120v.put("2D27", "2D27");
        thirdShipment120v.put("2D28", "2D28");
        thirdShipment120v.put("2D29", "2D29");
        thirdShipment120v.put("2D30", "2D30");
        thirdShipment120v.put("2D31", "2D31");
        thirdShipment120v.put("2D32", "2D32");
        thirdShipment120v.put("2D33", "2D33");
        thirdShipment120v.put("2D34", "2D34");
        thirdShipment120v.put("2D35", "2D35");
        thirdShipment120v.put("2D36", "2D36");
        thirdShipment120v.put("2D37", "2D37");
        thirdShipment120v.put("2D38", "2D38");
        thirdShipment120v.put("2D39", "2D39");
        thirdShipment120v.put("2D40", "2D40");
        thirdShipment120v.put("2D41", "2D41");
        thirdShipment120v.put("2D42", "2D42");
        thirdShipment120v.put("2D43", "2D43");
        thirdShipment120v.put("2D44", "2D44");
        thirdShipment120v.put("2D45", "2D45");
        thirdShipment120v.put("2D46", "2D46");
        thirdShipment120v.put("2D47", "2D47");
        thirdShipment120v.put("2D48", "2D48");
        thirdShipment120v.put("2D49", "2D49");
        thirdShipment120v.put("2D50", "2D50");

        // The builders run only after every field above holds its starting value, including the
        // filled code maps. Any of them may therefore read those fields. Moving these calls higher
        // would let them see null lists, null boxed fields and partly filled code maps.
        buildTemperatureTable();
        buildVACTable();
        buildVACTableLegionThree();
        buildAACATable();
        buildAACATableLegionThree();
        buildADCTable();
        buildADCTableLegionThree();
        buildVDCTable();
        buildVDCTableLegionThree();
    }

}
