/*
 * Shows solar production totals and a day, month or year column chart built from text blocks
 * received over BLE, either as Zentri local broadcasts or as BGX activity broadcasts. Both
 * receivers append text to tempStringLongString, and processDataThroughPLXBluetoothLib parses a
 * complete BEGIN…END block into totals, CSV series and per-device rows. It publishes them to the
 * Constants singleton and redraws the chart while the live view is shown. The arrow buttons
 * instead step a shared Calendar and load CSV series saved in the HistoricalData preferences.
 * onResume registers the receivers and binds the service; onPause undoes both.
 */
package com.drarador.SecondTab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Lifecycle order matters here: onCreateView binds the chart and text views that onResume and both
 * receivers write to, and broadcasts are only handled between onResume, which registers the
 * receivers, and onPause, which unregisters them.
 */
public class SecondFragmentLegionThree extends Fragment {


    /**
     * Constants for displaying the chart data
     */
    private ColumnChartData data;
    private ArrayList<SubcolumnValue> values; //need to use this for bar  data
    /**
     * Receives a freshly built ColumnChartData on every redraw; no Column objects are reused from
     * one draw to the next.
     */
    private ColumnChartView chart;
    /**
     * These four flags are never changed in this class, so every draw adds both axes, names the Y
     * axis, and shows no value labels on the columns.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private int dataType = DEFAULT_DATA;

    ImageButton leftArrowButtopn;
    ImageButton rightArrowButton;
    TextView centerDateLabel;
    /**
     * Written by onResume, by the arrow handlers for historical periods, and by the parser for
     * live values.
     */
    public TextView currentProductionTextView;
    public TextView energyProducedTextView;
    public TextView energyValueTextView;
    public TextView todayPeak;
    Button todayButton;
    Button monthButton;
    Button yearButton;

    protected Activity mActivity;
    private Float finalResultForEnergyProduced;
    /**
     * Last connection-error dialog shown by the Zentri receiver; kept so onDestroy can dismiss it.
     */
    private AlertDialog alert11;
    /**
     * Receiver for BGX broadcasts; a new instance is built and registered on the activity in each
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver bgxReceiver;

    private ArrayList<Float> todayPeakArray = new ArrayList<Float>();

    private ArrayList todayPrefixArray = new ArrayList();
    private ArrayList monthPrefixArray = new ArrayList();
    private ArrayList yearPrefixArray = new ArrayList();

    private static final int DEFAULT_DATA = 0;

    // values of viewingHistoricalDataOrLiveData
    private static final int VIEWING_HISTORICAL_DATA = 1;
    /**
     * In live mode each parsed block redraws the chart and labels; in historical mode blocks still
     * update the fields and Constants but leave the chart showing the stored period.
     */
    private static final int VIEWING_LIVE_DATA = 2;

    //define columns
    private ArrayList<Column> columns = new ArrayList<Column>();


    //Here start BLE connection Section
    private final static String TAG = "SecondFragmentLegionThree";
    private final static String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    private final static long SCAN_PERIOD = 30000; // 30 seconds
    private final static long CONNECT_TIMEOUT_MS = 30000; // 30 seconds
    /**
     * Matches five groups of two hex digits each followed by a colon, then a final pair of hex
     * digits, i.e. six colon-separated hex pairs.
     */
    private static final String PATTERN_MAC_ADDRESS =
            "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    /**
     * mBound follows the service connection callbacks; mConnected is set and cleared by the
     * CONNECTED, DISCONNECTED and ERROR branches of the Zentri receiver.
     */
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Taken from ZentriOSBLEManagerSingleton in onCreateView and onResume, then replaced by the
     * bound service's manager in onServiceConnected; writes for the AMS regulator go through
     * whichever instance is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Rebuilt on every resume by initReceiverIntentFilter before the local receiver is registered
     * with it.
     */
    private IntentFilter mReceiverIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set in onServiceConnected; the CONNECTED branch calls initCallbacks on it, so the service
     * must be bound before that broadcast is handled.
     */
    private ZentriOSBLEService mService;
    /**
     * Recreated on every resume by initServiceConnection; onPause unbinds the instance that is
     * current at that time.
     */
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Created in onResume; the CONNECTED branch calls removeCallbacks on it.
     */
    private Handler mHandler;
    private Runnable startScanningRunnable;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    //Here END BLE connection Section

    KProgressHUD progressHUD;

    /**
     * Two lines of asterisks placed before and after the logged buffer so a whole received block
     * stands out in the log.
     */
    String starlog = "\n****************************************************************\n****************************************************************\n";

    int inverterTableId = 0;
    String name = "";
    /**
     * Accumulates text from both receivers until a complete BEGIN…END block can be parsed. It is
     * emptied on resume, after a parsed block, when a parse throws, and whenever it contains '>',
     * and cut back to its last BEGIN when the markers are out of order.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Set to the number of device rows that yielded data in the last parsed block.
     */
    int numberOfInverters = 0;
    /**
     * One entry per device row: nine fields for a lone Inv line, eighteen for a BC line joined
     * with the line after it. Constants receives this same list object, not a copy.
     */
    public List<List<String>> multiInverterArray = new ArrayList<List<String>>();
    /**
     * Parallel to multiInverterArray: a six-character id for an Inv row, or two six-character ids
     * joined for a BC pair.
     */
    public List<String> inverterIdArray = new ArrayList<String>();
    /**
     * The per-field lists from here on are parallel: index k in each refers to the k-th device
     * row, and rows without battery data get "-1" in every bc list so that the indices stay
     * aligned.
     */
    public List<String> inverterStatusArray = new ArrayList<String>();
    public List<String> inverterSignalArray = new ArrayList<String>();
    public List<String> pvVoltageArray = new ArrayList<String>();
    public List<String> pvCurrentArray = new ArrayList<String>();
    public List<String> pvPowerArray = new ArrayList<String>();
    public List<String> acVoltageArray = new ArrayList<String>();
    public List<String> acCurrentArray = new ArrayList<String>();
    public List<String> acPowerArray = new ArrayList<String>();
    public List<String> temperatureArray = new ArrayList<String>();
    public List<String> inverterPowerGenerationArray = new ArrayList<String>();
    public List<String> bcModeArray = new ArrayList<String>();
    public List<String> bcSignalArray = new ArrayList<String>();
    public List<String> bcPotentialArray = new ArrayList<String>();
    public List<String> bcCurrentArray = new ArrayList<String>();
    public List<String> bcCurrentSignalArray = new ArrayList<String>();
    public List<String> bcChargeLevelArray = new ArrayList<String>();
    public List<String> bcChargingArray = new ArrayList<String>();
    public List<String> bcTemperatureArray = new ArrayList<String>();
    public List<String> bcChargeWatt = new ArrayList<String>();

    float currentProduction = 0;
    /**
     * Stored after the clamp in the parser, so small negative readings are held as 0.
     */
    float currentConsumption = 0;
    float currentCharging = 0;
    float todayPeakPower = 0;
    float todayEnergyProduced = 0;
    /**
     * Hourly series split from a comma-separated string; the chart reads indices 0 to 23 through
     * valueAt, so missing or non-numeric hours draw as zero.
     */
    List<String> todayEnergyProducedHour = new ArrayList<String>();
    String todayEnergyProducedHourString = "";
    float monthEnergyProduced = 0;
    /**
     * Daily series for the month chart, up to 31 entries; filled from the parsed block or from a
     * stored month.
     */
    List<String> monthEnergyProducedDay = new ArrayList<String>();
    String monthEnergyProducedDayString = "";
    float yearEnergyProduced = 0;
    /**
     * Monthly series for the year chart, up to 12 entries; year totals are labelled in kWh.
     */
    List<String> yearEnergyProducedMonth = new ArrayList<String>();
    String yearEnergyProducedMonthString = "";
    /**
     * Parsed from the Number of Inverters line; the device lists are sized by the rows actually
     * found, not by this value.
     */
    int howManyNumberOfInverters;


    // indication which tab user is in: 1. Today 2.Month 3,Year
    int whichTabIamIn = 1;

    // month labels for the year chart
    String jan = "JAN";
    String feb = "FEB";
    String mar = "MAR";
    String apr = "APR";
    String may = "MAY";
    String jun = "JUN";
    String jul = "JUL";
    String aug = "AUG";
    String sep = "SEP";
    String oct = "OCT";
    String nov = "NOV";
    String dec = "DEC";
    /**
     * Month abbreviations as char arrays, the form in which the live year chart passes its X-axis
     * labels to AxisValue.
     */
    char[] janchar = jan.toCharArray();
    char[] febchar = feb.toCharArray();
    char[] marchar = mar.toCharArray();
    char[] aprchar = apr.toCharArray();
    char[] maychar = may.toCharArray();
    char[] junchar = jun.toCharArray();
    char[] julchar = jul.toCharArray();
    char[] augchar = aug.toCharArray();
    char[] sepchar = sep.toCharArray();
    char[] octchar = oct.toCharArray();
    char[] novchar = nov.toCharArray();
    char[] decchar = dec.toCharArray();

    // day labels for the month chart
    String char1 = "1";
    String char2 = "2";
    String char3 = "3";
    String char4 = "4";
    String char5 = "5";
    String char6 = "6";
    String char7 = "7";
    String char8 = "8";
    String char9 = "9";
    String char10 = "10";
    String char11 = "11";
    String char12 = "12";
    String char13 = "13";
    String char14 = "14";
    String char15 = "15";
    String char16 = "16";
    String char17 = "17";
    String char18 = "18";
    String char19 = "19";
    String char20 = "20";
    String char21 = "21";
    String char22 = "22";
    String char23 = "23";
    String char24 = "24";
    String char25 = "25";
    String char26 = "26";
    String char27 = "27";
    String char28 = "28";
    String char29 = "29";
    String char30 = "30";
    String char31 = "31";
    /**
     * Day numbers 1 to 31 as char arrays for the X-axis labels of the live month chart.
     */
    char[] charchar1 = char1.toCharArray();
    char[] charchar2 = char2.toCharArray();
    char[] charchar3 = char3.toCharArray();
    char[] charchar4 = char4.toCharArray();
    char[] charchar5 = char5.toCharArray();
    char[] charchar6 = char6.toCharArray();
    char[] charchar7 = char7.toCharArray();
    char[] charchar8 = char8.toCharArray();
    char[] charchar9 = char9.toCharArray();
    char[] charchar10 = char10.toCharArray();
    char[] charchar11 = char11.toCharArray();
    char[] charchar12 = char12.toCharArray();
    char[] charchar13 = char13.toCharArray();
    char[] charchar14 = char14.toCharArray();
    char[] charchar15 = char15.toCharArray();
    char[] charchar16 = char16.toCharArray();
    char[] charchar17 = char17.toCharArray();
    char[] charchar18 = char18.toCharArray();
    char[] charchar19 = char19.toCharArray();
    char[] charchar20 = char20.toCharArray();
    char[] charchar21 = char21.toCharArray();
    char[] charchar22 = char22.toCharArray();
    char[] charchar23 = char23.toCharArray();
    char[] charchar24 = char24.toCharArray();
    char[] charchar25 = char25.toCharArray();
    char[] charchar26 = char26.toCharArray();
    char[] charchar27 = char27.toCharArray();
    char[] charchar28 = char28.toCharArray();
    char[] charchar29 = char29.toCharArray();
    char[] charchar30 = char30.toCharArray();
    char[] charchar31 = char31.toCharArray();

