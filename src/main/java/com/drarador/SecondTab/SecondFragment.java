/*
 * Displays energy production figures and a column chart for a day (24 hourly columns), a month (31
 * daily columns) or a year (12 monthly columns). Live data comes from a Bluetooth LE service that
 * onResume starts, binds and listens to through local broadcasts; the receiver buffers text until
 * END arrives, parses the lines after the last BEGIN and publishes the results on the Constants
 * singleton. The arrows step a shared Calendar and draw series stored in the HistoricalData
 * preferences, while the tab buttons return to now. whichTabIamIn picks the period and
 * viewingHistoricalDataOrLiveData decides whether live messages redraw the chart.
 */
package com.drarador.SecondTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
 * Lifecycle order matters: onAttach keeps the activity, onCreateView finds the views and wires the
 * buttons, onResume builds and registers the service plumbing, and onPause tears it down again
 * before onStop runs.
 */
public class SecondFragment extends Fragment {

    private static final String TAG = "SecondFragment";

    /**
     * Only ever copied into dataType, by its initializer and by reset().
     */
    private static final int DEFAULT_DATA = 0;

    /**
     * These four labels are written by the live receiver, by both arrow handlers and by onResume,
     * so whichever ran last decides what they show.
     */
    public TextView energyProducedTextView;
    public TextView energyValueTextView;
    public TextView currentProductionTextView;
    public TextView todayPeak;
    Button todayButton;
    Button monthButton;
    Button yearButton;
    ImageButton leftArrowButtopn;
    ImageButton rightArrowButton;
    /**
     * Shows the period being viewed, in MM/dd/yyyy, MM/yyyy or yyyy form depending on the tab.
     */
    TextView centerDateLabel;
    /**
     * Follows cal after every arrow step; the right arrow compares its day against
     * forCompareToPointerDate to decide whether a step forward is allowed.
     */
    Date currentPointerDate;
    /**
     * Upper bound for forward navigation, set to the current moment in onCreateView and again on
     * every onResume.
     */
    Date forCompareToPointerDate;

    /**
     * Chart display flags read by every chart-building loop; only reset() writes them after
     * construction.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    /**
     * With both label flags false the columns carry no value labels; a tapped value is reported
     * through ValueTouchListener instead.
     */
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private int dataType = DEFAULT_DATA;

    private ColumnChartView chart;
    private ColumnChartData data;


    /**
     * Cleared on each complete live message; the drawing code builds its own local lists of the
     * same name, so this field never reaches the chart.
     */
    private ArrayList<Column> columns = new ArrayList<Column>();

    private ArrayList<SubcolumnValue> values;

    protected Activity mActivity;

    /**
     * Set true in onServiceConnected and false in onPause, onStop and onServiceDisconnected;
     * onStop only unbinds while it is still true.
     */
    private boolean mBound = false;
    /**
     * Connection state flags updated by the ACTION_CONNECTED, ACTION_DISCONNECTED and ACTION_ERROR
     * cases of the receiver.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Carries the scan-stop and connect-timeout runnables; onResume replaces it with a fresh
     * Handler on each resume.
     */
    private Handler mHandler = new Handler();

    private ZentriOSBLEService mService;

    /* Manager variable */
    public ZentriOSBLEManager mZentriOSBLEManager;

    int inverterTableId = 0;


    String name = "";


    private LocalBroadcastManager mLocalBroadcastManager;

    /* Declaring an istance of the BLE service receiver */
    private BroadcastReceiver mBroadcastReceiver;

    /* Declaring intent filter variable in order to add some actions*/
    private IntentFilter mReceiverIntentFilter;

    /**
     * Progress overlay from the KProgressHUD library.
     */
    KProgressHUD progressHUD;

    /* Service connection variable */
    private ServiceConnection mConnection;

    /**
     * Accumulates the text chunks of one service message across several broadcasts; it is emptied
     * with setLength(0) once a message containing END or a reply containing ">" has been handled.
     */
    StringBuffer tempStringLongString = new StringBuffer("");


    /**
     * Set to the number of inverter rows parsed from the latest complete message.
     */
    int numberOfInverters = 0;
    /**
     * Each inner list is one inverter row split on commas; the receiver assigns this same list
     * object to Constants, so clearing it for the next message also empties what Constants holds.
     */
    public List<List<String>> multiInverterArray = new ArrayList<List<String>>();
    /**
     * Parallel lists indexed by inverter row: position i in each list belongs to the row at
     * position i of multiInverterArray.
     */
    public List<String> inverterIdArray = new ArrayList<String>();
    public List<String> inverterStatusArray = new ArrayList<String>();
    public List<String> pvVoltageArray = new ArrayList<String>();
    public List<String> pvCurrentArray = new ArrayList<String>();
    public List<String> pvPowerArray= new ArrayList<String>();
    public List<String> acVoltageArray= new ArrayList<String>();
    public List<String> acCurrentArray= new ArrayList<String>();
    public List<String> acPowerArray= new ArrayList<String>();
    public List<String> temperatureArray = new ArrayList<String>();
    public List<String> inverterPowerGenerationArray = new ArrayList<String>();

    float currentProduction = 0;
    float currentConsumption = 0;
    float todayPeakPower = 0;
    float todayEnergyProduced = 0;
    /**
     * Hourly series for the day view: the raw comma string is kept alongside its split list so
     * onResume can tell whether a message has been parsed yet.
     */
    List<String> todayEnergyProducedHour = new ArrayList<String>();
    String todayEnergyProducedHourString = "";

    float monthEnergyProduced = 0;
    List<String> monthEnergyProducedDay = new ArrayList<String>();
    String monthEnergyProducedDayString = "";

    float yearEnergyProduced = 0;
    List<String> yearEnergyProducedMonth = new ArrayList<String>();
    String yearEnergyProducedMonthString = "";

    int howManyNumberOfInverters = 0;


    /**
     * 1 is the day view, 2 the month view, 3 the year view; only the three tab buttons change it.
     */
    int whichTabIamIn = 1;
    /**
     * Month abbreviations converted below to char arrays, because hellocharts AxisValue labels are
     * given as char[]; they label the 12 columns of the live year chart.
     */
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


    /**
     * Day numbers 1 to 31 converted below to char arrays for the X axis of the live month chart,
     * one per column.
     */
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
     * Column i of the month chart, at x value i, is labelled with charchar(i+1), so x 0 reads "1"
     * and x 30 reads "31".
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
     * 1 after any arrow press, 2 after a tab button, onResume, or a right-arrow step that lands on
     * the current period; the receiver redraws only while it is 2.
     */
    int viewingHistoricalDataOrLiveData = 2;


    /**
     * Request codes identify the Bluetooth-enable activity result and the location permission
     * result in their callbacks.
     */
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final String LOC_PERM = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * Matches six colon-separated pairs of hexadecimal digits.
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    /**
     * Delay after which startScan has mStopScanTask run on mHandler.
     */
    private static final long SCAN_PERIOD = 30000; // miliseconds
    private static final long CONNECT_TIMEOUT_MS = 30*1000;

    /**
     * mStopScanTask is posted by startScan and removed in onStop; mConnectTimeoutTask is removed
     * when ACTION_CONNECTED arrives.
     */
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    private Dialog mPermissionRationaleDialog;
    /**
     * Shared cursor moved by the arrows; each step adds or subtracts one unit of the current tab
     * and is then copied into currentPointerDate, and the tab buttons reset it to now.
     */
    Calendar cal = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Inflating the layout for this fragment **/
        View v = inflater.inflate(R.layout.second_frag,container,false);
        // Opts the fragment into menu callbacks so onCreateOptionsMenu and onOptionsItemSelected
        // are called.
        setHasOptionsMenu(true);

