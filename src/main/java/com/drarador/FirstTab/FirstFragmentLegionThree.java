/*
 * Shows live solar figures, an hourly production chart and local weather, all driven by text that
 * a solar regulator sends over Bluetooth. onResume starts and binds ZentriOSBLEService and
 * registers two receivers: one for that service's local broadcasts and one for BGX intents. Both
 * receivers append incoming chunks to tempStringLongString and then call
 * processDataThroughPLXBluetoothLib. That method either parses a complete BEGIN…END frame into the
 * Constants singleton, the chart and the text views, or advances the flashday, flashmonth,
 * flashyear request chain and stores each reply in SharedPreferences. Commands go out through
 * sendingStringThroughPLXBluetoothLib, and onPause releases everything onResume registered or
 * bound.
 */
package com.drarador.FirstTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.Model.GlideSetLayoutBackgroundImage;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import im.delight.android.location.SimpleLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Keeps all parsing state in instance fields. Results that other screens need are handed over by
 * writing them into the Constants singleton, which also supplies the last known values when the
 * view is rebuilt or resumed.
 */
public class FirstFragmentLegionThree extends Fragment {

    private TextView textViewSun;
    private TextView textViewCloud;
    private TextView textViewTemp;
    private static final String TAG = FirstFragment.class.getSimpleName();
    private static final int DEFAULT_DATA = 0;
    /**
     * Both initializeChart and the frame parser build a new ColumnChartData and give it to chart.
     * Neither updates the old data in place.
     */
    private ColumnChartView chart;
    private ColumnChartData data;
    Timer timer;
    /**
     * Chart options read by both chart builders. With hasLabels and hasLabelForSelected false,
     * columns draw no value labels. With hasAxes and hasAxesNames true, a bottom axis and a left
     * axis named "W/h" are added.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;

    private ArrayList<Column> columns = new ArrayList<>();
    private ArrayList<SubcolumnValue> values = new ArrayList<>();

    private TextView currentProductionTextView;
    private ArrayList<Float> currentProductionArray = new ArrayList<>();

    private TextView homeConsumptionTextView;

    private TextView gridConsumptionTextView;

    private TextView batteriesChargingTextView;

    private TextView energyProducedTextView;

    private TextView energyValueTextView;

    private Menu menu;

    RelativeLayout mRelativeLayout;

    /**
     * Milliseconds startScan waits before posting mStopScanTask. 40000 ms gives a 40 second scan
     * window.
     */
    private static final long SCAN_PERIOD = 40000;

    private SimpleLocation location;

    /**
     * Two rows of asterisks placed before and after the buffer dump in the frame log, so the dump
     * is easy to find in logcat.
     */
    String starlog = "\n****************************************************************\n" + "****************************************************************\n";

    /**
     * Rebuilt by getBroadcastReceiver on every onResume and unregistered in onPause, so each
     * resume registers a fresh receiver object.
     */
    private BroadcastReceiver bgxReceiver;

    private Runnable startScanningRunnable;

    private LocalBroadcastManager mLocalBroadcastManager;

    private IntentFilter mReceiverIntentFilter;

    private BroadcastReceiver mBroadcastReceiver;

    private ServiceConnection mConnection;

    private ZentriOSBLEService mService;

    /**
     * Connection flags changed by the local receiver's ACTION_CONNECTED, ACTION_ERROR and
     * ACTION_DISCONNECTED cases.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    /**
     * Spinner built non-cancellable in onCreateView. It is shown only from the sync prompt's Yes
     * button and dismissed when a frame is handled or the year phase of the sync ends.
     */
    KProgressHUD progressHUD;
    int inverterTableId = 0;
    /**
     * Created in onResume. ACTION_CONNECTED removes mConnectTimeoutTask from it, and startScan
     * posts mStopScanTask on it.
     */
    private Handler mHandler;
    public ZentriOSBLEManager mZentriOSBLEManager;
    String name = "";
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    protected Activity mActivity;
    /**
     * Collects raw text from both receivers until a full frame or a '>' prompt is present.
     * processDataThroughPLXBluetoothLib trims or empties it. Every command sender clears it first,
     * so each reply is read from the start of an empty buffer.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Size of inverterStatusArray after the last frame. Inverter-only entries and combined BC
     * entries both count.
     */
    int numberOfInverters = 0;


    /**
     * One list of comma-separated fields per accepted Inv line or per joined pair of BC lines, in
     * frame order. It is cleared and rebuilt for every parsed frame and is handed to Constants by
     * reference.
     */
    public List<List<String>> multiInverterArray = new ArrayList<>();

    /**
     * Identifier text cut from each accepted entry, index-aligned with multiInverterArray. A BC
     * entry's id is the id slices of its two lines joined together.
     */
    public List<String> inverterIdArray = new ArrayList<>();

    /**
     * Per-entry inverter fields split out of multiInverterArray. These lists and the BC lists
     * below stay index-aligned, with one element per entry that had enough fields.
     */
    public List<String> inverterStatusArray = new ArrayList<>();

    public List<String> inverterSignalArray = new ArrayList<>();

    public List<String> pvVoltageArray = new ArrayList<>();

    public List<String> pvCurrentArray = new ArrayList<>();

    public List<String> pvPowerArray = new ArrayList<>();

    public List<String> acVoltageArray = new ArrayList<>();

    public List<String> acCurrentArray = new ArrayList<>();

    public List<String> acPowerArray = new ArrayList<>();

    public List<String> temperatureArray = new ArrayList<>();

    public List<String> inverterPowerGenerationArray = new ArrayList<>();

    /**
     * Battery-charger fields. An inverter-only entry adds "-1" to each of these lists, so index i
     * still refers to the same entry as in the inverter lists.
     */
    public List<String> bcModeArray = new ArrayList<>();

    public List<String> bcSignalArray = new ArrayList<>();

    public List<String> bcPotentialArray = new ArrayList<>();

    public List<String> bcCurrentArray = new ArrayList<>();

    public List<String> bcCurrentSignalArray = new ArrayList<>();

    public List<String> bcChargeLevelArray = new ArrayList<>();

    public List<String> bcChargingArray = new ArrayList<>();

    public List<String> bcTemperatureArray = new ArrayList<>();

    public List<String> bcChargeWatt = new ArrayList<>();

    /**
     * Latest values parsed from the summary lines. They stay at their previous value when a line
     * is too short to parse.
     */
    float currentProduction = 0.0f;

    float currentConsumption = 0.0f;

    float currentCharging = 0.0f;

    float todayPeakPower = 0.0f;

    float todayEnergyProduced = 0.0f;

    /**
     * Hourly values split from todayEnergyProducedHourString. The frame parser redraws the chart
     * from this list only when it has exactly 24 entries.
     */
    List<String> todayEnergyProducedHour = new ArrayList<>();

    /**
     * Raw comma-separated text from summary line index 5. onResume reloads the list from Constants
     * only after this string has been filled at least once in this instance.
     */
    String todayEnergyProducedHourString = "";

    float monthEnergyProduced = 0.0f;

    List<String> monthEnergyProducedDay = new ArrayList<>();

    String monthEnergyProducedDayString = "";

    float yearEnergyProduced = 0.0f;

    List<String> yearEnergyProducedMonth = new ArrayList<>();