    /**
     * Starts in live mode; the left arrow switches to historical mode, and the tab buttons,
     * onResume and reaching the current period switch back.
     */
    int viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;

    //Calendar
    Calendar cal = Calendar.getInstance();
    //Date
    Date currentPointerDate;
    /**
     * Upper bound for the right arrow: the time captured in onCreateView or onResume. The pointer
     * may only advance while its calendar day is earlier than this one.
     */
    Date forCompareToPointerDate;

    /**
     * Copied from Constants on each resume and passed into the parser by both receivers.
     */
    String deviceAddress = "";


    /**
     * Factory that stores the text under the argument key "msg"; fragment arguments are kept by
     * the framework when the fragment is recreated.
     */
    public static SecondFragmentLegionThree newInstance(String text) {

        SecondFragmentLegionThree f = new SecondFragmentLegionThree();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    /**
     * Builds the 24-column hourly chart from todayEnergyProducedHour and installs it. With an
     * empty list every column is zero; otherwise valueAt maps missing or non-numeric hours to
     * zero, so a series of 20 entries still yields 24 columns, the last four at 0. Called at the
     * end of onCreateView and onResume.
     */
    private void initializeChart() {


        List<Column> columns2 = new ArrayList<Column>();
        List<SubcolumnValue> values2;

        // One column per hour, indices 0 to 23; the inner loop runs once, so each column holds a
        // single bar.
        for (int i = 0; i < 24; ++i) {

            values2 = new ArrayList<SubcolumnValue>();

            for (int j = 0; j < 1; ++j) {
                if (todayEnergyProducedHour.size() > 0) {
                    // Alpha 180 out of 255 leaves the bars partly transparent; every chart in this
                    // class uses this same colour.
                    values2.add(new SubcolumnValue(valueAt(todayEnergyProducedHour, i), Color.argb(180, 16, 103, 192)));
                } else {
                    values2.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                }

            }

            Column column = new Column(values2);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns2.add(column);
        }

        // The new data object replaces the one held in the field, and setColumnChartData below
        // hands it to the view.
        data = new ColumnChartData(columns2);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            if (hasAxesNames) {
                axisY.setName("W/h");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        chart.setColumnChartData(data);
    }

    /**
     * Builds the 31-column daily chart from monthEnergyProducedDay with the same axis setup as the
     * hourly chart; months shorter than 31 days leave their trailing columns at zero through
     * valueAt. This axis carries no day labels, unlike the live month redraw in the parser.
     */
    private void initializeMonthChart() {


        List<Column> columns2 = new ArrayList<Column>();
        List<SubcolumnValue> values2;

        // Always 31 columns, whatever the length of the month being shown.
        for (int i = 0; i < 31; ++i) {

            values2 = new ArrayList<SubcolumnValue>();

            for (int j = 0; j < 1; ++j) {
                if (todayEnergyProducedHour.size() > 0) {
                    values2.add(new SubcolumnValue(valueAt(monthEnergyProducedDay, i), Color.argb(180, 16, 103, 192)));
                } else {
                    values2.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                }

            }

            Column column = new Column(values2);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns2.add(column);
        }

        data = new ColumnChartData(columns2);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            if (hasAxesNames) {
                axisY.setName("W/h");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        chart.setColumnChartData(data);
    }

    /**
     * Builds the 12-column monthly chart from yearEnergyProducedMonth with the same axis setup as
     * the hourly chart, so the columns carry no month labels here.
     */
    private void initializeYearChart() {


        List<Column> columns2 = new ArrayList<Column>();
        List<SubcolumnValue> values2;

        // One column per month, indices 0 to 11.
        for (int i = 0; i < 12; ++i) {

            values2 = new ArrayList<SubcolumnValue>();

            for (int j = 0; j < 1; ++j) {
                if (todayEnergyProducedHour.size() > 0) {
                    values2.add(new SubcolumnValue(valueAt(yearEnergyProducedMonth, i), Color.argb(180, 16, 103, 192)));
                } else {
                    values2.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                }

            }

            Column column = new Column(values2);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns2.add(column);
        }

        data = new ColumnChartData(columns2);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            if (hasAxesNames) {
                axisY.setName("W/h");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        chart.setColumnChartData(data);
    }

    /**
     * Truncates a Date to midnight of its day by formatting it as MM/dd/yyyy and parsing that text
     * back, both in the default time zone. The arrow handlers compare the truncated values, so
     * only the calendar day counts and two times on the same day compare as equal. If parsing
     * fails, the current time is returned instead.
     */
    public Date removeMinutesSecondsDate(Date dateTime) {
        Date dateTimeReturnValue;
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = dateFormat.format(dateTime);
        Date date = new Date();

        try {
            dateTimeReturnValue = dateFormat.parse(dateString);
        } catch (Exception e) {
            dateTimeReturnValue = date;
        }

        return dateTimeReturnValue;
    }

    /**
     * Reads one chart value. A null list, an index outside the list and text that Float.parseFloat
     * rejects, such as an empty field between two commas, all yield 0 instead of throwing, which
     * lets every chart loop run a fixed 24, 31 or 12 times whatever length the series has.
     */
    private float valueAt(List<String> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return 0f;
        }
        try {
            return Float.parseFloat(list.get(index));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Inflates the layout, binds the views, wires the arrow and tab buttons, fetches the BLE
     * manager singleton and draws the initial hourly chart. Both pointer dates start at the
     * current time, which keeps the right arrow blocked until the left arrow has moved back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.second_frag_legion_three, container, false);
        // Required for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);


        energyProducedTextView = rootView.findViewById(R.id.secondFragEnergyProducedLabel_legionthree);

        currentPointerDate = new Date();
        forCompareToPointerDate = new Date();

        energyProducedTextView = rootView.findViewById(R.id.secondFragEnergyProducedLabel_legionthree);
        energyValueTextView = rootView.findViewById(R.id.secondFragEnergyValueLabel_legionthree);
        currentProductionTextView = rootView.findViewById(R.id.secondFragCurrentProductionLabel_legionthree);
        todayPeak = rootView.findViewById(R.id.secondFragTodayPeakLabel_legionthree);


        chart = rootView.findViewById(R.id.chart2_legionthree);
        // Zoom is off so touches go to the value listener, which shows the touched bar's value.
        chart.setZoomEnabled(false);
        chart.setOnValueTouchListener(new ValueTouchListener());

        todayButton = rootView.findViewById(R.id.today_button_legionthree);
        monthButton = rootView.findViewById(R.id.month_button_legionthree);
        yearButton = rootView.findViewById(R.id.year_button_legionthree);

        //Set currentProductionTextView singleton
        currentProductionTextView.setText(String.format("%.1f", Constants.getInstance().getCurrentProduction()) + " Watts");

        leftArrowButtopn = rootView.findViewById(R.id.second_page_left_arraow_legionthree);
        rightArrowButton = rootView.findViewById(R.id.second_page_right_arraow_legionthree);
        centerDateLabel = rootView.findViewById(R.id.second_page_center_date_label_legionthree);

        // Steps the shared Calendar one unit back for the active tab, then loads that period's
        // series from the HistoricalData preferences and redraws. Switching to historical mode
        // first stops parsed BLE blocks from overwriting the chart while a past period is shown.
        leftArrowButtopn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                viewingHistoricalDataOrLiveData = VIEWING_HISTORICAL_DATA;

                //if tab user is in today tab then follow bellow
                if (whichTabIamIn == 1) {

                    // cal keeps its position between clicks, so three clicks go back three days;
                    // any tab button resets it to the current time.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    currentPointerDate = cal.getTime();

                    // The label shows MM/dd/yyyy and the preferences key is the same text with the
                    // slashes removed, eight digits in MMddyyyy order.
                    String d = new SimpleDateFormat("MM/dd/yyyy").format(currentPointerDate);
                    centerDateLabel.setText(d);

                    d = d.replaceAll("/", "");  //replace / with nothing

                    // This class only reads the HistoricalData preferences; it never writes a
                    // series into them.
                    SharedPreferences prefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);

                    // null means no series was saved for that day, which selects the all-zero
                    // chart below instead of the stored values.
                    String dataCheck = prefs.getString(d, null);

                    List<Column> columns = new ArrayList<Column>();
                    List<SubcolumnValue> values;

                    //store data value to todayEnergyProducedHour
                    if (dataCheck != null) {
                        // The stored value is a comma-separated series with one entry per hour. It
                        // replaces the field that live redraws also read, until the next parsed
                        // block sets it again.
                        todayEnergyProducedHour = Arrays.asList(dataCheck.split(","));
                    }

                    //if dataCheck is empty
                    if (dataCheck == null) {  //if date  is empty.

                        // No stored day: 24 zero columns, drawn with the same axes as a real chart
                        // so the layout does not jump.
                        for (int i = 0; i < 24; ++i) {

                            values = new ArrayList<SubcolumnValue>();

                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        data = new ColumnChartData(columns);

                        if (hasAxes) {
                            Axis axisX = new Axis();  //horizontal
                            Axis axisY = new Axis().setHasLines(false);  //vertical axis
                            if (hasAxesNames) {
                                axisY.setName("W/h");
                            }

                            data.setAxisXBottom(axisX);
                            data.setAxisYLeft(axisY);
                        } else {
                            data.setAxisXBottom(null);
                            data.setAxisYLeft(null);
                        }

                        chart.setColumnChartData(data);


                        // Totals are reset to fixed zero text rather than computed.
                        energyProducedTextView.setText("0 Wh");
                        energyValueTextView.setText("$ 0.00");
                    } else {

                        //loop through lecho.Column and set value by resource id.
                        for (int i = 0; i < 24; ++i) {

                            values = new ArrayList<SubcolumnValue>();

                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(valueAt(todayEnergyProducedHour, i), Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }


                        data = new ColumnChartData(columns);

                        if (hasAxes) {
                            Axis axisX = new Axis();  //horizontal
                            Axis axisY = new Axis().setHasLines(false);  //vertical axis
                            if (hasAxesNames) {
                                axisY.setName("W/h");
                            }

                            data.setAxisXBottom(axisX);
                            data.setAxisYLeft(axisY);
                        } else {
                            data.setAxisXBottom(null);
                            data.setAxisYLeft(null);
                        }

                        chart.setColumnChartData(data);

                        //get the sum value from here.
                        float energy = 0;
                        // Sums every stored entry, not only the first 24; entries that do not
                        // parse add 0 through valueAt.
                        for (int i = 0; i < todayEnergyProducedHour.size(); i++) {
                            energy += valueAt(todayEnergyProducedHour, i);
                        }

                        energyProducedTextView.setText(String.format("%.0f Wh", energy));
                        // Cost is energy in kWh times the per-kWh price: 2500 Wh at a price of
                        // 0.20 gives 2.5 × 0.20 = $ 0.50.
                        energyValueTextView.setText(String.format("$ %.2f", ((energy / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));

                    }

                }

                //if the tab user is in month tab then follow bellow
                if (whichTabIamIn == 2) {

                    // Month tab: one calendar month back. Calendar.add keeps the day of the month
                    // where it can and clamps it when the target month is shorter, so the pointer
                    // always lands inside the target month.
                    cal.add(Calendar.MONTH, -1);
                    currentPointerDate = cal.getTime();

                    // Month keys are the MM/yyyy label without its slash, six digits in MMyyyy
                    // order.
                    String d = new SimpleDateFormat("MM/yyyy").format(currentPointerDate);
                    centerDateLabel.setText(d);

                    d = d.replaceAll("/", "");  //replace / with nothing

                    SharedPreferences prefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);

                    // null again means nothing was saved for that month.
                    String dataCheck = prefs.getString(d, null);

                    List<Column> columns = new ArrayList<Column>();
                    List<SubcolumnValue> values;

                    //store data value to monthEnergyProducedDay
                    if (dataCheck != null) {
                        // One entry per day of the stored month; up to 31 are drawn.
                        monthEnergyProducedDay = Arrays.asList(dataCheck.split(","));
                    }

                    //if dataCheck is empty
                    if (dataCheck == null) {  //if date  is empty.

                        // 31 zero columns whatever the real length of the month.
                        for (int i = 0; i < 31; ++i) {

                            values = new ArrayList<SubcolumnValue>();

                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        data = new ColumnChartData(columns);

                        if (hasAxes) {
                            Axis axisX = new Axis();  //horizontal
                            Axis axisY = new Axis().setHasLines(false);  //vertical axis
                            if (hasAxesNames) {
                                axisY.setName("W/h");
                            }

                            data.setAxisXBottom(axisX);
                            data.setAxisYLeft(axisY);
                        } else {
                            data.setAxisXBottom(null);
                            data.setAxisYLeft(null);
                        }

                        chart.setColumnChartData(data);


                        energyProducedTextView.setText("0 Wh");
                        energyValueTextView.setText("$ 0.00");
                    } else {

                        //loop through lecho.Column and set value by resource id.
                        for (int i = 0; i < 31; ++i) {

                            values = new ArrayList<SubcolumnValue>();

                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(valueAt(monthEnergyProducedDay, i), Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }


                        data = new ColumnChartData(columns);

                        if (hasAxes) {
                            Axis axisX = new Axis();  //horizontal
                            Axis axisY = new Axis().setHasLines(false);  //vertical axis
                            if (hasAxesNames) {
                                axisY.setName("W/h");
                            }

                            data.setAxisXBottom(axisX);
                            data.setAxisYLeft(axisY);
                        } else {
                            data.setAxisXBottom(null);
                            data.setAxisYLeft(null);
                        }

                        chart.setColumnChartData(data);

                        //get the sum value from here.
                        float energy = 0;
                        // Month total is the sum of the stored daily values, still in Wh.
                        for (int i = 0; i < monthEnergyProducedDay.size(); i++) {
                            energy += valueAt(monthEnergyProducedDay, i);
                        }

                        energyProducedTextView.setText(String.format("%.0f Wh", energy));
                        // Same pricing as the day tab: Wh divided by 1000, then times the price.
                        energyValueTextView.setText(String.format("$ %.2f", ((energy / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));

                    }

                }

                //if the tab user is in year tab then follow bellow
                if (whichTabIamIn == 3) {

                    // Year tab: one year back; the key is the four-digit year.
                    cal.add(Calendar.YEAR, -1);
                    currentPointerDate = cal.getTime();

                    String d = new SimpleDateFormat("yyyy").format(currentPointerDate);
                    centerDateLabel.setText(d);

                    // The yyyy format has no slashes, so the key stays the plain year.
                    d = d.replaceAll("/", "");  //replace / with nothing

                    SharedPreferences prefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);

                    String dataCheck = prefs.getString(d, null);

                    List<Column> columns = new ArrayList<Column>();
                    List<SubcolumnValue> values;

                    //store data value to yearEnergyProducedMonth
                    if (dataCheck != null) {
                        // One entry per month of the stored year.
                        yearEnergyProducedMonth = Arrays.asList(dataCheck.split(","));
                    }

                    //if dataCheck is empty
                    if (dataCheck == null) {  //if date  is empty.

                        // Twelve zero columns for a year with nothing stored.
                        for (int i = 0; i < 12; ++i) {

                            values = new ArrayList<SubcolumnValue>();

                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        data = new ColumnChartData(columns);

                        if (hasAxes) {
                            Axis axisX = new Axis();  //horizontal
                            Axis axisY = new Axis().setHasLines(false);  //vertical axis
                            if (hasAxesNames) {
                                axisY.setName("W/h");
                            }

                            data.setAxisXBottom(axisX);
                            data.setAxisYLeft(axisY);
                        } else {
                            data.setAxisXBottom(null);
                            data.setAxisYLeft(null);
                        }

                        chart.setColumnChartData(data);


                        // Year totals are labelled kWh rather than Wh.
                        energyProducedTextView.setText("0 kWh");
                        energyValueTextView.setText("$ 0.00");
                    } else {

                        //loop through lecho.Column and set value by resource id.
                        for (int i = 0; i < 12; ++i) {

                            values = new ArrayList<SubcolumnValue>();

                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(valueAt(yearEnergyProducedMonth, i), Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }


                        data = new ColumnChartData(columns);

                        if (hasAxes) {
                            Axis axisX = new Axis();  //horizontal
                            Axis axisY = new Axis().setHasLines(false);  //vertical axis
                            if (hasAxesNames) {
                                axisY.setName("W/h");
                            }

                            data.setAxisXBottom(axisX);
                            data.setAxisYLeft(axisY);
                        } else {
                            data.setAxisXBottom(null);
                            data.setAxisYLeft(null);
                        }

                        chart.setColumnChartData(data);

                        //get the sum value from here.
                        float energy = 0;
                        for (int i = 0; i < yearEnergyProducedMonth.size(); i++) {
                            energy += valueAt(yearEnergyProducedMonth, i);
                        }

                        // The summed monthly values are labelled kWh, so the year series is read
                        // as kWh.
                        energyProducedTextView.setText(String.format("%.0f kWh", energy));
                        // Already in kWh, so the price multiplies the sum directly without
                        // dividing by 1000: 120 kWh at 0.20 gives $ 24.00.
                        energyValueTextView.setText(String.format("$ %.2f", (energy * Float.valueOf(Constants.getInstance().getCostPerKwh()))));

                    }

                }

            }
        });


        // Steps forward one unit, but only while the pointer's day is strictly before the day
        // captured in forCompareToPointerDate; at or past it the click does nothing. Reaching the
        // current period, or a period with nothing stored, hands control back to live mode through
        // the matching tab button.
        rightArrowButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                viewingHistoricalDataOrLiveData = VIEWING_HISTORICAL_DATA;

                // only move to the right while the pointer date is before today

                if (whichTabIamIn == 1) {

                    // Compared at day resolution: a pointer at 23:59 yesterday against 00:01 today
                    // still gives a negative result, so one more step is allowed.
                    if (removeMinutesSecondsDate(currentPointerDate).compareTo(removeMinutesSecondsDate(forCompareToPointerDate)) < 0) {

                        // Moves the same shared Calendar the left arrow moved, so forward and back
                        // steps cancel out exactly.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        currentPointerDate = cal.getTime();

                        String d = new SimpleDateFormat("MM/dd/yyyy").format(currentPointerDate);
                        centerDateLabel.setText(d);

                        d = d.replaceAll("/", "");  //replace / with nothing

                        SharedPreferences prefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);

                        String dataCheck = prefs.getString(d, null);

                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values;

                        //store data value to todayEnergyProducedHour
                        if (dataCheck != null) {
                            // A stored day overwrites the series that live redraws read, until the
                            // next parsed block replaces it.
                            todayEnergyProducedHour = Arrays.asList(dataCheck.split(","));
                        }

                        //if dataCheck is empty
                        if (dataCheck == null) {  //if date  is empty.

                            // A day with nothing stored, including any day reached beyond what was
                            // saved, draws zeros first.
                            for (int i = 0; i < 24; ++i) {

                                values = new ArrayList<SubcolumnValue>();

                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }

                            data = new ColumnChartData(columns);

                            if (hasAxes) {
                                Axis axisX = new Axis();  //horizontal
                                Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                if (hasAxesNames) {
                                    axisY.setName("W/h");
                                }

                                data.setAxisXBottom(axisX);
                                data.setAxisYLeft(axisY);
                            } else {
                                data.setAxisXBottom(null);
                                data.setAxisYLeft(null);
                            }

                            chart.setColumnChartData(data);


                            energyProducedTextView.setText("0 Wh");
                            energyValueTextView.setText("$ 0.00");
                            // After the zeros are painted, control returns to live mode; the Today
                            // listener resets cal, the pointer and the label to now but does not
                            // redraw, so the zero chart stays until the next parsed block repaints
                            // it.
                            viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
                            todayButton.performClick();
                        } else {

                            //loop through lecho.Column and set value by resource id.
                            for (int i = 0; i < 24; ++i) {

                                values = new ArrayList<SubcolumnValue>();

                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(valueAt(todayEnergyProducedHour, i), Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }


                            data = new ColumnChartData(columns);

                            if (hasAxes) {
                                Axis axisX = new Axis();  //horizontal
                                Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                if (hasAxesNames) {
                                    axisY.setName("W/h");
                                }

                                data.setAxisXBottom(axisX);
                                data.setAxisYLeft(axisY);
                            } else {
                                data.setAxisXBottom(null);
                                data.setAxisYLeft(null);
                            }

                            chart.setColumnChartData(data);

                            //get the sum value from here.
                            float energy = 0;
                            for (int i = 0; i < todayEnergyProducedHour.size(); i++) {
                                energy += valueAt(todayEnergyProducedHour, i);
                            }

                            energyProducedTextView.setText(String.format("%.0f Wh", energy));
                            energyValueTextView.setText(String.format("$ %.2f", ((energy / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));

                        }

                        // Today's key built the same way as d; a match means the pointer has
                        // reached today, so live mode resumes even though stored data was just
                        // drawn.
                        String currentDayWithDashFormat = new SimpleDateFormat("MM/dd/yyyy").format(new Date()).replaceAll("/", "");  //replace / with nothing
                        if (d.equals(currentDayWithDashFormat)) {
                            // back at today: switch to live data
                            viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
                            todayButton.performClick();
                        }

                    }
                }

                if (whichTabIamIn == 2) {

                    // The month pointer uses the same day-level guard, so from one month back a
                    // single click returns to the current month and the next click is refused.
                    if (removeMinutesSecondsDate(currentPointerDate).compareTo(removeMinutesSecondsDate(forCompareToPointerDate)) < 0) {

                        // Adding a month to a clamped day, such as the 28th after a step back from
                        // the 31st, keeps the clamped day rather than restoring the earlier one.
                        cal.add(Calendar.MONTH, 1);
                        currentPointerDate = cal.getTime();

                        // Label and key switch to MM/yyyy for the month tab.
                        String d = new SimpleDateFormat("MM/yyyy").format(currentPointerDate);
                        centerDateLabel.setText(d);

                        d = d.replaceAll("/", "");  //replace / with nothing

                        SharedPreferences prefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);

                        String dataCheck = prefs.getString(d, null);

                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values;

                        //store data value to monthEnergyProducedDay
                        if (dataCheck != null) {
                            monthEnergyProducedDay = Arrays.asList(dataCheck.split(","));
                        }

                        //if dataCheck is empty
                        if (dataCheck == null) {  //if date  is empty.

                            for (int i = 0; i < 31; ++i) {

                                values = new ArrayList<SubcolumnValue>();

                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }

                            data = new ColumnChartData(columns);

                            if (hasAxes) {
                                Axis axisX = new Axis();  //horizontal
                                Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                if (hasAxesNames) {
                                    axisY.setName("W/h");
                                }

                                data.setAxisXBottom(axisX);
                                data.setAxisYLeft(axisY);
                            } else {
                                data.setAxisXBottom(null);
                                data.setAxisYLeft(null);
                            }

                            chart.setColumnChartData(data);


                            energyProducedTextView.setText("0 Wh");
                            energyValueTextView.setText("$ 0.00");
                            viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
                            // Nothing saved for that month: the Month button puts the pointer and
                            // cal back to now and restores live mode.
                            monthButton.performClick();
                        } else {

                            //loop through lecho.Column and set value by resource id.
                            for (int i = 0; i < 31; ++i) {

                                values = new ArrayList<SubcolumnValue>();

                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(valueAt(monthEnergyProducedDay, i), Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }


                            data = new ColumnChartData(columns);

                            if (hasAxes) {
                                Axis axisX = new Axis();  //horizontal
                                Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                if (hasAxesNames) {
                                    axisY.setName("W/h");
                                }

                                data.setAxisXBottom(axisX);
                                data.setAxisYLeft(axisY);
                            } else {
                                data.setAxisXBottom(null);
                                data.setAxisYLeft(null);
                            }

                            chart.setColumnChartData(data);

                            //get the sum value from here.
                            float energy = 0;
                            for (int i = 0; i < monthEnergyProducedDay.size(); i++) {
                                energy += valueAt(monthEnergyProducedDay, i);
                            }

                            energyProducedTextView.setText(String.format("%.0f Wh", energy));
                            energyValueTextView.setText(String.format("$ %.2f", ((energy / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));

                        }

                        // Compares MMyyyy keys, so any day within the current month counts as
                        // reaching the current month.
                        String currentDayWithDashFormat = new SimpleDateFormat("MM/yyyy").format(new Date()).replaceAll("/", "");  //replace / with nothing
                        if (d.equals(currentDayWithDashFormat)) {
                            // back at the current month: switch to live data
                            viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
                            monthButton.performClick();
                        }

                    }
                }

                if (whichTabIamIn == 3) {

                    // Year pointer, same day-level guard; from one year back a single click
                    // reaches the current year.
                    if (removeMinutesSecondsDate(currentPointerDate).compareTo(removeMinutesSecondsDate(forCompareToPointerDate)) < 0) {

                        cal.add(Calendar.YEAR, 1);
                        currentPointerDate = cal.getTime();

                        // The year label doubles as the preferences key.
                        String d = new SimpleDateFormat("yyyy").format(currentPointerDate);
                        centerDateLabel.setText(d);

                        d = d.replaceAll("/", "");  //replace / with nothing

                        SharedPreferences prefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);

                        String dataCheck = prefs.getString(d, null);

                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values;

                        //store data value to yearEnergyProducedMonth
                        if (dataCheck != null) {
                            yearEnergyProducedMonth = Arrays.asList(dataCheck.split(","));
                        }

                        //if dataCheck is empty
                        if (dataCheck == null) {  //if date  is empty.

                            for (int i = 0; i < 12; ++i) {

                                values = new ArrayList<SubcolumnValue>();

                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }

                            data = new ColumnChartData(columns);

                            if (hasAxes) {
                                Axis axisX = new Axis();  //horizontal
                                Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                if (hasAxesNames) {
                                    axisY.setName("W/h");
                                }

                                data.setAxisXBottom(axisX);
                                data.setAxisYLeft(axisY);
                            } else {
                                data.setAxisXBottom(null);
                                data.setAxisYLeft(null);
                            }

                            chart.setColumnChartData(data);


                            energyProducedTextView.setText("0 kWh");
                            energyValueTextView.setText("$ 0.00");
                            viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
                            // Nothing saved for that year: the Year button resets the pointer and
                            // cal to now and restores live mode.
                            yearButton.performClick();
                        } else {

                            //loop through lecho.Column and set value by resource id.
                            for (int i = 0; i < 12; ++i) {

                                values = new ArrayList<SubcolumnValue>();

                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(valueAt(yearEnergyProducedMonth, i), Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }


                            data = new ColumnChartData(columns);

                            if (hasAxes) {
                                Axis axisX = new Axis();  //horizontal
                                Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                if (hasAxesNames) {
                                    axisY.setName("W/h");
                                }

                                data.setAxisXBottom(axisX);
                                data.setAxisYLeft(axisY);
                            } else {
                                data.setAxisXBottom(null);
                                data.setAxisYLeft(null);
                            }

                            chart.setColumnChartData(data);

                            //get the sum value from here.
                            float energy = 0;
                            for (int i = 0; i < yearEnergyProducedMonth.size(); i++) {
                                energy += valueAt(yearEnergyProducedMonth, i);
                            }

                            energyProducedTextView.setText(String.format("%.0f kWh", energy));
                            energyValueTextView.setText(String.format("$ %.2f", (energy * Float.valueOf(Constants.getInstance().getCostPerKwh()))));

                        }

                        // Four-digit year of the present; equal keys mean the pointer has reached
                        // this year.
                        String currentDayWithDashFormat = new SimpleDateFormat("yyyy").format(new Date()).replaceAll("/", "");  //replace / with nothing
                        if (d.equals(currentDayWithDashFormat)) {
                            // back at the current year: switch to live data
                            viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
                            yearButton.performClick();
                        }

                    }
                }

            }


        });


        // Resets to live mode, puts cal and currentPointerDate back to now and selects the day
        // tab. It sets no chart data itself; the hourly layout appears when the next parsed block
        // arrives.
        todayButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;

                // The pointer and the calendar are reset together because the arrows move cal
                // while the right-arrow guard reads currentPointerDate.
                currentPointerDate = new Date();

                cal.setTime(new Date());

                String d = new SimpleDateFormat("MM/dd/yyyy").format(new Date());  //this is the current date format string MM/
                centerDateLabel.setText(d);

                // The arrows, onResume and the parser all branch on this value to choose day,
                // month or year handling.
                whichTabIamIn = 1;

            }
        });


        // Same reset as the Today button with an MM/yyyy label and tab 2; the next live block
        // draws the 31-day layout with numbered days.
        monthButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;

                currentPointerDate = new Date();

                cal.setTime(new Date());

                String d = new SimpleDateFormat("MM/yyyy").format(new Date());  //this is the current date format string MM/
                centerDateLabel.setText(d);

                whichTabIamIn = 2;
            }

        });


        // Same reset with a yyyy label and tab 3; the next live block draws the 12-month layout
        // with month labels.
        yearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;

                currentPointerDate = new Date();

                cal.setTime(new Date());

                String d = new SimpleDateFormat("yyyy").format(new Date());
                centerDateLabel.setText(d);

                whichTabIamIn = 3;


            }
        });


