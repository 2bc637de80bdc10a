/*
 * Walks the user through unlocking a solar regulator with a passcode over one of two Bluetooth LE
 * transports. `Constants.solarRegulatorVersion` picks the transport: the Zentri service for "AMS"
 * or BGXpress for "BGX". Both broadcast receivers append incoming text to the shared
 * `tempStringLongString` buffer and pass it to `processDataThroughPLXBluetoothLib`. That method
 * waits for a ">" prompt, then sends the next command, so each device reply drives the next step:
 * version check, unlock, then either calibration or the phases-learned, regulation, save and exit
 * chain that ends at `MainActivity`. Receivers and the service binding are created in `onResume`
 * and released in `onPause`, so the exchange only runs while the screen is in the foreground.
 */
package com.drarador.SetupPages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * Screen that sends the passcode, reads the device's text replies through either Bluetooth stack,
 * and moves to the next setup screen when the reply sequence completes.
 */
public class SecurityEnterPasscodeLegionThreeActivity extends AppCompatActivity {

    private static final String TAG = SecurityEnterPasscodeLegionThreeActivity.class.getSimpleName();
    FloatLabeledEditText passcodeEditText;
    Button submitButton;
    AlertDialog alert11;


    private ZentriOSBLEService mService;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private IntentFilter mReceiverIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private Handler mHandler;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Delay in milliseconds that `startScan` waits before posting `mStopScanTask`.
     */
    private static final long SCAN_PERIOD = 30000; // stop scan after 30 seconds
    private Runnable startScanningRunnable;

    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    /**
     * Reply accumulator shared by the submit button, both receivers and the reply parser. It is
     * cleared before each command is sent, so later substring checks only see text that arrived
     * after that command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Refreshed from `Constants` on every resume and passed to BGX writes; the Zentri path ignores
     * it.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_enter_passcode);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.enterpasscode_page_edittext);

        submitButton = findViewById(R.id.enterpasscode_page_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries longer than four characters are rejected. Anything of four
                // characters or fewer, including an empty entry, is sent to the device as is.
                if (passcodeEditText.getEditText().getText().toString().length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeLegionThreeActivity.this);
                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    // Clearing first means the unlock reply is matched without leftovers from an
                    // earlier reply; for passcode 1234 the device receives "unlock 1234\r".
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r", passcodeEditText.getEditText().getText().toString()), deviceAddress);
                }
            }
        });

        // `getInstance` is called before its static `zentriOSBLEManager` field is read.
        // `onServiceConnected` later replaces this reference with the bound service's own manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume so a device chosen on an earlier screen is used for every write
        // from this screen.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // Not exported, so only broadcasts from inside this app reach the BGX receiver.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Must run before the local registration further down, which uses
        // `mLocalBroadcastManager`.
        initBroadcastManager();
        // Initialize Zentri OS BLE stuff
        {
            // Fresh connection, receiver and filter objects are built on each resume; `onPause`
            // releases exactly these instances.
            initServiceConnection();
            initBroadcastReceiver();
            initReceiverIntentFilter();
            // Starting the service as well as binding keeps it alive after `onPause` unbinds, so
            // the BLE link can survive pauses of this screen.
            startService(new Intent(this, ZentriOSBLEService.class));
            // Used to cancel the connect timeout on connection and to schedule the scan stop in
            // `startScan`.
            mHandler = new Handler();

            final Intent intent = new Intent(this, ZentriOSBLEService.class);
            bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
            mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
        }



    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registrations made in `onResume`; both receivers must be unregistered here
        // or the next resume would register a second copy.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        // unbind service from android to release BLE resource
        {
            if (mConnection != null) {
                // Only unbinds; the service started with `startService` keeps running.
                unbindService(mConnection);
            }
        }
    }

    public void initBroadcastManager() {
        this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        this.mReceiverIntentFilter = new IntentFilter();
        // These names must match the action strings `ZentriOSBLEService` broadcasts, or the
        // receiver below never fires for them.
        this.mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        this.mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        this.mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        this.mReceiverIntentFilter.addAction("ACTION_ERROR");
        this.mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // get reference to Zentri OS BLE library so we can use it's APIs for BLE operations
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();

                // Configured as soon as the bound manager is available, with string receive mode,
                // so incoming data is handled as text by the `ACTION_STRING_DATA_READ` branch.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // this call back is used to receive broadcast from Zentri OS BLE lib
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    // After connecting, the service sets up its callbacks and the first command,
                    // "get ver", is sent; its reply is checked in
                    // `processDataThroughPLXBluetoothLib`.
                    case "ACTION_CONNECTED":
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        // once connected, let the service set up its callbacks
                        mService.initCallbacks();

                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                        break;

                    case "ACTION_ERROR":
                        ErrorCode error = ZentriOSBLEService.getErrorCode(intent);
                        // Only `CONNECT_FAILED` changes state. During a pending attempt it ends
                        // the attempt; otherwise it marks the link as down. Other error codes are
                        // ignored.
                        if (error == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    case "ACTION_STRING_DATA_READ":
                        final StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so substring matches on reply text do not
                        // depend on line endings.
                        String temp = sb.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + temp);

                        // Single-character chunks, such as a lone ">" prompt, are always appended.
                        // A longer chunk is dropped when the buffer already contains it. For
                        // example, with buffer "abc", a chunk "bc" is dropped, while "cd" gives
                        // "abccd".
                        if (temp.length() == 1) {
                            tempStringLongString.append(temp);
                        } else if (tempStringLongString.toString().equals(temp) || tempStringLongString.toString().contains(temp)) {

                        } else {
                            tempStringLongString.append(temp);
                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        // Parsing only acts once the buffer holds a ">" prompt; until then chunks
                        // keep accumulating.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Maps the action to a code; only 1, 2 and 3 continue past the second switch.
                int receivedIntentType;

                switch (intent.getAction()) {
                    case "com.silabs.bgx.intent.data-received":
                        receivedIntentType = 1;
                        break;

                    case "com.silabs.bgx.intent.connection-status-change":
                        receivedIntentType = 3;
                        break;

                    case "com.silabs.bgx.intent.mode-state-change":
                        receivedIntentType = 2;
                        break;

                    case "com.silabs.bgx.intent.scan-mode-change":
                        receivedIntentType = 4;
                        break;

                    case "com.silabs.bgx.intent.scan-device-discovered":
                        receivedIntentType = 0;
                        break;

                    default:
                        receivedIntentType = -1;
                        break;
                }


                // only connection status, mode state and serial data intents are handled further
                switch (receivedIntentType) {
                    // Status changes need no work here, but they still fall through to the status
                    // logging after the switch.
                    case 3: {
                        // Nothing to do here

                    }
                    break;


                    case 2: {
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                    }

                    break;

                    // BGX chunks are appended without the duplicate filter used on the Zentri
                    // path, then parsed the same way.
                    case 1: {
                        final StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));
                        String receivedStringThroughBLE = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(receivedStringThroughBLE);
                        Log.d("before assign string", "BGX received string ------ " + receivedStringThroughBLE);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                    }
                    break;

                    // Scan intents (0 and 4) and unmatched actions (-1) return here and skip the
                    // status logging below.
                    default:
                        return;
                }

                // Only intents that carry the "bgx-connection-status" extra yield a status; for
                // the rest it is null and nothing is logged.
                BGX_CONNECTION_STATUS status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (status != null) {
                    switch (status) {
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
                ;

            }
        };
        return bgxReceiver;
    }

    /**
     * Several of these actions have no case in the receiver's switch; they map to -1 and are
     * ignored.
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
     * Picks the transport from `solarRegulatorVersion`. Any value other than "AMS" or "BGX" means
     * nothing is sent.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Runs every check in order against the same buffer. A check that sends a command first clears
     * the buffer, so the checks after it cannot match in that pass. For example, after the version
     * reply triggers "get sr status", the unlock checks see an empty buffer.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, final StringBuffer sb) {
        if (tempStringLongString.toString().contains(">")) {
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
            }

            // On success, the passcode stays in default shared preferences under "passcode".
            // `skipOrCalibrate` 2 sends "calibratesr" and opens `CalibratingActivity`; 1 starts
            // the "set phaseslearned 1" chain; any other value sends nothing more.
            if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPref.edit().putString("passcode", passcodeEditText.getEditText().getText().toString()).apply();
                if (Constants.getInstance().skipOrCalibrate == 2) {
                    Intent toCalibratingLegionThree = new Intent(SecurityEnterPasscodeLegionThreeActivity.this, CalibratingActivity.class);
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context, "calibratesr\r", deviceAddress);
                    startActivity(toCalibratingLegionThree);
                } else if (Constants.getInstance().skipOrCalibrate == 1) {
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 1\r", deviceAddress);
                }
            }

            // Shows an alert; the buffer is cleared at the end of this pass, so the user can
            // submit again.
            if (tempStringLongString.toString().contains("Unlocking: Failed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeLegionThreeActivity.this);
                builder.setMessage("Unlock Failed");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();
            }

            // Matches any reply containing "Exceeded", shown as the retry-limit message.
            if (tempStringLongString.toString().contains("Exceeded")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeLegionThreeActivity.this);
                builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();
            }

            // Each later step is triggered by the previous command's confirmation: "phases learned
            // set to: 1" sends "set regulation 0", whose reply sends "save", whose reply sends
            // "exit".
            if (tempStringLongString.toString().contains("phases learned set to: 1")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set regulation 0\r", deviceAddress);
            }

            if (tempStringLongString.toString().contains("regulation set to")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
            }

            if (tempStringLongString.toString().contains("save done")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);

            }

            // Unlike the other steps, this one does not clear the buffer itself; the clear below
            // does.
            if (tempStringLongString.toString().contains("exit done")) {
                startActivity(new Intent(SecurityEnterPasscodeLegionThreeActivity.this, MainActivity.class));
            }

            // Once a prompt has been seen, the buffer is emptied even if no check matched, so a
            // stray reply is never matched again.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the last alert prevents it from outliving the activity's window.
        if (alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * Back is swallowed, so this screen can only be left through the reply-driven flow.
     */
    @Override
    public void onBackPressed() {

        // do nothing to disable back button

    }

    /**
     * Does nothing while no manager is set; otherwise it starts the scan on the UI thread and
     * schedules `mStopScanTask` after `SCAN_PERIOD`.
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
}