        energyProducedTextView = v.findViewById(R.id.secondFragEnergyProducedLabel);


        // Both dates start equal, so the right arrow cannot move forward until the left arrow has
        // moved the pointer back.
        currentPointerDate = new Date();
        forCompareToPointerDate = new Date();

        energyProducedTextView = v.findViewById(R.id.secondFragEnergyProducedLabel);
        energyValueTextView = v.findViewById(R.id.secondFragEnergyValueLabel);
        currentProductionTextView = v.findViewById(R.id.secondFragCurrentProductionLabel);
        todayPeak = v.findViewById(R.id.secondFragTodayPeakLabel);

        chart = v.findViewById(R.id.chart2);
        // Zoom is off so the column layout stays fixed; touches only select values.
        chart.setZoomEnabled(false);
        chart.setOnValueTouchListener(new ValueTouchListener());

        todayButton = v.findViewById(R.id.today_button);
        monthButton = v.findViewById(R.id.month_button);
        yearButton = v.findViewById(R.id.year_button);

        // Placeholder text with one decimal and "Watts"; onResume replaces it with the latest live
        // value in "W" once Constants has one.
        currentProductionTextView.setText(String.format("%.1f", Constants.getInstance().getCurrentProduction()) + " Watts");


        leftArrowButtopn = v.findViewById(R.id.second_page_left_arraow);
        rightArrowButton = v.findViewById(R.id.second_page_right_arraow);
        centerDateLabel = v.findViewById(R.id.second_page_center_date_label);


