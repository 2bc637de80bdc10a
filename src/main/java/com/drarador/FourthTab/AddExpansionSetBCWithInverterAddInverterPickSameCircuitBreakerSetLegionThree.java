/*
 * Screen that lists the inverter IDs held in Constants and, once the device connects, runs a
 * command exchange that copies one inverter's phase onto a new inverter slot. The screen binds
 * ZentriOSBLEService and registers two receivers: a local one for Zentri actions and a global one
 * for BGX intents. Both append incoming text to tempStringLongString and call
 * processDataThroughPLXBluetoothLib. That method waits for a ">" prompt, matches the reply and
 * sends the next command: get inverterphase, then set inverterphase, save and exit, and finally
 * opens MainLegionThreeActivity. Each write goes through the Zentri manager or the BGXpress
 * service, chosen by Constants' solarRegulatorVersion.
 */
package com.drarador.FourthTab;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;
import java.util.List;

public class AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree extends AppCompatActivity {

    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
     private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    /**
     * Delay in milliseconds (30 seconds) before mStopScanTask is posted in startScan.
     */
    private static final long SCAN_PERIOD = 30000L;

    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final int BLE_ENABLE_REQ_CODE = 1;

    /**
     * Static so the static writeData can reach it; replaced by the bound service's manager in
     * onServiceConnected.
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;
    private boolean mBound = false;
    private Dialog mPermissionRationaleDialog;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private ServiceConnection mConnection;
    private IntentFilter mReceiverIntentFilter;
    private static final long CONNECT_TIMEOUT_MS = 30000L;
 private Handler mHandler;

    private boolean mConnecting = false;
    private boolean mConnected = false;

    private Runnable startScanningRunnable;


    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;


    String name = "";
    static KProgressHUD progressHUD;

    /**
     * Collects reply fragments from both receivers until a ">" prompt appears;
     * processDataThroughPLXBluetoothLib clears it after each prompt-ended reply.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    int numberOfInverters = 0;
    public List<List<String>> multiInverterArray = new ArrayList<>();
    public List<String> inverterIdArray = new ArrayList<>();
    public AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetRVAdapterLegionThree adapter1;
    List<AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree> addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList;
    /**
     * Decimal slot index for the new inverter, derived from the reported count minus one.
     */
    String originalNumberOfInverters = "";
    /**
     * Static copy of Constants' deviceAddress, refreshed on each resume, so the static writeData
     * can address BGX writes.
     */
    static String deviceAddress = "";
    String systemChannel;
    String settype;
    String newInverterIdString;
    Boolean setinvmodem040secondtime;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    Toolbar myToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole exchange.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add_expansionset_bcwithinverter_picksamecircuitbreaker_legionthree);
        setupToolbar(savedInstanceState);


        // The same values are reset again in onResume, so each return to the screen starts the
        // exchange from scratch.
        systemChannel = "-1";
        settype = "-1";
        newInverterIdString =  "";
        setinvmodem040secondtime = false;
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)

                .setAnimationSpeed(2)

                .setDimAmount(0.5f);

        addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.addexpansionset_bcwithinverter_picksamecircuitbreaker_recycler_view_legionthree);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Reads the singleton's static manager field; this value is used until the bound service
        // hands over its own manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }


    @Override
    public void onResume() {
        super.onResume();

        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // The BGX receiver is registered on the activity context and unregistered in onPause,
        // which keeps the pairing symmetric across resume and pause.
        registerReceiver(bgxReceiver, getIntentFilter());

        systemChannel = "-1";
        settype = "-1";
        newInverterIdString =  "";
        setinvmodem040secondtime = false;
        // Clears any partial reply left from an earlier visit so it cannot match a prompt check.
        tempStringLongString.setLength(0);
        addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList = new ArrayList<>();
        // The adapter gets the list object created just above, so the rows added in the loop below
        // are the ones it holds.
        initializeAdapter();
        for (int i = 0; i < Constants.getInstance().inverterIDArray.size(); i++) {

            // IDs longer than six characters are split: the first six become bcId and the rest
            // become inverterId, so "ABC123XYZ" gives bcId "ABC123" and inverterId "XYZ". Shorter
            // IDs go whole into inverterId with an empty bcId.
            if (Constants.getInstance().inverterIDArray.get(i).length() > 6) {
                addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList.add(new AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree((Constants.getInstance().inverterIDArray.get(i)).substring(6), (Constants.getInstance().inverterIDArray.get(i)).substring(0, 6)));
            } else {
                addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList.add(new AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree(Constants.getInstance().inverterIDArray.get(i), ""));

            }
        }

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // The service is started before it is bound, so it keeps running after unbindService in
        // onPause.
        startService(new Intent(this, ZentriOSBLEService.class));

        mHandler = new Handler();

        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Zentri events arrive through the local broadcast manager, filtered by the actions added
        // in initReceiverIntentFilter.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations and binding done in onResume.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }
        if (mConnection != null) {
            unbindService(mConnection);
        }

    }

    private void initializeAdapter() {
        adapter1 = new AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetRVAdapterLegionThree(addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList, mZentriOSBLEManager);
        mRecyclerView.setAdapter(adapter1);
    }


    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }
    /**
     * The receiver below handles only these action names, and the local broadcast manager delivers
     * only these.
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
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                // String receive mode pairs with the ACTION_STRING_DATA_READ case in the local
                // receiver.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED": {
                        String address = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // A successful connection cancels the pending connect timeout.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + address);

                        mService.initCallbacks();

                        // Empties the buffer before sending "get ver", which starts the reply
                        // chain, so earlier text cannot be mistaken for its answer.
                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);

                        break;
                    }
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // A disconnect sends the user back to the connect page.
                        Intent intent1 = new Intent(AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree.this, com.drarador.SetupPages.ConnectPageActivity.class);
                        startActivity(intent1);
                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // On CONNECT_FAILED, a pending attempt only clears mConnecting, and
                        // otherwise mConnected is cleared. Any error then restarts scanning.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        startScan();
                        break;
                    case "ACTION_STRING_DATA_READ": {
                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped before appending, so the buffer holds only
                        // the reply text and the ">" prompt.
                        String tempReceivedString = sb.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + tempReceivedString);
                        tempStringLongString.append(tempReceivedString);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                        break;
                    }
                }
            }
        };

    }

    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {

                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer sb = new StringBuffer();
                        // BGX data arrives in the "data" extra and is buffered and processed the
                        // same way as Zentri string data.
                        sb.append(intent.getStringExtra("data"));
                        String tempReceivedString = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(tempReceivedString);
                        Log.d("before assign string", "BGX received string ------ " + tempReceivedString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                    case "com.silabs.bgx.intent.mode-state-change":

                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                    case "com.silabs.bgx.intent.connection-status-change":

                        // Connection status changes are only logged, and the connection flags are
                        // not changed.
                        BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (connectionStatus != null) {
                            switch (connectionStatus) {
                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");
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
                                case INTERROGATING:
                                    Log.d("BGX Interrogating", "successful");
                                    break;
                                default:
                                    Log.d("BGX unknow state", "unknow connection state");
                                    break;
                            }
                        }


                        break;

                    case "com.silabs.bgx.intent.scan-mode-change":

                        break;
                    default:
                        break;

                }
            }
        };
        return bgxReceiver;
    }

    /**
     * Lists the BGXpress intent actions this screen's global receiver listens for.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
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


    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        // An "AMS" regulator is written through the Zentri manager and a "BGX" one through the
        // BGXpress service; any other value sends nothing.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        }
        else if (Constants.getInstance().solarRegulatorVersion.equals("BGX"))
        {
            com.silabs.bgxpress.BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {

        // Nothing is acted on until the ">" prompt arrives, so split replies keep building up in
        // the buffer.
        if (tempStringLongString.toString().contains(">")) {

            if (tempStringLongString.toString().contains("number inverters is:"))
            {
                // The count already includes the new set, so its slot is the count less one.
                originalNumberOfInverters = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf("is: ") + 4, tempStringLongString.toString().indexOf(">"));
                originalNumberOfInverters = String.valueOf(Integer.parseInt(originalNumberOfInverters.trim()) - 1);
                tempStringLongString.setLength(0);
                String sendingString = String.format("get inverterphase %s\r", Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker);
                sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);
            }

            // Each matched branch clears the buffer, so the checks after it fail and at most one
            // command is sent per reply.
            if (tempStringLongString.toString().contains("inv") && tempStringLongString.toString().contains("phase is:"))
            {
                // Reads the phase after "is: ", so "inv05 phase is: 2>" gives "2".
                String newInverterPhaseNumber = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf("is: ") + 4, tempStringLongString.toString().indexOf(">"));
                tempStringLongString.setLength(0);

                // The slot is padded to two digits: slot "2" and phase "2" send "set inverterphase
                // 02 2\r".
                String sendingString = String.format("set inverterphase %s %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters), newInverterPhaseNumber);
                sendingStringThroughPLXBluetoothLib(context, sendingString, deviceAddress);
            }

            // The device confirmed the new phase, so the settings are saved next.
            if (tempStringLongString.toString().contains("inv") && tempStringLongString.toString().contains("phase set to:"))
            {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
            }

            // After the save is confirmed, the device is told to exit.
            if (tempStringLongString.toString().contains("save done")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
            }

            // After "exit done" the exchange ends and the main screen opens.
            if (tempStringLongString.toString().contains("exit done")) {
                Intent recentFormIntent = null;

                recentFormIntent = new Intent(this, MainLegionThreeActivity.class);

                startActivity(recentFormIntent);
            }
            // Drops any leftover text so the next prompt-ended reply is matched on its own.
            tempStringLongString.setLength(0);
        }
    }

    /**
     * Static version of sendingStringThroughPLXBluetoothLib that relies on the static manager and
     * deviceAddress, so another class can write without an instance.
     */
    static void writeData(Context context, String sendingString) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        }
        else if (Constants.getInstance().solarRegulatorVersion.equals("BGX"))
        {
            com.silabs.bgxpress.BGXpressService.startActionBGXWriteMessage(context ,sendingString , deviceAddress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts the scan on the UI thread and schedules mStopScanTask after SCAN_PERIOD; it does
     * nothing while no manager is set.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    private void setupToolbar(Bundle savedInstanceState){
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        // The title is set only when the activity is recreated from saved state.
        if(savedInstanceState !=null){
            ActionBar ab = getSupportActionBar();
            ab.setTitle("Utility");
        }
    }
    /**
     * Pads a one-digit string with a leading zero: "7" gives "07", "12" stays "12", and an empty
     * string or one of three or more characters gives "".
     */
    private String roundupSingleDigitNumberToDoubleDigit(String originalNumber)
    {
        String tempString = "";
        if (originalNumber.length() == 2)
        {
            tempString = originalNumber;

        }
        else if (originalNumber.length() == 1)
        {
            tempString = String.format("0%s", originalNumber);
        }
        return tempString;
    }


}
