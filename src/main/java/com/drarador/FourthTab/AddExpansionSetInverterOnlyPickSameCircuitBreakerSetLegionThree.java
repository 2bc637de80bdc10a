/*
 * Screen that, on each resume, lists the inverter IDs held in Constants and talks to the regulator
 * over either the Zentri AMS link or the BGXpress link, chosen by Constants.solarRegulatorVersion.
 * Text from both receivers goes into one shared buffer. Each time a '>' prompt arrives,
 * processDataThroughPLXBluetoothLib matches the reply and sends the next command: a reported
 * inverter count leads to a phase query for the chosen switch, then a phase set at the count minus
 * one, then save, then exit. After exit, a dialog returns to the main screen. Receivers and the
 * service binding are set up in onResume and released in onPause.
 */
package com.drarador.FourthTab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;

public class AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree extends AppCompatActivity {

    // ----------------------------------OnCreate Fields-----------------------------

    List<AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree> addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree adapter1;

    // ---------------------------------- OnResume Fields-----------------------------
    // PLX-DEV Plugin Interface field
    public static ZentriOSBLEManager mZentriOSBLEManager;
    // Intent filter for the local broadcast receiver
    private IntentFilter mReceiverIntentFilter;
    // Service connection holder
    private ServiceConnection mConnection;
    // ZentriOSBLE Service reference
    private ZentriOSBLEService mService;

    // ----------------------------------Common Variables-----------------------------

    // LocalBroadcastManager field
    private LocalBroadcastManager mLocalBroadcastManager;
    // Local BroadcastReceiver to receive the information that was sent from the BLE Service
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * BGXpress receiver, registered with RECEIVER_NOT_EXPORTED in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver bgxReceiver;
    // Handler used for time-out tasks.
    private Handler mHandler;
    private Runnable startScanningRunnable;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    // Control states
    private boolean mConnected = false;
    private boolean mConnecting = false;

    // ---------------------------------- Custom Variables-----------------------------

    public List<List<String>> multiInverterArray = new ArrayList<>();

    // progress dialog

    static KProgressHUD progressHUD;

    /**
     * Static copy of Constants.deviceAddress, refreshed on every onResume; the BGX write path and
     * the static writeData both send to it.
     */
    static String deviceAddress = "";

