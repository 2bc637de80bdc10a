/*
 * Shows one row per inverter set with its on/off state, and switches all sets at once. Text from
 * ZentriOSBLEService's local broadcasts and from BGX system broadcasts collects in one buffer, and
 * processDataThroughPLXBluetoothLib acts on a ">" prompt reply or on a BEGIN to END block. The
 * block's parse fills parallel per-field lists, shares them with Constants by reference and
 * rebuilds the rows through setRow. onCreateView must run first; onActivityCreated and onResume
 * build the row list and adapter, onResume registers both receivers and binds the service, and
 * onPause undoes them. Static fields let writeData and writeDataForDischargeLimit send without an
 * instance.
 */
package com.drarador.FourthTab;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Most state belongs to the instance, but the manager, device address, HUD, page context and
 * status switch are static, so a newer instance overwrites what an older one set.
 */
public class setupInverterFragment1LegionThree extends Fragment {

    /**
     * The rows handed to the adapter. initializeData replaces this list, so an adapter built
     * before the replacement no longer sees later rebuilds.
     */
    private List<setupInverterWithOrWithoutLegionThree> setupInverter1s;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static so the static writeData can reach it. onCreateView, onResume and the service callback
     * all overwrite this one shared field.
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;

    private ArrayList<String> inverterID = new ArrayList<>();
    /**
     * Replaced by every initializeAdapter call; each row rebuild ends with notifyDataSetChanged on
     * it.
     */
    public setupInverterRVAdapterLegionThree adapter1;

    private Runnable startScanningRunnable;

    /**
     * Registered with the activity in onResume and unregistered from it in onPause.
     */
    private BroadcastReceiver bgxReceiver;


    /**
     * 30000 ms, so a scan runs for 30 s before the stop task is due.
     */
    private static final long SCAN_PERIOD= 30000;

    /**
     * Passed with the enable-Bluetooth request in startBLEEnableIntent.
     */
    private static final int BLE_ENABLE_REQ_CODE= 1;
    private static final int LOC_ENABLE_REQ_CODE= 2;
    /**
     * 30000 ms, which is 30 s.
     */
    private static final long CONNECT_TIMEOUT_MS= 30000;
    /**
     * Five groups of two hex digits, each followed by a colon, then a final pair: 5 × 3 + 2 = 17
     * characters.
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    /**
     * Requested with LOC_ENABLE_REQ_CODE.
     */
    private static final String LOC_PERM= android.Manifest.permission.ACCESS_COARSE_LOCATION;


    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    private boolean mBound = false;
    /**
     * Read together with mConnected in the CONNECT_FAILED case to tell a failed attempt from a
     * lost link.
     */
    private boolean mConnecting = false;
    private ZentriOSBLEService mService;
    /**
     * Set by the connect action, and cleared by the disconnect action or by a CONNECT_FAILED
     * outside an attempt.
     */
    private boolean mConnected = false;
    private Dialog mPermissionRationaleDialog;
    /**
     * Created in onResume; startScan posts to it, and the connect action removes a task from it.
     */
    private Handler mHandler;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Removed from mHandler when ACTION_CONNECTED arrives.
     */
    private Runnable mConnectTimeoutTask;
    /**
     * Posted by startScan to run SCAN_PERIOD later.
     */
    private Runnable mStopScanTask;

    protected Activity mActivity;

    int inverterTableId=0;
    String name="";

    private static String TAG ="setup ivt fragment 1";
    /**
     * Static and shared with writeData. It is refreshed from Constants on each resume.
     */
    static String deviceAddress ="";

    private List<String> inverterIDs = new ArrayList<>();

    /**
     * Collects incoming text from both receivers until a ">" or "END" lets the parser act. It is
     * cleared before each button command and after each parsed reply.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * The parser reads Constants.getInstance().modifingWhichSwitch instead of this field.
     */
    String modifingWhichSwitch = "00";

    Button submitButton;
    Button restoreDefaultsButton;

    /**
     * Wired in onCreateView; both send a command and update every status locally before any reply.
     */
    Button turnAllOn;
    Button turnAllOff;

    /**
     * Static and created in onCreateView, so show and dismiss calls need a view to have been
     * created first.
     */
    static KProgressHUD progressHUD;
    /**
     * This page's application context, for writeDataForDischargeLimit when its caller has none.
     */
    private static Context pageContext;

    /**
     * Row count of the last END block that produced rows; it keeps its old value when a block
     * produced none.
     */
    int numberOfInverters=0;

    long startTime;
    long endTime;
    static Switch inverterStatusSwitch;

    /**
     * Read from the header entry at index 10 of an END response. It is 0 when that entry is
     * missing, too short or not a number.
     */
    int howManyNumberOfInverters;

    /**
     * One inner list per inverter row, holding its values in field order. Index i here matches
     * index i in inverterIdArray.
     */
    public List<List<String>> multiInverterArray  = new ArrayList<List<String>>();
    /**
     * Ids in parse order: 6 characters for a lone inverter, and 12 for a BC set (BC id, then
     * inverter id), which setRow splits apart.
     */
    public List<String> inverterIdArray = new ArrayList<>();
    /**
     * Holds "0" or "1" per inverter, in the same order as inverterIdArray.
     */
    public List<String> inverterStatusArray = new ArrayList<>();
    /**
     * These field lists are filled by position from each row's values in the END branch and then
     * shared with Constants by reference.
     */
    public List<String> pvVoltageArray = new ArrayList<>();
    public List<String> pvCurrentArray = new ArrayList<>();
    public List<String> pvPowerArray = new ArrayList<>();
    public List<String> acVoltageArray = new ArrayList<>();
    public List<String> acCurrentArray = new ArrayList<>();
    public List<String> acPowerArray = new ArrayList<>();
    public List<String> temperatureArray = new ArrayList<>();
    public List<String> inverterPowerGenerationArray = new ArrayList<>();

    /**
     * The last command sent, without its trailing "\r".
     */
    String currentCommands = "";

    int retry =0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the container attaches the returned view itself.
        View v = inflater.inflate(R.layout.setup_inverter_fragment_one_legionthree, container, false);
        // The application context outlives this view, so writeDataForDischargeLimit can still use
        // it after the fragment is gone.
        pageContext = inflater.getContext().getApplicationContext();

        mRecyclerView = v.findViewById(R.id.setup_inverter_one_recycler_view_legionthree);
        // Tells the RecyclerView that changes in its adapter's contents do not change its own
        // size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter is set later, in onActivityCreated and onResume, once the row list exists.
        mRecyclerView.setLayoutManager(mLayoutManager);

        turnAllOn = v.findViewById(R.id.inverter_control_page_turn_all_on_button);
        turnAllOff = v.findViewById(R.id.inverter_control_page_turn_all_off_button);

        turnAllOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The HUD is shown first and cannot be cancelled by the user; the parser dismisses
                // it when the reply arrives. The buffer is cleared before sending so the reply is
                // matched on its own.
                progressHUD.show();
                tempStringLongString.setLength(0);

                // Commands on the wire end with "\r". currentCommands stores the same text without
                // it.
                sendingStringThroughPLXBluetoothLib(getContext(), "set allinverterson\r", deviceAddress);
                currentCommands = "set allinverterson";

