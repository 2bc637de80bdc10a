/*
 * Lets the user pick the type (0 or 1) of the current set during setup and sends the matching "set
 * settype" command to the solar regulator over Bluetooth. It uses the Zentri manager for AMS or
 * the BGXpress service for BGX, as chosen by Constants.solarRegulatorVersion. Replies arrive
 * through two receivers: a local one fed by ZentriOSBLEService and a global one for BGX intents.
 * Both append text chunks to one shared buffer and then call processDataThroughPLXBluetoothLib,
 * which waits for a ">" prompt before acting. Receivers and the service binding are set up in
 * onResume and released in onPause.
 */
package com.drarador.SetupPages;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

public class WhichSetTypeDoYouHaveActivity extends AppCompatActivity {
    private static final String TAG = "WhichSetTypeDoYouHaveActivity";
    KProgressHUD progressHUD;
    private ZentriOSBLEService mService;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private boolean mConnecting = false;

    // Stops scanning after 30 seconds.
    private static final long SCAN_PERIOD = 30000;
    private Runnable mStopScanTask;
    private Handler mHandler;
    private Runnable mConnectTimeoutTask;
    private boolean mConnected = false;
    /**
     * Reply buffer shared by both receivers: chunks are appended here until
     * processDataThroughPLXBluetoothLib sees the ">" prompt, and then it is cleared. The code also
     * clears it before each command it sends, so text left from an earlier reply cannot match the
     * new command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    TextView letsSetupSetsLabel;
    ImageButton type0Button;
    ImageButton type1Button;

    long startTime;
    long endTime;

    private IntentFilter mReceiverIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;
    private BroadcastReceiver bgxReceiver;
    private Runnable startScanningRunnable;

    /**
     * Set index sent in settype commands, built from countNumberOfInverterLegionThree minus one,
     * so set 1 is addressed as "00". It keeps its last value between clicks and is reused by the
     * retry path.
     */
    String numberOfInverterStringFinal = "";

