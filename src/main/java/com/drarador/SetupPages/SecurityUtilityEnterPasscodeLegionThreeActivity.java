/*
 * Collects a passcode, sends it as an "unlock" command to the connected solar regulator over one
 * of two Bluetooth paths, and opens the next screen once the device's reply reports success. The
 * path is chosen by Constants' solarRegulatorVersion: "AMS" writes through the ZentriOS BLE
 * manager and "BGX" goes through BGXpressService. Replies come in either as ZentriOSBLEService
 * local broadcasts or as BGX broadcasts. Both receivers add text to the shared
 * tempStringLongString buffer and then call processDataThroughPLXBluetoothLib, which acts only
 * once a ">" prompt shows up and then empties the buffer. Receivers and the service binding are
 * created in onResume and released in onPause, so they exist only while the screen is in the
 * foreground.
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

import com.drarador.FourthTab.UtilityActivity;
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

public class SecurityUtilityEnterPasscodeLegionThreeActivity extends AppCompatActivity {


    /**
     * Scan length in milliseconds: 30 * 1000 = 30000, used by startScan as the delay before the
     * stop-scan task runs on mHandler.
     */
    private static final long SCAN_PERIOD = 30 * 1000;

    // Member fields
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Built in initServiceConnection; when the bind completes, its callback sets mService and
     * replaces mZentriOSBLEManager with the service's own manager.
     */
    private ServiceConnection mConnection;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private IntentFilter mReceiverIntentFilter;
    private Runnable mStopScanTask;
    private Handler mHandler;

    /**
     * Set only in onServiceConnected; the ACTION_CONNECTED branch of mBroadcastReceiver calls
     * initCallbacks on it.
     */
    private ZentriOSBLEService mService;
    private Runnable mConnectTimeoutTask;

    /**
     * Connection flags are changed only by the ACTION_CONNECTED, ACTION_DISCONNECTED and
     * ACTION_ERROR branches of mBroadcastReceiver.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    FloatLabeledEditText passcodeEditText;
    Button submitButton;
    private static final String TAG = SecurityUtilityEnterPasscodeLegionThreeActivity.class.getSimpleName();
    AlertDialog alert11;
    /**
     * Collects reply fragments from both transports until a ">" prompt arrives; it is emptied
     * before each unlock command and after each prompt is handled.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Target address for BGX writes; onResume reloads it from Constants.
     */
    String deviceAddress = "";

    /**
     * Sets up a full-screen, always-on layout with the keyboard hidden and wires the submit
     * button. The manager read from the singleton here is only a starting value until the service
     * bind replaces it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screen always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_utility_page);
        //hides softkeyboard when activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.utility_page_enterpasscode_page_edittext);
        submitButton = findViewById(R.id.enterpasscode_uitility_page_submit_button);
        // Length is the only check: "12345" (5 characters) opens the invalid-passcode dialog,
        // while "123", an empty field or non-digit text all go to the device.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check length of the passcode field
                if (passcodeEditText.getEditText().getText().toString().length() > 4) {
                    //If length > 4, then alert box will be dispalyed
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityUtilityEnterPasscodeLegionThreeActivity.this);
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

                    // Kept in a field so onDestroy can dismiss whichever dialog was shown last.
                    alert11 = builder.create();
                    alert11.show();

                } else {
                    //Otherwise send the unlock command with the entered passcode to the device
                    tempStringLongString.setLength(0);

                    // The buffer was just cleared so old output can't match this reply. A passcode
                    // of 1234 produces "unlock 1234\r"; the carriage return ends the command, and
                    // the same character is stripped from incoming replies.
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r", passcodeEditText.getEditText().getText().toString()), deviceAddress);

                }
            }
        });

        // getInstance is called before the static zentriOSBLEManager field is read.
        ZentriOSBLEManagerSingleton.getInstance();
        //Get the ZentriOSBLEManager object from the ZentriOSBLViewManager class
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so BGX writes use the address currently held in Constants.
        deviceAddress = Constants.getInstance().deviceAddress;
        // register receiver for the BGX broadcasts
        bgxReceiver = getBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this receiver; the
        // filter comes from getIntentFilter.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The order matters: the manager, connection, receiver and filter must all exist before
        // bindService and registerReceiver at the end of this method use them. onPause undoes each
        // registration on every pause, so the full setup runs again on each resume, including a
        // fresh mHandler.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Start the new zentri ble serviece
        startService(new Intent(this, ZentriOSBLEService.class));
        // Create a new handler for handling the stopping service and timeout if required
        mHandler = new Handler();
        // Bind & register the service and broadcasting manager
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        /* Register our local receiver */
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        // The null checks cover a pause that comes before onResume has created these objects;
        // otherwise each registration made in onResume is undone here.
        super.onPause();
        if (null != mBroadcastReceiver) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (null != bgxReceiver) {
            unregisterReceiver(bgxReceiver);
        }
        if (null != mConnection) {
            unbindService(mConnection);
        }
    }

    public void initBroadcastManager() {
        /* Create our local broadcast manager */
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * These action names must match the cases in mBroadcastReceiver's switch; an action that is
     * filtered in but has no case is ignored.
     */
    public void initReceiverIntentFilter() {
        /* Create our receiver intent filter */
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * This method will create a connection with the zentriOSBLEService used for receiving broadcast messages from the zentriOSBLE manager.
     */
    private void initServiceConnection() {
        // Service connection to bind to the ZentriOSBLE Service
        mConnection = new ServiceConnection() {

            // Replaces the singleton's manager with the bound service's manager, then sets string
            // receive mode so incoming data arrives as text for the ACTION_STRING_DATA_READ
            // branch.
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Get service from binder
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // Get the ZentriOSBLE manager from the service
                mZentriOSBLEManager = mService.getManager();
                // Set the reporting mode
                mZentriOSBLEManager.setMode(1);
                // Set the expected reciever mode
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            // Nothing is reset here; mService and mZentriOSBLEManager keep their last values.
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    /**
     * This will recieve the brocast message from the ZentriOSBLEService and process the message according to the incoming message.
     */
    private void initBroadcastReceiver() {
        // Create the broadcast receiver to receive the zentriOSBLE manager's broadcast messages
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_SCAN_RESULT": {
                        break;
                    }
                    // Cancels the pending connect timeout on mHandler and registers the service
                    // callbacks, which needs mService from a completed bind.
                    case "ACTION_CONNECTED": {
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        break;
                    }
                    case "ACTION_DISCONNECTED": {
                        mConnected = false;

                        break;
                    }
                    case "ACTION_ERROR": {
                        ErrorCode error = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED changes state. If already connected, or not in the
                        // middle of connecting, mConnected is cleared; otherwise only mConnecting
                        // is cleared, so for example connected=false, connecting=true becomes
                        // connecting=false.
                        if (error == ErrorCode.CONNECT_FAILED) {
                            if (mConnected || !mConnecting) {
                                mConnected = false;
                            } else {
                                mConnecting = false;
                            }
                        }
                        break;
                    }
                    case "ACTION_STRING_DATA_READ": {
                        StringBuffer strBuffer = new StringBuffer();
                        strBuffer.append(ZentriOSBLEService.getData(intent));
                        String receivedStringFromGridConnect = strBuffer.toString()
                                .replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + receivedStringFromGridConnect);
                        // Single characters are always added, so a ">" prompt is never dropped
                        // even when the buffer already contains one. A longer fragment is skipped
                        // if the buffer already contains it (equality is covered by contains):
                        // with the buffer at "Unlocking: Done", a repeated "Done" is dropped.
                        if (receivedStringFromGridConnect.length() == 1) {
                            tempStringLongString.append(receivedStringFromGridConnect);
                        } else if (tempStringLongString.toString().equals(receivedStringFromGridConnect) || tempStringLongString.toString().contains(receivedStringFromGridConnect)) {
                            // Skip fragments that are already in the buffer
                        } else {
                            tempStringLongString.append(receivedStringFromGridConnect);
                        }
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // The intent and strBuffer arguments are passed along, but the decision
                        // uses only tempStringLongString.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, strBuffer);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Stores the new receiver in bgxReceiver as well as returning it, so onPause can unregister
     * the same instance.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only connection status, mode state and data broadcasts go on to the status check
                switch (intent.getAction()) {
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    // Unlike the ZentriOS path, BGX data is added with no duplicate check, so
                    // repeated fragments stay in the buffer.
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer strBuffer = new StringBuffer();
                        strBuffer.append(intent.getStringExtra("data"));
                        String receivedStringFromGridConnect = strBuffer.toString()
                                .replaceAll("\r", "");
                        tempStringLongString.append(receivedStringFromGridConnect);
                        Log.d("before assign string","BGX received string ------ " + receivedStringFromGridConnect);
                        Log.d("before assign string","BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, strBuffer);
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode","device address -------- " + deviceAddress);
                        break;
                    default:
                        // Actions with no case here, such as scan-device-discovered, leave before
                        // the connection status is read.
                        return;
                }
                // The extra is missing on broadcasts that don't carry it, such as plain data
                // broadcasts, and then nothing is logged.
                BGX_CONNECTION_STATUS state = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (state != null) {
                    switch (state) {
                        case INTERROGATING:
                            Log.d("BGX Interrogating", "successful");
                            break;
                        case CONNECTED:
                            Log.d("BGX Connected", "successful");
                            break;
                        case CONNECTING:
                            Log.d("BGX Connecting", "successful");
                            break;
                        case DISCONNECTED:
                            Log.d("BGX Disconnected", "successful");
                            break;
                        case DISCONNECTING:
                            Log.d("BGX Disconnecting", "successful");
                            break;
                        default:
                            Log.d("BGX unknow state","unknow connection state");
                            break;
                    }
                }
            }
        };
        return bgxReceiver;
    }

    /**
     * Many of these actions have no case in bgxReceiver and end at its default branch; only
     * connection-status-change, mode-state-change and data-received get past the switch.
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

    /**
     * Because super is not called, the back key cannot close this screen; leaving it depends on
     * startActivity after a successful unlock.
     */
    @Override
    public void onBackPressed() {
        //Does nothing on back pressed.
    }

    /**
     * Only "AMS" and "BGX" send anything; any other solarRegulatorVersion value sends nothing. The
     * deviceAddress argument is used only on the BGX path.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Nothing happens until the buffer holds a ">" prompt, so partial replies keep building up
     * across calls. After that, each of the three checks below runs on its own, so one buffer
     * could both open the next screen and show a dialog.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb){
        if (tempStringLongString.toString().contains(">")) {
            //If the response reports a successful unlock, then you will be redirect to the next activity.
            if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                // Commit the string field to the Shared preference
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putString("passcode", passcodeEditText.getEditText().getText().toString())
                        .apply();

                // utilityOrTune 2 opens SolarRegulatorTuneActivity; 1 and every other value open
                // UtilityActivity. The passcode that worked is stored under "passcode" in the
                // default shared preferences before either screen starts.
                if (Constants.getInstance().utilityOrTune == 1) {
                    startActivity(new Intent(SecurityUtilityEnterPasscodeLegionThreeActivity.this, UtilityActivity.class));
                } else if (Constants.getInstance().utilityOrTune == 2) {
                    startActivity(new Intent(SecurityUtilityEnterPasscodeLegionThreeActivity.this, SolarRegulatorTuneActivity.class));
                } else {
                    startActivity(new Intent(SecurityUtilityEnterPasscodeLegionThreeActivity.this, UtilityActivity.class));
                }
            }
            //Incorrect password
            if (tempStringLongString.toString().contains("Unlocking: Failed")) {
                //Alert will be displayed if the password is incorrect
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Shown when the buffer contains "Unlocking: Failed"; because the dialog can't be
                // cancelled, only the Dismiss button closes it.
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
            // Matches any buffer containing "Exceeded"; this check runs even if the failure dialog
            // was just shown, and alert11 then holds only the newer dialog.
            if (tempStringLongString.toString().contains("Exceeded")) {
                //Alert will be displayed if too many unlock attempts were made
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
            // Cleared only after a prompt has been handled, so the next reply starts from an empty
            // buffer; if no ">" ever arrives, fragments keep accumulating until the next submit
            // clears them.
            tempStringLongString.setLength(0);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog so it doesn't outlive the activity's window.
        if(alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * Does nothing when no manager is available. The scan is started on the UI thread, and the
     * stop task is posted on mHandler, which onResume creates, to run SCAN_PERIOD (30000 ms)
     * later.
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
}