    /**
     * Reply text from both receivers, with carriage returns removed, collects here until a '>'
     * prompt appears. It is emptied after each prompt is handled and before each command whose
     * reply must start fresh.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    Toolbar myToolBar;
    String systemChannel;
    String settype;
    /**
     * Inverter count cut from the "number inverters is:" reply; it is lowered by one and then used
     * as the index in the phase set command.
     */
    String originalNumberOfInverters = "";
    public List<String> inverterIdArray = new ArrayList<>();
    Boolean setinvmodem040secondtime;
    String newInverterIdString;
    AlertDialog alert1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the command exchange runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add_expansionset_inverteronly_picksamecircuitbreaker_legionthree);
        setupToolbar(savedInstanceState);

        systemChannel = "-1";
        settype = "-1";
        newInverterIdString = "";
        setinvmodem040secondtime = false;

        // Not cancellable, so the user cannot dismiss it by tapping while it is shown.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList = new ArrayList<>();

        // ----Creating Adapter and RecyclerView -----

        mRecyclerView = findViewById(R.id.addexpansionset_inverteronly_picksamecircuitbreaker_recycler_view_legionthree);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // getInstance is called before the singleton's static manager field is read on the next
        // line.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so every write after returning goes to the current device.
        deviceAddress = Constants.getInstance().deviceAddress;
        // Register receiver
        ContextCompat.registerReceiver(this, bgxReceiver = getBroadcastReceiver(), getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        systemChannel = "-1";
        settype = "-1";
        newInverterIdString = "";
        setinvmodem040secondtime = false;
        // Drops any partial reply left from before the pause, so a stale fragment cannot be
        // matched against new data.
        tempStringLongString.setLength(0);
        addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList = new ArrayList<>();
        initializeAdapter();

        // IDs longer than 6 characters start with the 6-character BC id
        for (int i = 0; i < Constants.getInstance().inverterIDArray.size(); i++) {
            if (Constants.getInstance().inverterIDArray.get(i).length() > 6) {
                addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList.add(
                        new AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree(Constants.getInstance().inverterIDArray.get(i).substring(6),
                        Constants.getInstance().inverterIDArray.get(i).substring(0,6)));
            } else {
                addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList.add(
                        new AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree(Constants.getInstance().inverterIDArray.get(i), ""));
            }

        }
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These must run before bindService and registerReceiver below, which use the connection,
        // receiver and filter they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // BLE Service Intent
        final Intent i = new Intent(this, ZentriOSBLEService.class);
        // Start the service
        startService(i);
        // Created here because the ACTION_CONNECTED branch uses it to cancel the connect time-out
        // task.
        mHandler = new Handler();
        // Setup a binder to a connection
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Register LocalBroadcastReceiver
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    public void onPause() {
        // Undoes each registration and the binding made in onResume, so the next resume does not
        // register the same receivers twice.
        super.onPause();
        // Unregister the local Broadcast Receiver
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        // Unregister the BGX receiver
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        // Unbind the service
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    // create adapter
    private void initializeAdapter() {
        adapter1 = new AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree(addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList,mZentriOSBLEManager);
        mRecyclerView.setAdapter(adapter1);
    }

    // -----------------------------------Common Methods--------------------------------------------

    /**
     * Initializes the BroadcastManager
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * To initialize the intent filter
     */
    public void initReceiverIntentFilter() {
        // Lists exactly the five actions the switch in initBroadcastReceiver handles.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * To initialize the service connection instance
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder rawBinder) {
                // The cast works only because ZentriOSBLEService runs in this process and returns
                // its LocalBinder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) rawBinder;
                mService = binder.getService();
                // All later writes on the AMS path use the service's manager instead of the
                // singleton's.
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);
                // The received data arrives at the LocalBroadcastReceiver as a STRING
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName classname) {
            }
        };
    }

    /**
     * To initialize the Broadcast receiver
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED":
                        final String deviceName = ZentriOSBLEService.getData(intent);
                        // Marks the link up and cancels any pending connect time-out, so it cannot
                        // fire after a successful connection.
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        mService.initCallbacks();
                        // Emptied before "get ver" so the reply is parsed without leftover text.
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);

                        break;
                    case "ACTION_DISCONNECTED":
                        // Any disconnect sends the user back to the connect page.
                        mConnected = false;
                        //To go to Connected page again
                        Intent backIntent = new Intent(AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree.this, ConnectPageActivity.class);
                        startActivity(backIntent);
                        break;

                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // A CONNECT_FAILED during a pending attempt only ends the attempt;
                        // otherwise it is treated as losing a live link. All other error codes are
                        // ignored.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer receivedData = new StringBuffer();
                        receivedData.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped before appending, so values cut out up to
                        // '>' contain none.
                        String getReducedStringFromByteArray = receivedData.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + getReducedStringFromByteArray);
                        tempStringLongString.append(getReducedStringFromByteArray);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, receivedData);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    // BroadcastReceiver for the BGXpress intents
    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // Maps the action to a small code. Discovery (0), scan-mode (4) and any unlisted
                // action reach the default case and are ignored.
                int i = -1;
                switch (action) {
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        i = 0;
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        i = 1;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        i = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        i = 3;
                        break;
                    case "com.silabs.bgx.intent.scan-mode-change":
                        i = 4;
                        break;
                }
                // Received data is processed, then falls through to the logging and connection status handling
                switch (i) {
                    case 1:

                        StringBuffer receivedData = new StringBuffer();
                        receivedData.append(intent.getStringExtra("data"));

                        String getReducedStringFromByteArray = receivedData.toString().replaceAll("\r", "");
                        tempStringLongString.append(getReducedStringFromByteArray);
                        Log.d("before assign string", "BGX received string ------ " + getReducedStringFromByteArray);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, receivedData);
                        // fall through
                    case 2:
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        // fall through
                    case 3:
                        // Data and mode-change intents also reach this through fall-through; the
                        // status is logged only when the extra is present.
                        BGX_CONNECTION_STATUS connectionState = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (connectionState != null)
                            switch (connectionState) {
                                case DISCONNECTED:
                                    Log.d("BGX Disconnected", "successful");
                                    break;
                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");
                                    break;
                                case CONNECTING:
                                    Log.d("BGX Connecting", "successful");
                                    break;
                                case DISCONNECTING:
                                    Log.d("BGX Disconnecting", "successful");
                                    break;
                                case INTERROGATING:
                                    Log.d("BGX Interrogating", "successful");
                                    break;
                                default:
                                    Log.d("BGX unknow state", "unknow connection state");
                                    break;
                            }
                        break;
                    default:
                        break;
                }

            }
        };
    }

    // BGXpress Intent filter
    private IntentFilter getIntentFilter() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        iFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        iFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        iFilter.addAction("com.silabs.bgx.intent.data-received");
        // Some registered actions have no case in the receiver and end up ignored.
        iFilter.addAction("com.silabs.bgx.action.CancelConnection");

        iFilter.addAction("com.silabs.bgx.action.Connect");
        iFilter.addAction("com.silabs.bgx.action.Disconnect");
        iFilter.addAction("com.silabs.bgx.action.ReadBusMode");
        iFilter.addAction("com.silabs.bgx.action.StartScan");
        iFilter.addAction("com.silabs.bgx.action.WriteBusMode");
        iFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        iFilter.addAction("com.silabs.bgx.busmode.password.required");
        iFilter.addAction("com.silabs.bgx.action.WriteSerialData");
        return iFilter;
    }

    /**
     * "AMS" writes through the Zentri manager, and "BGX" starts the BGXpress write with the device
     * address; any other version sends nothing. Every command passed in ends with "\r".
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer receivedData) {
        // Nothing is parsed until a '>' prompt is in the buffer, so a reply split across several
        // chunks is handled only once it is complete.
        if (tempStringLongString.toString().contains(">")) {
            if (tempStringLongString.toString().contains("number inverters is:")) {
                // Example: a buffer reading "number inverters is: 5>" gives "5", the text between
                // the first "is: " and the first '>'.
                originalNumberOfInverters = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf("is: ") + 4, tempStringLongString.toString().indexOf(">"));
                tempStringLongString.setLength(0);
                // Asks for the phase of the switch index stored in
                // Constants.modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker.
                sendingStringThroughPLXBluetoothLib(context, String.format("get inverterphase %s\r", Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker), deviceAddress);
            }

            // Each branch that matches empties the buffer first, so later checks in the same call
            // find nothing. Only one step of the exchange advances per prompt.
            if (tempStringLongString.toString().contains("inv") && tempStringLongString.toString().contains("phase is:")) {
                String inverterPhase = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf("is: ") + 4, tempStringLongString.toString().indexOf(">"));
                originalNumberOfInverters = Subtract1FromString(originalNumberOfInverters);
                tempStringLongString.setLength(0);
                // Example: a count of "5" becomes "4" and then "04", so the command sent is "set
                // inverterphase 04 " followed by the phase just read.
                sendingStringThroughPLXBluetoothLib(context, String.format("set inverterphase %s %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters), inverterPhase), deviceAddress);
            }

            // Once the phase set is confirmed, the settings are saved.
            if (tempStringLongString.toString().contains("inv") && tempStringLongString.toString().contains("phase set to:")) {
                tempStringLongString.setLength(0);
                // send command -- save
                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
            }

            if (tempStringLongString.toString().contains("save done")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
            }

            // The dialog cannot be cancelled, so only Ok leaves the screen, going to
            // MainLegionThreeActivity.
            if (tempStringLongString.toString().contains("exit done")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Expansion Set has been successfully added.");
                builder.setCancelable(false);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent backIntent = new Intent(AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree.this, MainLegionThreeActivity.class);
                        startActivity(backIntent);
                        dialog.cancel();
                    }
                });

                alert1 = builder.create();
                alert1.show();
            }

            // Any reply ending in '>' is discarded after the checks, whether or not a branch
            // matched it.
            tempStringLongString.setLength(0);
        }
    }

    /**
     * Static twin of sendingStringThroughPLXBluetoothLib. It uses the static manager and
     * deviceAddress, so it can be called without an instance of this activity.
     */
    static void writeData(Context context, String sendingString) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);

        // The title is set only when restoring saved state; on a first creation the toolbar keeps
        // its default title.
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle("Utility");
        }
    }

    /**
     * Pads a one-character value to two: "4" becomes "04". Two characters are returned unchanged,
     * and any other length, including empty, gives "".
     */
    private String roundupSingleDigitNumberToDoubleDigit(String value) {
        int length = value.length();
        if (length == 2) {
            return value;
        } else if (length == 1) {
            value = String.format("0%s", value);
            return value;
        } else {
            value = "";
            return value;
        }
    }

    /**
     * Checks run from "32" down, so a longer number matches before its digits can. For example,
     * "12" matches "12" and gives "11", not the "2" or "1" branches. Input containing no listed
     * number, such as "0" or "", gives "0".
     */
    private String Subtract1FromString(String value) {
        if (value.contains("32")) {
            value = "31";
            return value;
        } else if (value.contains("31")) {
            value = "30";
            return value;
        } else if (value.contains("30")) {
            value = "29";
            return value;
        } else if (value.contains("29")) {
            value = "28";
            return value;
        } else if (value.contains("28")) {
            value = "27";
            return value;
        } else if (value.contains("27")) {
            value = "26";
            return value;
        } else if (value.contains("26")) {
            value = "25";
            return value;
        } else if (value.contains("25")) {
            value = "24";
            return value;
        } else if (value.contains("24")) {
            value = "23";
            return value;
        } else if (value.contains("23")) {
            value = "22";
            return value;
        } else if (value.contains("22")) {
            value = "21";
            return value;
        } else if (value.contains("21")) {
            value = "20";
            return value;
        } else if (value.contains("20")) {
            value = "19";
            return value;
        } else if (value.contains("19")) {
            value = "18";
            return value;
        } else if (value.contains("18")) {
            value = "17";
            return value;
        } else if (value.contains("17")) {
            value = "16";
            return value;
        } else if (value.contains("16")) {
            value = "15";
            return value;
        } else if (value.contains("15")) {
            value = "14";
            return value;
        } else if (value.contains("14")) {
            value = "13";
            return value;
        } else if (value.contains("13")) {
            value = "12";
            return value;
        } else if (value.contains("12")) {
            value = "11";
            return value;
        } else if (value.contains("11")) {
            value = "10";
            return value;
        } else if (value.contains("10")) {
            value = "9";
            return value;
        } else if (value.contains("9")) {
            value = "8";
            return value;
        } else if (value.contains("8")) {
            value = "7";
            return value;
        } else if (value.contains("7")) {
            value = "6";
            return value;
        } else if (value.contains("6")) {
            value = "5";
            return value;
        } else if (value.contains("5")) {
            value = "4";
            return value;
        } else if (value.contains("4")) {
            value = "3";
            return value;
        } else if (value.contains("3")) {
            value = "2";
            return value;
        } else if (value.contains("2")) {
            value = "1";
            return value;
        } else if (value.contains("1")) {
            value = "0";
            return value;
        } else {
            value = "0";
            return value;
        }
    }
}