        // Steps one day, month or year back depending on whichTabIamIn, then draws the stored
        // series for that period or an all-zero chart if nothing is stored.
        leftArrowButtopn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering history mode first stops the live receiver from overwriting the chart
                // drawn below.
                viewingHistoricalDataOrLiveData = 1;
                if(whichTabIamIn == 1) {         // ---------------- TODAY ------------------

                    // Calendar.add carries across boundaries, so stepping back from the first of a
                    // month lands on the last day of the previous month.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    Date newDate = cal.getTime();
                    currentPointerDate = newDate;

                    // The label uses MM/dd/yyyy and the preference key is the same text without
                    // slashes, giving eight digits in MMddyyyy order; month keys have six digits
                    // and year keys four, so keys of different tabs cannot collide.
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    String dateString = df.format(newDate);
                    centerDateLabel.setText(dateString);
                    String dateStringForHashMap = dateString.replaceAll("/","");


                    String string;
                    // Values in HistoricalData are comma-separated numbers; this handler only
                    // reads them.
                    SharedPreferences pref = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                    string = pref.getString(dateStringForHashMap, null);
                    // No entry for this key: draw 24 zero columns and show zero totals instead of
                    // leaving the previous period on screen.
                    if(string == null){
                        Log.d(TAG, "onClick: pop up let user know this date is empty data");

                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values = null;
                        // One column per hour; the inner loop adds exactly one subcolumn, so each
                        // column is a single bar.
                        for (int i = 0; i < 24; ++i) {

                            values = new ArrayList<SubcolumnValue>();
                            for (int j = 0; j < 1; ++j) {
                                // Alpha 180 out of 255 makes the bars partly transparent; every
                                // live and historical chart in this class uses this colour.
                                values.add(new SubcolumnValue(0, Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        // A new ColumnChartData replaces the previous one; setColumnChartData
                        // below is what makes the chart redraw.
                        data = new ColumnChartData(columns);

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

                        energyProducedTextView.setText("0 Wh");
                        energyValueTextView.setText("$ 0.00");
                    }else{
                        Log.d(TAG, "onClick: this date data string ======== ===== ===== " + string);
                        // Arrays.asList gives a fixed-size view, which is why the field is
                        // reassigned rather than cleared on later updates.
                        todayEnergyProducedHour  = Arrays.asList(string.split(","));
                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values = null;
                        // Reads entries 0 to 23, so the stored string must hold at least 24
                        // numeric values; extra entries are not charted but are still added to the
                        // total below.
                        for (int i = 0; i < 24; ++i) {

                            values = new ArrayList<SubcolumnValue>();
                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(Float.valueOf(todayEnergyProducedHour.get(i)), Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        data = new ColumnChartData(columns);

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

                        // The total sums every entry, not just the charted 24; for entries 100,
                        // 400 and 500 it is 1000 Wh.
                        float tempTotal = 0;
                        for(int p = 0; p < todayEnergyProducedHour.size(); p++){
                             tempTotal = tempTotal + Float.valueOf(todayEnergyProducedHour.get(p));
                        }
                        energyProducedTextView.setText(String.format("%.0f Wh",tempTotal));
                        // Wh are divided by 1000 before multiplying by the cost per kWh from
                        // Constants; 1000 Wh at a cost of 0.20 shows "$ 0.20".
                        energyValueTextView.setText(String.format("$ %.2f",tempTotal/1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));

                    }


                }else if(whichTabIamIn == 2){   // ---------------- MONTH ------------------
                    // Month step: the day of month is kept, and Calendar clamps it when the target
                    // month is shorter.
                    cal.add(Calendar.MONTH, -1);
                    Date newDate = cal.getTime();
                    currentPointerDate = newDate;

                    // Label MM/yyyy becomes the six-digit key MMyyyy.
                    SimpleDateFormat df = new SimpleDateFormat("MM/yyyy");
                    String dateString = df.format(newDate);
                    centerDateLabel.setText(dateString);
                    String dateStringForHashMap = dateString.replaceAll("/","");

                    String string;
                    SharedPreferences pref = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                    string = pref.getString(dateStringForHashMap, null);
                    if(string == null){
                        Log.d(TAG, "onClick: pop up let user know this month is empty data");
                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values = null;
                        // The month view always has 31 columns, whatever the month's real length.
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

                        energyProducedTextView.setText("0 Wh");
                        energyValueTextView.setText("$ 0.00");
                    }else{
                        Log.d(TAG, "onClick: this date data string ======== ===== ===== " + string);
                        // The stored month string must hold at least 31 numeric values, since all
                        // 31 are read below.
                        monthEnergyProducedDay  = Arrays.asList(string.split(","));
                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values = null;
                        for (int i = 0; i < 31; ++i) {

                            values = new ArrayList<SubcolumnValue>();
                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(Float.valueOf(monthEnergyProducedDay.get(i)), Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        data = new ColumnChartData(columns);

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

                        // Month totals are in Wh, so the cost again divides by 1000 first.
                        float tempTotal = 0;
                        for(int p = 0; p < monthEnergyProducedDay.size(); p++){
                            tempTotal = tempTotal + Float.valueOf(monthEnergyProducedDay.get(p));
                        }
                        energyProducedTextView.setText(String.format("%.0f Wh",tempTotal));
                        energyValueTextView.setText(String.format("$ %.2f",tempTotal/1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));
                    }


                }else if(whichTabIamIn == 3){   // ---------------- YEAR ------------------
                    // Year step; the yyyy key has no slash, so the replaceAll below leaves it
                    // unchanged.
                    cal.add(Calendar.YEAR, -1);
                    Date newDate = cal.getTime();
                    currentPointerDate = newDate;

                    SimpleDateFormat df = new SimpleDateFormat("yyyy");
                    String dateString = df.format(newDate);
                    centerDateLabel.setText(dateString);
                    String dateStringForHashMap = dateString.replaceAll("/","");

                    String string;
                    SharedPreferences pref = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                    string = pref.getString(dateStringForHashMap, null);
                    if(string == null){
                        Log.d(TAG, "onClick: pop up let user know this year is empty data");
                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values = null;
                        // Twelve columns, one per month.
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

                        // Year totals are shown in kWh, unlike the Wh of the day and month views.
                        energyProducedTextView.setText("0 kWh");
                        energyValueTextView.setText("$ 0.00");
                    }else{
                        Log.d(TAG, "onClick: this date data string ======== ===== ===== " + string);
                        // The stored year string must hold at least 12 numeric values.
                        yearEnergyProducedMonth  = Arrays.asList(string.split(","));
                        List<Column> columns = new ArrayList<Column>();
                        List<SubcolumnValue> values = null;
                        for (int i = 0; i < 12; ++i) {

                            values = new ArrayList<SubcolumnValue>();
                            for (int j = 0; j < 1; ++j) {
                                values.add(new SubcolumnValue(Float.valueOf(yearEnergyProducedMonth.get(i)), Color.argb(180, 16, 103, 192)));
                            }

                            Column column = new Column(values);
                            column.setHasLabels(hasLabels);
                            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            columns.add(column);
                        }

                        data = new ColumnChartData(columns);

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

                        float tempTotal = 0;
                        for(int p = 0; p < yearEnergyProducedMonth.size(); p++){
                            tempTotal = tempTotal + Float.valueOf(yearEnergyProducedMonth.get(p));
                        }
                        energyProducedTextView.setText(String.format("%.0f kWh",tempTotal));
                        // The year total is already in kWh, so it is multiplied by the cost
                        // without dividing by 1000; 450 kWh at 0.12 shows "$ 54.00".
                        energyValueTextView.setText(String.format("$ %.2f",tempTotal * Float.valueOf(Constants.getInstance().getCostPerKwh())));
                    }

                }
            }
        });


        // Steps one unit forward only while the viewed day is before the reference day, draws that
        // period like the left arrow does, and switches back to live mode when it reaches the
        // current period.
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the bound check, so even a refused step leaves the fragment in
                // history mode.
                viewingHistoricalDataOrLiveData = 1;

                if(whichTabIamIn == 1) {         // ---------------- TODAY ------------------

                    Log.d(TAG, "onClick: compare to 1 ==== " + currentPointerDate);
                    Log.d(TAG, "onClick: compare to 2 ==== " + new Date());
                    // Both dates are truncated to midnight, so the comparison is by calendar day;
                    // a pointer earlier the same day as the reference compares equal and the step
                    // is refused.
                    if(removeMinutesSecondsDate(currentPointerDate).compareTo(removeMinutesSecondsDate(forCompareToPointerDate)) < 0){
                        // cal, not currentPointerDate, is what moves; the pointer copies cal's new
                        // time on the next line.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        Date newDate = cal.getTime();
                        currentPointerDate = newDate;

                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                        String dateString = df.format(newDate);
                        centerDateLabel.setText(dateString);
                        String dateStringForHashMap = dateString.replaceAll("/", "");


                        String string;

                        SharedPreferences pref = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                        string = pref.getString(dateStringForHashMap, null);
                        if (string == null) {
                            Log.d(TAG, "onClick: pop up let user know this date is empty data");
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values = null;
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

                            energyProducedTextView.setText("0 Wh");
                            energyValueTextView.setText("$ 0.00");
                        } else {
                            Log.d(TAG, "onClick: this date data string ======== ===== ===== " + string);
                            // Same parsing and drawing as the left arrow's day branch; the stored
                            // string needs at least 24 numeric values.
                            todayEnergyProducedHour = Arrays.asList(string.split(","));
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values = null;
                            for (int i = 0; i < 24; ++i) {

                                values = new ArrayList<SubcolumnValue>();
                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(Float.valueOf(todayEnergyProducedHour.get(i)), Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }

                            data = new ColumnChartData(columns);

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


                            float tempTotal = 0;
                            for (int p = 0; p < todayEnergyProducedHour.size(); p++) {
                                tempTotal = tempTotal + Float.valueOf(todayEnergyProducedHour.get(p));
                            }
                            energyProducedTextView.setText(String.format("%.0f Wh", tempTotal));
                            energyValueTextView.setText(String.format("$ %.2f", tempTotal / 1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));
                        }

                        // Builds today's key in the same MMddyyyy form to detect that the step
                        // reached the current day.
                        SimpleDateFormat todayDf = new SimpleDateFormat("MM/dd/yyyy");
                        String todayDateString = todayDf.format(new Date());
                        todayDateString = todayDateString.replaceAll("/", "");
                        if(dateStringForHashMap.equals(todayDateString)){
                            /* 1 means browsing history with the arrows,
                               2 means showing live data for the selected tab */
                            viewingHistoricalDataOrLiveData = 2;

                            // performClick runs the today button's listener at once, resetting cal
                            // and the label to now and selecting tab 1; the chart drawn above
                            // stays until the next live message replaces it.
                            todayButton.performClick();
                        }

                    }


                }else if(whichTabIamIn == 2){   // ---------------- MONTH ------------------
                    // The month and year views also compare at day precision; a pointer one month
                    // back on the same day of month is earlier, so the step is allowed.
                    if(removeMinutesSecondsDate(currentPointerDate).compareTo(removeMinutesSecondsDate(forCompareToPointerDate)) < 0 ) {
                        // Adds one month to cal; the drawing steps below match the left arrow's
                        // month branch.
                        cal.add(Calendar.MONTH, 1);
                        Date newDate = cal.getTime();
                        currentPointerDate = newDate;

                        SimpleDateFormat df = new SimpleDateFormat("MM/yyyy");
                        String dateString = df.format(newDate);
                        centerDateLabel.setText(dateString);
                        // Key in MMyyyy form, compared below with the current month's key.
                        String dateStringForHashMap = dateString.replaceAll("/", "");

                        String string;
                        SharedPreferences pref = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                        string = pref.getString(dateStringForHashMap, null);
                        if (string == null) {
                            Log.d(TAG, "onClick: pop up let user know this month is empty data");
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values = null;
                            // 31 zero columns when the month has no stored entry.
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

                            energyProducedTextView.setText("0 Wh");
                            energyValueTextView.setText("$ 0.00");
                        } else {
                            Log.d(TAG, "onClick: this date data string ======== ===== ===== " + string);
                            // The stored month string must hold at least 31 numeric values.
                            monthEnergyProducedDay = Arrays.asList(string.split(","));
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values = null;
                            for (int i = 0; i < 31; ++i) {

                                values = new ArrayList<SubcolumnValue>();
                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(Float.valueOf(monthEnergyProducedDay.get(i)), Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }

                            data = new ColumnChartData(columns);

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

                            float tempTotal = 0;
                            for (int p = 0; p < monthEnergyProducedDay.size(); p++) {
                                tempTotal = tempTotal + Float.valueOf(monthEnergyProducedDay.get(p));
                            }
                            energyProducedTextView.setText(String.format("%.0f Wh", tempTotal));
                            energyValueTextView.setText(String.format("$ %.2f", tempTotal / 1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));

                        }

                        // Reaching the current month returns to live mode through the month
                        // button.
                        SimpleDateFormat todayDf = new SimpleDateFormat("MM/yyyy");
                        String todayDateString = todayDf.format(new Date());
                        todayDateString = todayDateString.replaceAll("/", "");
                        if (dateStringForHashMap.equals(todayDateString)) {
                            /* 1 means browsing history with the arrows,
                               2 means showing live data for the selected tab */
                            viewingHistoricalDataOrLiveData = 2;
                            // The month button's listener resets cal and the label to now and
                            // selects tab 2.
                            monthButton.performClick();
                        }
                    }

                }else if(whichTabIamIn == 3){   // ---------------- YEAR ------------------
                    if(removeMinutesSecondsDate(currentPointerDate).compareTo(removeMinutesSecondsDate(forCompareToPointerDate)) < 0 ) {
                        // Adds one year to cal; the drawing steps below match the left arrow's
                        // year branch.
                        cal.add(Calendar.YEAR, 1);
                        Date newDate = cal.getTime();
                        currentPointerDate = newDate;

                        SimpleDateFormat df = new SimpleDateFormat("yyyy");
                        String dateString = df.format(newDate);
                        centerDateLabel.setText(dateString);
                        String dateStringForHashMap = dateString.replaceAll("/", "");

                        String string;
                        SharedPreferences pref = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                        string = pref.getString(dateStringForHashMap, null);
                        if (string == null) {
                            Log.d(TAG, "onClick: pop up let user know this year is empty data");
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values = null;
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

                            // Zero totals for a year are shown in kWh, matching the year units.
                            energyProducedTextView.setText("0 kWh");
                            energyValueTextView.setText("$ 0.00");
                        } else {
                            Log.d(TAG, "onClick: this date data string ======== ===== ===== " + string);
                            yearEnergyProducedMonth = Arrays.asList(string.split(","));
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values = null;
                            for (int i = 0; i < 12; ++i) {

                                values = new ArrayList<SubcolumnValue>();
                                for (int j = 0; j < 1; ++j) {
                                    values.add(new SubcolumnValue(Float.valueOf(yearEnergyProducedMonth.get(i)), Color.argb(180, 16, 103, 192)));
                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columns.add(column);
                            }

                            data = new ColumnChartData(columns);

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

                            float tempTotal = 0;
                            for (int p = 0; p < yearEnergyProducedMonth.size(); p++) {
                                tempTotal = tempTotal + Float.valueOf(yearEnergyProducedMonth.get(p));
                            }
                            energyProducedTextView.setText(String.format("%.0f kWh", tempTotal));
                            // The year total is already in kWh, so the cost is not divided by
                            // 1000.
                            energyValueTextView.setText(String.format("$ %.2f", tempTotal * Float.valueOf(Constants.getInstance().getCostPerKwh())));

                        }

                        // Reaching the current year returns to live mode through the year button.
                        SimpleDateFormat todayDf = new SimpleDateFormat("yyyy");
                        String todayDateString = todayDf.format(new Date());
                        todayDateString = todayDateString.replaceAll("/", "");
                        if (dateStringForHashMap.equals(todayDateString)) {
                            /* 1 means browsing history with the arrows,
                               2 means showing live data for the selected tab */
                            viewingHistoricalDataOrLiveData = 2;
                            // The year button's listener resets cal and the label to now and
                            // selects tab 3.
                            yearButton.performClick();
                        }
                    }

                }


            }
        });


        // The three tab buttons differ only in label format and in the tab number they select.
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs returns to live mode, so the next complete live message redraws
                // the chart for this tab.
                viewingHistoricalDataOrLiveData = 2;



                // Resetting cal here means later arrow steps count from the current moment rather
                // than from the period last browsed.
                currentPointerDate = new Date();
                cal.setTime(new Date());

                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                String dateString = df.format(new Date());
                centerDateLabel.setText(dateString);

                // The chart and totals are not redrawn here; the next live message does that for
                // the new tab.
                whichTabIamIn = 1;
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewingHistoricalDataOrLiveData = 2;

                currentPointerDate = new Date();
                cal.setTime(new Date());

                SimpleDateFormat df = new SimpleDateFormat("MM/yyyy");
                String dateString = df.format(new Date());
                centerDateLabel.setText(dateString);

                whichTabIamIn = 2;
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewingHistoricalDataOrLiveData = 2;

                currentPointerDate = new Date();
                cal.setTime(new Date());

                SimpleDateFormat df = new SimpleDateFormat("yyyy");
                String dateString = df.format(new Date());
                centerDateLabel.setText(dateString);

                whichTabIamIn = 3;
            }
        });



        // ZentriOSBLE from the singleton
        ZentriOSBLEManagerSingleton.getInstance();
        // Takes the manager held by the singleton; onResume reads it again and onServiceConnected
        // replaces it with the bound service's manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // Start with an empty chart.
        initializeChart();


        // The chart starts as 24 zero columns until live or stored data arrives.
        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a field; the rest of this class calls getActivity() instead.
        mActivity = activity;
    }




    @Override
    public void onResume() {
        super.onResume();

        ZentriOSBLEManagerSingleton.getInstance();
        // Re-read on every resume so a manager replaced elsewhere is picked up before binding.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // Returning to the fragment always resumes live mode, dropping any history being browsed.
        viewingHistoricalDataOrLiveData = 2;

        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = df.format(new Date());
        // The label is reset in MM/dd/yyyy form whatever the current tab.
        centerDateLabel.setText(dateString);


        // The manager, connection, receiver and filter are built fresh on each resume and must
        // exist before bindService and registerReceiver below use them.
        initBroadcastManager();

        initServiceConnection();

        initBroadcastReceiver();

        initReceiverIntentFilter();

        // Starting the service as well as binding keeps it running when the binding is released in
        // onPause.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));

        // get an instance of the handler
        mHandler = new Handler();

        // Resetting both dates to now makes the right arrow refuse to step until the left arrow
        // moves back again.
        currentPointerDate = new Date();
        forCompareToPointerDate = new Date();

        // bind to the Zentri BLE service
        Intent i = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if needed; mBound becomes true only once
        // onServiceConnected runs.
        getActivity().bindService(i, mConnection, Context.BIND_AUTO_CREATE);

        // register the broadcast receiver with it's intent filter
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);


        // The Constants lists grow by one entry per live message, so the last entry is the most
        // recent value.
        if(Constants.getInstance().firstPageCurrentProduction.size() > 0){
            currentProductionTextView.setText(String.format("%.0f",Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");
        }

        if(Constants.getInstance().firstPageTodayPeakPower.size() > 0){
            todayPeak.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageTodayPeakPower.get(Constants.getInstance().firstPageTodayPeakPower.size() - 1))) + " W");
        }

