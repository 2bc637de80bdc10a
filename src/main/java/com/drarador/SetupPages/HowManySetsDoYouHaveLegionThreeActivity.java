/*
 * Collects how many inverter sets (1 to 32) the user has, then runs a command exchange with a
 * solar regulator over Bluetooth, using either the Zentri manager or BGXpressService depending on
 * Constants.solarRegulatorVersion. Both broadcast receivers append reply fragments to the shared
 * tempStringLongString and hand off to processDataThroughPLXBluetoothLib. That method waits for a
 * ">" prompt, then matches the reply text to pick the next command, open the next screen or
 * resend. Submitting sends "set phaseslearned 0", a matching reply sends "set number inverters
 * NN", and its confirmation opens WhichSetTypeDoYouHaveActivity. Receivers and the service binding
 * are set up in onResume and released in onPause, so the exchange only runs while the activity is
 * in the foreground.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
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

public class HowManySetsDoYouHaveLegionThreeActivity extends AppCompatActivity {
    private static final String TAG = "HowManySetsDoYouHaveLegionThreeActivity";
    AlertDialog alert11;
    Button submitButton;
    FloatLabeledEditText editText;
    /**
     * Reply accumulator shared by both receivers: it is cleared before each command is sent and
     * again whenever a ">"-terminated reply has been handled, so its contents are always the reply
     * to the latest command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    KProgressHUD progressHUD;
    /**
     * numberOfInverterString holds the zero-padded count so a retry resends exactly the same
     * value; currentCommands names the last command sent and selects what the retry branch
     * resends.
     */
    String numberOfInverterString = "", currentCommands = "";
    /**
     * Count of resends for the current command, reset to 0 whenever a new command starts;
     * processDataThroughPLXBluetoothLib gives up once it reaches 3.
     */
    int retry = 0;
    /**
     * The Broadcast Receiver enables the application to listen for messages from the service
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * The Local Broadcast Manager is responsible for sending and receiving broadcasts within the application
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * The Intent Filter is used to define which broadcasts will be received by the receiver
     */
    private IntentFilter mReceiverIntentFilter;
    /**
     * Connection to the service is defined by the service connection
     */
    private ServiceConnection mConnection;
    /**
     * The Handler is used to defer tasks such as checking for timeouts
     */
    private Handler mHandler;
    /**
     * A reference to the bound BLE service.
     */
    private ZentriOSBLEService mService;
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Scanning is stopped when duration elapses
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * A boolean which indicates whether a connection attempt is in progress
     */
    private boolean mConnecting = false;

    private boolean mConnected = false;

    private Runnable mStopScanTask; // stops the scan when duration elapses
    private Runnable startScanningRunnable;
    private Runnable mConnectTimeoutTask; // cancels connection attempt when duration elapses
    private BroadcastReceiver bgxReceiver;
    /**
     * Refreshed from Constants on every onResume and passed to every BGX write.
     */
    String deviceAddress = "";

    long startTime, endTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_howmany_sets_youhave_page);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Blocking spinner shown for the whole command exchange; it cannot be cancelled by the
        // user and is dismissed only on success, on the locked reply or after the retries run out.
        progressHUD = KProgressHUD.create(HowManySetsDoYouHaveLegionThreeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        editText = findViewById(R.id.howmany_sets_doyouhave_edittext_legionthree);

        submitButton = findViewById(R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty or non-numeric text becomes 0, which falls into the error dialog branch
                // below.
                int checkValue;
                try {
                    checkValue = Integer.parseInt(editText.getEditText().getText().toString());
                } catch (NumberFormatException e) {
                    // empty or non-numeric input is treated as out of range
                    checkValue = 0;
                }

                // Inclusive range 1 to 32: for example, 32 is accepted while 0 and 33 show the
                // dialog.
                if(checkValue > 0 && checkValue <= 32 ) {
                    // The count is stored before the exchange starts, so it stays set even if the
                    // regulator later fails to confirm it.
                    Constants.getInstance().setNumberOfInverterLegionThree(checkValue);

                    // clear the temporary string
                    tempStringLongString.setLength(0);

                    // If the version is neither "AMS" nor "BGX", nothing is written, but
                    // currentCommands is still set and the spinner still shows.
                    if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
                        mZentriOSBLEManager.writeData("set phaseslearned 0\r");
                    } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set phaseslearned 0\r", deviceAddress);
                    }
                    // Recorded so the retry branch in processDataThroughPLXBluetoothLib can resend
                    // this command if the reply is not recognised.
                    currentCommands = "set phaseslearned 0";
                    retry = 0;

                    progressHUD.setCancellable(false);
                    progressHUD.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HowManySetsDoYouHaveLegionThreeActivity.this);
                    builder.setMessage("Enter a number between 1-32");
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
            }
        });

        // This manager reference is used until the bound service connects; onServiceConnected then
        // replaces it with the service's own manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();

        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();
        // The BGX receiver is registered with the activity context because BGXpressService reports
        // through ordinary broadcasts, unlike the Zentri service, which uses the local broadcast
        // manager.
        registerReceiver(bgxReceiver, getIntentFilter());
        // These init calls must run before bindService and the local registerReceiver below, which
        // use mConnection, mBroadcastReceiver and mReceiverIntentFilter.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        //Start the BLE service to enable Bluetooth communication
        startService(new Intent(this, ZentriOSBLEService.class));
        mHandler = new Handler();

        // Binding is asynchronous: mService stays unset until onServiceConnected runs, so the
        // ACTION_CONNECTED handler depends on the bind having completed.
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    /**
     * Initializes the local broadcast manager.
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Initialize intent filters which will be triggered when the broadcasts we expect to intercept are sent
     */
    public void initReceiverIntentFilter() {
        // These action strings must match exactly what ZentriOSBLEService broadcasts, because the
        // receiver's switch compares the same literals.
        mReceiverIntentFilter = new IntentFilter();

        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * Initialize the service connection to enable communication with the service once bound
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {

                //Sets the reference the the bound service based on the binder object passed
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                // The binder is cast to ZentriOSBLEService.LocalBinder, so this connection only
                // works for that service.
                mService = binder.getService();

                //Updates the service manager reference
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);
                // Receive mode STRING matches the ACTION_STRING_DATA_READ handling in the local
                // receiver.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
    }

    /**
     * Initialize the broadcast receiver which handles broadcasts sent by the service
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    // CONNECTED
                    case "ACTION_CONNECTED":
                        // On connect, the connect timeout is cancelled and the buffer is cleared
                        // before "get ver" is sent. A reply containing "Legion Solar Regulator
                        // V2.2" then leads processDataThroughPLXBluetoothLib to send "get sr
                        // status".
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();

                        tempStringLongString.setLength(0);

                        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
                            mZentriOSBLEManager.writeData("get ver" + (char) 0x0D);
                        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                            sendingStringThroughPLXBluetoothLib(context, "get ver" + (char) 0x0D, deviceAddress);
                        }
                        currentCommands = "get ver";

                        break;
                    // DISCONNECTED
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;

                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            // A CONNECT_FAILED error during an attempt that has not yet connected
                            // only clears mConnecting and leaves mConnected unchanged; otherwise
                            // the error marks the link as disconnected.
                            if (!mConnected && mConnecting) {
                                // If we are mid-connection, fail silently.
                                mConnecting = false;
                                break;
                            }
                            mConnected = false;
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(ZentriOSBLEService.getData(intent));

                        String stringCommandsFromSolarRegulator = buffer.toString().replaceAll("\r", "");

                        // Single-character fragments such as ">" are always appended. A longer
                        // fragment is appended only if the buffer does not already contain it, so
                        // a repeated "phases learned set to: 0" is added once.
                        if (stringCommandsFromSolarRegulator.length() == 1) {
                            tempStringLongString.append(stringCommandsFromSolarRegulator);
                        } else if (!tempStringLongString.toString().equals(stringCommandsFromSolarRegulator) && !tempStringLongString.toString().contains(stringCommandsFromSolarRegulator)) {
                            tempStringLongString.append(stringCommandsFromSolarRegulator);
                        }

                        // Runs after every fragment; nothing happens until the buffer holds the
                        // ">" prompt.
                        processDataThroughPLXBluetoothLib(context , deviceAddress , intent , buffer);

                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getAction();
                // Maps the BGX action to an event code; an unlisted action stays -1 and reaches
                // the default branch.
                int event = -1;
                if (message.equals("com.silabs.bgx.intent.scan-device-discovered")) {
                    event = 0;
                } else if (message.equals("com.silabs.bgx.intent.data-received")) {
                    event = 1;
                } else if (message.equals("com.silabs.bgx.intent.mode-state-change")) {
                    event = 2;
                } else if (message.equals("com.silabs.bgx.intent.connection-status-change")) {
                    event = 3;
                } else if (message.equals("com.silabs.bgx.intent.scan-mode-change")) {
                    event = 4;
                }

                switch (event) {
                    // Unlike the Zentri path, BGX data is appended with no duplicate check.
                    case 1: // DataReceived - messages can be processed through the string builder
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(intent.getStringExtra("data"));

                        String stringCommandsFromSolarRegulator = buffer.toString().replaceAll("\r", "");
                        tempStringLongString.append(stringCommandsFromSolarRegulator);

                        Log.d("before assign string" , "BGX received string ------ " + stringCommandsFromSolarRegulator);
                        Log.d("before assign string" , "BGX before received string device address ------ " + deviceAddress);

                        // After processing, control falls through to cases 2 and 3. A data intent
                        // carries no connection-status extra, so case 3 finds null and only the
                        // break runs.
                        processDataThroughPLXBluetoothLib(context , deviceAddress , intent , buffer);
                        // falls through

                    case 2: // ModeStateChange - StartMode event came through
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode" , "device address -------- " + deviceAddress);
                        // falls through

                    case 3: // ConnectionStatusChange - when Adapter state is Connecting/Connected or Disconnected/Disconnecting

                        // getSerializableExtra returns null when the extra is absent, which is why
                        // the null check guards the status switch.
                        BGX_CONNECTION_STATUS currentConnectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (currentConnectionStatus != null) {
                            switch (currentConnectionStatus) {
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
                                case INTERROGATING:
                                    Log.d("BGX Interrogating", "successful");
                                    break;
                                default:
                                    Log.d("BGX unknow state", "unknow connection state");
                                    break;
                            }
                        }
                        break;
                    default: // scan events and other actions are ignored
                        break;
                }
            }
        };
    }

    /**
     * Besides the event intents handled by the receiver, the filter also lists BGX command
     * actions; those map to event -1 and are ignored.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        intentFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        intentFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        intentFilter.addAction("com.silabs.bgx.intent.data-received");
        // Commands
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
     * Dispatch on the regulator version: "AMS" writes through the Zentri manager and "BGX" starts
     * a BGXpressService write to the given address; any other value sends nothing.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer buffer) {
        // A reply is treated as complete only once the ">" prompt arrives. For example, "number
        // inverters set to 05" followed by ">" is acted on when the ">" fragment comes in.
        // Whichever branch runs, the buffer is cleared at the end of this block.
        if (tempStringLongString.toString().contains(">")) {
            // The checks run in this order, so if a buffer contains several known phrases, the
            // first match wins.
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                // clear the temporary string
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context,"get sr status" + (char) 0x0D, deviceAddress);
                currentCommands = "get sr status";
                retry = 0;

            } else if (tempStringLongString.toString().contains("phases learned set to: 0")) {
                // The edit text is parsed again here; it already passed the 1 to 32 check on
                // submit. Values below 10 are zero-padded, so 5 becomes "05" and 12 stays "12".
                if (Integer.parseInt(editText.getEditText().getText().toString()) < 10) {
                    numberOfInverterString = String.format("0%d", Integer.parseInt(editText.getEditText().getText().toString()));
                } else {
                    numberOfInverterString = String.format("%d", Integer.parseInt(editText.getEditText().getText().toString()));
                }

                // clear the temporary string
                tempStringLongString.setLength(0);
                // For example, this sends "set number inverters 05" followed by a carriage return,
                // and then waits for "number inverters set to".
                sendingStringThroughPLXBluetoothLib(context,String.format("set number inverters %s" + (char) 0x0D, numberOfInverterString), deviceAddress);
                currentCommands = "set number inverters";
                retry = 0;

            } else if (tempStringLongString.toString().contains("number inverters set to")) {
                // Success: the spinner is dismissed and the next setup screen is opened; this
                // activity is not finished.
                progressHUD.dismiss();
                startActivity(new Intent(HowManySetsDoYouHaveLegionThreeActivity.this, WhichSetTypeDoYouHaveActivity.class));

            } else if (tempStringLongString.toString().contains("Locked: Invalid command")) {
                // clear the temporary string
                tempStringLongString.setLength(0);

                progressHUD.dismiss();
                // The regulator rejected the command as locked, so the user is sent to the
                // passcode screen for this step.
                startActivity(new Intent(HowManySetsDoYouHaveLegionThreeActivity.this, SecurityEnterPasscodeHowManyInvertersLegionThreeActivity.class));

            } else {
                // resend the last command, up to three times
                if(retry < 3)
                {
                    // clear the temporary string
                    tempStringLongString.setLength(0);

                    // Each case rebuilds the same string originally sent for that command. After a
                    // give-up, currentCommands is empty, matches no case and sends nothing.
                    switch (currentCommands) {
                        case "get ver":
                            sendingStringThroughPLXBluetoothLib(context,"get ver" + (char) 0x0D, deviceAddress);
                            break;
                        case "set phaseslearned 0":
                            sendingStringThroughPLXBluetoothLib(context,"set phaseslearned 0" + (char) 0x0D, deviceAddress);
                            break;
                        case "get sr status":
                            sendingStringThroughPLXBluetoothLib(context,"get sr status" + (char) 0x0D, deviceAddress);
                            break;
                        case "set number inverters":
                            sendingStringThroughPLXBluetoothLib(context,String.format("set number inverters %s" + (char) 0x0D, numberOfInverterString), deviceAddress);
                            break;
                    }

                    retry++;
                }
                else
                {
                    // Giving up dismisses the spinner without showing a message, leaving the user
                    // free to submit again.
                    retry = 0;
                    currentCommands = "";
                    progressHUD.dismiss();
                }
            }
            // clear the temporary string
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog keeps its window from outliving the activity.
        if (alert11 != null) {
            alert11.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This undoes the onResume registrations one for one; onResume repeats them every time the
        // activity returns to the foreground.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        //Unregister receiver when application is in the background
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    /**
     * The scan is started on the UI thread, and mStopScanTask is posted to run after SCAN_PERIOD.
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
     * Disables the back button.
     */
    @Override
    public void onBackPressed() {
    }
}
