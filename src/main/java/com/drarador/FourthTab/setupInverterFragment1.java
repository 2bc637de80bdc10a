/*
 * Shows one row per inverter, each an ID and an on/off status, in a RecyclerView, and keeps those
 * statuses in step with a device reached over BLE through a bound service and local broadcasts.
 * Text commands ending in a carriage return go out through a static BLE manager shared by every
 * instance. Reply text arrives as ACTION_STRING_DATA_READ broadcasts and is appended to one buffer
 * until a ">" or an "END" shows the reply is complete. A summary framed by BEGIN and END lines is
 * parsed into parallel per-inverter lists that are also published on the Constants singleton, and
 * later on/off replies patch single entries of those lists. The row list and its adapter are
 * rebuilt together on each resume, and the receiver and service binding are live only from
 * onResume to onPause.
 */
package com.drarador.FourthTab;

import android.Manifest;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The button handlers, the broadcast receiver and the adapter share state through the list fields
 * below. They all expect inverterIdArray and inverterStatusArray to hold one entry per inverter in
 * the same order, with statuses stored as the strings "0" and "1". Index i in one per-inverter
 * list always refers to the same inverter as index i in the others, because all of them are filled
 * in one loop over the parsed records.
 */
public class setupInverterFragment1 extends Fragment{

    protected Activity mActivity;
    /**
     * Row models handed to the adapter. The adapter holds this exact list object, so the receiver
     * and the buttons clear and refill it in place. Only initializeData replaces it with a new
     * list, and initializeAdapter must follow that call so the adapter sees the new list.
     */
    private List<setupInverter1> setupInverter1s;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Static, so every instance of this fragment and the static writeData method share one
     * manager. It is assigned from the singleton in onCreateView and onResume, and from the bound
     * service in onServiceConnected; whichever assignment ran last is the one every later command
     * uses.
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * A Java regex for six two-digit hexadecimal groups joined by colons; the doubled backslash in
     * the literal yields \p{XDigit} in the compiled pattern.
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    /**
     * Request codes passed to startActivityForResult and requestPermissions, so the two kinds of
     * result can be told apart when they come back.
     */
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    /**
     * Coarse location is the only permission requestPermissions checks and asks for before a scan.
     */
    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * 30000 ms is 30 seconds; startScan posts mStopScanTask to run after this delay.
     */
    private static final long SCAN_PERIOD = 30000;       // millis
    private static final long CONNECT_TIMEOUT_MS = 30000;

    private List<String> inverterIDs = new ArrayList();
    private ArrayList<String> inverterID = new ArrayList<>();

    /**
     * Built fresh by initServiceConnection on every resume and passed to bindService; onPause
     * unbinds that same object, so binding and unbinding stay paired per resume.
     */
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    /**
     * Obtained from the application context, so the same process-wide instance is used for
     * registering in onResume and unregistering in onPause.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    /**
     * True between onServiceConnected and onServiceDisconnected; mService keeps its last reference
     * even after this goes false.
     */
    private boolean mBound = false;

    /**
     * Created in onResume before the receiver is registered, so the ACTION_CONNECTED case can call
     * removeCallbacks on it.
     */
    private Handler mHandler;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    /**
     * Connection flags changed only by the receiver: ACTION_CONNECTED sets mConnected,
     * ACTION_DISCONNECTED and some CONNECT_FAILED errors clear it, and a CONNECT_FAILED during an
     * attempt clears mConnecting.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Dialog mPermissionRationaleDialog;
    int inverterTableId = 0;
    String name = "";
    /**
     * Static, so one overlay is shared by every instance; each onCreateView replaces it with one
     * bound to the current activity. It is created non-cancellable, so only explicit dismiss calls
     * hide it.
     */
    static KProgressHUD progressHUD;
    /**
     * Accumulates reply text across broadcasts, because one reply can arrive split over several
     * chunks. It is emptied after each complete reply and before each button command, so text from
     * an earlier reply cannot satisfy the checks made for the next one.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    private static String TAG = "setup ivt fragment 1";
    /**
     * The receiver reads the field of the same name on the Constants singleton to choose which
     * switch to re-query, not this instance field.
     */
    String modifingWhichSwitch = "00";

    Button turnAllOn;
    Button turnAllOff;
    Button restoreDefaultsButton;
    Button submitButton;
    /**
     * Set during the summary parse to the number of parsed records; howManyNumberOfInverters is
     * read separately from the summary header.
     */
    int numberOfInverters = 0;
    int howManyNumberOfInverters;