        if(whichTabIamIn == 1){
            // Shows the latest day total in Wh and its cost, using the same Wh/1000 times
            // cost-per-kWh rule as the live path.
            if(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0){
                energyProducedTextView.setText(String.format("%.0f",Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1))) + " Wh");
                energyValueTextView.setText(String.format("%.2f",Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1)) /1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));
            }
            // The local string is empty until this fragment parses its first message, so on a
            // first resume the series is not loaded from Constants.
            if(todayEnergyProducedHourString.length() > 0){
                todayEnergyProducedHourString = Constants.getInstance().firstPageAndSecondPageTodayProducedHour;
                todayEnergyProducedHour  = Arrays.asList(todayEnergyProducedHourString.split(","));
            }
            // Draws 24 zero columns; the refreshed series is not drawn here and waits for the next
            // live message.
            initializeChart();


        }else if(whichTabIamIn == 2){
            // Month tab: latest month total from Constants, in Wh.
            if(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.size() > 0){
                energyProducedTextView.setText(String.format("%.0f",Float.valueOf(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.size() - 1))) + " Wh");
                energyValueTextView.setText(String.format("%.2f",Float.valueOf(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.size() - 1)) /1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));
            }
            if(monthEnergyProducedDayString.length() > 0){
                monthEnergyProducedDayString = Constants.getInstance().firstPageAndSecondPageMonthProducedDay;
                monthEnergyProducedDay  = Arrays.asList(monthEnergyProducedDayString.split(","));
            }
            // 31 zero columns for the month tab, replaced by the 24-column chart drawn at the end
            // of onResume.
            initializeMonthChart();



        }else if(whichTabIamIn == 3){
            if(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.size() > 0){
                energyProducedTextView.setText(String.format("%.0f",Float.valueOf(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.size() - 1))) + " kWh");
                // Year totals are in kWh, so no division by 1000 before applying the cost.
                energyValueTextView.setText(String.format("%.2f",Float.valueOf(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.size() - 1)) * Float.valueOf(Constants.getInstance().getCostPerKwh())));
            }
            if(yearEnergyProducedMonthString.length() > 0){
                yearEnergyProducedMonthString = Constants.getInstance().firstPageAndSecondPageYearProducedMonth;
                yearEnergyProducedMonth  = Arrays.asList(yearEnergyProducedMonthString.split(","));
            }
            // 12 zero columns for the year tab, replaced by the 24-column chart drawn at the end
            // of onResume.
            initializeYearChart();

        }

        // Refreshes all three series from Constants whatever the tab, again only after this
        // fragment has parsed at least one message.
        if(todayEnergyProducedHourString.length() > 0){
            todayEnergyProducedHourString = Constants.getInstance().firstPageAndSecondPageTodayProducedHour;
            todayEnergyProducedHour  = Arrays.asList(todayEnergyProducedHourString.split(","));
        }

        if(monthEnergyProducedDayString.length() > 0){
            monthEnergyProducedDayString = Constants.getInstance().firstPageAndSecondPageMonthProducedDay;
            monthEnergyProducedDay  = Arrays.asList(monthEnergyProducedDayString.split(","));
        }

        if(yearEnergyProducedMonthString.length() > 0){
            yearEnergyProducedMonthString = Constants.getInstance().firstPageAndSecondPageYearProducedMonth;
            yearEnergyProducedMonth  = Arrays.asList(yearEnergyProducedMonthString.split(","));
        }

        // Runs last, so whatever the tab the chart ends with 24 zero columns until the next live
        // message redraws it.
        initializeChart();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Cancels a pending scan stop so it cannot run after the fragment stops.
        mHandler.removeCallbacks(mStopScanTask);
        // onPause has already set mBound false, so this block runs only if onStop is reached
        // without the preceding onPause.
        if (mBound) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            getActivity().unbindService(mConnection);
            mBound = false;
        }

        super.onStop();
    }


    @Override
    public void onPause() {

        super.onPause();
        // The receiver and connection exist from the first onResume on, so these checks pass on
        // every pause after a resume.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if (mConnection != null) {
            getActivity().unbindService(mConnection);
            // already unbound here, so onStop must not unbind again
            mBound = false;
        }

    }

    public void initBroadcastManager() {
        // Uses the application context, so the manager is not tied to this activity instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        // Only these action strings reach the receiver; ACTION_SCAN_RESULT is registered but has
        // no case in the switch, so it is ignored.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection () {
        // Connection callbacks for the BLE service; the same object must be passed to
        // unbindService in onPause.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // We've bound to LocalService, cast the IBinder and get the service instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                // mService is needed by the ACTION_CONNECTED case, which calls initCallbacks on
                // it.
                mService = binder.getService();
                mBound = true;

                // From here on the fragment uses the service's manager instead of the singleton
                // one read earlier.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // Reads are delivered as strings, which the receiver below appends and parses as
                // text.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Losing the service sends the user to the connection page.
                mBound = false;

                Intent goBackToSelectSSIDPage = new Intent(getActivity(), ConnectPageActivity.class);
                startActivity(goBackToSelectSSIDPage);

            }
        };
    }

    private void initBroadcastReceiver() {
        // Handles the service's local broadcasts on the main thread: text reads, connection
        // changes and errors.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // The switch is on action strings, so each case label must match a name added in
                // initReceiverIntentFilter.
                switch (action) {
                    case "ACTION_STRING_DATA_READ":
                        // Each broadcast carries one chunk of a longer message; chunks are
                        // concatenated into tempStringLongString with carriage returns removed.
                        String sTempStringLongString = new StringBuffer().append(ZentriOSBLEService.getData(intent)).toString();
                        //remove all the carriage returns from the string
                        sTempStringLongString = sTempStringLongString.replaceAll("\r","");
                        //append the string to the main string
                        tempStringLongString.append(sTempStringLongString);


                        // A message may span many broadcasts, so nothing is parsed until END
                        // appears somewhere in the buffer.
                        if(tempStringLongString.toString().contains("END"))		         //if the string contains "END"(our array example is complete) since each command has END in it)

                        {
                            String dataComString = tempStringLongString.toString();
                            // Carriage returns were already stripped as chunks were appended, so
                            // in practice the split is on line feeds.
                            dataComString = dataComString.replaceAll("\r\n", "\n");
                            dataComString = dataComString.replaceAll("\r", "\n");
                            String[] datacom = dataComString.split("\n");

                            List<String> dataFinal = new ArrayList<String>();
                            // Copied into an ArrayList so lines can be removed from both ends
                            // below.
                            Collections.addAll(dataFinal, (String[])datacom);

                            //remove the lines up to and including the last "BEGIN"
                            Integer lastIndexOfBegin = dataFinal.lastIndexOf("BEGIN");
                            //check if last index contains begin or not
                            if(lastIndexOfBegin < 1000 && lastIndexOfBegin >= 0 ){
                                for (int m = 0; m <= lastIndexOfBegin; m++){
                                    if(dataFinal.size() != 0){
                                        dataFinal.remove(0);
                                    }
                                }

                                // If no BEGIN line exists, everything below is skipped but the
                                // buffer is still cleared at the end.
                                Log.d("******","in Scond Fragment tempStringLongString: " + tempStringLongString);

                                if(dataFinal.size() != 0){

                                    // END must stand alone as a line; the first such line and
                                    // every line after it are dropped.
                                    Integer lastIndexOfEND = dataFinal.indexOf("END");

                                    Integer sizeOfDataFinal = dataFinal.size();
                                    // Number of trailing lines to remove: for [a, b, END, z] size
                                    // 4 and index 2 give 2, leaving [a, b].
                                    int deleteTillEND = sizeOfDataFinal-lastIndexOfEND;
                                    for (int m = 0; m < deleteTillEND; m++){
                                        dataFinal.remove(dataFinal.size()-1);
                                    }
                                    multiInverterArray.clear();
                                    inverterIdArray.clear();
                                    for(int i = 10; i < dataFinal.size(); i ++){
                                        // Rows from index 20 on are cut at offsets one character
                                        // further right than rows 10 to 19, giving a 4-character
                                        // ID instead of 5 and keeping the row's last character.
                                        if (i > 19) {
                                            inverterIdArray.add(dataFinal.get(i).toString().substring(18,22));
                                            // The text after the fixed prefix is split on commas;
                                            // each row must yield at least 8 fields for the loop
                                            // below.
                                            multiInverterArray.add(Arrays.asList(dataFinal.get(i).toString().substring(24,dataFinal.get(i).toString().length()).split(",")));
                                        }else {
                                            inverterIdArray.add(dataFinal.get(i).toString().substring(17,22));
                                            multiInverterArray.add(Arrays.asList(dataFinal.get(i).toString().substring(23,dataFinal.get(i).toString().length()-1).split(",")));
                                        }
                                    }
                                    // Publishes the same list objects, not copies, so Constants
                                    // sees every later clear and refill.
                                    Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                                    Constants.getInstance().inverterIDArray = inverterIdArray;
                                    // All parallel lists are emptied before refilling so they stay
                                    // the same length as multiInverterArray.
                                    inverterStatusArray.clear();
                                    pvVoltageArray.clear();
                                    pvCurrentArray.clear();
                                    pvPowerArray.clear();
                                    acVoltageArray.clear();
                                    acCurrentArray.clear();
                                    acPowerArray.clear();
                                    temperatureArray.clear();
                                    inverterPowerGenerationArray.clear();

                                    int numberOfElements = multiInverterArray.size();
                                    // Fields 0, 1, 2, 3, 5, 6 and 7 of each row go to status, PV
                                    // voltage, PV current, AC voltage, AC current, temperature and
                                    // generation in that order.
                                    for(int i = 0; i < numberOfElements; i++){
                                        inverterStatusArray.add(multiInverterArray.get(i).get(0));
                                        pvVoltageArray.add(multiInverterArray.get(i).get(1));
                                        pvCurrentArray.add(multiInverterArray.get(i).get(2));
                                        acVoltageArray.add(multiInverterArray.get(i).get(3));
                                        acCurrentArray.add(multiInverterArray.get(i).get(5));
                                        temperatureArray.add(multiInverterArray.get(i).get(6));
                                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(7));

                                        // Ends equal to the number of rows parsed; with no rows
                                        // the loop does not run and the previous count stays.
                                        numberOfInverters = inverterStatusArray.size();
                                    }
                                    // Published by reference, like the lists above.
                                    Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                                    Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;


                                    // Each summary line is parsed by skipping a fixed number of
                                    // leading characters, 19 here, and dropping the last one; a
                                    // line of unexpected length or content makes the parse throw.
                                    currentProduction = Float.valueOf(dataFinal.get(0).substring(19,dataFinal.get(0).length()-1));
                                    // Appended rather than replaced, so these Constants lists hold
                                    // one entry per message and readers take the last.
                                    Constants.getInstance().firstPageCurrentProduction.add(String.valueOf(currentProduction));

                                    currentConsumption = Float.valueOf(dataFinal.get(1).substring(20,dataFinal.get(1).length()-1));
                                    Constants.getInstance().firstPageConsumption.add(String.valueOf(currentConsumption));


                                    todayPeakPower = Float.valueOf(dataFinal.get(2).substring(17,dataFinal.get(2).length()-1));
                                    Constants.getInstance().firstPageTodayPeakPower.add(String.valueOf(todayPeakPower));

                                    todayEnergyProduced = Float.valueOf(dataFinal.get(3).substring(22,dataFinal.get(3).length()-1));
                                    Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.add(String.valueOf(todayEnergyProduced));



                                    // Series lines are kept as raw comma strings and split further
                                    // down.
                                    todayEnergyProducedHourString = dataFinal.get(4).substring(27,dataFinal.get(4).length()-1);


                                    monthEnergyProduced = Float.valueOf(dataFinal.get(5).substring(22,dataFinal.get(5).length()-1));

                                    monthEnergyProducedDayString = dataFinal.get(6).substring(26,dataFinal.get(6).length()-1);

                                    yearEnergyProduced = Float.valueOf(dataFinal.get(7).substring(21,dataFinal.get(7).length()-1));

                                    yearEnergyProducedMonthString = dataFinal.get(8).substring(27,dataFinal.get(8).length()-1);

                                    howManyNumberOfInverters = Integer.valueOf(dataFinal.get(9).substring(20,dataFinal.get(9).length()-1));

                                    // Each series is split locally and its raw string published,
                                    // so onResume can rebuild the list later.
                                    todayEnergyProducedHour  = Arrays.asList(todayEnergyProducedHourString.split(","));
                                    Constants.getInstance().firstPageAndSecondPageTodayProducedHour = todayEnergyProducedHourString;
                                    monthEnergyProducedDay  = Arrays.asList(monthEnergyProducedDayString.split(","));
                                    Constants.getInstance().firstPageAndSecondPageMonthProducedDay = monthEnergyProducedDayString;
                                    yearEnergyProducedMonth  = Arrays.asList(yearEnergyProducedMonthString.split(","));
                                    Constants.getInstance().firstPageAndSecondPageYearProducedMonth = yearEnergyProducedMonthString;




                                    // Empties the fields; the drawing below uses new local lists
                                    // of the same names.
                                    if(values != null){
                                        values.clear();
                                    }

                                    columns.clear();

                                    // Only the current tab is drawn, and only in live mode; in
                                    // history mode the parsed data is still stored and published
                                    // but the chart keeps showing history.
                                    if(whichTabIamIn == 1){
                                        // Day view: 24 columns from the hourly series, which must
                                        // hold at least 24 numeric values.
                                        if(viewingHistoricalDataOrLiveData == 2){
                                            List<Column> columns = new ArrayList<Column>();
                                            List<SubcolumnValue> values = null;
                                            for (int i = 0; i < 24; ++i) {

                                                values = new ArrayList<SubcolumnValue>();
                                                for (int j = 0; j < 1; ++j) {
                                                    values.add(new SubcolumnValue(Float.valueOf(todayEnergyProducedHour.get(i)), Color.argb(180, 16, 103, 192)));
                                                }

                                                Column column = new Column(values);
                                                column.setHasLabels(hasLabels);
                                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                                columns.add(column);
                                            }

                                            // The day view keeps the default X axis without custom
                                            // labels.
                                            data = new ColumnChartData(columns);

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


                                            // Updates the chart and all four labels together so
                                            // they describe the same message.
                                            chart.setColumnChartData(data);
                                            currentProductionTextView.setText(String.format("%.0f",currentProduction) + " W");
                                            energyProducedTextView.setText(String.format("%.0f",todayEnergyProduced) + " Wh");
                                            // Same Wh/1000 times cost-per-kWh rule as the
                                            // stored-data paths.
                                            energyValueTextView.setText(String.format("$ %.2f",todayEnergyProduced/1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));
                                            todayPeak.setText(String.format("%.0f",todayPeakPower) + " W");
                                        }
                                    }else if(whichTabIamIn == 2){
                                        // Month view: 31 columns, so the month series must hold at
                                        // least 31 numeric values.
                                        if(viewingHistoricalDataOrLiveData == 2){
                                            List<Column> columns = new ArrayList<Column>();
                                            List<SubcolumnValue> values = null;
                                            for (int i = 0; i < 31; ++i) {

                                                values = new ArrayList<SubcolumnValue>();
                                                for (int j = 0; j < 1; ++j) {
                                                    values.add(new SubcolumnValue(Float.valueOf(monthEnergyProducedDay.get(i)), Color.argb(180, 16, 103, 192)));
                                                }

                                                Column column = new Column(values);
                                                column.setHasLabels(hasLabels);
                                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                                columns.add(column);
                                            }

                                            data = new ColumnChartData(columns);

                                            if (hasAxes) {
                                                // Custom labels "1" to "31" placed at x 0 to 30, one
                                                // per column.
                                                List<AxisValue> axisValues = new ArrayList<AxisValue>();
                                                axisValues.add(new AxisValue(0f,charchar1));
                                                axisValues.add(new AxisValue(1f,charchar2));
                                                axisValues.add(new AxisValue(2f,charchar3));
                                                axisValues.add(new AxisValue(3f,charchar4));
                                                axisValues.add(new AxisValue(4f,charchar5));
                                                axisValues.add(new AxisValue(5f,charchar6));
                                                axisValues.add(new AxisValue(6f,charchar7));
                                                axisValues.add(new AxisValue(7f,charchar8));
                                                axisValues.add(new AxisValue(8f,charchar9));
                                                axisValues.add(new AxisValue(9f,charchar10));
                                                axisValues.add(new AxisValue(10f,charchar11));
                                                axisValues.add(new AxisValue(11f,charchar12));
                                                axisValues.add(new AxisValue(12f,charchar13));
                                                axisValues.add(new AxisValue(13f,charchar14));
                                                axisValues.add(new AxisValue(14f,charchar15));
                                                axisValues.add(new AxisValue(15f,charchar16));
                                                axisValues.add(new AxisValue(16f,charchar17));
                                                axisValues.add(new AxisValue(17f,charchar18));
                                                axisValues.add(new AxisValue(18f,charchar19));
                                                axisValues.add(new AxisValue(19f,charchar20));
                                                axisValues.add(new AxisValue(20f,charchar21));
                                                axisValues.add(new AxisValue(21f,charchar22));
                                                axisValues.add(new AxisValue(22f,charchar23));
                                                axisValues.add(new AxisValue(23f,charchar24));
                                                axisValues.add(new AxisValue(24f,charchar25));
                                                axisValues.add(new AxisValue(25f,charchar26));
                                                axisValues.add(new AxisValue(26f,charchar27));
                                                axisValues.add(new AxisValue(27f,charchar28));
                                                axisValues.add(new AxisValue(28f,charchar29));
                                                axisValues.add(new AxisValue(29f,charchar30));
                                                axisValues.add(new AxisValue(30f, charchar31));
                                                // set custom labels on X axis
                                                Axis axisX = new Axis(axisValues);
                                                // The Y axis draws no grid lines.
                                                Axis axisY = new Axis().setHasLines(false);
                                                Axis.generateAxisFromRange(0,30,1);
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
                                            currentProductionTextView.setText(String.format("%.0f",currentProduction) + " W");
                                            energyProducedTextView.setText(String.format("%.0f",monthEnergyProduced) + " Wh");
                                            energyValueTextView.setText(String.format("$ %.2f",monthEnergyProduced /1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())));
                                            todayPeak.setText(String.format("%.0f",todayPeakPower) + " W");
                                        }
                                    }else if(whichTabIamIn == 3){
                                        // Year view: 12 columns from the per-month series.
                                        if(viewingHistoricalDataOrLiveData == 2){
                                            List<Column> columns = new ArrayList<Column>();
                                            List<SubcolumnValue> values = null;
                                            for (int i = 0; i < 12; ++i) {

                                                values = new ArrayList<SubcolumnValue>();
                                                for (int j = 0; j < 1; ++j) {
                                                    values.add(new SubcolumnValue(Float.valueOf(yearEnergyProducedMonth.get(i)), Color.argb(180, 16, 103, 192)));
                                                }

                                                Column column = new Column(values);
                                                column.setHasLabels(hasLabels);
                                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                                columns.add(column);
                                            }

                                            data = new ColumnChartData(columns);

                                            if (hasAxes) {
                                                // Month abbreviations placed at x 0 to 11, one per
                                                // column.
                                                List<AxisValue> axisValues = new ArrayList<AxisValue>();
                                                axisValues.add(new AxisValue(0f,janchar));
                                                axisValues.add(new AxisValue(1f,febchar));
                                                axisValues.add(new AxisValue(2f,marchar));
                                                axisValues.add(new AxisValue(3f,aprchar));
                                                axisValues.add(new AxisValue(4f,maychar));
                                                axisValues.add(new AxisValue(5f,junchar));
                                                axisValues.add(new AxisValue(6f,julchar));
                                                axisValues.add(new AxisValue(7f,augchar));
                                                axisValues.add(new AxisValue(8f,sepchar));
                                                axisValues.add(new AxisValue(9f,octchar));
                                                axisValues.add(new AxisValue(10f,novchar));
                                                axisValues.add(new AxisValue(11f,decchar));
                                                // set custom labels on X axis
                                                Axis axisX = new Axis(axisValues);
                                                Axis axisY = new Axis().setHasLines(false);
                                                if (hasAxesNames) {
                                                    // The year chart's Y axis is named in kilowatts,
                                                    // matching the kWh total below.
                                                    axisY.setName("kW/h");
                                                }
                                                data.setAxisXBottom(axisX);
                                                data.setAxisYLeft(axisY);
                                            } else {
                                                data.setAxisXBottom(null);
                                                data.setAxisYLeft(null);
                                            }


                                            chart.setColumnChartData(data);
                                            currentProductionTextView.setText(String.format("%.0f",currentProduction) + " W");
                                            energyProducedTextView.setText(String.format("%.0f",yearEnergyProduced) + " kWh");
                                            // The year total is already in kWh, so the cost is
                                            // applied without dividing by 1000.
                                            energyValueTextView.setText(String.format("$ %.2f",yearEnergyProduced * Float.valueOf(Constants.getInstance().getCostPerKwh())));
                                            todayPeak.setText(String.format("%.0f",todayPeakPower) + " W");
                                        }
                                    }
                                }
                            }


                            // Reached for any buffer containing END, parsed or not, so a message
                            // without BEGIN is discarded instead of growing the buffer.
                            dataFinal.clear();
                            // Clearing the buffer makes the next chunk start a new message.
                            tempStringLongString.setLength(0);
                        }else if(tempStringLongString.toString().contains(">")){




                            // A buffer holding ">" but no END counts as a finished command reply
                            // and is discarded after these checks.
                            if(tempStringLongString.toString().contains("save done")){

                            }

                            if(tempStringLongString.toString().contains("exit done")){

                            }
                            tempStringLongString.setLength(0);
                        }
                        break;

                    // A disconnect sends the user back to the connection page.
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Intent refresh = new Intent(getActivity(), ConnectPageActivity.class);
                        startActivity(refresh);
                        break;



                    case "ACTION_CONNECTED":
                        // Its return value is not kept; the case only flips the flags and cancels
                        // the timeout.
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;

                        // now that the connection was successful, cancel the connection timeout
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        // Needs mService, which is only set once onServiceConnected has run.
                        mService.initCallbacks();
                        break;
                    // Only CONNECT_FAILED changes state; other error codes are ignored.
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // A failure during an attempt that never connected only ends the attempt;
                        // otherwise an existing connection is marked lost.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            // if the connection dropped without first having been connected
                            if (!mConnected && mConnecting) {
                                // reset the connecting flag since the connection attempt ended
                                mConnecting = false;

                            }
                            else {
                                // The connection was up, so the failure means it dropped.
                                mConnected = false;

                            }
                        }
                        break;
                }
            }
        };
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * The system asks the user to turn Bluetooth on; the answer comes back through the
     * activity-result callback with BLE_ENABLE_REQ_CODE.
     */
    private void startBLEEnableIntent() {
        Intent bleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(bleEnableIntent, BLE_ENABLE_REQ_CODE);
    }

    /**
     * Does nothing when no manager is set; otherwise starts scanning on the UI thread and
     * schedules the stop task SCAN_PERIOD later.
     */
    private void startScan() {

        if (mZentriOSBLEManager != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            // Posted even though the scan itself starts asynchronously on the UI thread.
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    /**
     * Stops scanning on the UI thread; it does not remove a pending stop task.
     */
    private void stopScan() {

        if (mZentriOSBLEManager != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });
        }
    }

    /**
     * Returns true only when the manager is initialised and location permission is already
     * granted; otherwise it starts the matching request and returns false, so callers must try
     * again after the user answers.
     */
    private boolean requirementsMet() {
        // Needs a non-null manager.
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else {
            if (requestPermissions()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if ACCESS_COARSE_LOCATION is already granted; otherwise it asks, with or
     * without a rationale dialog, and returns false because the answer arrives later.
     */
    private boolean requestPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                LOC_PERM) != PackageManager.PERMISSION_GRANTED) {

            // ask the user to allow permission and show a
            // rationale for the permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    LOC_PERM)) {

                // The system signals that the user declined before, so an explanation is shown
                // first and the request is made from its Enable button.
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }

            return false;
        }

        return true;
    }

    /**
     * Two-button dialog: Enable repeats the permission request, Cancel only dismisses.
     */
    private void showPermissionsRationaleDialog() {
        // Kept in a field so the dialog object can be reached after it is shown.
        mPermissionRationaleDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ask for permission for real
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{LOC_PERM},
                                LOC_ENABLE_REQ_CODE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
        mPermissionRationaleDialog.show();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }






    /**
     * Returning true for every item reports it as handled, so the menu event goes no further.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return true;
    }




    /**
     * Builds a 24-column zero chart in a different colour, without axis names or setHasLabels.
     */
    private void generateTodayData(){

        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = null;
        for (int i = 0; i < 24; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < 1; ++j) {
                // Color.rgb makes the bars fully opaque, unlike the partly transparent bars of the
                // other charts.
                values.add(new SubcolumnValue(0, Color.rgb(241,107,66)));
            }

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        chart.setColumnChartData(data);

    }


    /**
     * Same zero chart with 31 columns.
     */
    private void generateMonthData(){

        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = null;
        for (int i = 0; i < 31; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < 1; ++j) {
                values.add(new SubcolumnValue(0, Color.rgb(241,107,66)));
            }

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        chart.setColumnChartData(data);
    }


    /**
     * Same zero chart with 12 columns.
     */
    private void generateYearData(){

        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = null;
        for (int i = 0; i < 12; ++i) {

            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < 1; ++j) {
                values.add(new SubcolumnValue(0, Color.rgb(241,107,66)));
            }

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(false);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        chart.setColumnChartData(data);


    }



    /**
     * Reset to default settings.
     */
    private void reset() {
        // Restores the flag values the fields start with and turns off value selection on the
        // chart.
        hasAxes = true;
        hasAxesNames = true;
        hasLabels = false;
        hasLabelForSelected = false;
        dataType = DEFAULT_DATA;
        chart.setValueSelectionEnabled(false);


    }


    /**
     * Stores msg in the arguments bundle, which Android keeps when it re-creates the fragment.
     */
    public static SecondFragment newInstance(String msg){
        SecondFragment f = new SecondFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        f.setArguments(bundle);
        return f;
    }


    /**
     * Reads the stream line by line until it ends; each line must parse as a float or parseFloat
     * throws.
     */
    private void displayTextInputStream(InputStream input) throws IOException {
        // Read one text line at a time and display.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        while(true) {
            String line = reader.readLine();
            if(line == null) return;
            System.out.println("first tab energy produced ===== "+line);
            // The posted runnable reads this field when it runs, not when it is posted, so a later
            // line can be shown in place of an earlier one.
            finalResultForEnergyProduced = Float.parseFloat(line);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is divided by 30 first; at 1000 Wh or more the label switches to
                    // kWh, so 45000 gives 1500 and shows "1.50 kWh".
                    if((finalResultForEnergyProduced/30.0f)>= 1000){
                        energyProducedTextView.setText(String.format("%.2f kWh",(finalResultForEnergyProduced/30.0f)/1000.0f));
                        energyValueTextView.setText(String.format("$ %.2f",(finalResultForEnergyProduced/30.0f)/1000.0f * Float.parseFloat(Constants.getInstance().getCostPerKwh())));
                    }else{
                        // Below the threshold it is shown in whole Wh; 15000 gives 500 and shows
                        // "500 Wh".
                        energyProducedTextView.setText(String.format("%.0f Wh",(finalResultForEnergyProduced/30.0f)));
                        energyValueTextView.setText(String.format("$ %.2f",(finalResultForEnergyProduced/30.0f)/1000.0f * Float.parseFloat(Constants.getInstance().getCostPerKwh())));
                    }
                }
            });
        }
    }



    private Float finalResultForEnergyProduced;
    /**
     * Holds each value read by displayTextInputStreamWithReturnString, already divided by 30.
     */
    private ArrayList<Float> todayPeakArray = new ArrayList<Float>();
    private ArrayList todayPrefixArray = new ArrayList();
    private ArrayList monthPrefixArray = new ArrayList();
    private ArrayList yearPrefixArray = new ArrayList();


    /**
     * Reads only the first line; returns null for an empty stream, otherwise stores the value
     * divided by 30 and returns the raw line.
     */
    private String displayTextInputStreamWithReturnString(InputStream input) throws IOException {
        // Read one text line and record it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String line = reader.readLine();

        if(line == null) return null;
        System.out.println("first tab energy produced ===== "+line);
        // A non-numeric first line throws NumberFormatException before anything is recorded.
        float result = Float.parseFloat(line);
        todayPeakArray.add(result/30.0f);
        return line;
    }

    /**
     * Twelve digits in yyyyMMddHHmm order, in the device's default time zone.
     */
    private String getCurrentTimeStamp(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String currentTimeStamp = dateFormat.format(new Date());
        return currentTimeStamp;
    }


    /**
     * Empty day chart: 24 zero columns in the standard colour with a named Y axis; onCreateView
     * and onResume use it as the starting chart.
     */
    private void initializeChart(){
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = null;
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
     * Empty month chart with 31 zero columns, drawn by onResume for the month tab.
     */
    private void initializeMonthChart(){
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = null;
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
     * Empty year chart with 12 zero columns, drawn by onResume for the year tab.
     */
    private void initializeYearChart(){
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = null;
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
     * Shows a toast for a tapped column; deselection does nothing.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // The toast text is built from the SubcolumnValue's string form.
            Toast.makeText(getActivity(), "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }

    }



    /**
     * Truncates to the start of the day by formatting as MM/dd/yyyy and parsing back, dropping
     * hours as well as minutes and seconds; a 14:35 time becomes 00:00 of the same day.
     */
    public Date removeMinutesSecondsDate(Date date)
    {

        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String strDate = dateFormat.format(date);

        // Returned unchanged if parsing fails, which yields the current moment instead of
        // midnight.
        Date dateReturn = new Date();

        try {
            dateReturn = dateFormat.parse(strDate);
        } catch (Exception e)
        {

        }
        // Both right-arrow comparisons pass through here, so the arrows compare dates at day
        // precision only.
        return dateReturn;
    }


}
