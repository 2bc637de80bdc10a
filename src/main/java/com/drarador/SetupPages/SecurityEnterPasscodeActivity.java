/*
 * Drives a passcode unlock of a solar regulator over one of two Bluetooth transports, then runs
 * the follow-up command chain that the chosen setup path needs. Commands go out through
 * sendingStringThroughPLXBluetoothLib, which picks the Zentri manager or the BGXpress service from
 * the regulator version in Constants. Replies arrive through two receivers: a local one fed by
 * ZentriOSBLEService and a context-registered one for BGX intents. Both receivers append to the
 * shared tempStringLongString buffer and hand off to processDataThroughPLXBluetoothLib. That
 * method waits for a ">" prompt, matches known reply text, and sends the next command, so each
 * reply triggers the next step. Receivers and the service binding are set up in onResume and
 * released in onPause.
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

import com.drarador.MainLegionThreeActivity;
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

public class SecurityEnterPasscodeActivity extends AppCompatActivity {

    /**
     * Holds the user's passcode; it is read both when sending "unlock" and again when the unlock
     * reply arrives, so the saved value is whatever the field holds at that later moment.
     */
    FloatLabeledEditText passcodeEditText;

    /**
     * Delay in milliseconds (30 seconds) after which startScan posts mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;

    Button submitButton;
    AlertDialog alertDialog;


    private static final String TAG = SecurityEnterPasscodeActivity.class.getSimpleName();

    private IntentFilter mReceiverIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;

    private Handler mHandler;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    private Runnable startScanningRunnable;

    public ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;

    /**
     * Connection flags written by the local receiver: mConnected is set on ACTION_CONNECTED and
     * cleared on disconnect or a failed connect, while mConnecting is cleared by a failed connect
     * that was still pending.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;


    /**
     * Accumulates reply text from both transports until a ">" prompt shows up. Each command send
     * clears it first, so matching only ever sees the reply to the latest command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");


    /**
     * Target address for BGX writes, refreshed from Constants on every onResume.
     */
    String deviceAddress = "";


    private BroadcastReceiver bgxReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prevent screen from turning off / locking
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_security_enter_passcode);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        passcodeEditText = findViewById(R.id.enterpasscode_page_edittext);

        submitButton = findViewById(R.id.enterpasscode_page_submit_button);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only input longer than four characters is rejected. Anything else, for example
                // "1234", is sent as the command "unlock 1234\r" with the carriage return that
                // ends each command.
                if (passcodeEditText.getEditText().getText().toString().length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SecurityEnterPasscodeActivity.this);
                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    dialog.cancel();

                                }
                            }
                    );

                    alertDialog = builder.create();

                    alertDialog.show();
                } else {

                    // Clears old reply text so the unlock result is matched on its own.
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r", passcodeEditText.getEditText().getText().toString()), deviceAddress);


                }


            }
        });


        // Gives mZentriOSBLEManager a value from the singleton's static field before the service
        // binds; onServiceConnected later replaces it with the bound service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read here rather than in onCreate so a device address set by an earlier page is picked
        // up each time this page returns to the foreground.
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();

        // Registered as not exported, so only this app's own BGX intents reach the receiver.
        // onPause unregisters it.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);


        // Prepare the broadcast manager
        initBroadcastManager();

        // Prepare the connection/service
        initServiceConnection();

        // Prepare the receiver
        initBroadcastReceiver();
        // The local receiver and its filter must both exist before the registerReceiver call at
        // the end of this method.
        initReceiverIntentFilter();

        // Start the BLE service
        startService(new Intent(this, ZentriOSBLEService.class));

        // Instantiate the handler
        mHandler = new Handler();

        // Bind to the service
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);

        // Register the receiver
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mBroadcastReceiver != null) mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        if(bgxReceiver != null) unregisterReceiver(bgxReceiver);
        // Unbinding while the service was started with startService leaves it running; only this
        // activity's link to it ends here.
        if (mConnection != null) unbindService(mConnection);
    }


    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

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
                // The cast assumes the service hands back its own LocalBinder, which is only true
                // when the service runs in this app's process.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();

                // Puts the bound manager into mode 1 and string receive mode so incoming data
                // arrives as text in ACTION_STRING_DATA_READ broadcasts.
                mZentriOSBLEManager.setMode(1);

                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();

                switch (action) {
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED changes state: a failure during a pending connect
                        // ends the attempt, and any other failure marks the link as down. Other
                        // error codes are ignored.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    case "ACTION_CONNECTED":
                        final String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Cancels any pending connect timeout now that the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);

                        // Callbacks are set up before the first write. The "get ver\r" reply is
                        // then checked in processDataThroughPLXBluetoothLib for the V2.2 banner,
                        // which triggers "get sr status".
                        mService.initCallbacks();


                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);

                        break;

                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;


                    case "ACTION_STRING_DATA_READ":
                        StringBuffer responseBuffer = new StringBuffer();

                        responseBuffer.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so reply fragments join into one line of
                        // text for the substring checks.
                        String tempString = responseBuffer.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + tempString);

                        // Single-character chunks, such as the ">" prompt, are always appended.
                        // Longer chunks are skipped when the buffer already contains them. For
                        // example, with the buffer holding "Unlocking: Done", a repeated
                        // "Unlocking: Done" chunk adds nothing.
                        if (tempString.length() == 1) {
                            tempStringLongString.append(tempString);

                        } else if (tempStringLongString.toString().equals(tempString) || tempStringLongString.toString().contains(tempString)) {
                            // Already buffered; skip the duplicate chunk
                        } else {
                            tempStringLongString.append(tempString);

                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        // Runs after every chunk; it does nothing until the buffer holds a ">"
                        // prompt.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, responseBuffer);


                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {

        // Assigns the field and returns it, so onResume's assignment stores the same instance that
        // onPause later unregisters.
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Received data falls through to the bus mode logs, and both fall through to the connection status check
                switch (intent.getAction()) {
                    case "com.silabs.bgx.intent.data-received":

                        StringBuffer responseBufferBgx = new StringBuffer();

                        //Get data from stringExtra named "data"
                        responseBufferBgx.append(intent.getStringExtra("data"));

                        String tempStringBgx = responseBufferBgx.toString().replaceAll("\r", "");

                        // BGX chunks are appended without the duplicate check used on the Zentri
                        // path.
                        tempStringLongString.append(tempStringBgx);

                        Log.d("before assign string", "BGX received string ------ " + tempStringBgx);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);


                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, responseBufferBgx);

                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                    case "com.silabs.bgx.intent.connection-status-change":

                        // A missing extra gives null, which skips the status logging.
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


                        break;

                    default:
                        break;

                }


            }
        };
    }


    /**
     * Of these actions, the receiver's switch handles only data-received, mode-state-change and
     * connection-status-change; the rest reach its default branch.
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

    private void sendingStringThroughPLXBluetoothLib(Context applicationContext, String str, String deviceAddress) {
        // Any version string other than "AMS" or "BGX" sends nothing. BGX writes are addressed by
        // deviceAddress, while Zentri writes go through the manager's current connection.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {

            mZentriOSBLEManager.writeData(str);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(applicationContext, str, deviceAddress);

        }

    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer responseBuffer) {

        // The ">" prompt marks a finished reply, so partial replies wait in the buffer until it
        // arrives.
        if (tempStringLongString.toString().contains(">")) {
            // A step that clears the buffer and sends the next command leaves the later checks in
            // this call with an empty buffer, so at most one command-sending step fires per
            // prompt.
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);

            }

            // Both the fresh-unlock and already-unlocked replies count as success, and the
            // passcode is then stored under "passcode" in the default shared preferences.
            if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                getPrefs.edit().putString("passcode", passcodeEditText.getEditText().getText().toString()).apply();

                // skipOrCalibrate 2 starts calibration and opens the matching calibrating page.
                // The value 1 starts the command chain below, which runs "set phaseslearned 1",
                // then "set regulation 0", then "save", then "exit".
                if (Constants.getInstance().skipOrCalibrate == 2) {
                    Intent i;
                    if (Constants.getInstance().v2orv3.equals("v2")) {
                        i = new Intent(SecurityEnterPasscodeActivity.this,
                                CalibratingActivity.class);
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "calibratesr\r", deviceAddress);
                        startActivity(i);

                    } else if (Constants.getInstance().v2orv3.equals("v3")) {
                        i = new Intent(SecurityEnterPasscodeActivity.this, CalibratingLegionThreeActivity.class);
                        // Method "1" sends calibrate2sr and method "2" sends calibrate1sr. Any
                        // other value opens the v3 calibrating page without sending a command.
                        if (Constants.getInstance().calibrationMethod.equals("1")) {
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, "calibrate2sr\r", deviceAddress);
                        } else if (Constants.getInstance().calibrationMethod.equals("2")) {
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, "calibrate1sr\r", deviceAddress);
                        }
                        startActivity(i);
                    }

                } else if (Constants.getInstance().skipOrCalibrate == 1) {
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 1\r", deviceAddress);
                }

            }

            // Failure and lockout dialogs are not exclusive: if a reply contains both texts, both
            // dialogs are shown, and alertDialog keeps only the last one.
            if (tempStringLongString.toString().contains("Unlocking: Failed")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setMessage("Unlock Failed");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                dialog.cancel();

                            }
                        });

                alertDialog = builder.create();

                alertDialog.show();

            }

            if (tempStringLongString.toString().contains("Exceeded")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                dialog.cancel();

                            }
                        });

                alertDialog = builder.create();

                alertDialog.show();

            }


            //set regulation 0
            if (tempStringLongString.toString().contains("phases learned set to: 1")) {
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "set regulation 0\r", deviceAddress);
            }

            //save
            if (tempStringLongString.toString().contains("regulation set to")) {
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
            }
            //exit
            if (tempStringLongString.toString().contains("save done")) {
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
            }

            if (tempStringLongString.toString().contains("exit done")) {
                // The final "exit done" reply opens the main page for the hardware generation:
                // MainActivity for "v2", and MainLegionThreeActivity for any other value.
                Intent i = new Intent(SecurityEnterPasscodeActivity.this, Constants.getInstance().v2orv3.equals("v2") ? com.drarador.MainActivity.class : com.drarador.MainLegionThreeActivity.class);
                startActivity(i);
            }

            // Drops any matched reply text once the prompt has been processed, so the next
            // command's reply starts from an empty buffer.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it is not left attached to an activity that is
        // being destroyed.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private void startScan() {
        if (mZentriOSBLEManager != null) {
            // The scan start is posted to the UI thread, while the stop task goes through
            // mHandler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this page.
    }

}