        //Code for BLE connection Start Here
        ZentriOSBLEManagerSingleton.getInstance();
        // The singleton's manager is used until onServiceConnected replaces it with the bound
        // service's manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        // The series are still empty for a new fragment, so this paints 24 zero columns.
        initializeChart();


        //Code for BLE connection End Here
        return rootView;
    }

    /**
     * Adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning true marks every selected item as handled, so the selection is not passed on to
     * any other handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }


    /**
     * Re-arms everything onPause tears down: the BGX receiver on the activity, the local receiver
     * for the Zentri service and the service binding. The init calls must run before bindService
     * and registerReceiver, which use the objects they create. It then fills the labels from the
     * newest values Constants holds and redraws from its stored series.
     */
    @Override
    public void onResume() {
        super.onResume();
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        getActivity().registerReceiver(bgxReceiver, getIntentFilter());
        // Drops any partial block left from before the pause so the next BEGIN starts a clean
        // buffer.
        tempStringLongString.setLength(0);

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        // The parser changes the signal indicator only while this shared level is below 3.
        Constants.getInstance().connectedsignall = 4;
        // A resume always returns to live mode, leaving any historical period that was shown.
        viewingHistoricalDataOrLiveData = VIEWING_LIVE_DATA;
        String d = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        centerDateLabel.setText(d);

        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // startService keeps the service running independently of this binding; bindService below
        // then attaches to it with BIND_AUTO_CREATE.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));
        // Must exist before a CONNECTED broadcast is handled, since that branch calls
        // removeCallbacks on it.
        mHandler = new Handler();

        // Both pointers reset to now, so the right arrow is blocked again until the left arrow
        // moves back.
        currentPointerDate = new Date();
        forCompareToPointerDate = new Date();


        Intent serviceIntent = new Intent(getActivity(), ZentriOSBLEService.class);
        getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // From here on the Zentri receiver gets the five actions of the filter until onPause
        // unregisters it.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);


        //Set Value to TextView


        if (Constants.getInstance().firstPageCurrentProduction.size() > 0) {
            // Takes the last entry of each Constants history list, i.e. the most recent parsed
            // value; an empty list leaves the label unchanged.
            currentProductionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");
        }
        if (Constants.getInstance().firstPageTodayPeakPower.size() > 0) {
            todayPeak.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageTodayPeakPower.get(Constants.getInstance().firstPageTodayPeakPower.size() - 1))) + " W");
        }

        //based on whichTabIamIn select today, month, year respectively
        if (whichTabIamIn == 1) {

            // The label shows the newest stored today total, rounded to whole Wh.
            if (Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {

                energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1))) + " Wh");
                // Cost from the newest today total: Wh divided by 1000, times the price.
                energyValueTextView.setText(String.format("%.2f", (Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1)) / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh())));
            }
            if (todayEnergyProducedHourString.length() > 0) {
                todayEnergyProducedHourString = Constants.getInstance().firstPageAndSecondPageTodayProducedHour;
                todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));
            }


            // Redraws the hourly layout for the day tab.
            initializeChart();
        } else if (whichTabIamIn == 2) {

            if (Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.size() > 0) {

                energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.size() - 1))) + " Wh");
                energyValueTextView.setText(String.format("%.2f", (Float.valueOf(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.size() - 1)) / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh())));
            }
            if (monthEnergyProducedDayString.length() > 0) {
                monthEnergyProducedDayString = Constants.getInstance().firstPageAndSecondPageMonthProducedDay;
                monthEnergyProducedDay = Arrays.asList(monthEnergyProducedDayString.split(","));
            }

            initializeMonthChart();
        } else if (whichTabIamIn == 3) {

            // The year tab shows the newest stored year total.
            if (Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.size() > 0) {

                energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.size() - 1))) + " kWh");
                // The year total is priced directly because it is held in kWh.
                energyValueTextView.setText(String.format("%.2f", (Float.valueOf(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.size() - 1))) * Float.valueOf(Constants.getInstance().getCostPerKwh())));
            }
            if (yearEnergyProducedMonthString.length() > 0) {
                yearEnergyProducedMonthString = Constants.getInstance().firstPageAndSecondPageYearProducedMonth;
                yearEnergyProducedMonth = Arrays.asList(yearEnergyProducedMonthString.split(","));
            }

            initializeYearChart();
        }

        // With at least one inverter id in Constants, all three series are reloaded from the
        // shared comma-separated strings so the next draw uses the latest parsed data.
        if (Constants.getInstance().inverterIDArray.size() > 0) {
            todayEnergyProducedHourString = Constants.getInstance().firstPageAndSecondPageTodayProducedHour;
            todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));
        }
        if (Constants.getInstance().inverterIDArray.size() > 0) {
            monthEnergyProducedDayString = Constants.getInstance().firstPageAndSecondPageMonthProducedDay;
            monthEnergyProducedDay = Arrays.asList(monthEnergyProducedDayString.split(","));

        }
        if (Constants.getInstance().inverterIDArray.size() > 0) {

            yearEnergyProducedMonthString = Constants.getInstance().firstPageAndSecondPageYearProducedMonth;
            yearEnergyProducedMonth = Arrays.asList(yearEnergyProducedMonthString.split(","));
        }
        // The last draw of onResume always uses the 24-column hourly layout.
        initializeChart();
    }

    /**
     * LocalBroadcastManager.getInstance returns one instance per application, so registering
     * through it reaches the same manager the service can send through.
     */
    public void initBroadcastManager() {
        // Get the LocalBroadcastManager instance
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * These action strings are compared literally in the receiver's switch; ACTION_SCAN_RESULT is
     * listened for but falls to the default case there.
     */
    public void initReceiverIntentFilter() {
        // Setup the IntentFilter with the intents that we want to listen for
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * Configure the connection to the service that ZentriOSBLE is running from.
     */
    private void initServiceConnection() {
        // Casting the binder to LocalBinder works only for a bind to ZentriOSBLEService inside
        // this process.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode matches the text handling in the ACTION_STRING_DATA_READ
                // branch.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            // The framework calls this when the service's process goes away unexpectedly, not on
            // unbindService; the user is sent to the connect page.
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;
                Intent intent = new Intent(getActivity(), ConnectPageActivity.class);

                startActivity(intent);
            }
        };
    }

    /**
     * Configure the BroadcastReceiver that receives intents from the ZentriOSBLEService:
     * connection, disconnection, errors and string data read from the peripheral.
     */
    private void initBroadcastReceiver() {
        // Handles the local broadcasts of the Zentri service; registered in onResume and
        // unregistered in onPause.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();


                // A switch on a String throws NullPointerException for a null action; intents
                // matched through the filter always carry one.
                switch (action) {

                    case "ACTION_CONNECTED":

                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();

                        break;

                    // Any disconnect leaves this screen for the connect page.
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Intent intent1 = new Intent(getActivity(), ConnectPageActivity.class);

                        startActivity(intent1);
                        break;

                    case "ACTION_ERROR":
                        // CONNECT_FAILED while still connecting only clears the connecting flag;
                        // after a connection it marks the link as lost. Every error, whatever its
                        // code, then shows the dialog.
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // If we're currently connecting
                        if (errorCode == ErrorCode.CONNECT_FAILED) {

                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {

                                mConnected = false;
                            }
                        }

                        // Not cancelable, so the only way out is Ok, which opens the connect page;
                        // the dialog is kept in alert11 for onDestroy.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Connection has dropped. Please ensure you\u2019re within 20ft of Solar Regulator for best performance. ");
                        builder1.setCancelable(false);

                        // Html.fromHtml renders the button text in red.
                        builder1.setNegativeButton(
                                Html.fromHtml("<font color='#FF0000'>Ok</font>"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(getActivity(), ConnectPageActivity.class);
                                        startActivity(intent);
                                    }
                                });

                        alert11 = builder1.create();
                        alert11.show();
                        break;

                    case "ACTION_STRING_DATA_READ":

                        // Text from the service, with '\r' removed, is appended to the shared
                        // buffer before parsing, so lines inside the buffer are separated by '\n'
                        // alone.
                        StringBuffer stringBuff = new StringBuffer();
                        stringBuff.append(ZentriOSBLEService.getData(intent));

                        String checkTempStringLongString = stringBuff.toString();
                        checkTempStringLongString = checkTempStringLongString.replaceAll("\r", "");
                        tempStringLongString.append(checkTempStringLongString);

                        // A malformed block throws one of these, from a bad number, a short line
                        // or a missing partner line; the buffer is emptied so the next BEGIN
                        // starts afresh instead of reparsing the same text.
                        try {
                            processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuff);
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            Log.w(TAG, "Discarding malformed data block", e);
                            tempStringLongString.setLength(0);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds the BGX receiver. The data-received case falls through the mode-change logging into
     * the connection-status case, so data intents reach that switch as well; it only logs when a
     * bgx-connection-status extra is present.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Filter on the intents we want to process
                String action = intent.getAction();
                switch (action) {

                    case "com.silabs.bgx.intent.data-received": {
                        //Receive the string data back control

                        StringBuffer stringBuff = new StringBuffer();
                        // The BGX text arrives in the "data" extra; StringBuffer.append turns a
                        // null extra into the text "null".
                        stringBuff.append(intent.getStringExtra("data"));

                        String checkTempStringLongString = stringBuff.toString();
                        checkTempStringLongString = checkTempStringLongString.replaceAll("\r", "");
                        tempStringLongString.append(checkTempStringLongString);

                        Log.d("before assign string", "Second Fragment BGX received string ------ " + checkTempStringLongString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        try {
                            // Same parse as the Zentri path; both receivers feed the same
                            // tempStringLongString.
                            processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuff);
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            Log.w(TAG, "Discarding malformed data block", e);
                            tempStringLongString.setLength(0);
                        }
                    }
                    // fall through

                    case "com.silabs.bgx.intent.mode-state-change":
                        // Mode changes are only logged, then fall into the status case.
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        // fall through

                    case "com.silabs.bgx.intent.connection-status-change":

                        // getSerializableExtra returns null when the extra is absent, as on the
                        // fall-through from the data and mode cases, and the null check then skips
                        // the logging.
                        BGX_CONNECTION_STATUS connStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (connStatus != null) {
                            // Connection states are only logged; no view or flag changes here.
                            switch (connStatus) {
                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");
                                    break;
                                case INTERROGATING:
                                    Log.d("BGX Interrogating", "successful");
                                    break;
                                case CONNECTING:
                                    Log.d("BGX Connecting", "successful");
                                    break;

                                case DISCONNECTING:
                                    Log.d("BGX Disconnecting", "successful");
                                    break;

                                case DISCONNECTED:
                                    Log.d("BGX Disconnected", "successful");
                                    break;

                                default:

                                    Log.d("BGX unknow state", "unknow connection state");
                                    break;
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        };
        return bgxReceiver;
    }

    /**
     * Registers for thirteen BGX action strings; only data-received, mode-state-change and
     * connection-status-change have cases in the receiver, the others end in its default branch.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter ifil = new IntentFilter();

        ifil.addAction("com.silabs.bgx.intent.scan-device-discovered");
        ifil.addAction("com.silabs.bgx.intent.connection-status-change");
        ifil.addAction("com.silabs.bgx.intent.scan-mode-change");
        ifil.addAction("com.silabs.bgx.intent.data-received");
        ifil.addAction("com.silabs.bgx.action.CancelConnection");
        ifil.addAction("com.silabs.bgx.action.Connect");
        ifil.addAction("com.silabs.bgx.action.Disconnect");
        ifil.addAction("com.silabs.bgx.action.ReadBusMode");
        ifil.addAction("com.silabs.bgx.action.StartScan");
        ifil.addAction("com.silabs.bgx.action.WriteBusMode");
        ifil.addAction("com.silabs.bgx.intent.mode-state-change");
        ifil.addAction("com.silabs.bgx.busmode.password.required");
        ifil.addAction("com.silabs.bgx.action.WriteSerialData");

        return ifil;
    }

    /**
     * Chooses the write path from Constants.solarRegulatorVersion: "AMS" writes through the Zentri
     * manager, "BGX" asks BGXpressService to write to deviceAddress, and any other value sends
     * nothing. equals is called on the version, so it must not be null.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringBuff) {

        // Each label must appear exactly once, so a buffer holding parts of two blocks repeats a
        // label and is not parsed here; checkSubstringOnlyAppearOnce also returns false for a
        // missing label.
        if (tempStringLongString.toString().contains("END") && tempStringLongString.toString().contains("Current Production") && checkSubstringOnlyAppearOnce("Current Production:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Current Consumption") && checkSubstringOnlyAppearOnce("Current Consumption:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Current Charging:") && checkSubstringOnlyAppearOnce("Current Charging:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Today Peak Power:") && checkSubstringOnlyAppearOnce("Today Peak Power:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Today Energy Produced:") && checkSubstringOnlyAppearOnce("Today Energy Produced:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Today Energy Produced Hour:") && checkSubstringOnlyAppearOnce("Today Energy Produced Hour:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Month Energy Produced:") && checkSubstringOnlyAppearOnce("Month Energy Produced:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Month Energy Produced Day:") && checkSubstringOnlyAppearOnce("Month Energy Produced Day:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Year Energy Produced:") && checkSubstringOnlyAppearOnce("Year Energy Produced:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Year Energy Produced Month:") && checkSubstringOnlyAppearOnce("Year Energy Produced Month:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Number of Inverters:") && checkSubstringOnlyAppearOnce("Number of Inverters:", tempStringLongString.toString())) {
            if (Constants.getInstance().connectedsignall < 3) {
                int currentSignal = Constants.getInstance().connectedsignall;
                currentSignal++;
                Constants.getInstance().connectedsignall++;
                if (Constants.getInstance().connectedsignall == 2) {
                    Constants.getInstance().connectedsignall = 3;
                } else if (Constants.getInstance().connectedsignall == 1) {
                    Constants.getInstance().connectedsignall = 2;
                } else if (Constants.getInstance().connectedsignall == 0) {
                    Constants.getInstance().connectedsignall = 1;
                }

                // Writes straight into static views of MainLegionThreeActivity, so that activity's
                // views must exist when a block is parsed.
                MainLegionThreeActivity.connectedornottext.setText("Connected ");
                if (Constants.getInstance().connectedsignall == 3) {
                    // Bars are lit with white and switched off with fully transparent #00000000:
                    // level 3 lights all three, level 2 the small and medium, level 1 the small
                    // only.
                    MainLegionThreeActivity.signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalMedium.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalLarge.setBackgroundColor(Color.parseColor("#ffffff"));
                } else if (Constants.getInstance().connectedsignall == 2) {
                    MainLegionThreeActivity.signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalMedium.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalLarge.setBackgroundColor(Color.parseColor("#00000000"));
                } else if (Constants.getInstance().connectedsignall == 1) {
                    MainLegionThreeActivity.signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalMedium.setBackgroundColor(Color.parseColor("#00000000"));
                    MainLegionThreeActivity.signalLarge.setBackgroundColor(Color.parseColor("#00000000"));
                } else if (Constants.getInstance().connectedsignall == 0) {
                    MainLegionThreeActivity.signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalMedium.setBackgroundColor(Color.parseColor("#ffffff"));
                    MainLegionThreeActivity.signalLarge.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }

            // split the received block into lines
            String tempString = tempStringLongString.toString().replaceAll("\r\n", "\n").replaceAll("\r", "\n");
            // split drops trailing empty strings, so blank lines at the end vanish, but blank
            // lines inside the block remain and shift every fixed position after them.
            String[] splitTempStringLongString = tempString.split("\n");


            List<String> splitTempStringLongStringList = new ArrayList<String>();
            Collections.addAll(splitTempStringLongStringList, splitTempStringLongString);

            // lastIndexOf matches whole lines, so BEGIN and END must each stand alone on a line.
            // Taking the last BEGIN skips earlier partial blocks: lines [x, BEGIN, y, BEGIN, ...,
            // END] give startIndex 3.
            Integer startIndex = splitTempStringLongStringList.lastIndexOf("BEGIN");
            Integer endIndex = splitTempStringLongStringList.lastIndexOf("END");

            // Requires a BEGIN before the last END, at an index below 1000; a BEGIN after the last
            // END, or none at all, takes the else branch.
            if (startIndex < 1000 && startIndex >= 0 && startIndex < endIndex) {

                // Removes startIndex + 1 lines from the front, i.e. everything up to and including
                // BEGIN; with startIndex 3 four lines go and the first data line becomes index 0.
                for (int i = 0; i <= startIndex; i++) {
                    if (splitTempStringLongStringList.size() != 0) {
                        splitTempStringLongStringList.remove(0);
                    }

                }

                Log.d("", starlog + "in Second Fragment tempStringLongString: " + tempStringLongString + starlog);
                // Blocks of 100 or more lines after BEGIN are not parsed, though the buffer is
                // still cleared below.
                if (splitTempStringLongStringList.size() != 0 && splitTempStringLongStringList.size() < 100) {
                    // indexOf finds the first END after BEGIN, which the startIndex < endIndex
                    // test guarantees exists. Removing size − endStringIndex lines from the tail
                    // drops END and everything after it: 14 lines with END at 12 lose 2, leaving
                    // indices 0 to 11.
                    Integer endStringIndex = splitTempStringLongStringList.indexOf("END");
                    Integer tempStringLongListSize = splitTempStringLongStringList.size();
                    for (int i = 0; i < tempStringLongListSize - endStringIndex; i++) {
                        splitTempStringLongStringList.remove(splitTempStringLongStringList.size() - 1);
                    }

                    // Cleared in place; after the first block Constants holds these same list
                    // objects.
                    multiInverterArray.clear();
                    inverterIdArray.clear();
                    // Nothing in the block is used unless a line exists after the eleven fixed
                    // lines; the totals below sit inside this test too.
                    if (splitTempStringLongStringList.size() > 11) {
                        for (int i = 11; i < splitTempStringLongStringList.size(); i++) {
                            // Inv lines stand alone; BC lines below also consume the line after
                            // them.
                            if (splitTempStringLongStringList.get(i).contains("Inv")) {
                                // Only lines with exactly 8 commas, which split into 9 fields, and
                                // exactly one each of ':', '*', '[' and ']' are taken; any other
                                // line is skipped silently.
                                if (checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(splitTempStringLongStringList.get(i))) {


                                    // The bracketed number decides the offsets: two digits (10 to
                                    // 49) shift everything one position right of the single-digit
                                    // case. The id is the six characters at 13 to 18 (12 to 17 for
                                    // one digit), and the fields run from 21 (20) to the line's
                                    // last character, which is dropped. Numbers of 50 or more
                                    // match neither branch, and Integer.valueOf throws on
                                    // non-digits.
                                    if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitTempStringLongStringList.get(i))) >= 10 && Integer.valueOf(findStringBerweenBrackets("[", "]", splitTempStringLongStringList.get(i))) < 50) {
                                        inverterIdArray.add(splitTempStringLongStringList.get(i).substring(13, 19));
                                        // Arrays.asList gives a fixed-size list over the split
                                        // array; entries can be read but not added or removed.
                                        multiInverterArray.add(Arrays.asList(splitTempStringLongStringList.get(i).substring(21, splitTempStringLongStringList.get(i).length() - 1).split(",")));
                                    } else if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitTempStringLongStringList.get(i))) < 10) {

                                        inverterIdArray.add(splitTempStringLongStringList.get(i).substring(12, 18));
                                        multiInverterArray.add(Arrays.asList(splitTempStringLongStringList.get(i).substring(20, splitTempStringLongStringList.get(i).length() - 1).split(",")));
                                    }


                                }

                            } else if (splitTempStringLongStringList.get(i).contains("BC")) {
                                if (checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(splitTempStringLongStringList.get(i))) {

                                    // a BC line is paired with the following line
                                    if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitTempStringLongStringList.get(i))) >= 10 && Integer.valueOf(findStringBerweenBrackets("[", "]", splitTempStringLongStringList.get(i))) < 50) {
                                        // Offsets sit one position before the Inv ones for the BC
                                        // line, while its partner is cut at the Inv offsets. The
                                        // two ids are joined, and the fields of both lines, each
                                        // without its last character, are joined with a comma
                                        // before splitting: 18 fields, 0 to 8 from the BC line and
                                        // 9 to 17 from the partner. A BC line that is last makes
                                        // get(i + 1) throw.
                                        inverterIdArray.add(String.format("%s%s", splitTempStringLongStringList.get(i).substring(12, 18), splitTempStringLongStringList.get(i + 1).substring(13, 19)));
                                        multiInverterArray.add(Arrays.asList(String.format("%s,%s", splitTempStringLongStringList.get(i).substring(20, splitTempStringLongStringList.get(i).length() - 1), splitTempStringLongStringList.get(i + 1).substring(21, splitTempStringLongStringList.get(i + 1).length() - 1)).split(",")));
                                        // Skips the partner line so it is not parsed again as an
                                        // Inv row.
                                        ++i;
                                    } else if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitTempStringLongStringList.get(i))) < 10) {
                                        inverterIdArray.add(String.format("%s%s", splitTempStringLongStringList.get(i).substring(11, 17), splitTempStringLongStringList.get(i + 1).substring(12, 18)));
                                        multiInverterArray.add(Arrays.asList(String.format("%s,%s", splitTempStringLongStringList.get(i).substring(19, splitTempStringLongStringList.get(i).length() - 1), splitTempStringLongStringList.get(i + 1).substring(20, splitTempStringLongStringList.get(i + 1).length() - 1)).split(",")));
                                        ++i;
                                    }


                                }

                            }
                        }

                        // Published by reference, not copied; the same objects are cleared and
                        // refilled by the next block.
                        Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                        Constants.getInstance().inverterIDArray = inverterIdArray;
                        // All per-field lists restart from empty so their indices line up with
                        // this block's rows.
                        inverterStatusArray.clear();
                        inverterSignalArray.clear();
                        pvVoltageArray.clear();
                        pvCurrentArray.clear();
                        pvPowerArray.clear();
                        acVoltageArray.clear();
                        acCurrentArray.clear();
                        acPowerArray.clear();
                        temperatureArray.clear();
                        inverterPowerGenerationArray.clear();
                        bcModeArray.clear();
                        bcSignalArray.clear();
                        bcPotentialArray.clear();
                        bcCurrentArray.clear();
                        bcCurrentSignalArray.clear();
                        bcChargeLevelArray.clear();

                        bcChargingArray.clear();
                        bcTemperatureArray.clear();
                        bcChargeWatt.clear();

                        // Rows of more than 17 fields, a BC pair, fill both the battery and the
                        // inverter lists; rows of at most 10 fields, a lone Inv line, fill the
                        // inverter lists and pad each battery list with "-1". Rows of 11 to 17
                        // fields match neither and add nothing.
                        for (int i = 0; i < multiInverterArray.size(); ++i) {
                            if (multiInverterArray.get(i).size() > 10) {
                                if (multiInverterArray.get(i) != null && multiInverterArray.get(i).size() > 17) {
                                    bcModeArray.add(multiInverterArray.get(i).get(0));
                                    bcSignalArray.add(multiInverterArray.get(i).get(1));
                                    bcPotentialArray.add(multiInverterArray.get(i).get(2));
                                    bcCurrentArray.add(multiInverterArray.get(i).get(3));
                                    bcCurrentSignalArray.add(multiInverterArray.get(i).get(4));
                                    bcChargeLevelArray.add(multiInverterArray.get(i).get(5));
                                    // Battery fields are taken out of positional order: 8 goes to
                                    // charging, 7 to temperature and 6 to charge watt.
                                    bcChargingArray.add(multiInverterArray.get(i).get(8));
                                    bcTemperatureArray.add(multiInverterArray.get(i).get(7));
                                    bcChargeWatt.add(multiInverterArray.get(i).get(6));

                                    // The partner's fields 0 to 8 sit at 9 to 17 here, so each
                                    // inverter index is the lone-row index plus 9: temperature 7
                                    // becomes 16, generation 8 becomes 17.
                                    inverterStatusArray.add(multiInverterArray.get(i).get(9));
                                    inverterSignalArray.add(multiInverterArray.get(i).get(10));
                                    pvVoltageArray.add(multiInverterArray.get(i).get(11));
                                    pvCurrentArray.add(multiInverterArray.get(i).get(12));
                                    acVoltageArray.add(multiInverterArray.get(i).get(13));
                                    acCurrentArray.add(multiInverterArray.get(i).get(15));
                                    temperatureArray.add(multiInverterArray.get(i).get(16));
                                    inverterPowerGenerationArray.add(multiInverterArray.get(i).get(17));

                                    // Counts the inverter rows so far; after the loop it equals
                                    // the number of rows that yielded data.
                                    numberOfInverters = inverterStatusArray.size();
                                }
                            } else if (multiInverterArray.get(i) != null && multiInverterArray.get(i).size() > 0) {
                                inverterStatusArray.add(multiInverterArray.get(i).get(0));
                                inverterSignalArray.add(multiInverterArray.get(i).get(1));
                                pvVoltageArray.add(multiInverterArray.get(i).get(2));
                                pvCurrentArray.add(multiInverterArray.get(i).get(3));
                                acVoltageArray.add(multiInverterArray.get(i).get(4));
                                acCurrentArray.add(multiInverterArray.get(i).get(6));
                                temperatureArray.add(multiInverterArray.get(i).get(7));
                                inverterPowerGenerationArray.add(multiInverterArray.get(i).get(8));

                                numberOfInverters = inverterStatusArray.size();

                                // inverter without battery: fill battery values with -1
                                bcModeArray.add("-1");
                                bcSignalArray.add("-1");
                                bcPotentialArray.add("-1");
                                bcCurrentArray.add("-1");
                                bcCurrentSignalArray.add("-1");
                                bcChargeLevelArray.add("-1");

                                bcChargingArray.add("-1");
                                bcTemperatureArray.add("-1");
                                bcChargeWatt.add("-1");
                            }

                        }


                        // An empty list is not assigned, so Constants keeps whatever list it held
                        // before.
                        if (inverterStatusArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                        }
                        if (inverterSignalArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageInverterSignalArray = inverterSignalArray;
                        }
                        if (pvVoltageArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                        }
                        if (pvCurrentArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                        }
                        if (acVoltageArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                        }
                        if (acCurrentArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                        }
                        if (temperatureArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                        }
                        if (inverterPowerGenerationArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;
                        }

                        if (bcModeArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcModeArray = bcModeArray;
                        }
                        if (bcSignalArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcSignalArray = bcSignalArray;
                        }
                        if (bcPotentialArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcPotentialArray = bcPotentialArray;
                        }
                        if (bcCurrentArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcCurrentArray = bcCurrentArray;
                        }
                        if (bcCurrentSignalArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcCurrentSignArray = bcCurrentSignalArray;
                        }
                        if (bcChargeLevelArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcChargeLevelArray = bcChargeLevelArray;
                        }
                        if (bcChargingArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcChargingArray = bcChargingArray;
                        }
                        if (bcTemperatureArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcTemperatureArray = bcTemperatureArray;
                        }
                        if (bcChargeWatt.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcChargeWattArray = bcChargeWatt;
                        }


                        // Each fixed line's value is cut out after its label, whose length is the
                        // offset ("Current Production:" is 19 characters), and the line's last
                        // character is dropped. The guard only checks that the line is longer than
                        // the label. Each total is also appended to a Constants history list,
                        // whose last entry onResume shows.
                        if (splitTempStringLongStringList.get(0) != null && splitTempStringLongStringList.get(0).length() > 19) {
                            currentProduction = Float.valueOf(splitTempStringLongStringList.get(0).substring(19, splitTempStringLongStringList.get(0).length() - 1));
                            Constants.getInstance().firstPageCurrentProduction.add(String.valueOf(currentProduction));

                        }
                        // "Current Consumption:" is 20 characters. Readings from −300 up to 0 are
                        // stored as 0: −120 becomes 0, while −350 is kept.
                        if (splitTempStringLongStringList.get(1) != null && splitTempStringLongStringList.get(1).length() > 20) {
                            currentConsumption = Float.valueOf(splitTempStringLongStringList.get(1).substring(20, splitTempStringLongStringList.get(1).length() - 1));
                            if(currentConsumption<=0 && currentConsumption>=(-300)){
                                currentConsumption=0;
                            }
                            Constants.getInstance().firstPageConsumption.add(String.valueOf(currentConsumption));
                        }
                        // "Current Charging:" is 17 characters.
                        if (splitTempStringLongStringList.get(2) != null && splitTempStringLongStringList.get(2).length() > 17) {
                            currentCharging = Float.valueOf(splitTempStringLongStringList.get(2).substring(17, splitTempStringLongStringList.get(2).length() - 1));

                            Constants.getInstance().firstPageBatteriesChargineLegionThree.add(String.valueOf(currentCharging));

                        }

                        // "Today Peak Power:" is also 17 characters.
                        if (splitTempStringLongStringList.get(3) != null && splitTempStringLongStringList.get(3).length() > 17) {
                            todayPeakPower = Float.valueOf(splitTempStringLongStringList.get(3).substring(17, splitTempStringLongStringList.get(3).length() - 1));
                            Constants.getInstance().firstPageTodayPeakPower.add(String.valueOf(todayPeakPower));
                        }
                        // "Today Energy Produced:" is 22 characters; the total is in Wh.
                        if (splitTempStringLongStringList.get(4) != null && splitTempStringLongStringList.get(4).length() > 22) {
                            todayEnergyProduced = Float.valueOf(splitTempStringLongStringList.get(4).substring(22, splitTempStringLongStringList.get(4).length() - 1));
                            Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.add(String.valueOf(todayEnergyProduced));
                        }
                        // The hourly series is kept as raw comma-separated text after the
                        // 27-character label and split further down.
                        if (splitTempStringLongStringList.get(5) != null && splitTempStringLongStringList.get(5).length() > 27) {
                            todayEnergyProducedHourString = splitTempStringLongStringList.get(5).substring(27, splitTempStringLongStringList.get(5).length() - 1);
                            Constants.getInstance().firstPageAndSecondPageTodayProducedHour = todayEnergyProducedHourString.toString();
                        }
                        // "Month Energy Produced:" is 22 characters.
                        if (splitTempStringLongStringList.get(6) != null && splitTempStringLongStringList.get(6).length() > 22) {
                            monthEnergyProduced = Float.valueOf(splitTempStringLongStringList.get(6).substring(22, splitTempStringLongStringList.get(6).length() - 1));
                            Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.add(String.valueOf(monthEnergyProduced));
                        }
                        // "Month Energy Produced Day:" is 26 characters.
                        if (splitTempStringLongStringList.get(7) != null && splitTempStringLongStringList.get(7).length() > 26) {
                            monthEnergyProducedDayString = splitTempStringLongStringList.get(7).substring(26, splitTempStringLongStringList.get(7).length() - 1);
                            Constants.getInstance().firstPageAndSecondPageMonthProducedDay = todayEnergyProducedHourString.toString();
                        }
                        // "Year Energy Produced:" is 21 characters.
                        if (splitTempStringLongStringList.get(8) != null && splitTempStringLongStringList.get(8).length() > 21) {
                            yearEnergyProduced = Float.valueOf(splitTempStringLongStringList.get(8).substring(21, splitTempStringLongStringList.get(8).length() - 1));
                            Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.add(String.valueOf(yearEnergyProduced));
                        }
                        // "Year Energy Produced Month:" is 27 characters.
                        if (splitTempStringLongStringList.get(9) != null && splitTempStringLongStringList.get(9).length() > 27) {
                            yearEnergyProducedMonthString = splitTempStringLongStringList.get(9).substring(27, splitTempStringLongStringList.get(9).length() - 1);
                            Constants.getInstance().firstPageAndSecondPageYearProducedMonth = yearEnergyProducedMonthString.toString();
                        }
                        // "Number of Inverters:" is 20 characters; Integer.valueOf throws on any
                        // non-integer text, which the receivers catch.
                        if (splitTempStringLongStringList.get(10) != null && splitTempStringLongStringList.get(10).length() > 20) {
                            howManyNumberOfInverters = Integer.valueOf(splitTempStringLongStringList.get(10).substring(20, splitTempStringLongStringList.get(10).length() - 1));
                        }


                        // Splits the three series strings for the chart and republishes them; a
                        // string whose line was too short in this block keeps its text from an
                        // earlier block.
                        todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));
                        Constants.getInstance().firstPageAndSecondPageTodayProducedHour = todayEnergyProducedHourString;
                        monthEnergyProducedDay = Arrays.asList(monthEnergyProducedDayString.split(","));
                        Constants.getInstance().firstPageAndSecondPageMonthProducedDay = monthEnergyProducedDayString;
                        yearEnergyProducedMonth = Arrays.asList(yearEnergyProducedMonthString.split(","));
                        Constants.getInstance().firstPageAndSecondPageYearProducedMonth = yearEnergyProducedMonthString;

                        if (values != null) {
                            values.clear();
                        }
                        // The field is reset; each draw below builds its own local column list.
                        columns.clear();

                        // Only the active tab's layout is redrawn, and only in live mode; in
                        // historical mode the parsed values wait in fields and Constants until
                        // live mode returns.
                        if (whichTabIamIn == 1) {

                            if (viewingHistoricalDataOrLiveData == VIEWING_LIVE_DATA) {
                                List<Column> columns2 = new ArrayList<Column>();
                                List<SubcolumnValue> values2;

                                for (int i = 0; i < 24; ++i) {

                                    values2 = new ArrayList<SubcolumnValue>();

                                    for (int j = 0; j < 1; ++j) {
                                        values2.add(new SubcolumnValue(valueAt(todayEnergyProducedHour, i), Color.argb(180, 16, 103, 192)));
                                    }

                                    Column column = new Column(values2);
                                    column.setHasLabels(hasLabels);
                                    column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                    columns2.add(column);
                                }

                                data = new ColumnChartData(columns2);

                                if (hasAxes) {
                                    Axis axisX = new Axis();
                                    Axis axisY = new Axis().setHasLines(false);
                                    if (hasAxesNames) {
                                        axisY.setName("W/h");
                                    }
                                    data.setAxisXBottom(axisX);
                                    data.setAxisYLeft(axisY);
                                } else {
                                    data.setAxisXBottom(null);
                                    data.setAxisYLeft(null);
                                }
                                chart.setColumnChartData(data);
                                // Live labels use whole numbers: 1234.6 W shows as 1235 W.
                                currentProductionTextView.setText(String.format("%.0f W", currentProduction));
                                energyProducedTextView.setText(String.format("%.0f Wh", todayEnergyProduced));
                                energyValueTextView.setText(String.format("$ %.2f", ((todayEnergyProduced / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));
                                todayPeak.setText(String.format("%.0f W", todayPeakPower));
                            }

                        } else if (whichTabIamIn == 2) {
                            if (viewingHistoricalDataOrLiveData == VIEWING_LIVE_DATA) {
                                List<Column> columns2 = new ArrayList<Column>();
                                List<SubcolumnValue> values2;

                                // 31 columns even in shorter months; days beyond the series show
                                // as zero.
                                for (int i = 0; i < 31; ++i) {

                                    values2 = new ArrayList<SubcolumnValue>();

                                    for (int j = 0; j < 1; ++j) {
                                        values2.add(new SubcolumnValue(valueAt(monthEnergyProducedDay, i), Color.argb(180, 16, 103, 192)));
                                    }

                                    Column column = new Column(values2);
                                    column.setHasLabels(hasLabels);
                                    column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                    columns2.add(column);
                                }

                                data = new ColumnChartData(columns2);

                                if (hasAxes) {
                                    // The month layout labels columns 0 to 30 as days 1 to 31.
                                    List<AxisValue> axisMonth = new ArrayList<>();  //horizontal
                                    axisMonth.add(new AxisValue(0, charchar1));
                                    axisMonth.add(new AxisValue(1, charchar2));
                                    axisMonth.add(new AxisValue(2, charchar3));
                                    axisMonth.add(new AxisValue(3, charchar4));
                                    axisMonth.add(new AxisValue(4, charchar5));
                                    axisMonth.add(new AxisValue(5, charchar6));
                                    axisMonth.add(new AxisValue(6, charchar7));
                                    axisMonth.add(new AxisValue(7, charchar8));
                                    axisMonth.add(new AxisValue(8, charchar9));
                                    axisMonth.add(new AxisValue(9, charchar10));
                                    axisMonth.add(new AxisValue(10, charchar11));
                                    axisMonth.add(new AxisValue(11, charchar12));
                                    axisMonth.add(new AxisValue(12, charchar13));
                                    axisMonth.add(new AxisValue(13, charchar14));
                                    axisMonth.add(new AxisValue(14, charchar15));
                                    axisMonth.add(new AxisValue(15, charchar16));
                                    axisMonth.add(new AxisValue(16, charchar17));
                                    axisMonth.add(new AxisValue(17, charchar18));
                                    axisMonth.add(new AxisValue(18, charchar19));
                                    axisMonth.add(new AxisValue(19, charchar20));
                                    axisMonth.add(new AxisValue(20, charchar21));
                                    axisMonth.add(new AxisValue(21, charchar22));
                                    axisMonth.add(new AxisValue(22, charchar23));
                                    axisMonth.add(new AxisValue(23, charchar24));
                                    axisMonth.add(new AxisValue(24, charchar25));
                                    axisMonth.add(new AxisValue(25, charchar26));
                                    axisMonth.add(new AxisValue(26, charchar27));
                                    axisMonth.add(new AxisValue(27, charchar28));
                                    axisMonth.add(new AxisValue(28, charchar29));
                                    axisMonth.add(new AxisValue(29, charchar30));
                                    axisMonth.add(new AxisValue(30, charchar31));
                                    Axis axisX = new Axis(axisMonth);  //horizontal

                                    Axis axisY = new Axis().setHasLines(false);  //vertical axis
                                    Float floatLeft = 0f;
                                    Float floatRight = 30f;
                                    Float floatTop = 1f;
                                    Axis.generateAxisFromRange(floatLeft, floatRight, floatTop);
                                    if (hasAxesNames) {
                                        axisY.setName("W/h");
                                    }
                                    data.setAxisXBottom(axisX);
                                    data.setAxisYLeft(axisY);
                                } else {
                                    data.setAxisXBottom(null);
                                    data.setAxisYLeft(null);
                                }
                                chart.setColumnChartData(data);
                                currentProductionTextView.setText(String.format("%.0f W", currentProduction));
                                energyProducedTextView.setText(String.format("%.0f Wh", monthEnergyProduced));
                                energyValueTextView.setText(String.format("$ %.2f", ((monthEnergyProduced / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));
                                todayPeak.setText(String.format("%.0f W", todayPeakPower));
                            }
                        } else if (whichTabIamIn == 3) {
                            if (viewingHistoricalDataOrLiveData == VIEWING_LIVE_DATA) {
                                List<Column> columns2 = new ArrayList<Column>();
                                List<SubcolumnValue> values2;

                                for (int i = 0; i < 12; ++i) {

                                    values2 = new ArrayList<SubcolumnValue>();

                                    for (int j = 0; j < 1; ++j) {
                                        values2.add(new SubcolumnValue(valueAt(yearEnergyProducedMonth, i), Color.argb(180, 16, 103, 192)));
                                    }

                                    Column column = new Column(values2);
                                    column.setHasLabels(hasLabels);
                                    column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                    columns2.add(column);
                                }

                                data = new ColumnChartData(columns2);

                                if (hasAxes) {
                                    // The year layout labels columns 0 to 11 with month
                                    // abbreviations and names the Y axis in kW/h.
                                    List<AxisValue> axisYear = new ArrayList<>();  //horizontal
                                    axisYear.add(new AxisValue(0, janchar));
                                    axisYear.add(new AxisValue(1, febchar));
                                    axisYear.add(new AxisValue(2, marchar));
                                    axisYear.add(new AxisValue(3, aprchar));
                                    axisYear.add(new AxisValue(4, maychar));
                                    axisYear.add(new AxisValue(5, junchar));
                                    axisYear.add(new AxisValue(6, julchar));
                                    axisYear.add(new AxisValue(7, augchar));
                                    axisYear.add(new AxisValue(8, sepchar));
                                    axisYear.add(new AxisValue(9, octchar));
                                    axisYear.add(new AxisValue(10, novchar));
                                    axisYear.add(new AxisValue(11, decchar));

                                    Axis axisX = new Axis(axisYear);  //horizontal

                                    Axis axisY = new Axis().setHasLines(false);  //vertical axis

                                    if (hasAxesNames) {
                                        axisY.setName("kW/h");
                                    }
                                    data.setAxisXBottom(axisX);
                                    data.setAxisYLeft(axisY);
                                } else {
                                    data.setAxisXBottom(null);
                                    data.setAxisYLeft(null);
                                }
                                chart.setColumnChartData(data);
                                currentProductionTextView.setText(String.format("%.0f W", currentProduction));
                                energyProducedTextView.setText(String.format("%.0f kWh", yearEnergyProduced));
                                // The year total is treated as kWh and priced without dividing by
                                // 1000.
                                energyValueTextView.setText(String.format("$ %.2f", ((yearEnergyProduced) * Float.valueOf(Constants.getInstance().getCostPerKwh()))));
                                todayPeak.setText(String.format("%.0f W", todayPeakPower));
                            }
                        }
                    }
                }
                // A parsed block, even one of 100 or more lines or one without device rows, clears
                // the buffer completely.
                splitTempStringLongStringList.clear();
                tempStringLongString.setLength(0);

            }
            else {
                // keep only the data starting at the last BEGIN marker
                int startStringIndex = tempStringLongString.lastIndexOf("BEGIN");
                // Markers out of order: the text from the last BEGIN on is kept so a block still
                // arriving can complete, and with no BEGIN the buffer is emptied. Here lastIndexOf
                // searches characters, not whole lines.
                tempStringLongString = new StringBuffer(startStringIndex >= 0 ? tempStringLongString.substring(startStringIndex) : "");
                Log.d(TAG, "onReceive: ddd");
                Log.d(TAG, "onReceive: " + tempStringLongString);


            }

        }

        // Any '>' in the buffer discards all of it, whether or not a block was parsed.
        if (tempStringLongString.toString().contains(">")) {
            tempStringLongString.setLength(0);
        }

    }

    /**
     * True when the substring occurs exactly once. The second search starts after the end of the
     * first match, so overlapping repeats are not counted: "aaa" holds "aa" once by this test. A
     * substring that is absent gives false.
     */
    public Boolean checkSubstringOnlyAppearOnce(String subsString, String targetString) {

        int indexOfTheFirstOccurance, lastIndexhOfTheFirstOccurance;
        if (targetString.contains(subsString)) {

            indexOfTheFirstOccurance = targetString.indexOf(subsString);
            lastIndexhOfTheFirstOccurance = indexOfTheFirstOccurance + subsString.length();

            // Only the text after the first match is searched, so the first occurrence itself is
            // never counted twice.
            if (targetString.substring(lastIndexhOfTheFirstOccurance).contains(subsString)) {
                return false;
            } else {
                return true;
            }

        } else {
            return false;
        }

    }

    /**
     * Returns the text between the first '[' and the first ']' in the line; the brackets searched
     * are always these two, whatever is passed as before and after. Without both brackets the
     * result is "50", which fails both range tests of the callers. A ']' before the '[' makes
     * substring throw.
     */
    public String findStringBerweenBrackets(String before, String after, String listString) {
        String result = "50";
        if (listString.contains("[") && listString.contains("]")) {

            result = listString.substring(listString.indexOf("[") + 1, listString.indexOf("]"));
        }

        return result;
    }

    /*
    Check that a string contains exactly
        - Eight commas
        - One colon
        - One star
        - One left bracket
        - One right bracket
     */
    public Boolean checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(String listString) {
        // Counts each character by how much shorter the line gets when it is removed: "a,b" loses
        // one character without its commas, so it holds one comma. Eight commas mean nine fields
        // after split(",").
        String stringWithoutCommas = String.format("%s", listString).replaceAll(",", "");
        String stringWithoutColon = String.format("%s", listString).replaceAll(":", "");
        String stringWithoutStar = String.format("%s", listString).replaceAll("\\*", "");
        String stringWithoutLeftBracket = String.format("%s", listString).replaceAll("\\[", "");
        String stringWithoutRightBracket = String.format("%s", listString).replaceAll("]", "");
        if (listString.length() - stringWithoutCommas.length() != 8) {
            return false;
        } else if (listString.length() - stringWithoutColon.length() != 1) {
            return false;
        } else if (listString.length() - stringWithoutStar.length() != 1) {
            return false;
        } else if (listString.length() - stringWithoutLeftBracket.length() != 1) {
            return false;
        } else if (listString.length() - stringWithoutRightBracket.length() != 1) {
            return false;
        } else {
            return true;
        }

    }


    /**
     * Undoes the three registrations made in onResume. Each resume creates new receivers and a new
     * connection, so every pause must release the current ones before the next resume overwrites
     * the fields.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBroadcastReceiver) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            // Registered on the activity, so it is unregistered from the same activity.
            getActivity().unregisterReceiver(bgxReceiver);
        }
        if (mConnection != null) {
            // Ends this fragment's binding; the service started with startService keeps running.
            getActivity().unbindService(mConnection);
        }
    }


    /**
     * Dismisses the last error dialog so it does not outlive the window of the fragment's
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (alert11 != null) {

            alert11.dismiss();
        }

    }

    /**
     * Shows the touched column's value in a toast using the text form of SubcolumnValue; a
     * deselection does nothing.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            Toast.makeText(getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onValueDeselected () {
        }
    }


}