    /**
     * One inner list per inverter holding the comma-separated fields from its summary line, in the
     * order the lines appeared.
     */
    public List<List<String>> multiInverterArray = new ArrayList<>();
    /**
     * Inverter IDs cut from fixed columns of each summary line; entry i belongs with entry i of
     * every other per-inverter list.
     */
    public List<String> inverterIdArray = new ArrayList<>();
    /**
     * Per-inverter status strings, "0" or "1", taken from field 0 of each record and then changed
     * by the buttons, DONE replies and switch query replies.
     */
    public List<String> inverterStatusArray = new ArrayList<>();
    public List<String> pvVoltageArray = new ArrayList<>();
    public List<String> pvCurrentArray = new ArrayList<>();
    public List<String> pvPowerArray = new ArrayList<>();
    public List<String> acVoltageArray = new ArrayList<>();
    public List<String> acCurrentArray = new ArrayList<>();
    public List<String> acPowerArray = new ArrayList<>();
    public List<String> temperatureArray = new ArrayList<>();
    static Switch inverterStatusSwitch;
    public List<String> inverterPowerGenerationArray = new ArrayList<>();

    /**
     * Recreated by initializeAdapter on every resume, always paired with the setupInverter1s list
     * current at that moment.
     */
    public setupInverterRVAdapter1 adapter1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setup_inverter_fragment_one, container, false);
        mRecyclerView = view.findViewById(R.id.setup_inverter_one_recycler_view);

        // Tells the RecyclerView that changes to the items do not change its own size, so it can
        // skip relayout of itself when the data changes.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mLayoutManager = llm;
        mRecyclerView.setLayoutManager(llm);

        turnAllOn = view.findViewById(R.id.inverter_control_page_turn_all_on_button);
        turnAllOff = view.findViewById(R.id.inverter_control_page_turn_all_off_button);

        // Sends the all-on command, then marks every known inverter "1" locally and redraws at
        // once without waiting for confirmation. The device's reply later reaches the receiver,
        // which dismisses the overlay once a ">" arrives.
        turnAllOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressHUD.show();
                // Emptied before writing so that the reply to this command is examined on its own,
                // without leftover text from an earlier reply.
                tempStringLongString.setLength(0);
                // (char) 13 is a carriage return; every command this class sends ends with one.
                mZentriOSBLEManager.writeData("set allinverterson" + (char) 13);
                for(int i = 0; i < inverterStatusArray.size(); i++){
                    inverterStatusArray.set(i,"1");
                }
                // Rows are rebuilt from the two parallel lists. inverterIdArray must be at least
                // as long as inverterStatusArray or get(i) throws; before any summary is parsed
                // both are empty and the row list simply stays empty.
                setupInverter1s.clear();
                for (int i = 0; i < inverterStatusArray.size(); i++) {
                    setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                }
                // A full-data notification is used because the whole row list was replaced, not
                // single items.
                adapter1.notifyDataSetChanged();


            }
        });

        // Mirror of the all-on handler: sends the all-off command, marks every known inverter "0"
        // locally and redraws before the device confirms.
        turnAllOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressHUD.show();
                tempStringLongString.setLength(0);
                // Ends with a carriage return like every command here; the buffer was emptied just
                // before so the reply is judged alone.
                mZentriOSBLEManager.writeData("set allinvertersoff" + (char) 13);
                for(int i = 0; i < inverterStatusArray.size(); i++){
                    inverterStatusArray.set(i,"0");
                }
                setupInverter1s.clear();
                for (int i = 0; i < inverterStatusArray.size(); i++) {
                    setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                }
                // The adapter redraws every row from the rebuilt list.
                adapter1.notifyDataSetChanged();
            }
        });

        // Without this call onCreateOptionsMenu would never be invoked for this fragment.
        setHasOptionsMenu(true);    //Adding menu fragment

        // The return value of getInstance is discarded; the manager is then read from the
        // singleton's static field.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // Non-cancellable, so the back button does not hide it; it stays until a reply is complete
        // or the alert's Dismiss button runs.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Shown as soon as the view exists; the first complete reply handled by the receiver
        // dismisses it.
        progressHUD.show();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must exist before the adapter is built, because the adapter is constructed with
        // this list reference; reversing the two calls would hand the adapter a null or outdated
        // list.
        initializeData();
        initializeAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The row list and adapter are rebuilt on every resume, so rows shown before a pause are
        // dropped until a summary or status reply refills them.
        initializeData();
        initializeAdapter();

        // Reread on each resume so the static field holds the singleton's manager again until the
        // service connection replaces it.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These four init calls must run before startService, bindService and registerReceiver
        // below, which use the objects they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Starting the service as well as binding it means it keeps running after onPause unbinds,
        // since a started service is not destroyed by unbinding.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));
        mHandler = new Handler();

        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected runs later and
        // asynchronously, so mService stays null until then.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Registered last, after the handler and service connection exist, so any handled
        // broadcast finds them set up.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    public void onPause() {
        // Undoes what onResume set up: the receiver stops getting broadcasts and the binding is
        // released.
        super.onPause();
        if (mBroadcastReceiver != null) {
            // Matches the registration made in onResume with the same receiver object.
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (mConnection != null) {
            // mConnection is set by every onResume, so it is non-null here after the first resume.
            getActivity().unbindService(mConnection);
        }

    }

    /**
     * Replaces the row list with a new empty one. An adapter built before this call still holds
     * the old list, so initializeAdapter must follow to pair them again.
     */
    private void initializeData(){
        setupInverter1s = new ArrayList<>();
    }

    /**
     * Uses the application context, so the manager obtained is the same across activity instances.
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Only intents whose action is listed here reach onReceive, so the switch there sees only
     * these action strings.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");

    }


    /**
     * The connection callbacks run when the bind requested in onResume completes or the service
     * goes away.
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast works because the service hands out its LocalBinder when bound from the
                // same process; it gives direct access to the service object.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                setupInverterFragment1.this.mService = binder.getService();
                setupInverterFragment1.this.mBound = true;
                // Replaces the static manager with the service's own instance, which affects every
                // fragment instance and writeData from now on.
                setupInverterFragment1.this.mZentriOSBLEManager = setupInverterFragment1.this.mService.getManager();
                setupInverterFragment1.this.mZentriOSBLEManager.setMode(1);

                // set receive mode to string
                setupInverterFragment1.this.mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the flag is cleared; mService and the manager keep their last references.
                setupInverterFragment1.this.mBound = false;
            }


        };
    }

    /**
     * One receiver handles connection events, errors and reply text; it is registered in onResume
     * and unregistered in onPause.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // A fresh buffer for this single broadcast; the long-lived accumulator is
                // tempStringLongString.
                StringBuffer tempString = new StringBuffer("");
                switch (intent.getAction()) {
                    case "ACTION_CONNECTED":
                        // The address is read only for the log line below.
                        String address = ZentriOSBLEService.getData(intent);
                        setupInverterFragment1.this.mConnected = true;
                        // Cancels a pending connect timeout; removeCallbacks does nothing when
                        // that runnable is not queued.
                        setupInverterFragment1.this.mHandler.removeCallbacks(setupInverterFragment1.this.mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + address);
                        // Relies on mService having been set by onServiceConnected before this
                        // broadcast arrives.
                        setupInverterFragment1.this.mService.initCallbacks();
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state; every other error code falls through
                        // to the break unchanged.
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            // If already connected, or not in a connect attempt, the failure
                            // clears mConnected. Otherwise mConnecting is cleared, and mConnected
                            // was already false in that branch because the condition failed.
                            if (setupInverterFragment1.this.mConnected || !setupInverterFragment1.this.mConnecting) {
                                setupInverterFragment1.this.mConnected = false;
                            } else {
                                setupInverterFragment1.this.mConnecting = false;
                            }
                        }
                        break;
                    case "ACTION_DISCONNECTED":
                        // Only the flag is cleared; the rows and status lists keep their last
                        // values.
                        setupInverterFragment1.this.mConnected = false;
                        break;
                    case "ACTION_STRING_DATA_READ":
                        // Carriage returns are stripped from each chunk before it is appended, so
                        // the checks below and the summary split only ever see \n line breaks.
                        tempString.append(ZentriOSBLEService.getData(intent));
                        String writeString = tempString.toString().replaceAll("\r", "");

                        Log.d("", "setupinverterfragment 1 before assign string: " + writeString);
                        // Chunks are appended in arrival order; the checks below run on the whole
                        // buffer after every chunk.
                        tempStringLongString.append(writeString); //Here we are accumulate the String data(Final)
                        Log.d("tempstringlongstring", ": " + tempStringLongString);

                        // A ">" anywhere in the buffer marks a complete reply; this branch
                        // inspects the buffer and empties it at the end. Because the test is a
                        // plain contains, a ">" inside reply text also ends accumulation. When
                        // this branch runs, the END branch below does not.
                        if (tempStringLongString.toString().contains(">")) {
                            // Dismissed first, so the overlay closes for any complete reply
                            // whatever the checks below find.
                            progressHUD.dismiss();
                            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {
                                progressHUD.dismiss();
                            }
                            // Both phrases must be present. The buffer is emptied right away, so
                            // every later contains check in this pass, including the DONE and
                            // array checks, sees an empty buffer and does nothing.
                            if (tempStringLongString.toString().contains("Turning On Inverter") && tempStringLongString.toString().contains("Timeout")){
                                progressHUD.dismiss();
                                tempStringLongString.setLength(0);
                                // This chain resends the status query for the switch index stored
                                // in Constants.modifingWhichSwitch: "05" sends "get
                                // singleinvoffonarray 05" plus a carriage return. Java's ==
                                // compares String references, and literals with equal text are
                                // interned, so a field assigned one of these literals matches. A
                                // value outside "00" to "31" sends nothing, while the alert below
                                // still appears.
                                if(Constants.getInstance().modifingWhichSwitch == "00"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 00" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "01"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 01" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "02"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 02" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "03"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 03" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "04"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 04" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "05"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 05" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "06"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 06" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "07"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 07" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "08"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 08" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "09"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 09" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "10"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 10" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "11"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 11" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "12"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 12" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "13"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 13" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "14"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 14" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "15"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 15" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "16"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 16" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "17"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 17" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "18"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 18" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "19"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 19" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "20"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 20" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "21"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 21" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "22"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 22" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "23"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 23" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "24"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 24" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "25"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 25" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "26"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 26" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "27"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 27" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "28"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 28" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "29"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 29" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "30"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 30" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "31"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 31" + (char)13);
                                }
                                // Built on getActivity(), so the fragment must still be attached
                                // when this reply arrives.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Failed to turn on inverter.");
                                // Not cancellable, so it stays until Dismiss is tapped.
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Dismiss",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Dismissing the overlay here also hides it if
                                                // another command showed it again while the alert
                                                // was open.
                                                progressHUD.dismiss();
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert11 = builder.create();
                                alert11.show();

                            }

                            // Marks inverter 0 on in this fragment's list and in the shared
                            // Constants list. The colon after the index keeps "Inverter1: DONE"
                            // from matching inside "Inverter10: DONE", so each of the 32 checks
                            // fires only for its own index. set throws unless the list already
                            // holds index+1 entries, as the summary parse provides.
                            if (tempStringLongString.toString().contains("Turning On Inverter0: DONE")) {

                                inverterStatusArray.set(0,"1");
                                // After a summary parse the Constants field refers to this same
                                // list object, so unless it has been reassigned elsewhere this
                                // writes the same element a second time.
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(0,"1");
                                progressHUD.dismiss();
                            }
                            // Same pattern for index 1; when a buffer holds several DONE lines,
                            // all of them are applied in this one pass.
                            if (tempStringLongString.toString().contains("Turning On Inverter1: DONE")) {

                                inverterStatusArray.set(1,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(1,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter2: DONE")) {

                                inverterStatusArray.set(2,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(2,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter3: DONE")) {

                                inverterStatusArray.set(3,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(3,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter4: DONE")) {

                                inverterStatusArray.set(4,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(4,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter5: DONE")) {

                                inverterStatusArray.set(5,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(5,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter6: DONE")) {

                                inverterStatusArray.set(6,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(6,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter7: DONE")) {

                                inverterStatusArray.set(7,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(7,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter8: DONE")) {

                                inverterStatusArray.set(8,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(8,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter9: DONE")) {

                                inverterStatusArray.set(9,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(9,"1");
                                progressHUD.dismiss();
                            }
                            // From index 10 the number has two digits; the colon still keeps this
                            // check from matching any other index.
                            if (tempStringLongString.toString().contains("Turning On Inverter10: DONE")) {

                                inverterStatusArray.set(10,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(10,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter11: DONE")) {

                                inverterStatusArray.set(11,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(11,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter12: DONE")) {

                                inverterStatusArray.set(12,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(12,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter13: DONE")) {

                                inverterStatusArray.set(13,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(13,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter14: DONE")) {

                                inverterStatusArray.set(14,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(14,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter15: DONE")) {

                                inverterStatusArray.set(15,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(15,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter16: DONE")) {

                                inverterStatusArray.set(16,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(16,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter17: DONE")) {

                                inverterStatusArray.set(17,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(17,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter18: DONE")) {

                                inverterStatusArray.set(18,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(18,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter19: DONE")) {

                                inverterStatusArray.set(19,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(19,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter20: DONE")) {

                                inverterStatusArray.set(20,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(20,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter21: DONE")) {

                                inverterStatusArray.set(21,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(21,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter22: DONE")) {

                                inverterStatusArray.set(22,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(22,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter23: DONE")) {

                                inverterStatusArray.set(23,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(23,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter24: DONE")) {

                                inverterStatusArray.set(24,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(24,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter25: DONE")) {

                                inverterStatusArray.set(25,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(25,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter26: DONE")) {

                                inverterStatusArray.set(26,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(26,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter27: DONE")) {

                                inverterStatusArray.set(27,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(27,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter28: DONE")) {

                                inverterStatusArray.set(28,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(28,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter29: DONE")) {

                                inverterStatusArray.set(29,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(29,"1");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning On Inverter30: DONE")) {

                                inverterStatusArray.set(30,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(30,"1");
                                progressHUD.dismiss();
                            }
                            // Index 31 is the last one checked; a DONE line for a higher index
                            // changes nothing.
                            if (tempStringLongString.toString().contains("Turning On Inverter31: DONE")) {

                                inverterStatusArray.set(31,"1");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(31,"1");
                                progressHUD.dismiss();
                            }
                            // Mirror of the turn-on timeout: the buffer is emptied at once, which
                            // disables the later checks in this pass, and the same status query is
                            // resent before the alert.
                            if (tempStringLongString.toString().contains("Turning Off Inverter") && tempStringLongString.toString().contains("Timeout")){
                                progressHUD.dismiss();
                                tempStringLongString.setLength(0);
                                // Same chain as for the turn-on timeout: the query for the index
                                // in Constants.modifingWhichSwitch is sent, and a value outside
                                // "00" to "31" sends nothing.
                                if(Constants.getInstance().modifingWhichSwitch == "00"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 00" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "01"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 01" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "02"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 02" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "03"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 03" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "04"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 04" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "05"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 05" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "06"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 06" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "07"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 07" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "08"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 08" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "09"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 09" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "10"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 10" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "11"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 11" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "12"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 12" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "13"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 13" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "14"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 14" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "15"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 15" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "16"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 16" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "17"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 17" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "18"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 18" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "19"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 19" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "20"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 20" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "21"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 21" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "22"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 22" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "23"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 23" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "24"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 24" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "25"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 25" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "26"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 26" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "27"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 27" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "28"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 28" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "29"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 29" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "30"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 30" + (char)13);
                                }else if(Constants.getInstance().modifingWhichSwitch == "31"){
                                    mZentriOSBLEManager.writeData("get singleinvoffonarray 31" + (char)13);
                                }

                                // Same non-cancellable alert as for turn-on, with its own message;
                                // the fragment must be attached for getActivity() to work.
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

                            //get switch check
                            if (tempStringLongString.toString().contains("inverteroffon array[0] is")) {
                                // Reply to a status query for switch 0. The new state is read from
                                // the second-to-last character of the buffer, so a buffer ending
                                // in "is 1>" gives "1". Any other character leaves the status
                                // unchanged. The bracketed index means "array[1] is" never matches
                                // inside "array[10] is".
                                String getSwitchHereBeforeString = "";

                                // The character is taken relative to the end of the whole buffer,
                                // not to the matched text, so every array check matching in one
                                // pass reads the same final character.
                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));

                                    if (getSwitchHereBeforeString.equals("0")) {

                                        Log.d(TAG, "onReceive: inverteroffonnnnnnn array first valuye ======= " + getSwitchHereBeforeString);
                                        // Only the queried index changes; the rows are then
                                        // rebuilt from all statuses so the adapter shows every
                                        // current value.
                                        inverterStatusArray.set(0, "0");
                                        setupInverter1s.clear();
                                        // Rebuilding needs inverterIdArray to be at least as long
                                        // as inverterStatusArray, as after a summary parse.
                                        for (int i = 0; i < inverterStatusArray.size(); i++) {
                                            setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                        }

                                        // A full refresh is used because the row list was cleared
                                        // and refilled.
                                        adapter1.notifyDataSetChanged();

                                    } else if (getSwitchHereBeforeString.equals("1")) {

                                        inverterStatusArray.set(0, "1");
                                        setupInverter1s.clear();
                                        for (int i = 0; i < inverterStatusArray.size(); i++) {
                                            setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                        }
                                        adapter1.notifyDataSetChanged();
                                    }

                            }
                            // Same handling for switch 1; the value again comes from the buffer's
                            // second-to-last character.
                            if (tempStringLongString.toString().contains("inverteroffon array[1] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(1, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(1, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[2] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(2, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(2, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[3] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(3, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(3, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[4] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(4, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(4, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[5] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(5, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(5, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[6] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(6, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(6, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[7] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(7, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(7, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[8] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(8, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(8, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[9] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(9, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(9, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            // Two-digit index; the closing bracket keeps this from matching
                            // "array[1] is".
                            if (tempStringLongString.toString().contains("inverteroffon array[10] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(10, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(10, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[11] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(11, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(11, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[12] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(12, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(12, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[13] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(13, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(13, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[14] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(14, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(14, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[15] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(15, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(15, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[16] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(16, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(16, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[17] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(17, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(17, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[18] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(18, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(18, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[19] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(19, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(19, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[20] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(20, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(20, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[21] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(21, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(21, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[22] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(22, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(22, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[23] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(23, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(23, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[24] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(24, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(24, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[25] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(25, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(25, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[26] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(26, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(26, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[27] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(27, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(27, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[28] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(28, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(28, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[29] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(29, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(29, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            if (tempStringLongString.toString().contains("inverteroffon array[30] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(30, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(30, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                            // Index 31 is the last switch handled; a reply for a higher index
                            // changes nothing.
                            if (tempStringLongString.toString().contains("inverteroffon array[31] is")) {
                                String getSwitchHereBeforeString = "";

                                getSwitchHereBeforeString = tempStringLongString.substring((tempStringLongString.length()  - 2), (tempStringLongString.length() - 1));
                                if (getSwitchHereBeforeString.equals("0")) {
                                    inverterStatusArray.set(31, "0");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                } else if (getSwitchHereBeforeString.equals("1")) {
                                    inverterStatusArray.set(31, "1");
                                    setupInverter1s.clear();
                                    for (int i = 0; i < inverterStatusArray.size(); i++) {
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }
                                    adapter1.notifyDataSetChanged();
                                }
                            }

                            // Mirror of the turn-on DONE checks: the index gets "0" in both status
                            // lists. These run after the array checks, so a DONE line sets the
                            // status lists last, while the rows built by the array checks above
                            // are not rebuilt here.
                            if (tempStringLongString.toString().contains("Turning Off Inverter0: DONE")) {
                                inverterStatusArray.set(0,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(0,"0");
                                progressHUD.dismiss();
                            }
                            // Same for index 1; as with turn-on, the colon stops a match inside a
                            // two-digit index.
                            if (tempStringLongString.toString().contains("Turning Off Inverter1: DONE")) {
                                inverterStatusArray.set(1,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(1,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter2: DONE")) {
                                inverterStatusArray.set(2,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(2,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter3: DONE")) {
                                inverterStatusArray.set(3,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(3,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter4: DONE")) {
                                inverterStatusArray.set(4,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(4,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter5: DONE")) {
                                inverterStatusArray.set(5,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(5,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter6: DONE")) {
                                inverterStatusArray.set(6,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(6,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter7: DONE")) {
                                inverterStatusArray.set(7,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(7,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter8: DONE")) {
                                inverterStatusArray.set(8,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(8,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter9: DONE")) {
                                inverterStatusArray.set(9,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(9,"0");
                                progressHUD.dismiss();
                            }
                            // Two-digit index; only "Turning Off Inverter10: DONE" matches.
                            if (tempStringLongString.toString().contains("Turning Off Inverter10: DONE")) {
                                inverterStatusArray.set(10,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(10,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter11: DONE")) {
                                inverterStatusArray.set(11,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(11,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter12: DONE")) {
                                inverterStatusArray.set(12,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(12,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter13: DONE")) {
                                inverterStatusArray.set(13,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(13,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter14: DONE")) {
                                inverterStatusArray.set(14,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(14,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter15: DONE")) {
                                inverterStatusArray.set(15,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(15,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter16: DONE")) {
                                inverterStatusArray.set(16,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(16,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter17: DONE")) {
                                inverterStatusArray.set(17,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(17,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter18: DONE")) {
                                inverterStatusArray.set(18,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(18,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter19: DONE")) {
                                inverterStatusArray.set(19,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(19,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter20: DONE")) {
                                inverterStatusArray.set(20,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(20,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter21: DONE")) {
                                inverterStatusArray.set(21,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(21,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter22: DONE")) {
                                inverterStatusArray.set(22,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(22,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter23: DONE")) {
                                inverterStatusArray.set(23,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(23,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter24: DONE")) {
                                inverterStatusArray.set(24,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(24,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter25: DONE")) {
                                inverterStatusArray.set(25,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(25,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter26: DONE")) {
                                inverterStatusArray.set(26,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(26,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter27: DONE")) {
                                inverterStatusArray.set(27,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(27,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter28: DONE")) {
                                inverterStatusArray.set(28,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(28,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter29: DONE")) {
                                inverterStatusArray.set(29,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(29,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("Turning Off Inverter30: DONE")) {
                                inverterStatusArray.set(30,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(30,"0");
                                progressHUD.dismiss();
                            }
                            // Index 31 is the last one handled.
                            if (tempStringLongString.toString().contains("Turning Off Inverter31: DONE")) {
                                inverterStatusArray.set(31,"0");
                                Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.set(31,"0");
                                progressHUD.dismiss();
                            }
                            if (tempStringLongString.toString().contains("save done")) {
                            }

                            if(tempStringLongString.toString().contains("exit done")){
                            }

                            // Each ">" ends one reply: any text that arrived in the same chunk
                            // after the ">" is discarded with the rest, and the next chunk starts
                            // a new buffer.
                            tempStringLongString.setLength(0);

                        }else if (tempStringLongString.toString().contains("END")){
                            // Reached only when the buffer holds "END" but no ">"; the whole
                            // buffer is then treated as one summary block.
                            String string = tempStringLongString.toString();
                            // Splits into lines on \n; the \r replacements turn any other line
                            // endings into \n first, although the append above has already removed
                            // \r.
                            String [] arrayStr1 = string.replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
                            List<String> list = new ArrayList<>();
                            // A mutable ArrayList is needed because lines are removed from both
                            // ends below.
                            Collections.addAll(list,arrayStr1);

                            Log.d(TAG, "setupinverterfragment 1 parsing array mutable copy ========== " + list);
                            // lastIndexOf needs a line exactly equal to "BEGIN"; with several, the
                            // last one is used, and -1 means there is none.
                            Integer findMarkIndexBegin = list.lastIndexOf("BEGIN");
                            // The rows are cleared even when no BEGIN line is found; the adapter
                            // is notified only when the parse below completes.
                            setupInverter1s.clear();

                            // Accepts a BEGIN line at any index from 0 to 999.
                            if(findMarkIndexBegin < 1000 && findMarkIndexBegin >= 0){
                                // drop everything up to and including the last BEGIN marker
                                for(int i = 0; i <= findMarkIndexBegin.intValue(); i++){
                                    // Removing index 0 repeatedly drops BEGIN and every line
                                    // before it: BEGIN at index 2 means three removals.
                                    if(list.size() != 0){
                                        list.remove(0);
                                    }
                                }

                                // An empty list here means BEGIN was the last line; nothing is
                                // parsed and the buffer is still reset below.
                                if(list.size() != 0){

                                    // drop the END marker and everything after it
                                    Integer indexEnd = list.indexOf("END");
                                    // Trims END and everything after it: size 15 with END at index
                                    // 13 gives 2 removals. indexOf needs a line exactly "END",
                                    // which the buffer's contains("END") test alone does not
                                    // ensure.
                                    Integer lastIndexEnd = list.size();

                                    int differBetweenIndexEndAndLastIndexEnd = 0;

                                    differBetweenIndexEndAndLastIndexEnd = (lastIndexEnd.intValue() - indexEnd.intValue());

                                    for(int i = 0; i < differBetweenIndexEndAndLastIndexEnd; i++){
                                        list.remove(list.size()-1);
                                    }

                                    // Cleared and refilled in place. After an earlier parse the
                                    // Constants singleton refers to these same lists, so it sees
                                    // them empty until they are refilled.
                                    multiInverterArray.clear();
                                    inverterIdArray.clear();

                                        for (int i = 10; i < list.size(); i++) {
                                            if(i > 19){
                                                //Items begind with 4 digits are converted to split using comma here
                                                inverterIdArray.add(list.get(i).toString().substring(18, 22));
                                                // Arrays.asList over the split array gives a
                                                // fixed-size list, so these inner lists cannot grow
                                                // or shrink.
                                                multiInverterArray.add(Arrays.asList(list.get(i).toString().substring(24, list.get(i).toString().length()).split(",")));
                                            }else {
                                                //Items begind with 3 digits are converted to split using comma here
                                                inverterIdArray.add(list.get(i).toString().substring(17, 22));
                                                // The substring stops one character short of the
                                                // line's end, so the last character of these records
                                                // is never part of the fields.
                                                multiInverterArray.add(Arrays.asList(list.get(i).toString().substring(23, list.get(i).toString().length() - 1).split(",")));
                                            }

                                        }

                                        // Assigns references, not copies: the Constants singleton
                                        // and this fragment now share these list objects, so later
                                        // edits here, such as the DONE updates, are also seen
                                        // through Constants.
                                        Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                                    Constants.getInstance().inverterIDArray = inverterIdArray;
                                    // Cleared and refilled in place, which keeps these objects the
                                    // same ones the Constants singleton already refers to.
                                    inverterStatusArray.clear();
                                    pvVoltageArray.clear();
                                    pvCurrentArray.clear();
                                    pvPowerArray.clear();
                                    acVoltageArray.clear();
                                    acCurrentArray.clear();
                                    acPowerArray.clear();
                                    temperatureArray.clear();
                                    inverterPowerGenerationArray.clear();

                                    // One pass per parsed record, so each per-inverter list ends
                                    // with the same length as multiInverterArray.
                                    int countFor = multiInverterArray.size();

                                    for(int j=0; j < countFor; j++){

                                        // Field positions used: 0 status, 1 and 2 PV voltage and
                                        // current, 3 AC voltage, 5 AC current, 6 temperature, 7
                                        // power generation. Every record needs at least eight
                                        // fields, or get throws.
                                        inverterStatusArray.add(multiInverterArray.get(j).get(0));
                                        pvVoltageArray.add(multiInverterArray.get(j).get(1));
                                        pvCurrentArray.add(multiInverterArray.get(j).get(2));
                                        acVoltageArray.add(multiInverterArray.get(j).get(3));
                                        acCurrentArray.add(multiInverterArray.get(j).get(5));
                                        temperatureArray.add(multiInverterArray.get(j).get(6));
                                        inverterPowerGenerationArray.add(multiInverterArray.get(j).get(7));

                                        // Updated every pass, so it ends as the number of records
                                        // parsed.
                                        numberOfInverters = inverterStatusArray.size();
                                    }
                                    // Shares the freshly filled lists with the Constants singleton
                                    // by reference, the same way as the ID and record lists above.
                                    Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                                    Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;


                                    // Get the data from summary String list
                                    howManyNumberOfInverters = Integer.valueOf(list.get(9).substring(20, list.get(9).length() - 1));
                                    for(int i = 0; i < howManyNumberOfInverters; i++){
                                        setupInverter1s.add(new setupInverter1(inverterIdArray.get(i).toString(), inverterStatusArray.get(i).toString()));
                                    }

                                    // The notification is posted through getActivity(), which must
                                    // be non-null, so the fragment must be attached when the
                                    // summary completes.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter1.notifyDataSetChanged();
                                        }
                                    });

                                }

                            }

                            // Runs whether or not the parse happened: the line list and buffer are
                            // emptied, "$" is sent, and the overlay is dismissed.
                            list.clear();
                            String[] array = {};
                            Log.d(TAG, "onReceive: do i clear the temp string array ??? ===== " + array.toString() );
                            tempStringLongString.setLength(0);
                            // Sent after every END block, including ones without a BEGIN line;
                            // like the other commands it ends with a carriage return.
                            mZentriOSBLEManager.writeData("$" + (char) 13);
                            // Dismissed last, after the buffer is reset and "$" is written.
                            progressHUD.dismiss();

                        }
                        break;
                    default:
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startBLEEnableIntent() {
        // Asks the system to turn Bluetooth on; the answer comes back to the fragment's
        // activity-result callback with request code BLE_ENABLE_REQ_CODE.
        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBluetooth, BLE_ENABLE_REQ_CODE);
    }

    /**
     * Does nothing when no manager is set. The scan starts on the UI thread, and a stop task is
     * queued on mHandler for SCAN_PERIOD, 30 seconds; mHandler exists once onResume has run.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {
            // start the scan to check if any devices are already connected
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            // stop scanning after SCAN_PERIOD milliseconds
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    /**
     * Stops the scan on the UI thread; does nothing when no manager is set.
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
     * Returns true only when the manager reports it is initialised and the location permission is
     * already held. If it is not initialised, a Bluetooth enable request starts and false is
     * returned without checking the permission. If the permission is missing, requestPermissions
     * starts a request and false is returned.
     */
    private boolean requirementsMet() {
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else if (requestPermissions()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the permission is already granted. Otherwise it returns false and either
     * shows the rationale dialog, when the system says an explanation should be shown (usually
     * after an earlier denial), or asks for the permission directly; the grant arrives later
     * through the permission callback.
     */
    private boolean requestPermissions() {
        boolean ret = true;
        if (ContextCompat.checkSelfPermission(getActivity(), LOC_PERM)
                != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), LOC_PERM)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        }
        return ret;
    }

    private void showPermissionsRationaleDialog() {
        // Enable closes the dialog and repeats the system request with LOC_ENABLE_REQ_CODE; Cancel
        // only closes it. The dialog is kept in a field after it is shown.
        mPermissionRationaleDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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

        // Adds the refresh menu's items to the options menu; this runs only because
        // setHasOptionsMenu(true) was called in onCreateView.
        inflater.inflate(R.menu.refresh_menu, menu);
    }

    /**
     * Pairs a new adapter with the current setupInverter1s list and the current manager. The
     * adapter receives the manager reference held at this moment; a later replacement in
     * onServiceConnected changes only the static field.
     */
    private void initializeAdapter(){

        adapter1 = new setupInverterRVAdapter1(setupInverter1s, mZentriOSBLEManager);
        // Setting the new adapter drops the previous one, which still holds the list from before
        // the last initializeData.
        mRecyclerView.setAdapter(adapter1);
    }

    /**
     * Lets code without a fragment reference send a command through the shared static manager. The
     * string is passed on unchanged, so the caller adds the carriage return that ends the commands
     * sent here. It needs a manager to have been set, which happens in onCreateView, onResume or
     * onServiceConnected.
     */
    static void writeData(String stringToSend){
        mZentriOSBLEManager.writeData(stringToSend);
    }
}