    /**
     * Tag of the last command sent; the retry switch in processDataThroughPLXBluetoothLib matches
     * on these exact strings, so a new command must use one of its case labels to be resent.
     */
    String currentCommands = "";
    /**
     * Number of resends made for currentCommands; set back to 0 whenever a new command is sent.
     */
    int retry = 0;
    /**
     * Target BGX device, copied from Constants on each resume and passed with every BGX write.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_which_set_type_doyouhave);// loading the UI from the activity_which_set_type_doyouhave.xml file
        // keep Android's keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


        letsSetupSetsLabel = findViewById(R.id.which_set_type_doyouhave_textview_legionthree);
        type0Button = findViewById(R.id.which_settype_type0_doyouhave_imageview_legionthree);
        type1Button = findViewById(R.id.which_settype_type1_doyouhave_imageview_legionthree);

        type0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index is count minus one, with a leading zero while count is within the total or
                // the index is below 10. For example, count 3 of 5 gives "02", and count 12 of 11
                // falls to the last branch and gives "11".
                if(Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree){
                    numberOfInverterStringFinal = String.format("0%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                }else if(Constants.getInstance().countNumberOfInverterLegionThree - 1 < 10){
                    numberOfInverterStringFinal = String.format("0%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                }else{
                    numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                }

                // Clearing before the send keeps leftovers of the previous reply from matching
                // "type set to" for this command.
                tempStringLongString.setLength(0);

                // AMS writes straight to the Zentri manager and BGX goes through the BGXpress
                // helper; with any other version nothing is sent, but currentCommands is still set
                // below.
                if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
                    mZentriOSBLEManager.writeData(String.format("set settype %s 0\r", numberOfInverterStringFinal));
                }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set settype %s 0\r", numberOfInverterStringFinal), deviceAddress);
                }

                // Recorded so that an unexpected reply resends this same type-0 command, with
                // retry starting again at 0.
                currentCommands = "set settype 0";
                retry = 0;
            }
        });

        type1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike type 0, the index is rebuilt only while count is within the total, and
                // the padding depends on the total: set 3 of 5 gives "02", while set 3 of 12 gives
                // "2". Past the total, the previous value is sent again.
                if(Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree){
                    if(Constants.getInstance().numberOfInverterLegionThree < 11){
                        numberOfInverterStringFinal = String.format("0%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                    }else{
                        numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                    }
                }

                tempStringLongString.setLength(0);

                if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
                    mZentriOSBLEManager.writeData(String.format("set settype %s 1\r", numberOfInverterStringFinal));
                }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set settype %s 1\r", numberOfInverterStringFinal), deviceAddress);
                }

                currentCommands = "set settype 1";
                retry = 0;
            }
        });

        // Until the service binds, writes go to the singleton's manager; onServiceConnected then
        // replaces it with the service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The set number shown is one-based, while the commands use count minus one.
        letsSetupSetsLabel.setText(String.format("Let's setup Set %d of %d, Which type do you have?",
                Constants.getInstance().countNumberOfInverterLegionThree,
                Constants.getInstance().numberOfInverterLegionThree));

        deviceAddress = Constants.getInstance().deviceAddress;

        // The BGX receiver is registered globally here and the Zentri one with
        // LocalBroadcastManager below. onPause unregisters both, so each resume creates and
        // registers fresh instances.
        bgxReceiver = getBroadcastReceiver();
        registerReceiver(bgxReceiver, getIntentFilter());

        // These must run before the bind and register calls below, which use the connection,
        // receiver and filter they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // ZentriOSBLEService can start and remain running until it is explicitly
        // stopped. A "bound service" runs only as long as another application
        // component is explicitly bound to it by calling bindService(). This calls
        // onBind(Intent) method of the ZentriOSBLEService and the Service calls
        // onServiceConnected(ComponentName, IBinder) on the ServiceConnection to notify the
        // client of connection. Multiple clients can connect to the same service
        Intent startServiceIntent = new Intent(this, ZentriOSBLEService.class);
        startService(startServiceIntent);
        // Created here rather than in onCreate, so it exists only after the first resume; the
        // connected handler and startScan both use it.
        mHandler = new Handler();// create the Handler that will manage the timeouts
        Intent serviceBindIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(serviceBindIntent, mConnection, Context.BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    /**
     * Local manager that delivers the Zentri service's in-app broadcasts to mBroadcastReceiver.
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.
                getInstance(getApplicationContext());
    }

    /**
     * These action names are the same strings the receiver's switch handles; an action added here
     * needs a matching case there to have any effect.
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
        /*ServiceConnection interface is used to monitor the state of an application service.
         When Mobile app first binds to the Service, 'onServiceConnected' is called  */
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Once bound, the service's manager replaces the singleton's and is switched to
                // string receive mode before any command is written through it.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();// Returns an instance of ZentriOSBLEService
                mZentriOSBLEManager = mService.getManager();// retrieving the manager object
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);// receive data as Strings
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

    }

    /**
     * Handles Zentri events: a connection starts the exchange with "get ver", and string data is
     * buffered and passed to the shared reply parser.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {

                switch (intent.getAction()) {
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);// Remove pending connect timeout
                        // Callbacks are set up again on every connect, before the first command is
                        // written.
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);

                        // Same version dispatch as the buttons; the tag is set after the send so a
                        // bad reply resends "get ver".
                        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
                            mZentriOSBLEManager.writeData("get ver\r");
                        }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
                            sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                        }

                        currentCommands = "get ver";

                        break;

                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED changes state: a failure while still connecting just
                        // clears the connecting flag, and any other failure marks the link as
                        // dropped.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;

                    case "ACTION_STRING_DATA_READ":
                        // Carriage returns are stripped from each chunk, so replies are compared
                        // on their text alone.
                        StringBuffer stringStringBuffer2 = new StringBuffer();
                        stringStringBuffer2.append(ZentriOSBLEService.getData(intent));
                        String stringStringBuffer_CR_remove2 = stringStringBuffer2.toString().replaceAll("\r", "");

                        // Single characters are always appended, since repeated letters are normal
                        // in a reply. Longer chunks are appended only if the buffer does not
                        // already contain them, which drops a chunk delivered twice; for example,
                        // a second "get ver" arriving while the buffer holds "get ver" is skipped.
                        if (stringStringBuffer_CR_remove2.length() == 1) {              //just an individual char
                            tempStringLongString.append(stringStringBuffer_CR_remove2);
                        } else if (!((tempStringLongString.toString().equals(stringStringBuffer_CR_remove2)) ||(tempStringLongString.toString().contains(stringStringBuffer_CR_remove2)))) {
                            // skip duplicated strings
                            tempStringLongString.append(stringStringBuffer_CR_remove2);
                        }

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringStringBuffer2);

                        break;
                    default:
                        break;
                }

            }

        };

    }

    /**
     * Handles BGXpress intents: only data-received feeds the reply parser, and the other cases
     * just log.
     */
    private BroadcastReceiver getBroadcastReceiver() {

        BroadcastReceiver bgxReceive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                switch (action) {
                    case "com.silabs.bgx.intent.scan-device-discovered":   //device discovered
                    case "com.silabs.bgx.intent.scan-mode-change":
                        break;

                    // Same accumulation rule as the Zentri receiver, so both transports feed one
                    // buffer and one parser.
                    case "com.silabs.bgx.intent.data-received": //receiving the data from the bluetooth
                        StringBuffer stringStringBuffer = new StringBuffer();
                        stringStringBuffer.append(intent.getStringExtra("data"));
                        String stringStringBuffer_CR_remove = stringStringBuffer.toString().replaceAll("\r", "");

                        if (stringStringBuffer_CR_remove.length() == 1) {              //just an individual char
                            tempStringLongString.append(stringStringBuffer_CR_remove);
                        } else if (!((tempStringLongString.toString().equals(stringStringBuffer_CR_remove)) ||(tempStringLongString.toString().contains(stringStringBuffer_CR_remove)))) {
                            // skip duplicated strings
                            tempStringLongString.append(stringStringBuffer_CR_remove);
                        }
                        Log.d("before assign string", "BGX received string ------ "+stringStringBuffer_CR_remove);
                        Log.d("before assign string", "BGX before received string device address ------ "+deviceAddress);

                        // After parsing, control falls into the cases below; a data intent without
                        // a bgx-connection-status extra reaches the null check and does nothing
                        // more.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringStringBuffer);
                        // falls through

                    case "com.silabs.bgx.intent.mode-state-change":   //bus mode
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- "+deviceAddress);
                        // falls through

                    case "com.silabs.bgx.intent.connection-status-change":   // connection state change
                        // The status is read as a serialized enum extra; it is null when the
                        // intent does not carry one.
                        BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

                        if (connectionStatus != null) {
                            switch (connectionStatus) {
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
                        break;

                    default:
                        break;
                }
            }
        };

        return bgxReceive;
    }

    /**
     * Includes the BGXpress scan, connection, data and mode intents plus the action names; only
     * the intents handled in the receiver's switch do anything.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        mIntentFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        mIntentFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        mIntentFilter.addAction("com.silabs.bgx.intent.data-received");

        mIntentFilter.addAction("com.silabs.bgx.action.CancelConnection");
        mIntentFilter.addAction("com.silabs.bgx.action.Connect");
        mIntentFilter.addAction("com.silabs.bgx.action.Disconnect");
        mIntentFilter.addAction("com.silabs.bgx.action.ReadBusMode");
        mIntentFilter.addAction("com.silabs.bgx.action.StartScan");
        mIntentFilter.addAction("com.silabs.bgx.action.WriteBusMode");
        mIntentFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        mIntentFilter.addAction("com.silabs.bgx.busmode.password.required");
        mIntentFilter.addAction("com.silabs.bgx.action.WriteSerialData");

        return mIntentFilter;
    }

    /**
     * Central send routine that picks the transport by version; with any other version the string
     * is dropped.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Acts only once the buffer holds ">", which is taken as the end of a reply; until then chunks
     * just accumulate. A version reply leads to "get sr status", a "type set to" reply opens the
     * screen for that type, and anything else resends currentCommands.
     */
    private void processDataThroughPLXBluetoothLib (Context context, String deviceAddress, Intent intent, StringBuffer stringStringBuffer) {
            if ((tempStringLongString.toString().contains(">"))) {
                // Only this exact version text counts as a version reply.
                if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {                                                 // version reply received, request sr status

                    tempStringLongString.setLength(0);

                    sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);

                    currentCommands = "get sr status";
                    retry = 0;

                }else if (tempStringLongString.toString().contains("type set to: 0")) {

                    startActivity(new Intent(this, EnterInverterIdType0LegionThreeActivity.class));

                }else if (tempStringLongString.toString().contains("type set to: 1")) {

                    startActivity(new Intent(this, EnterBatteryCommanderIdType1LegionThreeActivity.class));

                }else{
                    // unexpected reply: resend the last command up to 3 times
                    if (  retry < 3) {
                        // Worked count: retry values 0, 1 and 2 each resend, so a command is sent
                        // at most four times in all. The fourth unexpected reply resets retry and
                        // clears currentCommands, after which further unexpected replies hit the
                        // default case and resend nothing.
                        tempStringLongString.setLength(0);
                        switch (currentCommands){
                            case "get ver" :
                                sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                                break;
                            case "set settype 0" :

                                sendingStringThroughPLXBluetoothLib(context, String.format("set settype %s 0\r", numberOfInverterStringFinal), deviceAddress);
                                break;
                            case "set settype 1" :

                                sendingStringThroughPLXBluetoothLib(context, String.format("set settype %s 1\r", numberOfInverterStringFinal), deviceAddress);
                                break;
                            case "get sr status":
                                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
                                break;
                            default:
                                break;
                        }
                        retry++;
                    } else {
                        retry = 0;
                        currentCommands = "";
                    }
                }
                // Cleared in every branch, so the next reply is parsed from an empty buffer.
                tempStringLongString.setLength(0);
            }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases what onResume registered and bound; the null checks skip a receiver or connection
     * that was never created.
     */
    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Posts the scan start to the UI thread and schedules mStopScanTask after SCAN_PERIOD on
     * mHandler, which exists only after onResume.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();

                }
            });

            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);

        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

}
