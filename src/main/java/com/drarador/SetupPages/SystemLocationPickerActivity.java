/*
 * Lets the user pick the country where a system is located, sends the matching grid-type command
 * to the connected regulator over Bluetooth, and opens the inverter-count screen once the
 * regulator confirms it. Commands go either through the Zentri manager or through BGXpressService,
 * depending on whether Constants.solarRegulatorVersion is "AMS" or "BGX". onResume registers two
 * receivers (a local-broadcast one for Zentri service events and a system one for BGX intents) and
 * binds the Zentri service, and onPause undoes all three. Text arriving by either path is merged
 * into the shared tempStringLongString buffer, and processDataThroughPLXBluetoothLib acts on it
 * only once a '>' prompt appears.
 */
package com.drarador.SetupPages;

import android.annotation.SuppressLint;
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
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * Screen state lives in fields shared by the picker listener, both receivers and the response
 * handler, so all of them read and clear the same reply buffer.
 */
public class SystemLocationPickerActivity extends AppCompatActivity {
    private final static String TAG = SetPasscodeLegionThreeActivity.class.getSimpleName();

    CountryPicker picker;

    private ZentriOSBLEService mService;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Handler mHandler;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    /**
     * mConnecting and mConnected are only changed from the local receiver's connect and error
     * events.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Runnable startScanningRunnable;
    /**
     * Holds reply text assembled from incoming chunks. It is cleared before each command is sent
     * and after each '>'-terminated reply is handled, so one buffer serves one command at a time.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Reloaded from Constants in every onResume and used as the target when writing through BGX.
     */
    String deviceAddress = "";
    /**
     * Built in onCreate; the only dismissal is in processDataThroughPLXBluetoothLib when the
     * grid-type reply arrives.
     */
    KProgressHUD progressHUD;
    private Runnable mStopScanTask;
    private BroadcastReceiver bgxReceiver;
    /**
     * 30000 ms, so a scan started by startScan is stopped after 30 seconds.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * Removed from mHandler when ACTION_CONNECTED arrives, so a timeout cannot fire after a
     * successful connection.
     */
    private Runnable mConnectTimeoutTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_location_picker);

        // setCancellable(false) means the back key does not dismiss the spinner; only the
        // grid-type reply does.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The string passed here becomes the picker dialog's title.
        picker = CountryPicker.newInstance("Where is this system located?");

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {

                EditText edittextSystemLocationPicker = findViewById(R.id.where_is_system_located_edittext_legionthree);
                edittextSystemLocationPicker.setText(name);

                // The name is checked with exact, case-sensitive equality. Names in this list,
                // plus the empty string, select "set gridtype 0"; every other name selects "set
                // gridtype 1". For example, "Canada" sends "set gridtype 0\r" and "France" sends
                // "set gridtype 1\r".
                if(name.equals("American Samoa") || name.equals("Anguilla") || name.equals("Aruba") || name.equals("Bahamas") || name.equals("Barbados") || name.equals("Belize") ||
                        name.equals("Bermuda") || name.equals("Bolivia") || name.equals("Bonaire") || name.equals("Brazil") || name.equals("British Virgin Islands") || name.equals("Canada") || name.equals("Cayman Islands") ||
                        name.equals("Colombia") || name.equals("Costa Rica") || name.equals("Cuba") || name.equals("Curaçao") || name.equals("Dominican Republic") || name.equals("Ecuador") || name.equals("El Salvador") ||
                        name.equals("French Polynesia") || name.equals("Guam") || name.equals("Guatemala") || name.equals("Guyana") || name.equals("Haiti") || name.equals("Honduras") || name.equals("Jamaica") || name.equals("Japan") ||
                        name.equals("Liberia") || name.equals("Libya") || name.equals("Madagascar") || name.equals("Mexico") || name.equals("Micronesia") || name.equals("Montserrat") || name.equals("Morocco") || name.equals("Nicaragua") || name.equals("North Korea") ||
                        name.equals("Palau") || name.equals("Panama") || name.equals("Puerto Rico") || name.equals("Sint Maarten") || name.equals("St. Kitts and Nevis") || name.equals("Suriname" )|| name.equals("Taiwan") ||
                        name.equals("Trinidad & Tobago") || name.equals("United States") || name.equals("US Virgin Islands") || name.equals("Venezuela") || name.equals("")){

                    // Clearing first keeps leftovers from an earlier reply from mixing with the
                    // reply to this command.
                    tempStringLongString.setLength(0);

                    if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {

                        String setGridType0 = "set gridtype 0"+"\r";
                        // Every command ends in a carriage return, and incoming replies have
                        // theirs stripped before buffering.
                        mZentriOSBLEManager.writeData(setGridType0);

                    } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                        // If the version string is neither "AMS" nor "BGX", no command is sent and
                        // the screen stays put.
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set gridtype 0"+"\r", deviceAddress);
                    }

                }else {

                    tempStringLongString.setLength(0);

                    if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {

                        String setGridType1 = "set gridtype 1"+"\r";
                        mZentriOSBLEManager.writeData(setGridType1);

                    } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set gridtype 1"+"\r", deviceAddress);

                    }

                }

            }
        });

        // The return value is discarded and the manager is read from the static field. Once the
        // service binding completes, onServiceConnected replaces it with the service's own
        // manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so an address changed on another screen is picked up when this one
        // returns.
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in the foreground.
        registerReceiver(bgxReceiver, this.getIntentFilter());

        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service before binding keeps it running after onPause unbinds, because a
        // started service lives until it is stopped.
        startService(new Intent(this, ZentriOSBLEService.class));

        // A fresh Handler on the main looper is created on each resume; startScan and the connect
        // handler both depend on it existing.
        mHandler = new Handler();

        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);

        // Zentri service events arrive only through LocalBroadcastManager, so this receiver sees
        // broadcasts from inside the app only.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister our broadcast receivers when we pause
        if (mBroadcastReceiver != null) {
            // Pairs with the registration in onResume; unregistering twice would throw, and each
            // resume registers again.
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        // Unbind the service connection.
        if (mConnection != null) {
            // Only the binding is dropped; the started service keeps running.
            unbindService(mConnection);
        }
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // Plain action strings that must match exactly what ZentriOSBLEService broadcasts, or the
        // switch in the receiver never sees them.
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
                // The cast requires the binder to be the service's LocalBinder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode fits the ACTION_STRING_DATA_READ branch below, which reads
                // the payload as text.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case "ACTION_SCAN_RESULT":

                        break;
                    case "ACTION_CONNECTED":
                        // The connect intent carries the device name as its data.
                        String device_name_string = ZentriOSBLEService.getData(intent);
                        mConnected = true;

                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + device_name_string);
                        // After callbacks are set up, "get ver" is sent. A reply containing
                        // "Legion Solar Regulator V2.2" and a '>' then makes
                        // processDataThroughPLXBluetoothLib request "get sr status".
                        mService.initCallbacks();

                        tempStringLongString.setLength(0);

                        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {

                            String ver = "get ver"+"\r";
                            mZentriOSBLEManager.writeData(ver);

                        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                            sendingStringThroughPLXBluetoothLib(context, "get ver"+"\r", deviceAddress);
                        }
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;

                    case "ACTION_ERROR":

                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                // The pending connection attempt failed; reset the connecting flag.
                                mConnecting = false;
                            } else {
                                // Any CONNECT_FAILED that was not during a pending connect marks
                                // the link as down.
                                mConnected = false;
                                break;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        StringBuffer storingReceivedString = new StringBuffer();

                        storingReceivedString.append( ZentriOSBLEService.getData(intent));
                        // Carriage returns are removed so that, for example, "ok\r" and "ok"
                        // compare as equal against the buffer.
                        String abc = storingReceivedString.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: "+abc);

                        // Single characters are always appended; longer chunks only if not already buffered
                        if(abc.length() == 1){
                            tempStringLongString.append(abc);

                        }else if(tempStringLongString.toString().equals(abc)){


                        }else if(tempStringLongString.toString().contains(abc)){

                        }else {
                            // A multi-character chunk equal to or contained in the buffer is
                            // dropped. With the buffer at "grid type set to: 1", the chunk "set
                            // to" is skipped, while "\r>" becomes ">" (length 1) and is always
                            // appended.
                            tempStringLongString.append(abc);

                        }

                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);

                        // Runs after every chunk, but does nothing until the buffer holds a '>'.
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,storingReceivedString);

                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context bgxContext, Intent intent) {
                // Local codes: 0 discovered, 1 data, 2 mode change, 3 connection status, 4 scan
                // mode, -1 anything else. Codes 0, 4 and -1 return early.
                int bgxEvent;
                String action = intent.getAction();
                switch (action) {
                    case "com.silabs.bgx.intent.scan-mode-change":
                        bgxEvent = 4;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        bgxEvent = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        bgxEvent = 3;
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        bgxEvent = 1;
                        break;
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        bgxEvent = 0;
                        break;
                    default:
                        bgxEvent = -1;
                        break;
                }

                // Case 1 falls through into 2 and 3, so a data event also logs the mode message
                // and then reaches the connection-status check below.
                switch (bgxEvent) {
                    case 1: {
                        // data received
                        StringBuffer storingReceivedString = new StringBuffer();

                        // The BGX payload is read from the "data" extra and buffered with the same
                        // de-duplication rules as the Zentri path.
                        storingReceivedString.append(intent.getStringExtra("data"));
                        String abc = storingReceivedString.toString().replaceAll("\r", "");

                        if (abc.length() == 1) {
                            tempStringLongString.append(abc);

                        } else if (tempStringLongString.toString().equals(abc)) {


                        } else if (tempStringLongString.toString().contains(abc)) {

                        } else {
                            tempStringLongString.append(abc);

                        }
                        Log.d("before assign string", "BGX received string ------ " + abc);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                        processDataThroughPLXBluetoothLib(bgxContext, deviceAddress, intent, storingReceivedString);
                    }
                    // fall through
                    case 2:
                        // mode state change
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        // fall through
                    case 3:
                        // connection status change
                        break;
                    default:
                        // Returns before reading the connection-status extra.
                        return;
                }

                // Data and mode intents may lack this extra; the null check then skips the status
                // logging.
                BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (connectionStatus != null) {
                    switch (connectionStatus) {
                        case CONNECTED: {
                            Log.d("BGX Connected", "successful");
                            break;
                        }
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
            }
        };
    }

    private IntentFilter getIntentFilter() {
        // The filter lists BGX action names as well as intent names; only the intent names are
        // mapped to events in the receiver.
        final IntentFilter intentFilter = new IntentFilter();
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
     * The deviceAddress parameter shadows the field and is used only on the BGX path; the AMS path
     * writes to whichever manager is current.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {

        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {

            mZentriOSBLEManager.writeData(sendingString);

        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }

    }
    /**
     * Decisions rest only on the shared buffer. Once it contains '>', it matches the known reply
     * markers and then clears the buffer, so a reply that matches neither marker is discarded.
     */
    private void processDataThroughPLXBluetoothLib(final Context context, String deviceAddress, Intent intent, StringBuffer storingReceivedString) {

        // A '>' prompt marks the end of a complete response
        if (tempStringLongString.toString().contains(">")) {

            // The version banner from "get ver" leads straight to a status request. The buffer is
            // cleared here and again at the end of this block.
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {

                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context,"get sr status"+"\r", deviceAddress);
            }

            // This is the reply to "set gridtype". It is the only place the HUD is dismissed. It
            // sets the inverter counters to 1 and 0, and clears containsBatteryCommander, before
            // moving to the count screen.
            if (tempStringLongString.toString().contains("grid type set to:")) {

                // Dismissing here is what ends the spinner after a country is chosen.
                progressHUD.dismiss();

                Constants.getInstance().countNumberOfInverterLegionThree = 1;
                Constants.getInstance().numberOfInverterLegionThree = 0;
                Constants.getInstance().containsBatteryCommander = false;
                // The next screen is started without finishing this one, so it stays in the back
                // stack.
                Intent howmanyintent = new Intent(SystemLocationPickerActivity.this, HowManySetsDoYouHaveLegionThreeActivity.class);
                startActivity(howmanyintent);

            }

            // Clearing after every prompt means a marker is never matched twice against a stale
            // reply.
            tempStringLongString.setLength(0);

        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }


    /**
     * Does nothing if the manager is null. Otherwise it starts the scan on the UI thread and
     * schedules mStopScanTask after SCAN_PERIOD, so mHandler must already have been created in
     * onResume.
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

    /**
     * Shows the country picker as a dialog fragment tagged "COUNTRY_PICKER". The user's choice
     * reaches the listener set in onCreate, which sends the grid-type command.
     */
    public void openPicker(View btn) {
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

    }
}