                // Every status is set locally before any reply arrives, so the rows show all
                // inverters on at once.
                for (int i = 0; i < inverterStatusArray.size() ; i++) {
                    // With 5 parsed rows, indices 0 to 4 become "1"; with no rows parsed the loop
                    // does nothing and no row is built.
                    inverterStatusArray.set(i, "1");
                }

                // Rows hold the status they were built with, so they are rebuilt to show the new
                // values.
                setupInverter1s.clear();
                for (int i = 0; i < inverterStatusArray.size(); i++) {
                    // This needs inverterIdArray to be at least as long as inverterStatusArray.
                    setupInverter1s.add(setRow(i));
                }

                // Runs on the UI thread, where click listeners are called.
                adapter1.notifyDataSetChanged();
            }
        });

        turnAllOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same sequence as the turn-on button: show the HUD, clear the buffer, then send.
                progressHUD.show();
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getContext(), "set allinvertersoff\r", deviceAddress);
                currentCommands = "set allinvertersoff";

                // Every status is set to "0" locally before any reply arrives.
                for (int i = 0; i < inverterStatusArray.size() ; i++) {
                    // Same index range as the turn-on loop; "0" is the value the switch-off DONE
                    // branches also store.
                    inverterStatusArray.set(i, "0");
                }

                setupInverter1s.clear();
                for (int i = 0; i < inverterStatusArray.size(); i++) {
                    setupInverter1s.add(setRow(i));
                }

                adapter1.notifyDataSetChanged();

            }
        });

        // Without this call onCreateOptionsMenu is not called and the refresh menu does not
        // appear.
        setHasOptionsMenu(true);

        // The return value is ignored; the next line reads the static field directly.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // The HUD cannot be cancelled, so it only goes away through a dismiss() call. It is shown
        // straight away and stays until the first reply reaches the parser.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        progressHUD.show();

        return v;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so mRecyclerView is already set when
        // initializeAdapter uses it. onResume repeats both calls.
        super.onActivityCreated(savedInstanceState);
        initializeData();
        initializeAdapter();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Every registration and the binding made here are undone in onPause. onResume runs each time
     * the fragment comes back, so the two methods must stay paired.
     */
    public void onResume() {
        super.onResume();

        // The address is refreshed on every resume, so the address currently held in Constants is
        // used by the next command sent.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // Registered on the activity, so BGX broadcasts reach this page only between onResume and
        // onPause.
        getActivity().registerReceiver(bgxReceiver, getIntentFilter());

        // Replaces the row list with a new empty one and builds a new adapter on it. The adapter
        // is constructed with the list instance, so it must be created after the list. It receives
        // whatever mZentriOSBLEManager held before the reassignment below.
        initializeData();
        initializeAdapter();

        ZentriOSBLEManagerSingleton.getInstance();
        // Set after the adapter is built; the service callback may replace it again once the
        // binding completes.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // initBroadcastManager, initBroadcastReceiver and initReceiverIntentFilter must all run
        // before the local registerReceiver call at the end of this method, which uses the three
        // fields they set.
        initBroadcastManager();
        // Creates mConnection before bindService needs it.
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // The service is started as well as bound, so it keeps running after onPause unbinds it.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));

        // A new Handler on the main thread on each resume; tasks posted to an earlier one can no
        // longer be reached through this field.
        mHandler= new Handler();



        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if needed. mService and the manager are set only
        // when onServiceConnected runs, after this method has returned.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Local broadcasts from the service reach mBroadcastReceiver only from here on, until
        // onPause unregisters it.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    public void onPause(){

        super.onPause();

        // Each teardown step is guarded against its receiver or connection not having been
        // created.
        if(mBroadcastReceiver!= null) {
            // Both receivers are unregistered, so no reply is parsed while the page is paused, and
            // text arriving then is not kept.
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        }

        if(bgxReceiver != null) {
            getActivity().unregisterReceiver(bgxReceiver);
        }

        if(mConnection != null) {
            // Unbinding pairs with the bind in onResume, so each resume holds exactly one binding.
            getActivity().unbindService(mConnection);
        }
    }

    private void initializeData() {

        // A fresh empty list, so initializeAdapter must follow for the rows to be shown.
        setupInverter1s = new ArrayList<>();

    }


    public void initBroadcastManager() {
        // getInstance returns the single manager for the process, whichever context is passed.
        mLocalBroadcastManager= LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // These action names must match the case labels in initBroadcastReceiver.
        // ACTION_SCAN_RESULT has no case there, so it is received without effect.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {

                // The cast relies on the service handing back its LocalBinder, which holds only
                // for a service in this process.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                // This overwrites the static manager field, which the static writeData and the
                // adapter rebuilt on the next resume both use.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // The receivers read incoming data as strings, which relies on this receive mode.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // The system calls this only when the connection drops unexpectedly, not after
                // unbindService; mService keeps its last value.
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {

                switch (intent.getAction()) {

                    case "ACTION_CONNECTED":

                        // The connected device's name, used only in the log line below.
                        final String name = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // A connect notification cancels the pending timeout task so it cannot run
                        // after the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + name);

                        // mService is set only in onServiceConnected. This call therefore needs
                        // the binding to have completed before ACTION_CONNECTED arrives.
                        mService.initCallbacks();
                        break;

                    case "ACTION_DISCONNECTED":
                        // Only the flag changes; the rows and the HUD stay as they are, so a HUD
                        // shown before the drop stays until a reply or a dialog button dismisses
                        // it.
                        mConnected = false;
                        break;

                    case "ACTION_ERROR":


                        ErrorCode error = ZentriOSBLEService.getErrorCode(intent);

                        // Only CONNECT_FAILED is acted on; other error codes are ignored. A
                        // failure during a connection attempt ends the attempt. Otherwise the
                        // failure is treated as loss of the existing link.
                        if (error == ErrorCode.CONNECT_FAILED) {

                            if (!mConnected && mConnecting) {

                                mConnecting = false;
                            }
                            else {
                                mConnected = false;
                            }
                        }

                        break;

                    case "ACTION_STRING_DATA_READ":

                        StringBuffer stringTestBuffer = new StringBuffer();
                        // The raw fragment, still with its carriage returns, is passed on to the
                        // parser as well.
                        stringTestBuffer.append( ZentriOSBLEService.getData(intent));

                        // Carriage returns are stripped before appending, so the buffer never
                        // holds "\r". The contains() checks then match text that arrived split
                        // across several fragments.
                        String stringTest = stringTestBuffer.toString().replaceAll("\r", "");

                        Log.d("", "setupinverterfragment 1 before assign string: " + stringTest);


                        // Fragments accumulate here until processDataThroughPLXBluetoothLib finds
                        // ">" or "END".
                        tempStringLongString.append(stringTest);
                        Log.d("tempstringlongstring", ": " + tempStringLongString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringTestBuffer);

                        break;

                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver()
    {
        // Assigns the field as well as returning the receiver, so bgxReceiver refers to the
        // instance that gets registered and later unregistered.
        return bgxReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                final String action = intent.getAction();

                // Received data falls through to the mode-change logs and the connection status check
                switch (action)
                {

                    case "com.silabs.bgx.intent.data-received":

                        StringBuffer stringTestBuffer = new StringBuffer();
                        // getStringExtra returns null when the "data" extra is missing.
                        // StringBuffer.append on a null String appends the four characters "null".
                        stringTestBuffer.append(intent.getStringExtra("data"));
                        String stringTest = stringTestBuffer.toString().replaceAll("\r", "");
                        // Joins the same buffer the local receiver fills, so both routes feed one
                        // parser.
                        tempStringLongString.append(stringTest);
                        Log.d("before assign string", "BGX received string ------ " + stringTest);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringTestBuffer);

                    case "com.silabs.bgx.intent.mode-state-change":

                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                    case "com.silabs.bgx.intent.connection-status-change":

                        // When the status extra is absent, as it may be for intents that reached
                        // this point by falling through, getSerializableExtra returns null and the
                        // switch below is skipped.
                        final BGX_CONNECTION_STATUS constate =
                                (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

                        if (constate != null)
                        {
                            switch (constate)
                            {
                                case CONNECTING:
                                    Log.d("BGX Connecting", "successful");
                                    break;

                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");
                                    break;

                                case INTERROGATING:
                                    Log.d("BGX Interrogating", "successful");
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
                        // The one break in this chain; data-received and mode-state-change intents
                        // also stop here.
                        break;

                    default:
                        break;

                }
            }
        };
    }

    private IntentFilter getIntentFilter()
    {
        // This filter is registered with the activity, not with LocalBroadcastManager. Only
        // data-received, mode-state-change and connection-status-change have cases in the
        // receiver; every other action reaches its default branch and is ignored.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        filter.addAction("com.silabs.bgx.intent.connection-status-change");
        filter.addAction("com.silabs.bgx.intent.scan-mode-change");
        filter.addAction("com.silabs.bgx.intent.data-received");
        filter.addAction("com.silabs.bgx.action.CancelConnection");
        filter.addAction("com.silabs.bgx.action.Connect");
        filter.addAction("com.silabs.bgx.action.Disconnect");
        filter.addAction("com.silabs.bgx.action.ReadBusMode");
        filter.addAction("com.silabs.bgx.action.StartScan");
        filter.addAction("com.silabs.bgx.action.WriteBusMode");
        filter.addAction("com.silabs.bgx.intent.mode-state-change");
        filter.addAction("com.silabs.bgx.busmode.password.required");
        filter.addAction("com.silabs.bgx.action.WriteSerialData");
        return filter;
    }

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress)
    {
        // Routes the same way as writeData. The deviceAddress parameter shadows the static field
        // of the same name, so BGX writes go to the address passed in.
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS"))
        {
            // Uses the static manager field, which the service callback may have replaced since
            // this fragment was created.
            mZentriOSBLEManager.writeData(sendingString);
        }
        else if(Constants.getInstance().solarRegulatorVersion.equals("BGX"))
        {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Acts on whatever has accumulated in tempStringLongString. Nothing happens until the buffer
     * holds a ">" or an "END"; until then the two receivers keep appending fragments. The ">" test
     * comes first, so a buffer holding both tokens is handled as a prompt reply and its END block
     * is never parsed.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringTestBuffer)
    {
        // A ">" closes a command reply. The buffer is cleared at the bottom of this block after
        // whichever branch runs, so only the first matching branch acts on a reply. Any other
        // message in the same buffer is dropped. Moving a branch changes which message wins when
        // several arrive together. For example, a "Turning On Inverter" reply containing "Timeout"
        // is checked before any DONE line.
        if(tempStringLongString.toString().contains(">")) {

            // The HUD is dismissed on every prompt reply, before the branches below run. The
            // dismiss calls inside the branches repeat it.
            progressHUD.dismiss();

            // A "CONFIGURATION MODE" reply only needs the HUD gone, which the call just above
            // already did.
            if(tempStringLongString.toString().contains("CONFIGURATION MODE"))
            {
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter") && tempStringLongString.toString().contains("Timeout"))
            {
                // A switch-on timeout. The buffer is emptied before the status query goes out, so
                // the query's answer starts in a clean buffer. The failure dialog is then shown.
                progressHUD.dismiss();

                tempStringLongString.setLength(0);

                // The query is chosen from the two-digit index held in Constants, not from this
                // fragment's own modifingWhichSwitch field. Only "00" through "31" send a query.
                // Any other value sends nothing, but the failure dialog still appears. The answer
                // comes back as "inverteroffon array[N] is ..." and is handled further down.
                if (Constants.getInstance().modifingWhichSwitch.equals("00")) {
                    // Needs the two-digit form with a leading zero: a stored "0" or "7" matches no
                    // branch.
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 00\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 00";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("01")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 01\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 01";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("02")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 02\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 02";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("03")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 03\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 03";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("04")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 04\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 04";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("05")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 05\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 05";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("06")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 06\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 06";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("07")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 07\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 07";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("08")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 08\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 08";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("09")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 09\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 09";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("10")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 10\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 10";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("11")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 11\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 11";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("12")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 12\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 12";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("13")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 13\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 13";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("14")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 14\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 14";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("15")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 15\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 15";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("16")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 16\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 16";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("17")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 17\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 17";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("18")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 18\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 18";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("19")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 19\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 19";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("20")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 20\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 20";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("21")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 21\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 21";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("22")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 22\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 22";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("23")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 23\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 23";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("24")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 24\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 24";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("25")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 25\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 25";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("26")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 26\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 26";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("27")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 27\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 27";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("28")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 28\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 28";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("29")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 29\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 29";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("30")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 30\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 30";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("31")) {
                    // The last of the 32 queries; "32" and above send nothing.
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 31\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 31";
                }

                // The dialog is not cancellable, so only the Dismiss button closes it. The button
                // also dismisses the HUD.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog is built and shown right after the query is sent, without waiting for
                // its answer.
                builder.setMessage("Failed to turn on inverter.");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A later button press may have shown the HUD again, so Dismiss
                                // hides it as well.
                                progressHUD.dismiss();
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                // alert11 is local, so nothing on this page can close the dialog except its own
                // button.
                alert11.show();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter0: DONE"))
            {
                // A DONE reply confirms the switch-on for one inverter and records "1" here and in
                // the Constants list. set() needs the list to already hold index + 1 entries, so
                // these replies only take effect after an END response has filled the status list;
                // otherwise set() throws IndexOutOfBoundsException. The colon after the number
                // keeps "Inverter1: DONE" from matching inside "Inverter10: DONE". The rows are
                // not rebuilt in these branches.
                inverterStatusArray.set(0, "1");
                // After an END block this is the same list as inverterStatusArray, so this call
                // writes the value already set one line up.
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(0, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter1: DONE"))
            {
                // With rows 0 and 1 parsed, index 1 is the last valid one; an END block with a
                // single row leaves set(1) out of range.
                inverterStatusArray.set(1, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(1, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter2: DONE"))
            {
                // The colon also keeps "Inverter2: DONE" from matching inside "Inverter20: DONE"
                // through "Inverter29: DONE". Index 2 needs three parsed rows.
                inverterStatusArray.set(2, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(2, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter3: DONE"))
            {
                // The colon keeps this from matching "Inverter30: DONE" or "Inverter31: DONE";
                // index 3 needs at least four parsed rows.
                inverterStatusArray.set(3, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(3, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter4: DONE"))
            {
                // Branch order decides when several DONE lines share a buffer: with DONE for 4 and
                // for 9 together, only index 4 is recorded. Index 4 needs five rows.
                inverterStatusArray.set(4, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(4, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter5: DONE"))
            {
                // Index 5 needs six parsed rows; the shown row keeps its old switch state until a
                // later rebuild, since no row is rebuilt here.
                inverterStatusArray.set(5, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(5, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter6: DONE"))
            {
                // Only the first matching DONE line counts: with "Inverter6: DONE" and "Inverter8:
                // DONE" together, index 8 keeps its old value. Index 6 needs seven rows.
                inverterStatusArray.set(6, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(6, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter7: DONE"))
            {
                // Reached only when the buffer holds no switch-on timeout and no lower-numbered
                // DONE line, since those branches come first. Index 7 needs eight rows.
                inverterStatusArray.set(7, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(7, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter8: DONE"))
            {
                // Index 8 is the ninth entry, so this needs an END block that produced at least
                // nine rows.
                inverterStatusArray.set(8, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(8, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter9: DONE"))
            {
                // Index 9, the tenth entry, is the last single-digit branch; no two-digit name
                // contains "Inverter9", so the colon is not needed to tell them apart here.
                inverterStatusArray.set(9, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(9, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter10: DONE"))
            {
                // Checked only after "Inverter1: DONE" fails, which the colon guarantees for this
                // text; index 10 needs eleven rows.
                inverterStatusArray.set(10, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(10, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter11: DONE"))
            {
                // Needs twelve parsed rows; with exactly twelve, index 11 is the last.
                inverterStatusArray.set(11, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(11, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter12: DONE"))
            {
                // Needs thirteen rows. The status stored here is "1", the same value turnAllOn
                // writes for every row.
                inverterStatusArray.set(12, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(12, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter13: DONE"))
            {
                // Needs fourteen rows; the write goes to both names for the list, which after an
                // END block refer to one object.
                inverterStatusArray.set(13, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(13, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter14: DONE"))
            {
                // Needs fifteen rows. The HUD was already dismissed at the top of the prompt
                // branch, so the call in this branch repeats it.
                inverterStatusArray.set(14, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(14, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter15: DONE"))
            {
                // Index 15 is the sixteenth entry, so sixteen rows must have been parsed.
                inverterStatusArray.set(15, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(15, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter16: DONE"))
            {
                // Needs seventeen rows; the timeout query for this inverter would be "get
                // singleinvoffonarray 16".
                inverterStatusArray.set(16, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(16, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter17: DONE"))
            {
                // Needs eighteen rows; a buffer that also holds a switch-on Timeout goes to the
                // timeout branch instead, and no "1" is stored.
                inverterStatusArray.set(17, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(17, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter18: DONE"))
            {
                // Needs nineteen rows. The branches are tested from index 0 upward, so every lower
                // index is checked first.
                inverterStatusArray.set(18, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(18, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter19: DONE"))
            {
                // Needs twenty rows; like every DONE branch, this one leaves the adapter
                // untouched.
                inverterStatusArray.set(19, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(19, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter20: DONE"))
            {
                // Needs twenty-one rows. The colon keeps the "Inverter2: DONE" branch above from
                // taking this text.
                inverterStatusArray.set(20, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(20, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter21: DONE"))
            {
                // Needs twenty-two rows; index 21 of the Constants list is written as well.
                inverterStatusArray.set(21, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(21, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter22: DONE"))
            {
                // Needs twenty-three rows; with fewer, set(22) throws IndexOutOfBoundsException
                // before the Constants write and the HUD dismiss below can run.
                inverterStatusArray.set(22, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(22, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter23: DONE"))
            {
                // Needs twenty-four rows; the line "Turning Off Inverter23: DONE" is a different
                // text and is handled much further down.
                inverterStatusArray.set(23, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(23, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter24: DONE"))
            {
                // Needs twenty-five rows; the status "1" stored here is shown as on the next time
                // the rows are rebuilt.
                inverterStatusArray.set(24, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(24, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter25: DONE"))
            {
                // set(25) needs twenty-six parsed rows; whether row 25 is shown also depends on
                // the header count used in the END branch.
                inverterStatusArray.set(25, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(25, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter26: DONE"))
            {
                // Needs twenty-seven rows. Index 26 is stored as the text "1", like every status,
                // not as a number.
                inverterStatusArray.set(26, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(26, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter27: DONE"))
            {
                // Needs twenty-eight rows; the reply must still end with a ">" for this branch to
                // be reached at all.
                inverterStatusArray.set(27, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(27, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter28: DONE"))
            {
                // Needs twenty-nine rows; a DONE line that arrives before its prompt waits in the
                // buffer until the ">" comes.
                inverterStatusArray.set(28, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(28, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter29: DONE"))
            {
                // Needs thirty rows; after this write the buffer is cleared at the bottom of the
                // prompt branch.
                inverterStatusArray.set(29, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(29, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter30: DONE"))
            {
                // Needs thirty-one rows; index 30 is the second-highest handled.
                inverterStatusArray.set(30, "1");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(30, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning On Inverter31: DONE"))
            {
                // Index 31 is the highest one handled. A DONE line for a higher number falls
                // through to the branches below.
                inverterStatusArray.set(31, "1");
                // Index 31 needs all 32 rows, and the Constants list must be at least as long.
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(31, "1");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter") && tempStringLongString.toString().contains("Timeout"))
            {
                // A switch-off timeout, handled the same way as the switch-on timeout: the buffer
                // is cleared, the status query is sent, then the failure dialog is shown.
                progressHUD.dismiss();

                tempStringLongString.setLength(0);

                // The same query selection as for the switch-on timeout, again read from
                // Constants, with only "00" to "31" sending anything.
                if (Constants.getInstance().modifingWhichSwitch.equals("00")) {
                    // The index is read when the reply arrives, so whatever value Constants holds
                    // at that moment decides which inverter is queried.
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 00\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 00";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("01")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 01\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 01";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("02")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 02\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 02";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("03")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 03\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 03";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("04")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 04\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 04";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("05")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 05\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 05";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("06")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 06\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 06";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("07")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 07\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 07";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("08")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 08\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 08";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("09")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 09\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 09";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("10")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 10\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 10";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("11")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 11\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 11";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("12")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 12\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 12";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("13")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 13\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 13";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("14")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 14\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 14";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("15")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 15\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 15";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("16")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 16\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 16";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("17")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 17\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 17";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("18")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 18\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 18";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("19")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 19\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 19";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("20")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 20\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 20";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("21")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 21\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 21";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("22")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 22\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 22";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("23")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 23\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 23";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("24")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 24\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 24";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("25")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 25\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 25";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("26")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 26\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 26";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("27")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 27\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 27";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("28")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 28\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 28";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("29")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 29\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 29";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("30")) {
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 30\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 30";
                } else if (Constants.getInstance().modifingWhichSwitch.equals("31")) {
                    // The answer to this query is matched by the "inverteroffon array[31] is"
                    // branch.
                    sendingStringThroughPLXBluetoothLib(context,"get singleinvoffonarray 31\r", deviceAddress);
                    currentCommands = "get singleinvoffonarray 31";
                }

                // Built after the query is sent, like the switch-on failure dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Failed to turn off inverter.");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                progressHUD.dismiss();
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[0] is"))
            {
                // Reads the second-to-last character of the whole buffer as the inverter state.
                // For a 40-character buffer that is substring(38, 39), the character just before
                // the final one. Carriage returns were stripped on arrival, so the final character
                // is whatever text the device sent last. The buffer already contains the matched
                // text, so it is long enough for this cut.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                // Only "0" or "1" change anything. Any other character leaves the status and the
                // rows as they were.
                if(currentIDValueSet.equals("0"))
                {
                    // "array[0] is" cannot match inside "array[10] is", "array[20] is" or
                    // "array[30] is", because the opening bracket comes right before the 0.
                    Log.d(TAG, "onReceive: inverteroffonnnnnnn array first valuye ======= " + currentIDValueSet);
                    inverterStatusArray.set(0, "0");

                    // The rows are rebuilt from the two parallel lists after each status change.
                    // inverterIdArray must hold at least as many entries as inverterStatusArray,
                    // or get(i) throws.
                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();

                }
                else if(currentIDValueSet.equals("1"))
                {
                    // Index 0 needs at least one status entry, so an END block with rows must have
                    // been parsed first.
                    inverterStatusArray.set(0, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[1] is"))
            {
                // The brackets keep "array[1] is" from matching "array[10] is" through "array[19]
                // is". For a buffer ending "array[1] is 1>" the cut takes "1".
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Index 1 needs two status entries; with fewer, set() throws before the rows
                    // are touched.
                    inverterStatusArray.set(1, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    // Stores "1", the value turnAllOn also writes.
                    inverterStatusArray.set(1, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[2] is"))
            {

                // Receivers registered without a Handler run on the main thread, so the rows are
                // rebuilt and notified directly here, while the END branch posts its notify
                // through runOnUiThread.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs three status entries.
                    inverterStatusArray.set(2, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(2, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[3] is"))
            {
                // This rebuild makes a row for every status entry and is not capped by the header
                // count as in the END branch: with a header count of 4 and 6 parsed rows, 4 rows
                // show before this answer and 6 after it.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs four status entries.
                    inverterStatusArray.set(3, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {

                    inverterStatusArray.set(3, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[4] is"))
            {
                // Each rebuild runs setRow for every index, so a 12-character id at any index also
                // needs multiInverterArray to reach it; after an END block both lists have the
                // same length.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs five status entries.
                    inverterStatusArray.set(4, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(4, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[5] is"))
            {
                // A character other than "0" or "1", such as a space, matches neither branch below
                // and leaves index 5 and the rows unchanged.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs six status entries.
                    inverterStatusArray.set(5, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(5, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[6] is"))
            {
                // This answer follows a "get singleinvoffonarray 06" sent by a timeout branch;
                // only the first array branch that matches the buffer runs.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs seven status entries.
                    inverterStatusArray.set(6, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(6, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[7] is"))
            {
                // The substring bounds come from the buffer's own length: a 30-character buffer
                // gives substring(28, 29).
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs eight status entries.
                    inverterStatusArray.set(7, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(7, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[8] is"))
            {
                // The HUD was dismissed at the top of the prompt branch; nothing in this array
                // branch shows or hides it.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs nine status entries.
                    inverterStatusArray.set(8, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(8, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[9] is"))
            {
                // The opening bracket keeps "array[9] is" from matching "array[19] is" or
                // "array[29] is".
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs ten status entries.
                    inverterStatusArray.set(9, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(9, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[10] is"))
            {
                // Two-digit indices start here; the "array[1] is" branch above cannot take this
                // text, because in it the closing bracket follows the 1.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs eleven status entries; after the set the whole row list is rebuilt,
                    // not only row 10.
                    inverterStatusArray.set(10, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(10, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[11] is"))
            {
                // As in every array branch, the value is taken from the end of the buffer,
                // whatever text came before the answer.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twelve status entries.
                    inverterStatusArray.set(11, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {

                    inverterStatusArray.set(11, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[12] is"))
            {
                // The rows are rebuilt through setRow, which reads inverterIdArray,
                // inverterStatusArray and, for a BC set, multiInverterArray at each index.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs thirteen status entries.
                    inverterStatusArray.set(12, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(12, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[13] is"))
            {
                // Nothing is sent from an array branch; because Constants shares the status list
                // after an END block, the new value is seen there too.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs fourteen status entries.
                    inverterStatusArray.set(13, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(13, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[14] is"))
            {
                // A buffer ending "array[14] is 0>" yields "0" and stores "0" for index 14.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs fifteen status entries.
                    inverterStatusArray.set(14, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(14, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[15] is"))
            {
                // The two sub-branches differ only in the value stored; both rebuild the rows and
                // notify the adapter.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs sixteen status entries.
                    inverterStatusArray.set(15, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(15, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[16] is"))
            {
                // The answer to "get singleinvoffonarray 16" from a timeout branch lands here;
                // index 16 is the seventeenth status.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    inverterStatusArray.set(16, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(16, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[17] is"))
            {
                // A switch-off DONE line in the same buffer is dropped with it, since this branch
                // comes first; a switch-on DONE line would have been taken earlier.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs eighteen status entries.
                    inverterStatusArray.set(17, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(17, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[18] is"))
            {
                // The buffer is cleared at the bottom of the prompt branch after this rebuild,
                // ready for the next answer.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs nineteen status entries.
                    inverterStatusArray.set(18, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(18, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[19] is"))
            {
                // Reached only after every lower array branch fails; the closing bracket keeps
                // "array[1] is" from taking this text.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twenty status entries.
                    inverterStatusArray.set(19, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(19, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[20] is"))
            {
                // The closing bracket keeps the "array[2] is" branch above from taking this text.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs twenty-one status entries.
                    inverterStatusArray.set(20, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(20, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[21] is"))
            {
                // Stores only "0" or "1"; the answer's digit is kept as text and not parsed as a
                // number.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twenty-two status entries.
                    inverterStatusArray.set(21, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(21, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[22] is"))
            {
                // The value is the character just before the buffer's last one, so for this branch
                // to store anything the answer's digit must sit right there.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs twenty-three status entries.
                    inverterStatusArray.set(22, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(22, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[23] is"))
            {
                // The rows are rebuilt before the adapter is notified, so the adapter sees the
                // complete new list.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twenty-four status entries.
                    inverterStatusArray.set(23, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(23, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[24] is"))
            {
                // The query for this index is "get singleinvoffonarray 24"; on this page only the
                // timeout branches send it.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twenty-five status entries.
                    inverterStatusArray.set(24, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {

                    inverterStatusArray.set(24, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();

                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[25] is"))
            {
                // The rebuild creates one row per status entry, for example 26 rows when 26 were
                // parsed.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twenty-six status entries.
                    inverterStatusArray.set(25, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(25, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[26] is"))
            {
                // setRow splits a 12-character id into its BC and inverter halves during this
                // rebuild, as it does for the END branch.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs twenty-seven status entries.
                    inverterStatusArray.set(26, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(26, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[27] is"))
            {
                // Nothing here touches inverterIdArray, so the ids keep the order of the last END
                // block.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs twenty-eight status entries.
                    inverterStatusArray.set(27, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(27, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[28] is"))
            {
                // An answer for an index beyond the parsed rows throws at set(): with 20 rows,
                // index 28 is out of range.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    inverterStatusArray.set(28, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(28, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[29] is"))
            {
                // The answer reaches this branch only when the buffer also holds a ">", like every
                // array branch.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Needs thirty status entries.
                    inverterStatusArray.set(29, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(29, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[30] is"))
            {
                // The closing bracket keeps the "array[3] is" branch above from taking this text.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {

                    // Needs thirty-one status entries.
                    inverterStatusArray.set(30, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(30, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("inverteroffon array[31] is"))
            {
                // Index 31 is the highest query answer handled.
                String currentIDValueSet = tempStringLongString.substring(tempStringLongString.length() -2, tempStringLongString.length() -1);

                if(currentIDValueSet.equals("0"))
                {
                    // Index 31 needs all 32 status entries.
                    inverterStatusArray.set(31, "0");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
                else if(currentIDValueSet.equals("1"))
                {
                    inverterStatusArray.set(31, "1");

                    setupInverter1s.clear();
                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                        setupInverter1s.add(setRow(i));
                    }

                    adapter1.notifyDataSetChanged();
                }
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter0: DONE"))
            {
                // A switch-off DONE follows the same rules as the switch-on DONE branches and
                // records "0". These checks come after the "inverteroffon array" branches, so a
                // buffer holding both a query answer and a DONE line is handled as the query
                // answer.
                inverterStatusArray.set(0, "0");
                // Writes "0" into the same list as the line above once an END block has shared it.
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(0, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter1: DONE"))
            {
                // Needs two parsed rows; the colon keeps "Inverter10: DONE" through "Inverter19:
                // DONE" from matching here.
                inverterStatusArray.set(1, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(1, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter2: DONE"))
            {
                // Needs three rows; the colon also rules out "Inverter20: DONE" to "Inverter29:
                // DONE".
                inverterStatusArray.set(2, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(2, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter3: DONE"))
            {
                // Needs four rows; "Inverter30: DONE" and "Inverter31: DONE" are kept out by the
                // colon.
                inverterStatusArray.set(3, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(3, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter4: DONE"))
            {
                // Needs five rows. "0" is the same value turnAllOff writes for every row.
                inverterStatusArray.set(4, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(4, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter5: DONE"))
            {
                // Needs six rows; a buffer with a switch-off Timeout was already taken by the
                // timeout branch.
                inverterStatusArray.set(5, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(5, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter6: DONE"))
            {
                // Needs seven rows; a query answer in the same buffer wins, since the array
                // branches come earlier.
                inverterStatusArray.set(6, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(6, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter7: DONE"))
            {
                // Needs eight rows; the shown switch keeps its state until the rows are rebuilt,
                // which this branch does not do.
                inverterStatusArray.set(7, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(7, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter8: DONE"))
            {
                // Needs nine rows; with eight, set(8) throws and the lines after it in this branch
                // do not run.
                inverterStatusArray.set(8, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(8, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter9: DONE"))
            {
                // Needs ten rows; "Inverter9" is not part of any two-digit name, so only this
                // exact line matches.
                inverterStatusArray.set(9, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(9, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter10: DONE"))
            {
                // Needs eleven rows; reached only when no lower index matched, as the branches run
                // in order.
                inverterStatusArray.set(10, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(10, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter11: DONE"))
            {
                // Needs twelve rows; after the write, the buffer is emptied at the end of the
                // prompt branch.
                inverterStatusArray.set(11, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(11, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter12: DONE"))
            {
                // Needs thirteen rows. A switch-on DONE for the same inverter would have been
                // matched long before this.
                inverterStatusArray.set(12, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(12, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter13: DONE"))
            {
                // Needs fourteen rows; index 13 of the Constants list changes with it.
                inverterStatusArray.set(13, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(13, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter14: DONE"))
            {
                // Needs fifteen rows; this HUD dismiss repeats the one at the top of the prompt
                // branch.
                inverterStatusArray.set(14, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(14, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter15: DONE"))
            {
                // Needs sixteen rows; its timeout query would be "get singleinvoffonarray 15".
                inverterStatusArray.set(15, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(15, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter16: DONE"))
            {
                // Needs seventeen rows; with two DONE lines in one buffer, only the lower index is
                // recorded.
                inverterStatusArray.set(16, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(16, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter17: DONE"))
            {
                // Needs eighteen rows; the line must sit in a buffer that also holds the prompt.
                inverterStatusArray.set(17, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(17, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter18: DONE"))
            {
                // Needs nineteen rows; the status is the text "0", as every status in the list is
                // a string.
                inverterStatusArray.set(18, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(18, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter19: DONE"))
            {
                // Needs twenty rows; whether row 19 is shown depends on the header count in the
                // END branch.
                inverterStatusArray.set(19, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(19, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter20: DONE"))
            {
                // Needs twenty-one rows; the colon stops the "Inverter2: DONE" branch above from
                // taking this line.
                inverterStatusArray.set(20, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(20, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter21: DONE"))
            {
                // Needs twenty-two rows; both list names receive the "0" when they refer to the
                // same list.
                inverterStatusArray.set(21, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(21, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter22: DONE"))
            {
                // Needs twenty-three rows; a set() failure here stops the Constants write and the
                // dismiss below.
                inverterStatusArray.set(22, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(22, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter23: DONE"))
            {
                // Needs twenty-four rows; no row is rebuilt, so the adapter is not notified.
                inverterStatusArray.set(23, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(23, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter24: DONE"))
            {
                // Needs twenty-five rows. Every lower index and every query answer was tested
                // first.
                inverterStatusArray.set(24, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(24, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter25: DONE"))
            {
                // Needs twenty-six rows; the buffer may hold other text as well, since contains()
                // looks anywhere in it.
                inverterStatusArray.set(25, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(25, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter26: DONE"))
            {
                // Needs twenty-seven rows; a DONE text split across fragments still matches,
                // because carriage returns were stripped on arrival.
                inverterStatusArray.set(26, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(26, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter27: DONE"))
            {
                // Needs twenty-eight rows; the prompt must have arrived for this to be checked.
                inverterStatusArray.set(27, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(27, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter28: DONE"))
            {
                // Needs twenty-nine rows; like every DONE branch, it sends nothing to the device.
                inverterStatusArray.set(28, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(28, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter29: DONE"))
            {
                // Needs thirty rows; after this write the prompt branch clears the buffer.
                inverterStatusArray.set(29, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(29, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter30: DONE"))
            {
                // Needs thirty-one rows; index 30 is the second-highest handled.
                inverterStatusArray.set(30, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(30, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("Turning Off Inverter31: DONE"))
            {
                // The last DONE branch; index 31 needs all 32 rows, and higher numbers reach only
                // the save and exit checks.
                inverterStatusArray.set(31, "0");
                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(31, "0");
                progressHUD.dismiss();
            }
            else if(tempStringLongString.toString().contains("save done"))
            {

            }
            else if(tempStringLongString.toString().contains("exit done"))
            {

            }
            // The buffer is cleared after every prompt reply, handled or not, so the next reply
            // starts empty. A reply that no branch recognises is dropped here.
            tempStringLongString.setLength(0);

        }
        else if(tempStringLongString.toString().contains("END"))
        {
            // Normalise line endings and split the response into lines
            String[] investerStringArray = tempStringLongString.toString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");

            // The split result is copied into an ArrayList because the trimming below removes
            // elements, which a plain array cannot do.
            List<String> restoredList = new ArrayList<String>();
            Collections.addAll(restoredList, investerStringArray);

            Log.d(TAG, "setupinverterfragment 1 parsing array mutable copy ========== "  + restoredList);

            // The last "BEGIN" entry marks the start of the newest block, so older blocks still in
            // the buffer are ignored. lastIndexOf returns -1 when there is no exact "BEGIN" entry,
            // which fails the check below and skips parsing. The buffer is still cleared and "$"
            // is still sent at the end.
            Integer beginIndexOfString = restoredList.lastIndexOf("BEGIN");
            // The row list is emptied before the BEGIN check, so a response without a usable BEGIN
            // leaves it empty.
            setupInverter1s.clear();

            // Parsing runs only for a BEGIN found at index 0 through 999.
            if(beginIndexOfString < 1000 && beginIndexOfString >= 0)
            {
                // Removes BEGIN together with every entry before it. With BEGIN at index 2 the
                // loop removes three entries (indices 0, 1 and 2), leaving the first entry after
                // BEGIN at index 0.
                for(int i = 0 ; i <= beginIndexOfString;i++)
                {
                    // Guards remove(0), which throws IndexOutOfBoundsException on an empty
                    // ArrayList.
                    if(restoredList.size() != 0)
                    {
                        restoredList.remove(0);
                    }
                }

                if(restoredList.size() != 0 )
                {

                    // The search runs on the trimmed list, so this index counts from the first
                    // entry after BEGIN. The first exact "END" entry closes the block.
                    Integer endIndexOfString = restoredList.indexOf("END");

                    // The size is captured before trimming, so the loop bound below stays fixed
                    // while elements are removed.
                    Integer restoredListSize = restoredList.size();

                    // indexOf gives -1 when no entry equals "END" exactly, for example when "END"
                    // appeared only inside a longer line. Using the size then makes the trim loop
                    // run zero times.
                    if(endIndexOfString < 0)
                    {
                        endIndexOfString = restoredListSize;
                    }

                    // Drops END and everything after it from the tail. With 15 entries and END at
                    // index 12 the loop runs 15 - 12 = 3 times, leaving indices 0 to 11.
                    for(int i = 0 ; i < (restoredListSize - endIndexOfString) ; i++ )
                    {
                        restoredList.remove(restoredList.size() - 1);
                    }


                    // Cleared in place rather than replaced. Once Constants holds this same list,
                    // it sees the new contents without being reassigned.
                    multiInverterArray.clear();
                    inverterIdArray.clear();

                    // Entries 0 to 10 of the trimmed block are header, and entry 10 carries the
                    // set count read further down. Set rows start at index 11.
                    for (int i = 11; i < restoredList.size(); i++)
                    {
                        String inverterLine = restoredList.get(i).toString();
                        // Lines without the "] " and ": " markers cannot hold an id and values, so
                        // they are skipped before any substring is taken.
                        if(!inverterLine.contains("] ") || !inverterLine.contains(": "))
                        {
                            continue;
                        }

                        // A line is "Inverter[N] ID: values*" or "BC Unit[N] ID: values*". A BC line and
                        // the set's Inverter line after it make one row: BC id then inverter id, BC
                        // values then inverter values, as the home tab stores them.
                        String inverterLineId = inverterLine.substring(inverterLine.indexOf("] ") + 2, inverterLine.indexOf(":"));
                        // For the line "Inverter[3] AB12CD: v0,v1,...,v8*" the id is "AB12CD",
                        // taken from after "] " up to the first ":", and the values text is
                        // "v0,v1,...,v8" with the final character dropped.
                        String inverterValuesText = inverterLine.substring(inverterLine.indexOf(": ") + 2, inverterLine.length() - 1);
                        if(inverterLine.startsWith("BC") && i + 1 < restoredList.size() && restoredList.get(i + 1).contains("] ") && restoredList.get(i + 1).contains(": "))
                        {
                            // The extra increment skips the inverter line just consumed, so it is
                            // not parsed again as a row of its own.
                            i++;
                            // A BC id "8ABCDE" followed by the inverter id "123456" gives the
                            // 12-character id "8ABCDE123456".
                            inverterLineId += restoredList.get(i).substring(restoredList.get(i).indexOf("] ") + 2, restoredList.get(i).indexOf(":"));
                            // The joined text holds the BC values, then the inverter values: nine
                            // and nine make 18 entries.
                            inverterValuesText += "," + restoredList.get(i).substring(restoredList.get(i).indexOf(": ") + 2, restoredList.get(i).length() - 1);
                        }
                        // Arrays.asList returns a fixed-size list backed by the split array; set()
                        // works on it, but add() and remove() throw.
                        List<String> inverterValues = Arrays.asList(inverterValuesText.split(","));

                        // Positions 0 to 8 are read when the per-field lists are filled. Rows with
                        // fewer than nine comma-separated values are skipped here rather than
                        // failing there with IndexOutOfBoundsException.
                        if(inverterValues.size() < 9)
                        {
                            continue;
                        }

                        // The id and the value row are appended together. That keeps position i in
                        // inverterIdArray and multiInverterArray describing the same inverter.
                        inverterIdArray.add(inverterLineId);
                        multiInverterArray.add(inverterValues);
                    }

                    // These assignments share the lists by reference. Later changes made through
                    // either name are visible through the other.
                    Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                    Constants.getInstance().inverterIDArray = inverterIdArray;

                    // The status and field lists are cleared and refilled in place. After the
                    // assignments below, Constants refers to these same objects.
                    inverterStatusArray.clear();
                    // Cleared before the rows loop; a block whose rows all fail the checks leaves
                    // every field list empty.
                    pvVoltageArray.clear();
                    pvCurrentArray.clear();
                    pvPowerArray.clear();
                    acVoltageArray.clear();
                    acCurrentArray.clear();
                    acPowerArray.clear();
                    temperatureArray.clear();
                    inverterPowerGenerationArray.clear();

                    // Fills the per-field lists by position within each row's inverter values: 0 status, 2 PV
                    // voltage, 3 PV current, 4 AC voltage, 6 AC current, 7 temperature, 8 power
                    // generation. Positions 1 (signal) and 5 are not copied into any list. If no row passed the
                    // checks above, the loop does nothing and numberOfInverters keeps its previous
                    // value.
                    int innerListSize = multiInverterArray.size();;
                    for (int i = 0; i < innerListSize; i++)
                    {
                        // A set with a Battery Commander has the inverter's values after the BC's nine.
                        int valueOffset = multiInverterArray.get(i).size() > 10 ? 9 : 0;
                        // An 18-value BC row gives offset 9, so the status comes from position 9;
                        // a row of 9 or 10 values gives offset 0.
                        inverterStatusArray.add(multiInverterArray.get(i).get(valueOffset));
                        pvVoltageArray.add(multiInverterArray.get(i).get(valueOffset + 2));
                        pvCurrentArray.add(multiInverterArray.get(i).get(valueOffset + 3));
                        acVoltageArray.add(multiInverterArray.get(i).get(valueOffset + 4));
                        acCurrentArray.add(multiInverterArray.get(i).get(valueOffset + 6));
                        temperatureArray.add(multiInverterArray.get(i).get(valueOffset + 7));
                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(valueOffset + 8));

                        // After the last pass this equals the number of parsed rows.
                        numberOfInverters = inverterStatusArray.size();
                    }



                    // Published by reference like the two lists above. The set() calls in the DONE
                    // branches therefore change the same list through both names.
                    Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                    Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                    Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                    Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                    Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                    Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                    Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;

                    // The count is reset first, so a header entry that is missing, too short or
                    // not a number yields no rows.
                    howManyNumberOfInverters = 0;
                    // The size check protects get(10). The length check protects substring(20,
                    // length - 1), which needs a length of at least 21.
                    if(restoredList.size() > 10 && restoredList.get(10).length() > 20)
                    {
                        try
                        {
                            // Takes the characters from index 20 up to but not including the last
                            // one. For a 23-character entry that is substring(20, 22), two
                            // characters, so "12" gives 12. Integer.valueOf does not trim, so a
                            // space inside that range also ends in NumberFormatException and a
                            // count of 0.
                            howManyNumberOfInverters = Integer.valueOf(restoredList.get(10).substring(20, restoredList.get(10).length() - 1));
                        }
                        catch (NumberFormatException e)
                        {
                            howManyNumberOfInverters = 0;
                        }
                    }

                    // The number of rows shown is capped by the header count and by both lists, so
                    // the loop below never indexes past either list. With a header count of 4, 6
                    // ids and 4 statuses, 4 rows are built. With a header count of 0, none are
                    // built.
                    int rowCount = Math.min(howManyNumberOfInverters, Math.min(inverterIdArray.size(), inverterStatusArray.size()));

                    // rebuild the rows since the list was cleared above
                    for (int i = 0; i < rowCount; i++) {
                        // setRow(i) runs only for i below rowCount, so every list it reads has an
                        // entry at i.
                        setupInverter1s.add(setRow(i));
                    }

                    // The notify is posted to the activity's UI thread. getActivity() returns null
                    // once the fragment is detached, so this needs the fragment to still be
                    // attached when an END response arrives.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read when the Runnable runs, so if a resume replaced
                            // the adapter in between, the new adapter gets the notify.
                            adapter1.notifyDataSetChanged();
                        }
                    });

                }
            }

            // Only the local copy is cleared; the rows and the shared lists built above are kept.
            restoredList.clear();
            investerStringArray = new String[0];
            Log.d(TAG, "onReceive: do i clear the temp string array ??? ===== " + investerStringArray.toString());
            // The buffer is cleared after parsing, so the next response is matched on its own
            // text.
            tempStringLongString.setLength(0);
            // "$" is sent after every END response, whether or not a BEGIN block was found and
            // parsed.
            sendingStringThroughPLXBluetoothLib(context, "$\r", deviceAddress);
            currentCommands = "$";
            // The HUD is dismissed whether or not any rows were built.
            progressHUD.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The result comes back with request code 1.
     */
    private void startBLEEnableIntent() {

        // The system dialog asks the user to turn Bluetooth on; its result comes back to this
        // fragment with code 1.
        Intent intent= new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, BLE_ENABLE_REQ_CODE);


    }

    /**
     * Starts the scan on the UI thread and schedules mStopScanTask after SCAN_PERIOD, which is 30
     * s. mHandler is created in onResume, so this must run after that. Nothing happens when the
     * manager is null.
     */
    private void startScan() {

        if(mZentriOSBLEManager != null)  {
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

        if(mZentriOSBLEManager != null)  {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mZentriOSBLEManager.stopScan();
                }
            });

        }

    }

    /**
     * Returns true only when the manager is initialised and the location permission is already
     * granted. When the manager is not initialised, it starts the Bluetooth enable request and
     * returns false without checking the permission. The manager must be non-null here.
     */
    private boolean requirementsMet() {

        boolean result= false;

        if(!(mZentriOSBLEManager.isInitialised())) {

            startBLEEnableIntent();
        }

        else{

            if(requestPermissions()) {
                result = true;
            }
        }

        return result;

    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request,
     * either directly or through the rationale dialog, and returns false at once. The outcome
     * arrives later with request code 2.
     */
    private boolean requestPermissions() {

        boolean result= true;

        if(ContextCompat.checkSelfPermission(getActivity(), LOC_PERM) != PackageManager.PERMISSION_GRANTED) {

            result= false;

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), LOC_PERM)) {

                showPermissionsRationaleDialog();

            }
            else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }

        }

        return result;
    }

    /**
     * Enable repeats the permission request. Cancel only closes the dialog and leaves the
     * permission ungranted.
     */
    private void showPermissionsRationaleDialog() {

        mPermissionRationaleDialog= new AlertDialog.Builder(getActivity())

                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        dialog.dismiss();
                        ActivityCompat.requestPermissions(getActivity(), new String[] {LOC_PERM}, LOC_ENABLE_REQ_CODE);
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // refresh_menu is added to whatever the host activity has already put in the menu.
        inflater.inflate(R.menu.refresh_menu, menu);

    }

    /**
     * Must run after onCreateView has set mRecyclerView and after initializeData has created
     * setupInverter1s. The adapter holds that list instance, so replacing the list later needs a
     * new adapter.
     */
    private void initializeAdapter(){

        adapter1 = new setupInverterRVAdapterLegionThree(setupInverter1s);
        mRecyclerView.setAdapter(adapter1);

    }

    /**
     * Row i of the page: a set with a Battery Commander has a 12-character id (BC id, then
     * inverter id) and the BC mode as its first value.
     */
    private setupInverterWithOrWithoutLegionThree setRow(int i) {
        String id = inverterIdArray.get(i);
        // For "8ABCDE123456", substring(6) gives the inverter id "123456" and substring(0, 6) the
        // BC id "8ABCDE"; a 6-character id skips this and gets empty BC fields.
        if (id.length() > 6) {
            return new setupInverterWithOrWithoutLegionThree(id.substring(6), inverterStatusArray.get(i), id.substring(0, 6), multiInverterArray.get(i).get(0), "");
        }
        return new setupInverterWithOrWithoutLegionThree(id, inverterStatusArray.get(i), "", "", "");
    }

    // Sends the string over the active Bluetooth link (Zentri or BGX)
    static void writeData(Context context, String sendingString) {

        // Any version string other than "AMS" or "BGX" sends nothing. For "AMS", the static
        // manager must already have been set by an instance or by the service callback.
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS"))
        {
            // The static manager is whichever one was written last, by onCreateView, onResume or
            // the service callback.
            mZentriOSBLEManager.writeData(sendingString);
        }
        else if(Constants.getInstance().solarRegulatorVersion.equals("BGX"))
        {
            // Uses the static deviceAddress from the most recent resume.
            BGXpressService.startActionBGXWriteMessage(context, sendingString , deviceAddress);
        }
    }

    /**
     * Sets one Battery Commander's battery discharge limit. sendingString is "NN LLL\r": the
     * two-digit set number, then the limit as the three digits the regulator takes (e.g. "040" for
     * 40 %), as BatteryDischargeLimitLegionThreeActivity sends it; the command verb is
     * "set bcbattdischargelimit". The reply "bc N battdischargelimit set to: ...>" ends in the prompt,
     * which dismisses the HUD. setupInverterRVAdapterLegionThree passes a null Context for sets 3 to
     * 31 (an unattached fragment's getContext()), so the BGX route then uses this page's context.
     */
    static void writeDataForDischargeLimit(Context context, String sendingString) {
        // For "05 040\r" the text sent is "set bcbattdischargelimit 05 040\r".
        writeData(context != null ? context : pageContext, "set bcbattdischargelimit " + sendingString);
    }
}