    String yearEnergyProducedMonthString = "";

    /**
     * Integer parsed from summary line index 10.
     */
    int howManyNumberOfInverters;

    /**
     * Holds whichever dialog was shown last, either the sync prompt or the connection-dropped
     * notice, so onDestroy can dismiss it.
     */
    private AlertDialog alert11;

    /**
     * Record numbers for the next historical request. Each starts at 1 and goes up by one per
     * stored reply. Nothing in this class sets them back, so they keep their values across syncs
     * on the same instance.
     */
    int day = 1;
    int month = 1;
    int year = 1;

    /**
     * Copied from Constants in onResume. It is passed to every BGX write and to the data
     * processor.
     */
    String deviceAddress = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_frag_legion_three, container, false);

        // Required so that onCreateOptionsMenu is called for this fragment.
        this.setHasOptionsMenu(true);

        // Built once per view. requireNonNull makes a detached fragment fail here instead of
        // later, inside the HUD builder.
        progressHUD = KProgressHUD.create(Objects.requireNonNull(getActivity()))
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        mRelativeLayout = view.findViewById(R.id.first_frag_legionthree_layout);

        GlideSetLayoutBackgroundImage.SetFragmentRelativeLayoutBackgroundImage(FirstFragmentLegionThree.this, mRelativeLayout);

        textViewSun = view.findViewById(R.id.first_frag_sun_legionthree);
        textViewCloud = view.findViewById(R.id.first_frag_cloud_legionthree);
        textViewTemp = view.findViewById(R.id.first_frag_temp_legionthree);

        // Weather is requested once the layout is inflated. The async callback writes into
        // textViewTemp, textViewSun and textViewCloud, which are looked up right below, before the
        // callback can run on the main thread.
        retrieveWeatherData();

        chart = view.findViewById(R.id.chart_legionthree);

        chart.setZoomEnabled(false);

        chart.setOnValueTouchListener(new ValueTouchListener());

        currentProductionTextView = view.findViewById(R.id.first_frag_current_production_label_legionthree);

        homeConsumptionTextView = view.findViewById(R.id.first_frag_home_consumption_label_legionthree);

        gridConsumptionTextView = view.findViewById(R.id.first_frag_grid_consumption_label_legionthree);

        batteriesChargingTextView = view.findViewById(R.id.first_frag_batteries_charging_label_legionthree);

        energyProducedTextView = view.findViewById(R.id.first_frag_energy_produced_label_legionthree);

        energyValueTextView = view.findViewById(R.id.first_frag_energy_value_label_legionthree);

        // Each figure is restored from the last element of its Constants list, so the screen shows
        // the newest frame it has seen before any new data arrives. An empty list leaves the
        // layout's own text in place.
        if (Constants.getInstance().firstPageCurrentProduction.size() > 0) {

            currentProductionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");

        }

        // Home consumption is shown as consumption plus production. For example, 1200 and 800 give
        // "2000 W".
        if ((Constants.getInstance().firstPageConsumption.size() > 0) && (Constants.getInstance().firstPageCurrentProduction.size() > 0)) {

            homeConsumptionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageConsumption.get(Constants.getInstance().firstPageConsumption.size() - 1)) + Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");

        }

        if (Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {

            energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1))) + " Wh");

        }

        if (Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {

            // Cost of today's energy is Wh divided by 1000, times the cost per kWh. The result is
            // shown with two decimals and no currency prefix, unlike the text the frame parser
            // writes.
            float old_energy_variable = Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1));

            old_energy_variable =  (old_energy_variable / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh());

            String newEnergyString = String.format("%.2f", old_energy_variable);
            energyValueTextView.setText(newEnergyString);

        }

        if (Constants.getInstance().firstPageBatteriesChargineLegionThree.size() > 0) {

            batteriesChargingTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageBatteriesChargineLegionThree.get(Constants.getInstance().firstPageBatteriesChargineLegionThree.size() - 1))) + " W");

        }

        if (Constants.getInstance().firstPageConsumption.size() > 0) {

            gridConsumptionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageConsumption.get(Constants.getInstance().firstPageConsumption.size() - 1))) + " W");

        }

        // The accessor is called before the static zentriOSBLEManager field is read.
        // onServiceConnected later replaces this field with the bound service's own manager.
        ZentriOSBLEManagerSingleton.getInstance();

        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, which marks each menu selection as handled without acting
        // on it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ZentriOSBLEManagerSingleton.getInstance();

        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // Read again on every resume, so an address change made in Constants is used by the next
        // write.
        deviceAddress = Constants.getInstance().deviceAddress;

        // This receiver is registered with the activity, not with LocalBroadcastManager, so it
        // hears the com.silabs.bgx intents listed in getIntentFilter.
        bgxReceiver = getBroadcastReceiver();

        getActivity().registerReceiver(bgxReceiver, getIntentFilter());

        // Set to 4 on each resume. The frame parser changes this counter and the status text only
        // when it is below 3.
        Constants.getInstance().connectedsignall = 4;

        // These four initialisers must run before the bindService and registerReceiver calls
        // below. Those calls use mLocalBroadcastManager, mConnection, mBroadcastReceiver and
        // mReceiverIntentFilter, which would otherwise be null on the first resume.
        initBroadcastManager();

        initServiceConnection();

        initBroadcastReceiver();

        initReceiverIntentFilter();

        // Drops any partial reply left over from before the pause, so the next frame is assembled
        // from scratch.
        tempStringLongString.setLength(0);

        // The service is started as well as bound, so it keeps running after onPause unbinds it.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));

        mHandler = new Handler();

        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. Once bound,
        // onServiceConnected sends the first command.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

        // Same restore as in onCreateView. It is repeated because the view can return to the
        // foreground while Constants already holds newer values.
        if (Constants.getInstance().firstPageCurrentProduction.size() > 0) {

            currentProductionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");

        }

        if ((Constants.getInstance().firstPageConsumption.size() > 0) && (Constants.getInstance().firstPageCurrentProduction.size() > 0)) {

            homeConsumptionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageConsumption.get(Constants.getInstance().firstPageConsumption.size() - 1)) + Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");

        }

        if (Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {

            energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1))) + " Wh");

        }

        if (Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {

            float old_energy_variable = Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1));

            old_energy_variable =  (old_energy_variable / 1000) * Float.valueOf(Constants.getInstance().getCostPerKwh());

            String newEnergyString = String.format("%.2f", old_energy_variable);
            energyValueTextView.setText(newEnergyString);

        }

        if (Constants.getInstance().firstPageBatteriesChargineLegionThree.size() > 0) {

            batteriesChargingTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageBatteriesChargineLegionThree.get(Constants.getInstance().firstPageBatteriesChargineLegionThree.size() - 1))) + " W");

        }

        if (Constants.getInstance().firstPageConsumption.size() > 0) {

            gridConsumptionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageConsumption.get(Constants.getInstance().firstPageConsumption.size() - 1))) + " W");

        }

        // Refreshes the hour list only after this instance has parsed a frame. Otherwise
        // initializeChart below draws the list already held, padded with zeros to 24 columns.
        if (todayEnergyProducedHourString.length() > 0) {

            todayEnergyProducedHourString = Constants.getInstance().firstPageAndSecondPageTodayProducedHour;

            todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));

        }

        // Draws the chart right away, so it has columns before the next frame arrives.
        initializeChart();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: the local receiver, the BGX receiver and the service binding
        // registered there are all released here.
        if (mBroadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        if (bgxReceiver != null) {
            getActivity().unregisterReceiver(bgxReceiver);
        }

        if (mConnection != null)
            getActivity().unbindService(mConnection);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initBroadcastManager() {
        // Uses the application context, so the manager is not tied to one activity instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Action strings broadcast by ZentriOSBLEService. ACTION_SCAN_RESULT is received, but its case
     * does nothing.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        // Rebuilt on every resume. The service binder is cast to ZentriOSBLEService.LocalBinder,
        // so this only works with the in-process service started above.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {

                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // From here on, writes go through the bound service's manager rather than through
                // the singleton's field.
                mZentriOSBLEManager = mService.getManager();

                // Mode 1 and STRING receive mode are set before any command is sent in the
                // branches below.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

                // The prompt appears only if it has not been shown in this session, Constants
                // reports a connection, and the stored sync date differs from today's yyyyMMdd
                // stamp. A missing preference falls back to its default, which never matches
                // today's stamp.
                if ((Constants.getInstance().historicalDataAlertShowedOnce == false) && (Constants.getInstance().connectedOrNot == true) && (!getActivity().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE)
                        .getString("historicalDataDownloadDate", "").equals(getCurrentTimeStampyymmdd()))) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Do you want to sync your historical data?")
                            .setCancelable(false)
                            .setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Yes</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Yes records the flag and today's date first, so the prompt
                                    // is not offered again today even if the sync stops part way.
                                    Constants.getInstance().historicalDataAlertShowedOnce = true;

                                    SharedPreferences.Editor editor = (getActivity().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE)).edit();
                                    editor.putString("historicalDataDownloadDate", getCurrentTimeStampyymmdd());
                                    editor.apply();

                                    if (Constants.getInstance().connectedOrNot) {

                                        progressHUD.show();
                                    }

                                    // Sends the first get flashday request. Each later step is
                                    // driven by replies handled in
                                    // processDataThroughPLXBluetoothLib.
                                    syncHistoricalData();

                                    dialog.cancel();
                                }
                            })

                            .setNegativeButton(Html.fromHtml("<font color='#FF0000'>No</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // No skips the sync and sends save instead. The buffer is
                                    // cleared first, so the save reply is matched from its start.
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(getContext(), "save\r", deviceAddress);

                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();

                    alert11.show();


                } else if (Constants.getInstance().connectedOrNot == true) {

                    // Every case without a prompt also sends save. When the reply holds "save
                    // done" and a '>' prompt, the processor answers with exit.
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getContext(), "save\r", deviceAddress);

                } else {

                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getContext(), "save\r", deviceAddress);

                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

                // Losing the binding sends the user back to ConnectPageActivity.
                Intent theIntent = new Intent(getActivity(), ConnectPageActivity.class);
                startActivity(theIntent);
            }

        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                // A connected headset opens ConnectPageActivity, but the switch below still
                // handles this intent.
                if (isBluetoothHeadsetConnected()) {

                    Intent theIntent = new Intent(getActivity(), ConnectPageActivity.class);
                    startActivity(theIntent);

                }

                String action = intent.getAction();

                switch (action) {
                    case "ACTION_SCAN_RESULT":

                        break;
                    case "ACTION_CONNECTED":

                        // The data carried by ACTION_CONNECTED is read and not kept.
                        ZentriOSBLEService.getData(intent);

                        mConnected = true;

                        // Cancels any pending connect timeout, then has the service set up its
                        // callbacks now that a link exists.
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        mService.initCallbacks();

                        break;

                    case "ACTION_ERROR":

                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);

                        // CONNECT_FAILED during a connect attempt only clears mConnecting; in
                        // every other state it marks the link as lost. Any error code, not only
                        // this one, then shows the dialog below.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {

                            if (!mConnected && mConnecting) {

                                // The connect failed while in the scan state
                                mConnecting = false;

                            } else {

                                mConnected = false;
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Connection has dropped. Please ensure you\u2019re within 20ft of Solar Regulator for best performance.");
                        builder.setCancelable(false);

                        // The dialog is not cancelable, so its single button, which opens
                        // ConnectPageActivity, is the only way to close it.
                        builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Ok</font>"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent theIntent = new Intent(getActivity(), ConnectPageActivity.class);
                                        startActivity(theIntent);

                                    }
                                });

                        alert11 = builder.create();

                        alert11.show();

                        break;
                    case "ACTION_DISCONNECTED":

                        mConnected = false;

                        Intent theIntent = new Intent(getActivity(), ConnectPageActivity.class);
                        startActivity(theIntent);

                        break;

                    case "ACTION_STRING_DATA_READ":

                        // Chunks on this path are appended unchanged. The frame splitter later
                        // turns \r\n and lone \r into \n.
                        String receivedString = new String();

                        StringBuffer stringBuffer = new StringBuffer();

                        stringBuffer.append(ZentriOSBLEService.getData(intent));

                        receivedString = stringBuffer.toString();

                        tempStringLongString.append(receivedString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuffer);

                        break;

                    default:

                        // nothing
                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        // Maps each BGX action string to a number and then switches on that number. An action with
        // no mapping keeps -1 and matches no case.
        bgxReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                int actionmode = -1;

                switch(action){
                    case "com.silabs.bgx.intent.data-received":
                        actionmode = 1;
                        break;

                    case "com.silabs.bgx.intent.connection-status-change":
                        actionmode = 3;
                        break;

                    case "com.silabs.bgx.intent.scan-device-discovered":
                        actionmode = 0;
                        break;

                    case "com.silabs.bgx.intent.mode-state-change":
                        actionmode = 2;
                        break;

                    case "com.silabs.bgx.intent.scan-mode-change":
                        actionmode = 4;
                        break;

                }

                switch (actionmode) {

                    case 0:
                    {
                        //Scanned device


                    }
                    break;
                    case 1:
                    {
                        //On Data Receive, then falls through to the bus mode logs
                        String receivedString = new String();

                        StringBuffer stringBuffer = new StringBuffer();

                        stringBuffer.append(intent.getStringExtra("data"));

                        // Carriage returns are stripped before the chunk is added to the shared
                        // buffer, which is the text processDataThroughPLXBluetoothLib examines.
                        receivedString = stringBuffer.toString().replaceAll("\r", "");

                        tempStringLongString.append(receivedString);

                        Log.d("before assign string", "First Fragment BGX received string ------ " + receivedString);

                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuffer);

                    }
                    case 2:
                    {

                        Log.d("bgx_dbg", "first frag BGX Bus Mode Change");

                        Log.d("before set bus mode", "first frag device address -------- " + deviceAddress);

                        // falls through to the connection status check
                    }
                    case 3:
                    {
                        // on Connection Change

                        BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

                        // Data and mode-change intents reach this check too. It acts only when the
                        // intent carries a bgx-connection-status extra, and every state is only
                        // logged.
                        if (connectionStatus != null) {

                            switch (connectionStatus) {

                                case CONNECTED: {

                                    Log.d("BGX Connected", "successful");

                                }
                                break;
                                case CONNECTING: {

                                    Log.d("BGX Connecting", "successful");

                                }
                                break;
                                case DISCONNECTING: {

                                    Log.d("BGX Disconnecting", "successful");

                                }
                                break;
                                case DISCONNECTED: {

                                    Log.d("BGX Disconnected", "successful");

                                }
                                break;
                                case INTERROGATING: {

                                    Log.d("BGX Interrogating", "successful");

                                }
                                break;
                                default: {

                                    Log.d("BGX unknow state", "unknow connection state");

                                }
                            }
                        }

                    }
                    break;
                    // Scan-mode changes are received and ignored.
                    case 4:
                    {


                    }
                    break;

                }
            }
        };

        return bgxReceiver;

    }

    /**
     * Lists the BGX intent actions plus several com.silabs.bgx.action strings. The receiver maps
     * only five intent actions, so the others fall to actionmode -1 and do nothing.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        intentFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        intentFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        intentFilter.addAction("com.silabs.bgx.intent.data-received");
        intentFilter.addAction("com.silabs.bgx.action.CancelConnection");
        intentFilter.addAction("com.silabs.bgx.action.Connect");
        intentFilter.addAction("com.silabs.bgx.action.Disconnect");
        intentFilter.addAction("com.silabs.bgx.action.ReadBusMode");
        intentFilter.addAction("com.silabs.bgx.action.StartScan");
        intentFilter.addAction("com.silabs.bgx.action.WriteBusMode");
        intentFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        intentFilter.addAction("com.silabs.bgx.busmode.password.required");
        intentFilter.addAction("com.silabs.bgx.action.WriteSerialData");

        return intentFilter;
    }

    /**
     * Sends one command based on Constants.solarRegulatorVersion. "AMS" writes through
     * mZentriOSBLEManager, "BGX" goes through BGXpressService with the device address, and any
     * other value sends nothing. Every caller ends its command with \r.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {

        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }

    }

    /**
     * Runs after each received chunk. A live frame is handled only when END and every summary
     * label are in the buffer, each label exactly once; otherwise the buffer keeps growing.
     * Separately, once a '>' prompt is present, sync and save replies are handled and the buffer
     * is emptied.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringBuffer) {

        // The exactly-once checks reject a buffer holding labels from two frames, such as a new
        // reply appended after a leftover partial one.
        if (tempStringLongString.toString().contains("END") && tempStringLongString.toString().contains("Current Production") && checkSubstringOnlyAppearOnce("Current Production:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Current Consumption") && checkSubstringOnlyAppearOnce("Current Consumption:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Current Charging:") && checkSubstringOnlyAppearOnce("Current Charging:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Today Peak Power:") && checkSubstringOnlyAppearOnce("Today Peak Power:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Today Energy Produced:") && checkSubstringOnlyAppearOnce("Today Energy Produced:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Today Energy Produced Hour:") && checkSubstringOnlyAppearOnce("Today Energy Produced Hour:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Month Energy Produced:") && checkSubstringOnlyAppearOnce("Month Energy Produced:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Month Energy Produced Day:") && checkSubstringOnlyAppearOnce("Month Energy Produced Day:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Year Energy Produced:") && checkSubstringOnlyAppearOnce("Year Energy Produced:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Year Energy Produced Month:") && checkSubstringOnlyAppearOnce("Year Energy Produced Month:", tempStringLongString.toString()) && tempStringLongString.toString().contains("Number of Inverters:") && checkSubstringOnlyAppearOnce("Number of Inverters:", tempStringLongString.toString())) {

            Log.d(TAG, "onReceive: connectedsignall ====== " + Constants.getInstance().connectedsignall);

            // The value 4 written in onResume does not pass this test. When it does pass, the
            // counter rises by 2 and the main activity's status text becomes "Connected ".
            if (Constants.getInstance().connectedsignall < 3) {

                Log.d(TAG, "onReceive: connectedsignall below 3 ====== " + Constants.getInstance().connectedsignall);
                Constants.getInstance().connectedsignall = Constants.getInstance().connectedsignall + 2;
                MainLegionThreeActivity.connectedornottext.setText("Connected ");

            }

            // Normalises \r\n and lone \r to \n, so text from both transports splits into the same
            // lines.
            String[] splitResultsArray = tempStringLongString.toString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");

            List<String> splitResultsList = new ArrayList<>();

            Collections.addAll(splitResultsList, splitResultsArray);

            // lastIndexOf picks the newest BEGIN and END lines when the buffer holds several. A
            // line counts only if it equals BEGIN or END exactly.
            Integer indexOfBeginString = splitResultsList.lastIndexOf("BEGIN");

            Integer indexOfEndString = splitResultsList.lastIndexOf("END");

            // Accepts only a BEGIN line that exists, lies within the first 1000 lines and comes
            // before the last END.
            if (indexOfBeginString < 1000 && indexOfBeginString >= 0 && indexOfBeginString < indexOfEndString) {

                // Removes every line up to and including BEGIN. For example, BEGIN at index 2
                // removes three lines, so index 0 becomes the first summary line.
                for (int i = 0; i <= indexOfBeginString; i++) {

                    if (splitResultsList.size() != 0) {
                        splitResultsList.remove(0);
                    }

                }

                Log.d("", starlog + "in First Fragment tempStringLongString: " + tempStringLongString + starlog);

                // Frames with 100 or more remaining lines are not parsed, but the buffer is still
                // cleared below.
                if ((splitResultsList.size() != 0) && splitResultsList.size() < 100) {

                    Integer indexOfEND = splitResultsList.indexOf("END");

                    Integer listSize = splitResultsList.size();

                    // Cuts END and everything after it. With 20 lines and END at index 15, five
                    // removals leave indices 0 to 14.
                    for (int i = 0; i < listSize - indexOfEND; i++) {

                        if (splitResultsList.size() != 0) {
                            splitResultsList.remove(splitResultsList.size() - 1);
                        }

                    }

                    multiInverterArray.clear();
                    inverterIdArray.clear();

                    // Indices 0 to 10 are summary lines read by position, not by label, so their
                    // order in the reply matters. Entry lines start at index 11.
                    if (splitResultsList.size() > 11) {

                        int i = 11;

                        while (i < splitResultsList.size()) {

                            // Inv and BC lines are parsed differently. A line containing neither
                            // is skipped.
                            if (splitResultsList.get(i).contains("Inv")) {

                                // A line is accepted only with exactly eight commas and exactly
                                // one colon, star, '[' and ']'.
                                if (checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(splitResultsList.get(i))) {

                                    // The bracket number sets the offsets. From 10 to 49 the id is
                                    // characters 13 to 18 and the fields start at 21; below 10
                                    // each offset moves one character left. A line without
                                    // brackets yields "50" and matches neither case. Non-numeric
                                    // bracket text makes Integer.valueOf throw
                                    // NumberFormatException, which nothing here catches.
                                    if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitResultsList.get(i))) >= 10 && Integer.valueOf(findStringBerweenBrackets("[", "]", splitResultsList.get(i))) < 50 && splitResultsList.get(i).length() > 21) {

                                        inverterIdArray.add(splitResultsList.get(i).substring(13, 19));

                                        // Fields run from the offset to the character before the
                                        // last one. Splitting on the eight commas gives nine
                                        // fields.
                                        multiInverterArray.add(Arrays.asList(splitResultsList.get(i).substring(21, splitResultsList.get(i).length() - 1).split(",")));

                                    } else if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitResultsList.get(i))) < 10 && splitResultsList.get(i).length() > 20) {

                                        inverterIdArray.add(splitResultsList.get(i).substring(12, 18));

                                        multiInverterArray.add(Arrays.asList(splitResultsList.get(i).substring(20, splitResultsList.get(i).length() - 1).split(",")));

                                    }

                                }

                            } else if (splitResultsList.get(i).contains("BC")) {

                                if (checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(splitResultsList.get(i))) {

                                    // a BC entry spans this line and the next one
                                    if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitResultsList.get(i))) >= 10 && Integer.valueOf(findStringBerweenBrackets("[", "]", splitResultsList.get(i))) < 50 && i + 1 < splitResultsList.size() && splitResultsList.get(i).length() > 20 && splitResultsList.get(i + 1).length() > 21) {

                                        // The id is the id slices of both lines joined together.
                                        // The fields are both lines' field text joined with a
                                        // comma, so a valid pair yields 18 fields.
                                        inverterIdArray.add(String.format("%s%s", splitResultsList.get(i).substring(12, 18), splitResultsList.get(i + 1).substring(13, 19)));

                                        multiInverterArray.add(Arrays.asList(String.format("%s,%s", splitResultsList.get(i).substring(20, splitResultsList.get(i).length() - 1), splitResultsList.get(i + 1).substring(21, splitResultsList.get(i + 1).length() - 1)).split(",")));

                                        // Skips the pair's second line. Together with the
                                        // increment at the end of the loop, the scan moves past
                                        // both lines.
                                        i += 1;

                                    } else if (Integer.valueOf(findStringBerweenBrackets("[", "]", splitResultsList.get(i))) < 10 && i + 1 < splitResultsList.size() && splitResultsList.get(i).length() > 19 && splitResultsList.get(i + 1).length() > 20) {

                                        String firstBCSubString = splitResultsList.get(i).substring(11, 17);

                                        String secondBCSubString = splitResultsList.get(i + 1).substring(12, 18);

                                        inverterIdArray.add(String.format("%s%s", splitResultsList.get(i).substring(11, 17), splitResultsList.get(i + 1).substring(12, 18)));

                                        multiInverterArray.add(Arrays.asList(String.format("%s,%s", splitResultsList.get(i).substring(19, splitResultsList.get(i).length() - 1), splitResultsList.get(i + 1).substring(20, splitResultsList.get(i + 1).length() - 1)).split(",")));

                                        i += 1;

                                    }

                                }

                            }

                            i += 1;

                        }

                        // Constants receives these same list objects. The clear() calls at the
                        // start of the next parsed frame therefore also empty what other screens
                        // read through Constants.
                        Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;

                        Constants.getInstance().inverterIDArray = inverterIdArray;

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

                        i = 0;

                        while (i < multiInverterArray.size()) {

                            // An entry with at most ten fields is treated as inverter-only and
                            // needs at least nine. A longer entry is a BC pair and needs at least
                            // eighteen. Entries outside these sizes add nothing to any list.
                            if (multiInverterArray.get(i).size() <= 10) {

                                if (multiInverterArray.get(i) != null) {

                                    if (multiInverterArray.get(i).size() > 8) {

                                        // Inverter field order: 0 status, 1 signal, 2 PV voltage,
                                        // 3 PV current, 4 AC voltage, 6 AC current, 7 temperature,
                                        // 8 generation. Field 5 is not read.
                                        inverterStatusArray.add(multiInverterArray.get(i).get(0));

                                        inverterSignalArray.add(multiInverterArray.get(i).get(1));

                                        pvVoltageArray.add(multiInverterArray.get(i).get(2));

                                        pvCurrentArray.add(multiInverterArray.get(i).get(3));

                                        acVoltageArray.add(multiInverterArray.get(i).get(4));

                                        acCurrentArray.add(multiInverterArray.get(i).get(6));

                                        temperatureArray.add(multiInverterArray.get(i).get(7));

                                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(8));

                                        numberOfInverters = inverterStatusArray.size();

                                        // These placeholders keep every BC list the same length as
                                        // the inverter lists.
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

                            } else {

                                if (multiInverterArray.get(i) != null) {

                                    if (multiInverterArray.get(i).size() > 17) {

                                        // The first nine fields are BC: 0 mode, 1 signal, 2
                                        // potential, 3 current, 4 current signal, 5 charge level,
                                        // 6 charge watt, 7 temperature, 8 charging. Fields 9 to 17
                                        // are the inverter part, in the same order as an
                                        // inverter-only entry shifted by nine.
                                        bcModeArray.add(multiInverterArray.get(i).get(0));

                                        bcSignalArray.add(multiInverterArray.get(i).get(1));

                                        bcPotentialArray.add(multiInverterArray.get(i).get(2));

                                        bcCurrentArray.add(multiInverterArray.get(i).get(3));

                                        bcCurrentSignalArray.add(multiInverterArray.get(i).get(4));

                                        bcChargeLevelArray.add(multiInverterArray.get(i).get(5));

                                        bcChargingArray.add(multiInverterArray.get(i).get(8));

                                        bcTemperatureArray.add(multiInverterArray.get(i).get(7));

                                        bcChargeWatt.add(multiInverterArray.get(i).get(6));

                                        inverterStatusArray.add(multiInverterArray.get(i).get(9));

                                        inverterSignalArray.add(multiInverterArray.get(i).get(10));

                                        pvVoltageArray.add(multiInverterArray.get(i).get(11));

                                        pvCurrentArray.add(multiInverterArray.get(i).get(12));

                                        acVoltageArray.add(multiInverterArray.get(i).get(13));

                                        acCurrentArray.add(multiInverterArray.get(i).get(15));

                                        temperatureArray.add(multiInverterArray.get(i).get(16));

                                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(17));

                                        numberOfInverters = inverterStatusArray.size();

                                    }

                                }

                            }

                            i += 1;

                        }

                        // A list is handed to Constants only when it has at least one element.
                        if(inverterStatusArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                        }

                        if(inverterSignalArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageInverterSignalArray = inverterSignalArray;
                        }

                        if(pvVoltageArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                        }

                        if(pvCurrentArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                        }

                        if(acVoltageArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                        }

                        if(acCurrentArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                        }

                        if(temperatureArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                        }

                        if(inverterPowerGenerationArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;
                        }

                        if(bcModeArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcModeArray = bcModeArray;
                        }

                        if(bcSignalArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcSignalArray = bcSignalArray;
                        }

                        if(bcPotentialArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcPotentialArray = bcPotentialArray;
                        }

                        if(bcCurrentArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcCurrentArray = bcCurrentArray;
                        }

                        if(bcCurrentSignalArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcCurrentSignArray = bcCurrentSignalArray;
                        }

                        if(bcChargeLevelArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcChargeLevelArray = bcChargeLevelArray;
                        }

                        if(bcChargingArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcChargingArray = bcChargingArray;
                        }

                        if(bcTemperatureArray.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcTemperatureArray = bcTemperatureArray;
                        }

                        if(bcChargeWatt.size() != 0) {
                            Constants.getInstance().thirdPageAndFourthPageBcChargeWattArray = bcChargeWatt;
                        }

                        // Index 0 is parsed as a float from character 19 up to the one before the
                        // last. A line of 19 characters or fewer is skipped and leaves
                        // currentProduction unchanged. A non-numeric slice throws
                        // NumberFormatException.
                        if (splitResultsList.get(0) != null) {

                            if (splitResultsList.get(0).length() > 19) {

                                currentProduction = Float.valueOf((splitResultsList.get(0)).substring(19, (splitResultsList.get(0)).length() - 1));

                                // Each parsed frame adds one element to the Constants history, and
                                // the views read its last element.
                                Constants.getInstance().firstPageCurrentProduction.add(String.valueOf(currentProduction));

                            }

                        }

                        if (splitResultsList.get(1) != null) {

                            if (splitResultsList.get(1).length() > 20) {

                                currentConsumption = Float.valueOf((splitResultsList.get(1)).substring(20, (splitResultsList.get(1)).length() - 1));

                                // Values from -300 to 0 inclusive are stored and shown as 0. For
                                // example, -150 becomes 0, while -400 and 50 are kept as they are.
                                if (!(currentConsumption <= 0 && currentConsumption >= -300)) {

                                    Constants.getInstance().firstPageConsumption.add(String.valueOf(currentConsumption));

                                } else {

                                    currentConsumption = 0.0f;
                                    Constants.getInstance().firstPageConsumption.add(String.valueOf(currentConsumption));

                                }

                            }

                        }

                        if (splitResultsList.get(2) != null) {

                            if (splitResultsList.get(2).length() > 17) {

                                currentCharging = Float.valueOf((splitResultsList.get(2)).substring(17, (splitResultsList.get(2)).length() - 1));

                                Constants.getInstance().firstPageBatteriesChargineLegionThree.add(String.valueOf(currentCharging));

                            }

                        }

                        if (splitResultsList.get(3) != null) {

                            if (splitResultsList.get(3).length() > 17) {

                                todayPeakPower = Float.valueOf((splitResultsList.get(3)).substring(17, (splitResultsList.get(3)).length() - 1));

                                Constants.getInstance().firstPageTodayPeakPower.add(String.valueOf(todayPeakPower));

                            }

                        }

                        if (splitResultsList.get(4) != null) {

                            if (splitResultsList.get(4).length() > 22) {

                                todayEnergyProduced = Float.valueOf((splitResultsList.get(4)).substring(22, (splitResultsList.get(4)).length() - 1));

                                Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.add(String.valueOf(todayEnergyProduced));

                            }

                        }

                        if (splitResultsList.get(5) != null) {

                            if (splitResultsList.get(5).length() > 27) {

                                // Kept as text in Constants and split into hourly values further
                                // down.
                                todayEnergyProducedHourString = (splitResultsList.get(5)).substring(27, (splitResultsList.get(5)).length() - 1);

                                String sumTodayEnergyProducedHourString = todayEnergyProducedHourString.toString();

                                Constants.getInstance().firstPageAndSecondPageTodayProducedHour = sumTodayEnergyProducedHourString;

                            }

                        }

                        if (splitResultsList.get(6) != null) {

                            if (splitResultsList.get(6).length() > 22) {

                                monthEnergyProduced = Float.valueOf((splitResultsList.get(6)).substring(22, (splitResultsList.get(6)).length() - 1));

                                Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.add(String.valueOf(monthEnergyProduced));

                            }

                        }

                        if (splitResultsList.get(7) != null) {

                            if (splitResultsList.get(7).length() > 26) {

                                monthEnergyProducedDayString = (splitResultsList.get(7)).substring(26, (splitResultsList.get(7)).length() - 1);

                                String sumMonthEnergyProducedDayString = monthEnergyProducedDayString.toString();

                                Constants.getInstance().firstPageAndSecondPageMonthProducedDay = sumMonthEnergyProducedDayString;

                            }

                        }

                        if (splitResultsList.get(8) != null) {

                            if (splitResultsList.get(8).length() > 21) {

                                yearEnergyProduced = Float.valueOf((splitResultsList.get(8)).substring(21, (splitResultsList.get(8)).length() - 1));

                                Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.add(String.valueOf(yearEnergyProduced));

                            }

                        }

                        if (splitResultsList.get(9) != null) {

                            if (splitResultsList.get(9).length() > 27) {

                                yearEnergyProducedMonthString = (splitResultsList.get(9)).substring(27, (splitResultsList.get(9)).length() - 1);

                                String sumYearEnergyProducedMonthString = yearEnergyProducedMonthString.toString();

                                Constants.getInstance().firstPageAndSecondPageYearProducedMonth = sumYearEnergyProducedMonthString;

                            }

                        }

                        if (splitResultsList.get(10) != null) {

                            if (splitResultsList.get(10).length() > 20) {

                                howManyNumberOfInverters = Integer.valueOf((splitResultsList.get(10)).substring(20, (splitResultsList.get(10)).length() - 1));

                            }

                        }

                        todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));

                        monthEnergyProducedDay = Arrays.asList(monthEnergyProducedDayString.split(","));

                        yearEnergyProducedMonth = Arrays.asList(yearEnergyProducedMonthString.split(","));

                        // The chart and the text views are updated only when the hour list has
                        // exactly 24 entries. Otherwise only Constants receives this frame's
                        // values.
                        if (todayEnergyProducedHour.size() == 24) {

                            if (values != null) {
                                values.clear();
                            }

                            columns.clear();

                            List<Column> columnList = new ArrayList<>();

                            // One single-value column per hour, coloured as in initializeChart. A
                            // non-numeric hour value throws NumberFormatException before the chart
                            // is replaced.
                            for (int j = 0; j < 24; j++) {

                                List<SubcolumnValue> values = new ArrayList<>();

                                for (int k = 0; k < 1; ++k) {

                                    values.add(new SubcolumnValue(Float.valueOf(todayEnergyProducedHour.get(j)), Color.argb(180, 16, 103, 192)));

                                }

                                Column column = new Column(values);
                                column.setHasLabels(hasLabels);
                                column.setHasLabelsOnlyForSelected(hasLabelForSelected);
                                columnList.add(column);

                            }

                            data = new ColumnChartData(columnList);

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

                            // These views are refreshed only inside the 24-hour branch, from the
                            // values parsed in this frame.
                            currentProductionTextView.setText(String.format("%.0f W", currentProduction));

                            homeConsumptionTextView.setText(String.format("%.0f W", currentConsumption + currentProduction));

                            energyProducedTextView.setText(String.format("%.0f Wh", todayEnergyProduced));

                            float new_energy_variable = todayEnergyProduced;

                            // Today's Wh divided by 1000, times the cost per kWh, prefixed with "$
                            // ". For example, 2500 Wh at 0.30 shows "$ 0.75".
                            new_energy_variable = (new_energy_variable/1000) * Float.valueOf(Constants.getInstance().getCostPerKwh());
                            String newEnergyString = String.format("$ %.2f", new_energy_variable);
                            energyValueTextView.setText(newEnergyString);

                            gridConsumptionTextView.setText(String.format("%.0f W", currentConsumption));

                            batteriesChargingTextView.setText(String.format("%.0f W", currentCharging));

                        }

                    }

                }

                // Once the BEGIN/END test above passes, the buffer is always emptied, whether or
                // not the size checks allowed parsing. The next frame therefore starts clean.
                splitResultsList.clear();
                tempStringLongString.setLength(0);

            } else {

                // Here BEGIN is missing or does not come before the last END. Text from the last
                // BEGIN onward is kept so later chunks can complete the frame; with no BEGIN at
                // all, the buffer is emptied.
                int indexBegin = tempStringLongString.lastIndexOf("BEGIN");

                if (indexBegin >= 0) {

                    String beginString = tempStringLongString.substring(indexBegin);

                    tempStringLongString = new StringBuffer(beginString);

                } else {

                    tempStringLongString.setLength(0);

                }

            }

            // The spinner closes after any frame that had all labels, including one that arrives
            // during a sync.
            if (progressHUD != null) {
                progressHUD.dismiss();
            }

        }

        // Sync and save replies are handled only once the '>' prompt is in the buffer. This block
        // runs after the frame check above and always empties the buffer at its end.
        if (tempStringLongString.toString().contains(">")) {

            // A save reply ends the exchange by sending exit.
            if (tempStringLongString.toString().contains("save done")) {

                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);

            }

            // A flashday reply is cut into four slices. The day lies between "Day"+4 and two
            // characters before the first "Month". The month lies between "Month"+6 and two before
            // the first "Year". The year runs from "Year"+5 to the first colon, and the value from
            // after that colon to the first '>'.
            if (tempStringLongString.toString().contains("Flash Day")) {

                int indexOfDay = tempStringLongString.indexOf("Day");

                int indexOfColon = tempStringLongString.indexOf("Month");

                int indexOfMonth = tempStringLongString.indexOf("Month");

                int indexOfColon2 = tempStringLongString.indexOf("Year");

                int indexOfYear = tempStringLongString.indexOf("Year");

                int indexOfColon3 = tempStringLongString.indexOf(":");

                int indexOfColon4 = tempStringLongString.indexOf(":");

                int indexOfLagerSign = tempStringLongString.indexOf(">");

                // Every slice is checked with isValidRange first. If any fails, nothing is stored
                // or sent and the buffer is cleared below, so no further request follows.
                if (isValidRange(tempStringLongString, indexOfDay + 4, indexOfColon - 2)
                        && isValidRange(tempStringLongString, indexOfMonth + 6, indexOfColon2 - 2)
                        && isValidRange(tempStringLongString, indexOfYear + 5, indexOfColon3)
                        && isValidRange(tempStringLongString, indexOfColon4 + 1, indexOfLagerSign)) {

                    String dayString = tempStringLongString.substring(indexOfDay + 4, indexOfColon - 2);

                    String monthString = tempStringLongString.substring(indexOfMonth + 6, indexOfColon2 - 2);

                    String yearString = tempStringLongString.substring(indexOfYear + 5, indexOfColon3);

                    String dataValueString = tempStringLongString.substring(indexOfColon4 + 1, indexOfLagerSign);

                    // The key is the two-digit month, the two-digit day, the literal 20 and the
                    // two-digit year, in that order.
                    String finalDateString = String.format("%02d%02d20%02d", Integer.valueOf(monthString), Integer.valueOf(dayString), Integer.valueOf(yearString));

                    // A day number of 255 ends the day phase. Any other number is stored under the
                    // key and the next day is requested; for example, day 12 sends "get flashday
                    // 00012\r".
                    if (Integer.valueOf(dayString) != 255) {

                        SharedPreferences.Editor editor = (getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE)).edit();

                        editor.putString(finalDateString, dataValueString);

                        editor.apply();

                        day++;

                        tempStringLongString.setLength(0);

                        String sendingString = String.format("get flashday %05d\r", day);

                        sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);


                    } else {

                        tempStringLongString.setLength(0);

                        // Starts the month phase with the current month counter, for example "get
                        // flashmonth 001\r" for 1.
                        String sendingString = String.format("get flashmonth %03d\r", month);

                        sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);
                    }

                }


            }

            // Same slicing as the day case, minus the day field. The key is the two-digit month,
            // then 20, then the two-digit year.
            if (tempStringLongString.toString().contains(("Flash Month"))) {

                int indexOfMonth = tempStringLongString.indexOf("Month");

                int indexOfColon2 = tempStringLongString.indexOf("Year");

                int indexOfYear = tempStringLongString.indexOf("Year");

                int indexOfColon3 = tempStringLongString.indexOf(":");

                int indexOfColon4 = tempStringLongString.indexOf(":");

                int indexOfLagerSign = tempStringLongString.indexOf(">");

                if (isValidRange(tempStringLongString, indexOfMonth + 6, indexOfColon2 - 2)
                        && isValidRange(tempStringLongString, indexOfYear + 5, indexOfColon3)
                        && isValidRange(tempStringLongString, indexOfColon4 + 1, indexOfLagerSign)) {

                    String monthString = tempStringLongString.substring(indexOfMonth + 6, indexOfColon2 - 2);

                    String yearString = tempStringLongString.substring(indexOfYear + 5, indexOfColon3);

                    String dataValueString = tempStringLongString.substring(indexOfColon4 + 1, indexOfLagerSign);

                    String finalDateString = String.format("%02d20%02d", Integer.valueOf(monthString), Integer.valueOf(yearString));

                    // A month of 255 ends the month phase and starts the year phase with a
                    // two-digit counter, for example "get flashyear 01\r".
                    if (Integer.valueOf(monthString) != 255) {

                        SharedPreferences.Editor editor = (getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE)).edit();

                        editor.putString(finalDateString, dataValueString);

                        editor.apply();

                        month++;

                        tempStringLongString.setLength(0);

                        String sendingString = String.format("get flashmonth %03d\r", month);

                        sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);


                    } else {

                        tempStringLongString.setLength(0);

                        String sendingString = String.format("get flashyear %02d\r", year);

                        sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);
                    }

                }


            }

            // Year replies are keyed as 20 followed by the two-digit year. Storing and stepping
            // work as in the day and month phases.
            if (tempStringLongString.toString().contains("Flash Year")) {

                int indexOfYear = tempStringLongString.indexOf("Year");

                int indexOfColon3 = tempStringLongString.indexOf(":");

                int indexOfColon4 = tempStringLongString.indexOf(":");

                int indexOfLagerSign = tempStringLongString.indexOf(">");

                if (isValidRange(tempStringLongString, indexOfYear + 5, indexOfColon3)
                        && isValidRange(tempStringLongString, indexOfColon4 + 1, indexOfLagerSign)) {

                    String yearString = tempStringLongString.substring(indexOfYear + 5, indexOfColon3);

                    String dataValueString = tempStringLongString.substring(indexOfColon4 + 1, indexOfLagerSign);

                    String finalDateString = String.format("20%02d", Integer.valueOf(yearString));

                    // A year of 255 ends the sync: the spinner is dismissed and exit is sent.
                    if (Integer.valueOf(yearString) != 255) {

                        SharedPreferences.Editor editor = (getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE)).edit();

                        editor.putString(finalDateString, dataValueString);

                        editor.apply();

                        year++;

                        tempStringLongString.setLength(0);

                        String sendingString = String.format("get flashyear %02d\r", year);

                        sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);


                    } else {


                        progressHUD.dismiss();

                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
                    }

                }


            }

            // Every buffer that holds a prompt is emptied here, whether or not any branch above
            // matched.
            tempStringLongString.setLength(0);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a dialog from staying attached to the window after the fragment is
        // destroyed.
        if (alert11 != null) {

            alert11.dismiss();

        }

    }

    /**
     * Starts the manager's scan on the UI thread and schedules mStopScanTask after SCAN_PERIOD.
     * Does nothing when no manager is set.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);

        }
    }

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
     * Creates the fragment and stores msg in its arguments under the key "msg".
     */
    public static FirstFragmentLegionThree newInstance(String msg) {
        FirstFragmentLegionThree f = new FirstFragmentLegionThree();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Today's date as yyyyMMdd. It is stored as the once-per-day marker for the sync prompt.
     */
    private String getCurrentTimeStampyymmdd() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Gets the position from SimpleLocation and opens the location settings when location is off.
     * It then fetches weather JSON with Ion and fills the three weather views in the callback.
     */
    private void retrieveWeatherData() {

        location = new SimpleLocation(getActivity());

        if (!location.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(getActivity());
        }

        // The base URL comes from the weather_url system property, falling back to the string
        // resource. Latitude and longitude are appended as query parameters.
        String url = System.getProperty("weather_url", getString(R.string.weather_url)) + "?lat="+location.getLatitude() + "&lon="+location.getLongitude()+"&appid=YOUR_OPENWEATHERMAP_API_KEY";

        Ion.with(getActivity())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request, or a reply without "main", leaves the views unchanged.
                        // The exception argument is not examined.
                        if (result != null && result.has("main")) {

                            JsonObject main = result.getAsJsonObject("main");
                            String temp = main.get("temp").toString();

                            // temperature arrives in Kelvin
                            if(Constants.getInstance().getTemperatureUnits() == "\u02daC") {
                                // The value is truncated before subtracting: 293.7 gives 293 - 273
                                // = 20 °C. The Fahrenheit branch uses integer arithmetic, so 20 *
                                // 9 / 5 + 32 = 68 °F.
                                textViewTemp.setText(String.valueOf((int) Float.parseFloat(temp) - 273) + " \u02daC");
                            } else {
                                textViewTemp.setText(String.valueOf((((int) Float.parseFloat(temp) - 273) * 9 / 5 + 32)) + " \u02daF");
                            }


                            JsonObject sysData = result.getAsJsonObject("sys");
                            String sunrise = sysData.get("sunrise").toString();
                            String sunset = sysData.get("sunset").toString();

                            // Daylight length is the absolute difference between the sunrise and
                            // sunset times in seconds, divided by 3600 with integer division. For
                            // example, 45000 s shows "12 hrs".
                            long totalSecs = Math.abs(Long.parseLong(sunrise) - Long.parseLong(sunset));

                            long hours = totalSecs / 3600;

                            textViewSun.setText(String.valueOf(hours) + " hrs");

                            // Cloud cover is shown as the raw clouds.all value followed by a
                            // percent sign.
                            String cloudData = result.getAsJsonObject("clouds").get("all").toString();

                            textViewCloud.setText(cloudData + " %");

                        }
                    }
                });
    }

    /**
     * Builds 24 single-value columns from todayEnergyProducedHour, padding missing hours with 0 so
     * the chart always has 24 columns. A longer list is cut to its first 24 values.
     */
    private void initializeChart() {

        List<Column> columnList = new ArrayList<>();

        for (int j = 0; j < 24; j++) {

            List<SubcolumnValue> values = new ArrayList<>();

            // The inner loop runs once, giving each column a single subcolumn.
            for (int k = 0; k < 1; ++k) {

                if (todayEnergyProducedHour.size() > j) {
                    values.add(new SubcolumnValue(Float.valueOf(todayEnergyProducedHour.get(j)), Color.argb(180, 16, 103, 192)));
                } else {
                    values.add(new SubcolumnValue(0.0f, Color.argb(180, 16, 103, 192)));
                }

            }

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columnList.add(column);

        }

        data = new ColumnChartData(columnList);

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
     * Attached to the chart in onCreateView. Both callbacks are empty, so selecting a column
     * changes nothing on this screen.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        }

        @Override
        public void onValueDeselected() {


        }
    }

    /**
     * True only when a default adapter exists, is enabled and reports the headset profile as
     * connected. A device without Bluetooth gives false.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }

    /**
     * Starts the sync at the current day counter; for example, 1 sends "get flashday 00001\r". The
     * buffer is cleared first, so the reply is read from its start.
     */
    public void syncHistoricalData() {

        String dayInt = String.format("%05d", day);

        tempStringLongString.setLength(0);

        String sendingString = String.format("get flashday %s\r", dayInt);

        sendingStringThroughPLXBluetoothLib(getContext(), sendingString, deviceAddress);

    }

    /**
     * Guards the substring calls in the sync parser. For example, start 5 with end 3, or an end
     * past the buffer length, returns false.
     */
    private static boolean isValidRange(CharSequence text, int start, int end) {
        return start >= 0 && start <= end && end <= text.length();
    }

    /**
     * True only when str occurs exactly once, checked by searching the text after the first match
     * again. "ab" in "xab" gives true, in "xabyab" gives false, and a string without it gives
     * false.
     */
    public Boolean checkSubstringOnlyAppearOnce(String str, String stringQuery) {
        if (stringQuery.contains(str)) {
            int pos = stringQuery.indexOf(str);
            String newString = stringQuery.substring(pos + str.length());
            if (newString.contains(str)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The bracket characters are fixed; the result is the text between the first '[' and the first
     * ']', provided ']' comes after '['. Otherwise it returns "50", which falls outside both
     * ranges the entry parser accepts, so the line is skipped.
     */
    public String findStringBerweenBrackets(String STARTING_POINT, String END_POINT, String input) {
        if (input.contains("[") && input.contains("]") && input.indexOf("]") > input.indexOf("[")) {

            return input.substring(input.indexOf("[") + 1, input.indexOf("]"));

        } else {

            return "50";

        }
    }

    /**
     * Counts each character by comparing the length before and after removing it. The line must
     * contain exactly 8 commas and exactly one colon, star, '[' and ']'. For example, "a,b,c"
     * loses 2 characters when its commas are removed, so it fails.
     */
    public Boolean checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(String originalString) {

        String input = String.format("%s", originalString);

        String commaRemoved = input.replaceAll(",", "");

        String colonRemoved = String.format("%s", originalString).replaceAll(":", "");

        String starRemoved = String.format("%s", originalString).replaceAll("\\*", "");

        String leftBraRemoved = String.format("%s", originalString).replaceAll("\\[", "");

        String rightBraRemoved = String.format("%s", originalString).replaceAll("]", "");

        if (originalString.length() - commaRemoved.length() != 8) {
            return false;
        }

        if (originalString.length() - colonRemoved.length() != 1) {
            return false;
        }

        if (originalString.length() - starRemoved.length() != 1) {
            return false;
        }

        if (originalString.length() - leftBraRemoved.length() != 1) {
            return false;
        }

        if (originalString.length() - rightBraRemoved.length() != 1) {
            return false;
        }



        return true;
    }

}
