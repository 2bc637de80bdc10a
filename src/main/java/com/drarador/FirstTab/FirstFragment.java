/*
 * Shows live solar-production figures read over Bluetooth LE, local weather and a 24-column hourly
 * chart, and can pull the device's stored day, month and year history. onResume starts and binds
 * ZentriOSBLEService and registers a local receiver; onPause undoes both. Once bound, the
 * service's manager is set to string mode and either asks whether to sync history or sends
 * "exit\r". Incoming text chunks collect in one shared buffer: a block between BEGIN and END is
 * parsed at fixed offsets into the Constants singleton, views and chart. Replies holding ">" drive
 * a day, then month, then year request chain whose records are saved in the "HistoricalData"
 * preferences.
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
import android.preference.PreferenceManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.drarador.Model.Constants;
import com.drarador.Model.GlideSetLayoutBackgroundImage;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import im.delight.android.location.SimpleLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class FirstFragment extends Fragment {
    private static final String TAG = "FirstFragment";



    RelativeLayout mRelativeLayout;

    private static final String LOC_PERM = "android.permission.ACCESS_COARSE_LOCATION";
    private static final int LOC_ENABLE_REQ_CODE = 2;

    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final long SCAN_PERIOD = 30000;
    private static final long CONNECT_TIMEOUT_MS = 30000;


    private SimpleLocation location;

    private TextView textViewTemp;
    private TextView textViewSun;
    private TextView textViewCloud;



    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;

    private BroadcastReceiver mBroadcastReceiver;


    /**
     * Filled from ZentriOSBLEManagerSingleton in onCreateView and onResume, then replaced by the
     * bound service's manager in onServiceConnected; every command in this class is written
     * through it.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Created anew in each onResume; the ACTION_CONNECTED branch removes the connect-timeout task
     * from it.
     */
    private Handler mHandler;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;



    protected Activity mActivity;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    /**
     * mBound is set and cleared by the service connection; mConnecting and mConnected are updated
     * by the connect, disconnect and error broadcasts.
     */
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;



    private Menu menu;




    private ColumnChartView chart;
    private ColumnChartData data;

    private TextView currentProductionTextView;
    private TextView currentConsumptionTextView;
    private TextView energyProducedTextView;
    private TextView energyValueTextView;

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private static final int DEFAULT_DATA = 0;
    private int dataType = DEFAULT_DATA;

    private ArrayList todayPrefixArray = new ArrayList();
    private ArrayList<Column> columns = new ArrayList<>();

    private ArrayList<SubcolumnValue> values = new ArrayList<>();
    private Float finalResultForEnergyProducedToday;

    private ArrayList<Float> currentProductionArray = new ArrayList<>();

    /**
     * Cannot be cancelled by the user. It is shown while no production value is cached or while a
     * history sync runs, and it is dismissed after each END-terminated report is handled.
     */
    KProgressHUD progressHUD;

    // Bluetooth Stuff Start

    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";


    // Bluetooth Stuff End

    int inverterTableId = 0;

    String name = "";

    /**
     * Collects the string chunks the service broadcasts until a complete reply is present. It is
     * cleared before each command is written and after each reply is handled, so one reply is
     * never parsed together with the text of another.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    int numberOfInverters = 0;
    /**
     * One entry per inverter line of a status report, holding that line's comma-separated fields;
     * the per-field lists below are filled from it by position.
     */
    public List<List<String>> multiInverterArray = new ArrayList<>();

    public List<String> inverterIdArray = new ArrayList<>();
    public List<String> inverterStatusArray = new ArrayList<>();
    public List<String> pvVoltageArray = new ArrayList<>();
    public List<String> pvCurrentArray = new ArrayList<>();
    public List<String> pvPowerArray = new ArrayList<>();
    public List<String> acVoltageArray = new ArrayList<>();
    public List<String> acCurrentArray = new ArrayList<>();
    public List<String> acPowerArray = new ArrayList<>();
    public List<String> temperatureArray = new ArrayList<>();
    public List<String> inverterPowerGenerationArray = new ArrayList<>();



    // data for text views

    float currentProduction = 0;
    float currentConsumption = 0;
    float todayPeakPower = 0;
    float todayEnergyProduced = 0;
    /**
     * Hour-by-hour energy values split from the report's hourly line; hourlyEnergyAt reads it to
     * size the 24 chart columns.
     */
    List<String> todayEnergyProducedHour = new ArrayList<>();
    String todayEnergyProducedHourString ="";
    String todayEnergyProducedHourStringCopy = "";
    float monthEnergyProduced = 0;
    List<String> monthEnergyProducedDay = new ArrayList<>();
    String monthEnergyProducedDayString ="";
    String monthEnergyProducedDayStringCopy = "";
    float yearEnergyProduced = 0;
    List<String> yearEnergyProducedMonth = new ArrayList<>();
    String yearEnergyProducedMonthString ="";
    String yearEnergyProducedMonthStringCopy = "";
    int howManyNumberOfInverters;



    // historical data sync counters

    int day = 0;
    int month = 0;
    int year = 0;



    /**
     * Kept so onDestroy can dismiss the history prompt if it is still showing.
     */
    AlertDialog alert11;

    public FirstFragment() {

    }

    /**
     * Builds the view, then fills the text views from the last values cached in Constants so the
     * page shows data before any new report arrives.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.first_frag, container, false);

        setHasOptionsMenu(true);

        // requireNonNull throws if the fragment is not attached to an activity at this point.
        progressHUD = KProgressHUD.create(Objects.requireNonNull(getActivity()))
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        mRelativeLayout = view.findViewById(R.id.first_frag_layout);
        GlideSetLayoutBackgroundImage.SetFragmentRelativeLayoutBackgroundImage(FirstFragment.this, mRelativeLayout);


        // A spinner is shown only when nothing is cached yet; it stays up until the first report
        // has been handled.
        if(Constants.getInstance().firstPageCurrentProduction.size() == 0) {
            progressHUD.show();

        }


        textViewSun = view.findViewById(R.id.first_frag_sun);
        textViewCloud = view.findViewById(R.id.first_frag_cloud);
        textViewTemp = view.findViewById(R.id.first_frag_temp);

        retrieveWeatherData();


        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());



        chart = view.findViewById(R.id.chart);
        chart.setZoomEnabled(false);
        chart.setOnValueTouchListener(new ValueTouchListener());

        currentProductionTextView = view.findViewById(R.id.first_frag_current_production_label);
        energyProducedTextView = view.findViewById(R.id.first_frag_energy_production_label);
        energyValueTextView = view.findViewById(R.id.first_frag_energy_value_label);
        currentConsumptionTextView = view.findViewById(R.id.first_frag_current_consumption_label);



        if(Constants.getInstance().firstPageCurrentProduction.size() > 0) {
            // Each cache list holds one string per report received, and the last one is shown.
            // %.0f rounds half up, so a cached "1234.5" shows as "1235 W".
            currentProductionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");
        }

        if(Constants.getInstance().firstPageConsumption.size() > 0) {
            currentConsumptionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageConsumption.get(Constants.getInstance().firstPageConsumption.size() - 1))) + " W");
        }

        if(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {
            energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1))) + " Wh");
        }

        if(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {
            // Converts Wh to kWh and multiplies by the configured cost per kWh. For example, 2500
            // Wh at a cost of 0.12 gives 2.5 × 0.12, shown as "0.30". The live update in the
            // receiver adds a "$ " prefix that this line does not.
            energyValueTextView.setText(String.format("%.2f", (Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1)) / 1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())) ));
        }
        // The returned instance is ignored; the manager is read from the static field that
        // follows.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;








        // todayEnergyProducedHour is still empty in a new instance, so this draws 24 zero-height
        // columns.
        initializeChart();
        return view;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }






    /**
     * The init calls must run before bindService and registerReceiver, because those calls use the
     * connection, receiver and filter that the init calls create.
     */
    @Override
    public void onResume() {
        super.onResume();


        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;




        initBroadcastManager();
        initServiceConnection();

        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Starting the service as well as binding to it lets it keep running after onPause unbinds
        // it.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));

        mHandler = new Handler();

        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        // With BIND_AUTO_CREATE, onServiceConnected fires once the binding is made, and that is
        // where the device is first addressed.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);



        if(Constants.getInstance().firstPageCurrentProduction.size() > 0) {
            currentProductionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageCurrentProduction.get(Constants.getInstance().firstPageCurrentProduction.size() - 1))) + " W");
        }

        if(Constants.getInstance().firstPageConsumption.size() > 0) {
            currentConsumptionTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageConsumption.get(Constants.getInstance().firstPageConsumption.size() - 1))) + " W");
        }

        if(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {
            energyProducedTextView.setText(String.format("%.0f", Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1))) + " Wh");
        }

        if(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() > 0) {
            energyValueTextView.setText(String.format("%.2f", (Float.valueOf(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.get(Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.size() - 1)) / 1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh())) ));
        }


        // The cached hourly string is loaded only when this instance has already parsed a report.
        // A freshly created fragment keeps its empty string, so its chart stays at zero until the
        // next report arrives.
        if(todayEnergyProducedHourString.length() > 0) {
            todayEnergyProducedHourString = Constants.getInstance().firstPageAndSecondPageTodayProducedHour;
            todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));
        }


        initializeChart();

    }



    /**
     * Pairs with onResume: each resume builds a new receiver and connection and registers or binds
     * them, and this releases those same objects.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (mConnection != null) {
            getActivity().unbindService(mConnection);
        }


    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Local Broadcast Manager init.
     */
    public void initBroadcastManager(){
        // Built on the application context so the receiver is tied to the process-wide local
        // broadcast manager rather than to the activity.
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext());
    }

    /**
     * Intent Filter initialization for broadcast receiver registration.
     * This is required to identify the Intent class that user wants to receive.
     */
    public void initReceiverIntentFilter(){
        // These action names must match the strings the service broadcasts; any other action never
        // reaches onReceive.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");

    }


    /**
     * Created anew on each resume so the instance that bindService receives is the same one that
     * onPause later unbinds.
     */
    private void initServiceConnection(){
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();

                mBound = true;
                // Instantiate ZentriOSBLEManager for ZentriOS BLE Command operations


                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // STRING receive mode makes incoming device data arrive as ACTION_STRING_DATA_READ
                // text, which the receiver below appends to the buffer.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

                // The flag is set only when Yes is chosen, so answering No lets the question
                // appear again on the next bind.
                if(Constants.getInstance().historicalDataAlertShowedOnce == false) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Do you want to sync your historical data?");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Yes</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Constants.getInstance().historicalDataAlertShowedOnce = true;
                                    progressHUD.show();
                                    // This sends the first day request; each later request is
                                    // issued by the receiver as each reply is handled.
                                    syncHistoricalData();
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>No</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    if(Constants.getInstance().firstPageCurrentProduction.size() == 0) {
                                        progressHUD.show();
                                    }

                                        // The buffer is cleared before sending so the device's
                                        // reply is not appended to leftover text.
                                        tempStringLongString.setLength(0);
                                        mZentriOSBLEManager.writeData("exit\r");


                                    dialog.cancel();
                                }
                            });


                    alert11 = builder.create();
                    alert11.show();

                } else {

                    tempStringLongString.setLength(0);
                    mZentriOSBLEManager.writeData("exit\r");

                }

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Losing the service sends the user back to the connect page.
                Intent intent = new Intent(getActivity(),ConnectPageActivity.class);
                startActivity(intent);
                mBound = false;
            }
        };
    }

    /**
     * BroadcastReceiver initialization.
     * This is used for receiving intents broadcasted by locally started service.
     */


    private void initBroadcastReceiver() {
        // Handles the service's broadcasts on the main thread. Status reports and history replies
        // share tempStringLongString, and both are dispatched from the ACTION_STRING_DATA_READ
        // case.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // This check runs for every broadcast, whatever its action: if a Bluetooth headset
                // profile is connected, the connect page is opened, and the action is still
                // processed afterwards.
                if(isBluetoothHeadsetConnected()) {
                    Intent intent1 = new Intent(getActivity(),ConnectPageActivity.class);
                    startActivity(intent1);
                }

                String action = intent.getAction();
                switch (action) {
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Log.d(TAG, "onReceive: Legion 2 first fragment 1 disconnected test?????");

                        Intent intent1 = new Intent(getActivity(),ConnectPageActivity.class);
                        startActivity(intent1);

                        break;
                    case "ACTION_CONNECTED":

                        ZentriOSBLEService.getData(intent);

                        mConnected = true;
                        // A completed connection cancels the pending timeout task and has the
                        // service set up its callbacks.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();

                        break;
                    case "ACTION_ERROR":

                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // A failed connect during an attempt only ends the attempt; in any other
                        // state it marks the link as down.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;

                            }
                        }

                        break;
                    case "ACTION_STRING_DATA_READ":



                        // String concatenation turns a null chunk into the text "null" rather than
                        // throwing.
                        String sitAndWait = ZentriOSBLEService.getData(intent) + "";

                        tempStringLongString.append(sitAndWait);




                        // a full status report arrives between BEGIN and END


                        if(tempStringLongString.toString().contains("END")) {

                            String str =  tempStringLongString.toString();
                            // CRLF must be replaced before lone CR; in the other order, each CRLF
                            // would become two line breaks and leave empty lines that shift the
                            // fixed line indexes below.
                            str= str.replaceAll("\r\n", "\n");
                            str= str.replaceAll("\r", "\n");
                            String strArray[] = str.split("\n");
                            List<String> strList = new ArrayList<>();
                            Collections.addAll(strList, strArray);
                            // The last BEGIN is used, so an earlier incomplete report in the
                            // buffer is discarded. A value of -1 (no BEGIN) skips parsing, but the
                            // buffer is still cleared below.
                            Integer indexBegin = strList.lastIndexOf("BEGIN");
                            try {
                            if(indexBegin <1000 && indexBegin >=0) {

                                // Removes every line up to and including BEGIN. For example,
                                // ["x","BEGIN","a","END"] has BEGIN at index 1, so two lines are
                                // removed, leaving ["a","END"].
                                for (int i = 0; i <= indexBegin; i++) {
                                    if (strList.size() != 0) {
                                        strList.remove(0);
                                    }
                                }

                                if (strList.size() != 0) {

                                    // Removes END and everything after it. For example,
                                    // ["a","b","END","junk"] has size 4 and END at index 2, so 4 −
                                    // 2 = 2 lines are removed, leaving ["a","b"]. If no line
                                    // equals END exactly, indexOf returns -1 and the removal loop
                                    // throws; the catch below handles that.
                                    Integer indexEnd = strList.indexOf("END");
                                    Integer size = strList.size();
                                    for (int i = 0; i < (size - indexEnd); i++) {
                                        strList.remove(strList.size() - 1);
                                    }


                                    multiInverterArray.clear();
                                    inverterIdArray.clear();
                                    for (int i = 10; i < strList.size(); i++) {
                                        if (i > 19) {
                                            inverterIdArray.add(strList.get(i).toString().substring(18, 22));
                                            multiInverterArray.add(Arrays.asList(strList.get(i).toString().substring(24, strList.get(i).toString().length()).split(",")));

                                        } else {

                                            inverterIdArray.add(strList.get(i).toString().substring(17, 22));
                                            multiInverterArray.add(Arrays.asList(strList.get(i).toString().substring(23, strList.get(i).toString().length() - 1).split(",")));

                                        }

                                    }

                                    // These are assignments of the same list objects, not copies,
                                    // so the clear() calls on the next report also empty what
                                    // other pages read from Constants.
                                    Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                                    Constants.getInstance().inverterIDArray = inverterIdArray;


                                    inverterStatusArray.clear();
                                    pvVoltageArray.clear();
                                    pvCurrentArray.clear();
                                    pvPowerArray.clear();
                                    acVoltageArray.clear();
                                    acCurrentArray.clear();
                                    acPowerArray.clear();
                                    temperatureArray.clear();
                                    inverterPowerGenerationArray.clear();



                                    int size1 = multiInverterArray.size();
                                    for (int i = 0; i < size1; i++) {

                                        // Field positions: 0 is status, 1 PV voltage, 2 PV
                                        // current, 3 AC voltage, 5 AC current, 6 temperature and 7
                                        // generation; field 4 is not read. A line with fewer than
                                        // eight fields throws, which the catch below handles.
                                        inverterStatusArray.add(multiInverterArray.get(i).get(0));
                                        pvVoltageArray.add(multiInverterArray.get(i).get(1));
                                        pvCurrentArray.add(multiInverterArray.get(i).get(2));
                                        acVoltageArray.add(multiInverterArray.get(i).get(3));
                                        acCurrentArray.add(multiInverterArray.get(i).get(5));
                                        temperatureArray.add(multiInverterArray.get(i).get(6));
                                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(7));


                                        numberOfInverters = inverterStatusArray.size();
                                    }

                                    Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                                    Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;



                                    // Each summary line's value runs from a fixed character offset
                                    // to one character before the end of the line. It is kept in a
                                    // field and also appended to the matching history list in
                                    // Constants, which later visits read.
                                    currentProduction = Float.valueOf(strList.get(0).substring(19, strList.get(0).length() - 1));
                                    Constants.getInstance().firstPageCurrentProduction.add(String.valueOf(currentProduction));


                                    currentConsumption = Float.valueOf(strList.get(1).substring(20, strList.get(1).length() - 1));
                                    Constants.getInstance().firstPageConsumption.add(String.valueOf(currentConsumption));

                                    todayPeakPower = Float.valueOf(strList.get(2).substring(17, strList.get(2).length() - 1));
                                    Constants.getInstance().firstPageTodayPeakPower.add(String.valueOf(todayPeakPower));

                                    todayEnergyProduced = Float.valueOf(strList.get(3).substring(22, strList.get(3).length() - 1));
                                    Constants.getInstance().firstPageAndSecondPageTodayEnergyProduced.add(String.valueOf(todayEnergyProduced));

                                    // The hourly, daily and monthly breakdowns are stored as raw
                                    // comma-separated text and split a few lines below.
                                    todayEnergyProducedHourString = strList.get(4).substring(27, strList.get(4).length() - 1);
                                    String todayHourCopy = todayEnergyProducedHourString.toString();
                                    Constants.getInstance().firstPageAndSecondPageTodayProducedHour = todayHourCopy;

                                    monthEnergyProduced = Float.valueOf(strList.get(5).substring(22, strList.get(5).length() - 1));
                                    Constants.getInstance().firstPageAndSecondPageMonthEnergyProduced.add(String.valueOf(monthEnergyProduced));

                                    monthEnergyProducedDayString = strList.get(6).substring(26, strList.get(6).length() - 1);
                                    String monthDayCopy = monthEnergyProducedDayString.toString();
                                    Constants.getInstance().firstPageAndSecondPageMonthProducedDay = monthDayCopy;


                                    yearEnergyProduced = Float.valueOf(strList.get(7).substring(21, strList.get(7).length() - 1));
                                    Constants.getInstance().firstPageAndSecondPageYearEnergyProduced.add(String.valueOf(yearEnergyProduced));

                                    yearEnergyProducedMonthString = strList.get(8).substring(27, strList.get(8).length() - 1);
                                    String yearMonthCopy = yearEnergyProducedMonthString.toString();
                                    Constants.getInstance().firstPageAndSecondPageYearProducedMonth = yearMonthCopy;

                                    howManyNumberOfInverters = Integer.valueOf(strList.get(9).substring(20, strList.get(9).length() - 1));

                                    // Arrays.asList returns fixed-size lists backed by the split
                                    // arrays; this code only reads them.
                                    todayEnergyProducedHour = Arrays.asList(todayEnergyProducedHourString.split(","));
                                    monthEnergyProducedDay = Arrays.asList(monthEnergyProducedDayString.split(","));
                                    yearEnergyProducedMonth = Arrays.asList(yearEnergyProducedMonthString.split(","));



                                    // show in text views

                                    currentProductionTextView.setText(String.format("%.0f W", currentProduction));
                                    currentConsumptionTextView.setText(String.format("%.0f W", currentConsumption));
                                    energyProducedTextView.setText(String.format("%.0f Wh", todayEnergyProduced));
                                    // Same conversion as in onCreateView: today's Wh divided by
                                    // 1000, times the cost per kWh, shown with a "$ " prefix.
                                    energyValueTextView.setText(String.format("$ %.2f", (todayEnergyProduced / 1000.0f * Float.valueOf(Constants.getInstance().getCostPerKwh()))));



                                    // These clear the fields, but the chart is built from the
                                    // local columns and values lists declared next, which shadow
                                    // those fields.
                                    if (values != null) {
                                        values.clear();
                                    }
                                    columns.clear();


                                    List<Column> columns = new ArrayList<>();


                                    // Rebuilds the chart the same way initializeChart does: one
                                    // column per hour, with hours missing from the report drawn at
                                    // zero.
                                    for (int i = 0; i < 24; ++i) {

                                        List<SubcolumnValue> values = new ArrayList<>();
                                        for (int j = 0; j < 1; ++j) {
                                            values.add(new SubcolumnValue(hourlyEnergyAt(i), Color.argb(180, 16, 103, 192)));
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
                            }
                            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                                Log.w(TAG, "Malformed status report", e);
                            }

                            strList.clear();
                            tempStringLongString.setLength(0);

                            // The spinner is dismissed after any END-terminated block, whether or
                            // not it parsed.
                            progressHUD.dismiss();

                        }


                        // replies to the historical flash data requests end with a prompt
                        if(tempStringLongString.toString().contains(">")) {


                            String saveDone = "save done";
                            String exitValue = "exit done";

                            tempStringLongString.toString().contains(saveDone);
                            tempStringLongString.toString().contains(exitValue);


                            try {
                            // For a reply such as "Flash Day 05, Month 03, Year 21:1234>", the
                            // date runs from 4 characters past the first "Day" to 2 before
                            // "Month", giving "05". The month runs from 6 past "Month" to 2 before
                            // "Year", giving "03". The year runs from 5 past "Year" to the first
                            // ":", giving "21". The value is the text between ":" and ">", giving
                            // "1234".
                            if (tempStringLongString.toString().contains("Flash Day")) {

                                int startIndexForDate = tempStringLongString.indexOf("Day");
                                int endIndexForDate = tempStringLongString.indexOf("Month");

                                String date = tempStringLongString.substring((startIndexForDate+4), (endIndexForDate-2));

                                int startIndexForDate1 = tempStringLongString.indexOf("Month");
                                int endIndexForDate1 = tempStringLongString.indexOf("Year");

                                String monthString = tempStringLongString.substring((startIndexForDate1+6), (endIndexForDate1-2));

                                int startIndexForDate2 = tempStringLongString.indexOf("Year");
                                int endIndexForDate2 = tempStringLongString.indexOf(":");

                                String yearString = tempStringLongString.substring((startIndexForDate2+5), (endIndexForDate2));

                                int startIndexForDate3 = tempStringLongString.indexOf(":");
                                int endIndexForDate3 = tempStringLongString.indexOf(">");

                                String historicalDayEnergyGeneratedValue = tempStringLongString.substring((startIndexForDate3+1), (endIndexForDate3));



                                // The key is month, day, "20" and the two-digit year; the example
                                // above gives "03052021".
                                String tempResultDate = String.format("%02d%02d20%02d", Integer.valueOf(monthString), Integer.valueOf(date), Integer.valueOf(yearString));




                                // A day field of 255 ends the day phase: nothing is stored, and
                                // the month chain starts from the current month counter.
                                if(Integer.valueOf(date) != 255) {

                                    SharedPreferences historicalData = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = historicalData.edit();
                                    editor.putString(tempResultDate, historicalDayEnergyGeneratedValue);
                                    editor.apply();

                                    day++;


                                    tempStringLongString.setLength(0);

                                    // After the counter moves from 5 to 6, this sends "get
                                    // flashday 00006\r"; the reply comes back through this same
                                    // case.
                                    mZentriOSBLEManager.writeData(String.format("get flashday %05d\r", day));



                                }else {

                                    tempStringLongString.setLength(0);


                                    mZentriOSBLEManager.writeData(String.format("get flashmonth %03d\r", month));

                                }

                            }



                            // Each branch clears the buffer before writing its next request, so at
                            // most one of the three Flash blocks acts on a given reply.
                            if (tempStringLongString.toString().contains("Flash Month")) {

                                int startIndexForDate1 = tempStringLongString.indexOf("Month");
                                int endIndexForDate1 = tempStringLongString.indexOf("Year");

                                String monthString = tempStringLongString.substring((startIndexForDate1+6), (endIndexForDate1-2));

                                int startIndexForDate2 = tempStringLongString.indexOf("Year");
                                int endIndexForDate2 = tempStringLongString.indexOf(":");

                                String yearString = tempStringLongString.substring((startIndexForDate2+5), (endIndexForDate2));

                                int startIndexForDate3 = tempStringLongString.indexOf(":");
                                int endIndexForDate3 = tempStringLongString.indexOf(">");

                                String historicalDayEnergyGeneratedValue = tempStringLongString.substring((startIndexForDate3+1), (endIndexForDate3));


                                // For "Flash Month 03, Year 21:5678>", this key is "032021", and
                                // "5678" is stored under it.
                                String tempResultMonth = String.format("%02d20%02d", Integer.valueOf(monthString), Integer.valueOf(yearString));




                                // A month field of 255 ends the month phase and starts the year
                                // chain.
                                if(Integer.valueOf(monthString) != 255) {

                                    SharedPreferences historicalData = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = historicalData.edit();
                                    editor.putString(tempResultMonth, historicalDayEnergyGeneratedValue);
                                    editor.apply();

                                    month++;


                                    tempStringLongString.setLength(0);

                                    mZentriOSBLEManager.writeData(String.format("get flashmonth %03d\r", month));



                                }else {

                                    tempStringLongString.setLength(0);


                                    mZentriOSBLEManager.writeData(String.format("get flashyear %02d\r", year));

                                }

                            }


                            if (tempStringLongString.toString().contains("Flash Year")) {

                                int startIndexForDate2 = tempStringLongString.indexOf("Year");
                                int endIndexForDate2 = tempStringLongString.indexOf(":");

                                String yearString = tempStringLongString.substring((startIndexForDate2+5), (endIndexForDate2));

                                int startIndexForDate3 = tempStringLongString.indexOf(":");
                                int endIndexForDate3 = tempStringLongString.indexOf(">");

                                String historicalDayEnergyGeneratedValue = tempStringLongString.substring((startIndexForDate3+1), (endIndexForDate3));


                                // For "Flash Year 21:9000>", this key is "2021".
                                String tempResultYear = String.format("20%02d", Integer.valueOf(yearString));



                                // A year field of 255 ends the sync by sending "exit\r".
                                if(Integer.valueOf(yearString) != 255) {

                                    SharedPreferences historicalData = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = historicalData.edit();
                                    editor.putString(tempResultYear, historicalDayEnergyGeneratedValue);
                                    editor.apply();

                                    year++;


                                    tempStringLongString.setLength(0);

                                    mZentriOSBLEManager.writeData(String.format("get flashyear %02d\r", year));



                                }else {

                                    tempStringLongString.setLength(0);


                                    mZentriOSBLEManager.writeData("exit\r");

                                }

                            }
                            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                                Log.w(TAG, "Malformed historical data reply", e);
                            }


                            // Any reply containing ">" is discarded after handling, even if it
                            // matched none of the Flash blocks.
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
     * Dismissing the dialog here keeps it from outliving the fragment that created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(alert11 != null) {
            alert11.dismiss();
        }
    }

    /*
     * Factory method for this fragment class. Stores the given text under the "msg" argument.
     */
    public static FirstFragment newInstance(String msg) {
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }




    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

        }

        @Override
        public void onValueDeselected() {

        }

    }




    /**
     * Opens the location settings if location is off, but still builds the request from whatever
     * coordinates SimpleLocation reports. The base URL comes from the "weather_url" system
     * property, falling back to the string resource.
     */
    private void retrieveWeatherData() {
        location = new SimpleLocation(getActivity());

        // if we can't access the location yet
        if (!location.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(getActivity());
        }

        String urlVal = System.getProperty("weather_url", getString(R.string.weather_url)) + "?lat="+location.getLatitude()+"&lon="+location.getLongitude() + "&appid=YOUR_OPENWEATHERMAP_APP_ID";

        Ion.with(getActivity())
                .load(urlVal)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a failed request, the result is null and the views are left
                        // unchanged.
                        if(result != null && result.has("main")) {
                            JsonObject mainObject = result.getAsJsonObject("main");
                            String temperature = mainObject.get("temp").toString();
                            // the API reports Kelvin
                            if ("˚C".equals(Constants.getInstance().getTemperatureUnits())) {
                                // The cast applies to the parsed float before the subtraction, so
                                // 295.8 K becomes 295 − 273 = 22 °C.
                                int temperatureInCelsius = (int) Float.parseFloat(temperature) - 273;
                                textViewTemp.setText(String.valueOf(temperatureInCelsius) + " ˚C");
                            } else {
                                int temperatureInCelsius = (int) Float.parseFloat(temperature) - 273;
                                // Integer arithmetic truncates: 22 × 9 = 198, 198 / 5 = 39, and 39
                                // + 32 gives 71 °F.
                                int temperatureInFahrenheit = (temperatureInCelsius * 9 / 5) + 32;
                                textViewTemp.setText(String.valueOf(temperatureInFahrenheit) + " ˚F");

                            }

                            JsonObject sysObject = result.getAsJsonObject("sys");

                            String sunrise = sysObject.get("sunrise").toString();
                            String sunset = sysObject.get("sunset").toString();


                            // The absolute gap between the sunrise and sunset timestamps, in
                            // seconds, is divided by 3600 and truncated. For example, 45000 s
                            // shows as "12 hrs".
                            long difference = (Long.parseLong(sunrise) - Long.parseLong(sunset));

                            long modOfDifference = difference < 0 ? -difference : difference;

                            long time = modOfDifference / 3600;
                            textViewSun.setText(String.valueOf(time) + " hrs");


                            JsonObject cloudsObject = result.getAsJsonObject("clouds");
                            // The JSON "all" value is shown as received, followed by " %".
                            String cloudsVal = cloudsObject.get("all").toString();
                            textViewCloud.setText(cloudsVal + " %");

                        }
                    }
                });


    }




    /**
     * Draws 24 single-value columns from todayEnergyProducedHour. Labels are off by default, and
     * axes plus the Y-axis name depend on the hasAxes and hasAxesNames fields.
     */
    private void initializeChart() {



        List<Column> columns = new ArrayList<>();


        for (int i = 0; i < 24; ++i) {

            List<SubcolumnValue> values = new ArrayList<>();
            for (int j = 0; j < 1; ++j) {
                values.add(new SubcolumnValue(hourlyEnergyAt(i), Color.argb(180, 16, 103, 192)));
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
     * Returns 0 for any hour past the end of the list and for any entry that is not a number. For
     * example, with 10 entries, hours 10 to 23 return 0, and an empty entry left by ",," also
     * returns 0.
     */
    private float hourlyEnergyAt(int hour) {
        if (hour >= todayEnergyProducedHour.size()) {
            return 0;
        }
        try {
            return Float.valueOf(todayEnergyProducedHour.get(hour));
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * Returns false when the device has no Bluetooth adapter or the adapter is off; otherwise it
     * reports whether the headset profile is connected.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every menu item as handled, without acting on it.
        return true;
    }


    /**
     * With day at 0, this sends "get flashday 00000\r". The buffer is cleared first so the reply
     * is parsed on its own; later requests come from the receiver.
     */
    public void syncHistoricalData() {

        String resultFormatVal = String.format("%05d", day);

        tempStringLongString.setLength(0);


        mZentriOSBLEManager.writeData(String.format("get flashday %s\r",resultFormatVal));

    }






}
