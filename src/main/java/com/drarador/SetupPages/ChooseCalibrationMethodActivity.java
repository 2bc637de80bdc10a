/*
 * Lets the user pick calibration method 1 or 2, records the choice as "1" or "2" in the Constants
 * singleton, and opens CalibrationInstructionLegionThreeActivity. While the screen is in front, it
 * binds to ZentriOSBLEService and listens on two channels: local broadcasts from that service and
 * system broadcasts carrying BGX actions. Text from either channel is collected in
 * tempStringLongString and passed to processDataThroughPLXBluetoothLib. Once a ">" prompt has
 * arrived, that method answers a mode banner with an unlock command, answers an unlock
 * confirmation with "exit", and answers "exit done" by opening MainLegionThreeActivity. Receivers
 * and the binding are created in onResume and released in onPause.
 */
package com.drarador.SetupPages;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class ChooseCalibrationMethodActivity extends AppCompatActivity {
    /**
     * Starts as the singleton's manager from onCreate and is replaced by the bound service's
     * manager in onServiceConnected; AMS writes go through whichever one is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    Button method1Button, method2Button;

    // List of constants
    private static final String TAG = CalibrationInstructionLegionThreeActivity.class.getSimpleName();
    private static final long SCAN_PERIOD = 30 * 1000; // 30 seconds

    // Connection states
    private boolean mConnecting = false;
    private boolean mConnected = false;

    // Keep track of ZentriOSBLEService
    private ZentriOSBLEService mService;

    // Runnables and handlers
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private Handler mHandler;

    // LocalBroadcastManager objects
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Created inside getBroadcastReceiver, registered with the system in onResume and unregistered
     * in onPause.
     */
    private BroadcastReceiver bgxReceiver;
    private IntentFilter mReceiverIntentFilter;

    // Service connection for binding to ZentriOSBLEService
    private ServiceConnection mConnection;

    private Runnable startScanningRunnable;

    /**
     * Shared by both receivers: received text piles up here across broadcasts until a ">" prompt
     * lets processDataThroughPLXBluetoothLib act on it and clear it.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Read again from Constants on every resume and passed to BGX writes as the target device.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake and hides the status bar while the user chooses a method.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_calibration_method_legionthree);

        method1Button = findViewById(R.id.method1_button);
        method1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is written to the shared singleton before the next activity starts,
                // so it is already set when that screen opens.
                Constants.getInstance().calibrationMethod = "1";
                Intent i = new Intent(ChooseCalibrationMethodActivity.this, CalibrationInstructionLegionThreeActivity.class);
                startActivity(i);
            }
        });

        method2Button = findViewById(R.id.method2_button);
        method2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.getInstance().calibrationMethod = "2";
                Intent i = new Intent(ChooseCalibrationMethodActivity.this, CalibrationInstructionLegionThreeActivity.class);
                startActivity(i);
            }
        });

        // Gives the activity a manager straight away; bindService in onResume later replaces it
        // with the service's own manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here rather than in onCreate, so a returning user gets the address currently
        // held in Constants.
        deviceAddress = Constants.getInstance().deviceAddress;

        // Setup BLE callbacks
        initBroadcastManager();
        // These builders must run before startService, bindService and registerReceiver below,
        // which use the objects they create. Each resume builds new receiver objects, and onPause
        // removes the ones registered here.
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Start ZentriOSBLEService
        startService(new Intent(this, ZentriOSBLEService.class));

        // Get handler ready
        mHandler = new Handler();

        // Bind to ZentriOSBLEService
        Intent bindIntent = new Intent(this, ZentriOSBLEService.class);
        // The service is also started with startService, so it keeps running after onPause
        // unbinds.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Register broadcast receiver
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
        // Registers with the system rather than locally. getBroadcastReceiver also stores the new
        // receiver in bgxReceiver, which onPause needs in order to unregister it.
        registerReceiver(getBroadcastReceiver(), getIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        // Unbind from service
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    // Local Broadcast Manager and Receivers

    public void initBroadcastManager() {
        // Uses the application context, so this activity shares the same manager instance as the
        // rest of the app.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        // These action names must match the strings the service broadcasts. ACTION_SCAN_RESULT has
        // no case in the receiver, so it arrives and is ignored.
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
                // Get reference to the ZentriOSBLEService object
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                // The cast holds only when the service runs in this process and returns its
                // LocalBinder.
                mService = binder.getService();

                // Keep reference to the ZentriOSBLEManager
                mZentriOSBLEManager = mService.getManager();

                // Set serial mode and receive mode
                mZentriOSBLEManager.setMode(1);
                // The receiver below casts the ACTION_STRING_DATA_READ payload to String, which
                // relies on this string receive mode.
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
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                // Any action not listed falls out of the switch with no effect.
                switch (action) {
                    case "ACTION_CONNECTED":
                        // Device has successfully connected
                        ZentriOSBLEService.getData(intent);

                        // mService is dereferenced a few lines below, so this branch depends on
                        // onServiceConnected having run first.
                        mConnected = true;

                        // Cancel the connection timeout
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        // Add callbacks for incoming data
                        mService.initCallbacks();

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED changes the flags; every other error code leaves
                        // them as they were.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {

                            // A failure during a pending attempt just ends that attempt; otherwise
                            // it is treated as losing a link that already existed.
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                // Connection Exception
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer sb = new StringBuffer();

                        String incomingData = (String) ZentriOSBLEService.getData(intent);

                        sb.append(incomingData);

                        String startingEmpty = "";

                        // Remove carriage returns from sb
                        startingEmpty = sb.toString().replaceAll("\r", "");
                        // Unlike the BGX receiver, this path appends every chunk without checking
                        // for duplicates.
                        tempStringLongString.append(startingEmpty);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                        break;

                }
            }
        };
    }

    //region Broadcast receiver with IntentFilter
    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {                final String action = intent.getAction();
                switch (action) {
                    // Breaks out of the switch so that only the connection-status logging after it
                    // runs.
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;

                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));

                        String startingEmpty = "";

                        // Remove carriage returns from sb
                        startingEmpty = sb.toString().replaceAll("\r","");

                        // Single characters are always appended, because a one-character chunk
                        // such as ">" is often already in the buffer and the containment test
                        // would drop it. Longer chunks are skipped if they already appear: with
                        // the buffer at "exit done" and a chunk "exit", nothing is added.
                        if(startingEmpty.length() == 1){
                            tempStringLongString.append(startingEmpty);
                        } else{
                            if(!tempStringLongString.toString().equals(startingEmpty) && !tempStringLongString.toString().contains(startingEmpty)) {
                                tempStringLongString.append(startingEmpty);
                            }
                        }

                        Log.d("before assign string", "BGX received string ------ " +
                                startingEmpty);

                        Log.d("before assign string", "BGX before received string device address ------ " +
                                deviceAddress);
                        // After processing, control falls into the mode-change logging and then on
                        // to the status check below.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        // falls through to the bus mode logging

                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");

                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                        break;

                    // Returns early, so the other registered actions, such as scan or connect
                    // commands, skip the status logging.
                    default:
                        return;

                }
                // Data and mode-change intents may lack this extra, in which case the null check
                // skips the logging switch.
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
            }


        };
        return bgxReceiver;
    }

    private  IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only data-received, connection-status-change and mode-state-change have their own cases
        // in bgxReceiver; everything else here reaches its default branch.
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

    //endregion

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {

        // solarRegulatorVersion must be non-null, because equals is called on it. Any value other
        // than "AMS" or "BGX", including empty, sends nothing.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            // BGX writes go through BGXpressService as a started action, addressed by the
            // parameter that shadows the deviceAddress field.
            BGXpressService.startActionBGXWriteMessage(context,
                    sendingString,
                    deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {

        // Nothing is done until the device's ">" prompt is in the buffer, so partial replies keep
        // building up across broadcasts.
        if (tempStringLongString.toString().contains(">")) { // Read until ready

            // Checked first, and any text containing "MODE" matches. A buffer holding both a mode
            // banner and "Unlocking: Done" therefore sends unlock again instead of exit.
            if(tempStringLongString.toString().contains("CONFIGURATION MODE") || tempStringLongString.toString().contains("MODE")){
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
                String defaultPasscode = "1234";
                // The passcode comes from the default shared preferences under the key "passcode",
                // with "1234" as the fallback. A stored "5678" becomes the command "unlock
                // 5678\r".
                String passCode = preference.getString("passcode", defaultPasscode);

                // Cleared before sending, so the device's reply is matched against fresh text.
                tempStringLongString.setLength(0);
                String tryUnlockSolarInterface = "unlock %s\r";

                sendingStringThroughPLXBluetoothLib(context, String.format(tryUnlockSolarInterface, passCode), deviceAddress);

            } else if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                tempStringLongString.setLength(0);
                String sendingExit = "exit\r";
                sendingStringThroughPLXBluetoothLib(context, sendingExit, deviceAddress);

            }  else if(tempStringLongString.toString().contains("exit done")){
                // Opens the main screen; this activity is not finished, and the buffer is still
                // cleared below.
                Intent i = new Intent(ChooseCalibrationMethodActivity.this, MainLegionThreeActivity.class);
                startActivity(i);
            }

            // Runs after every prompt, even if no branch matched, so unmatched text is discarded.
            tempStringLongString.setLength(0);

        }

    }

    @Override
    public void onBackPressed() {
        // do nothing
        //Disabled the phone back button
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
