/*
 * Collects one inverter ID per visit, checks that it is six uppercase hex characters beginning
 * 0-7, then drives the solar regulator through a fixed chain of text commands for that inverter:
 * set inverterid, set bcrm1, test inverter, set modemidinv and set inverteroff. Commands leave
 * through sendingStringThroughPLXBluetoothLib on the transport named by
 * Constants.solarRegulatorVersion. Replies are stripped of carriage returns and appended to
 * tempStringLongString. Each time that buffer holds a '>' prompt,
 * processDataThroughPLXBluetoothLib matches the first known reply, sends the next command or shows
 * a retry dialog, and clears the buffer. onResume registers both receivers and binds
 * ZentriOSBLEService; onPause undoes both.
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All per-inverter progress lives in the fields below and in the Constants singleton. Nothing is
 * saved to a Bundle, so if the activity is recreated, these fields start again from their initial
 * values.
 */
public class EnterInverterIdType1LegionThreeActivity extends AppCompatActivity {
    private final static String TAG = "EnterInverterIdType1LegionThreeActivity";
    /**
     * 30000 ms: how long after startScan the stop task is posted to mHandler.
     */
    private static final long SCAN_PERIOD = 30000;

    // enter inverter id type 1 page
    FloatLabeledEditText editText;
    /**
     * Two-digit inverter index sent in every command. It is computed on submit as the count minus
     * one, zero-padded below 10; for example, count 1 gives "00" and, with 12 or more inverters,
     * count 12 gives "11". Retries and every later step reuse it, so it stays fixed until the next
     * valid submit.
     */
    String numberOfInverterStringFinal = "";
    Button submitButton;
    /**
     * Holds only the most recently built dialog so that onDestroy can dismiss it; each new dialog
     * overwrites the reference.
     */
    AlertDialog alert11;
    /**
     * A single HUD reused by every step. Callers set its style, label and cancellable flag again
     * before each show, because the locate commands switch it to an annular 0-100 progress style.
     */
    KProgressHUD progressHUD;
    long startTime;
    long endTime;

    /**
     * Receives ZentriOSBLEService actions through mLocalBroadcastManager; initBroadcastReceiver
     * builds a new one on every onResume.
     */
    private BroadcastReceiver mBroadcastReceiver;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    /**
     * Created in onResume on the main thread; it cancels the connect timeout and times the scan
     * stop.
     */
    private Handler mHandler;

    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;

    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    /**
     * Changed only by the local broadcast receiver: CONNECTED sets mConnected, DISCONNECTED clears
     * it, and CONNECT_FAILED clears mConnecting during an attempt or mConnected otherwise.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private Runnable startScanningRunnable;

    /**
     * Accumulates reply text from both transports until a '>' prompt arrives.
     * processDataThroughPLXBluetoothLib matches on its whole content and clears it, and every send
     * clears it first, so leftover text cannot match the reply to the new command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Retry count for the plain modem-ID and test steps. The retry dialogs resend the plain
     * command while this is below 3 (in the mid-set dialogs, also only while no locate has run),
     * then switch to a locate command and reset it to 0.
     */
    int setModemIdInvTimes = 0;
    /**
     * Number of chq locate attempts made from the mid-set retry dialogs; it is capped at 3 and
     * reset to 0 when the cha locate is sent.
     */
    int findlostqTimes = 0;
    /**
     * Becomes non-zero once the cha locate has been sent from a mid-set retry dialog. After that,
     * a further mid-set Failed or Timeout reply shows the hardware error instead of another retry.
     */
    int findlostaTimes = 0;
    /**
     * Set to true when the cha locate is sent from a mid-set retry dialog.
     */
    boolean findlostaUsed = false;
    /**
     * findlostq and findlosta alternate: sending chq sets findlosta, and sending cha sets
     * findlostq. The counter-free retry dialogs therefore switch between the two locate commands,
     * and the progress label follows the last one sent.
     */
    Boolean findlostq = true;
    Boolean findlosta = false;
    /**
     * Raw text from the last valid submit; set inverterid sends it lowercased.
     */
    String inverterIdString = "";
    /**
     * Name of the last command sent, updated alongside every send.
     */
    String currentCommands = "";
    int retry = 0;


    // BGX receiver
    private BroadcastReceiver bgxReceiver;
    /**
     * Copied from Constants on each onResume and passed to every BGX write.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and the window fullscreen while this page is visible; the locate
        // steps can run for minutes.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_inverter_id_type1_legionthree);
        // Stops the soft keyboard from opening by itself when the window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Built once here; each show elsewhere sets its style and label again first.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        editText = findViewById(R.id.enter_inverter_id_type1_edittext_legionthree);
        // Shows the position and the total; for example, count 2 of 3 reads "Enter your 2 of 3
        // inverter ID:".
        editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverterLegionThree, Constants.getInstance().numberOfInverterLegionThree));

        submitButton = findViewById(R.id.setup_page_step3_type1_submit_button_legionthree);
        // Submit validates the text, records the ID and sends set inverterid. The rest of the
        // chain is driven by replies in processDataThroughPLXBluetoothLib, not by this handler.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a total of 0, nothing is recorded or sent; the dialog only closes.
                if (Constants.getInstance().numberOfInverterLegionThree == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setMessage("Cause you don't have any inverter, you cannot input anything here.");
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
                } else if (editText.getEditText().getText().toString().length() != 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setTitle("Invalid Input");
                    builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else if (editText.getEditText().getText().toString().length() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setTitle("Invalid Input");
                    builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    // Accepts only uppercase 0-9 and A-F with a first character no greater than
                    // '7'. Because 'A'-'F' sort after '7', the first character must be a digit
                    // 0-7. For example, "7FA3B1" passes, while "8A0000" and "a1b2c3" fail.
                    if (checkInputStringIsZeroToF(editText.getEditText().getText().toString()) && editText.getEditText().getText().toString().charAt(0) <= '7') {
                        // The ID is recorded before any reply arrives; the Re-enter ID buttons
                        // remove this last entry if the chain fails.
                        Constants.getInstance().inverterArray.add(editText.getEditText().getText().toString().toUpperCase());

                        // Derives the index from the count minus one. With a total below 11, the
                        // count is at most 10, so the index is at most 9 and a leading 0 always
                        // fits. If the count is already above the total, the previous index is
                        // kept and neither send branch below runs.
                        if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                            if (Constants.getInstance().numberOfInverterLegionThree < 11) {
                                numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                            } else {
                                // With 11 or more inverters, count 10 gives "09" and count 11
                                // gives "10".
                                if (Constants.getInstance().countNumberOfInverterLegionThree - 1 < 10)
                                    numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                else
                                    numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                            }
                        }


                        Log.d(TAG, "onClick type 1 inverter id: count number of inverter final  ============ " + Constants.getInstance().countNumberOfInverter);
                        Log.d(TAG, "onClick type 1 inverter id: number of inverter string final ============ " + numberOfInverterStringFinal);
                        // Kept as typed: inverterArray holds the uppercased form, while the
                        // command sends it lowercased.
                        inverterIdString = editText.getEditText().getText().toString();
                        // A command is sent only while the count has not passed the total. The
                        // count is incremented after sending, so after the last inverter it is
                        // total + 1. That value is what later sends the flow to the battery limit
                        // page. The two branches send the same command.
                        // The HUD, shown when a command is sent, stays up until a reply is matched in
                        // processDataThroughPLXBluetoothLib.
                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                        progressHUD.setLabel("Processing");
                        progressHUD.setCancellable(false);
                        // Example: total 2 and count 1 sends "set inverterid 00 <id>", and the
                        // count becomes 2.
                        if (Constants.getInstance().countNumberOfInverterLegionThree < Constants.getInstance().numberOfInverterLegionThree) {
                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inverterIdString.toLowerCase()), deviceAddress);
                            currentCommands = "set inverterid";
                            // Incremented right after sending, before any reply; every Re-enter ID
                            // button decrements it to undo this.
                            Constants.getInstance().countNumberOfInverterLegionThree++;
                            progressHUD.show();
                        } else if (Constants.getInstance().countNumberOfInverterLegionThree == Constants.getInstance().numberOfInverterLegionThree) {
                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inverterIdString.toLowerCase()), deviceAddress);
                            currentCommands = "set inverterid";
                            Constants.getInstance().countNumberOfInverterLegionThree++;
                            progressHUD.show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                        builder.setTitle("Invalid Input");
                        builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alert11 = builder.create();
                        alert11.show();
                    }
                }
            }
        });

        // get the shared BLE manager
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so BGX writes use the address currently held in Constants.
        deviceAddress = Constants.getInstance().deviceAddress;

        // A new BGX receiver is registered on each resume and unregistered in onPause, so
        // registration is paired with the time the page is visible.
        bgxReceiver = getBroadcastReceiver();
        IntentFilter intentFilter = getIntentFilter();
        registerReceiver(bgxReceiver, intentFilter);


        // Refreshes mZentriOSBLEManager from the singleton; onServiceConnected may replace it once
        // the bind completes.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // The connection, receiver and filter must exist before bindService and registerReceiver
        // below use them.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        Intent startServiceIntent = new Intent(this, ZentriOSBLEService.class);
        // The service is started as well as bound, so under the Android service lifecycle it keeps
        // running after the unbind in onPause.
        startService(startServiceIntent);

        // A new handler on each resume, tied to the main thread's looper because onResume runs
        // there.
        mHandler = new Handler();

        Intent gattServiceIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(gattServiceIntent, mConnection, BIND_AUTO_CREATE);

        // From here, AMS replies broadcast as ACTION_STRING_DATA_READ reach
        // processDataThroughPLXBluetoothLib through mBroadcastReceiver.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters both receivers and unbinds, matching onResume. While the page is paused,
        // replies are not received, so nothing is appended to the buffer.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            this.unregisterReceiver(bgxReceiver);
        }

        // mConnection is set on every resume, so each pause unbinds the bind made in the preceding
        // onResume.
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    /**
     * Uses the application context; onPause unregisters from this same instance.
     */
    public void initBroadcastManager() {
        // initialize a broadcast manager
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        // set up an intent filter for all of the different broadcast actions we care about
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        // initiate a service connection
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) rawBinder;

                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName classname) {

            }
        };
    }

    private void initBroadcastReceiver() {

        // initiate a broadcast receiver
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Runs on the main thread, like the click handler and the dialog buttons, so the
                // buffer and counters are never touched concurrently.
                String action = intent.getAction();

                // A switch on a String throws NullPointerException if the intent carries no
                // action.
                switch (action) {
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_CONNECTED":
                        // Cancels the pending connect timeout and asks the bound service to set up
                        // its callbacks; this relies on mService, which onServiceConnected sets.
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // cancel the connect timer
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        mService.initCallbacks();
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state: during a connect attempt it ends the
                        // attempt, otherwise it marks the link as down. Other error codes are
                        // ignored.
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);

                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        // Carriage returns are removed before appending, so a reply split across
                        // chunks, such as "Success\r" followed later by ">", builds into one
                        // string for matching.
                        StringBuffer sb = new StringBuffer();
                        String message = ZentriOSBLEService.getData(intent);
                        sb.append(message);
                        String inverterResponse = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(inverterResponse);
                        // Each chunk is processed as it arrives, but nothing happens until a '>'
                        // is in the buffer.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                }
            }
        };
    }



    private BroadcastReceiver getBroadcastReceiver() {
        // Assigns the new receiver to bgxReceiver and returns it; onResume then stores the same
        // object again.
        return bgxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Maps the action to a code first. Any action not listed, including the ".action."
                // names in the filter, keeps -1 and leaves through the default branch.
                int bgxIntentFilter = -1;
                String action = intent.getAction();

                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        bgxIntentFilter = 1;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        bgxIntentFilter = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        bgxIntentFilter = 3;
                        break;
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        // Scan results get code 0 and scan-mode changes get code 4; neither has a
                        // case, so both are ignored like unknown actions.
                        bgxIntentFilter = 0;
                        break;
                    case "com.silabs.bgx.intent.scan-mode-change":
                        bgxIntentFilter = 4;
                        break;
                }
                switch (bgxIntentFilter) {
                    case 1: {
                        // The BGX payload is read from the "data" extra and handled exactly like
                        // an AMS reply.
                        StringBuffer sb = new StringBuffer();
                        String message = intent.getStringExtra("data");
                        sb.append(message);

                        String string = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(string);
                        Log.d("before assign string", "BGX received string ------ " + string);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                    }
                        // falls through to the bus mode log
                    case 2:
                        // Reached by mode-state changes and, through the fall-through, by every
                        // received data chunk.
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    // Connection-status changes do no work here but still reach the status logging
                    // below.
                    case 3:
                        break;
                    default:
                        // scan results and other actions are ignored
                        return;
                }

                // Reached only for data, mode and connection-status intents. getSerializableExtra
                // returns null when the extra is absent, and then nothing is logged.
                final BGX_CONNECTION_STATUS bgx_connection_status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (bgx_connection_status != null) {
                    switch (bgx_connection_status) {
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
    }

    private IntentFilter getIntentFilter() {
        // Registers for event intents and for action names, but only data-received,
        // mode-state-change and connection-status-change lead to any work in the receiver.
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

        return (intentFilter);
    }

    /**
     * Sends through the Zentri manager when the version is "AMS" and through a BGXpressService
     * write intent when it is "BGX"; any other value sends nothing. The reply comes back later
     * through the matching receiver.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String inputString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(inputString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, inputString, deviceAddress);
        }
    }

    /**
     * Acts on the buffer only once it contains a '>' prompt; until then, chunks keep accumulating.
     * The branches are checked in order and the first match wins, so a failure pattern placed
     * earlier takes precedence over a success pattern later. Whatever matched, the buffer is
     * cleared at the end.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {
        if (tempStringLongString.toString().contains(">")) {
            Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
            // Reply to set inverterid: sends set bcrm1 with value 2. This check is separate from
            // the chain below. Clearing the buffer first leaves the chain an empty string, so none
            // of its branches react to this same reply.
            if (tempStringLongString.toString().contains("id set to")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcrm1 %s 2\r", numberOfInverterStringFinal), deviceAddress);
                currentCommands = "set bcrm1";
            }

            // Counts "Timeout" occurrences by how much the text shrinks when they are removed. For
            // example, "Timeout Timeout Timeout >" loses 21 characters, and 21 / 7 = 3. The
            // failure branches need exactly 3, so one or two timeouts before a '>' raise no
            // dialog.
            String string = tempStringLongString.toString();
            String findStr = "Timeout"; //Finds how many times this appears in the whole string
            Integer countTimeoutInLongString = Integer.valueOf(string.length() - string.replaceAll(findStr, "").length()) / findStr.length();

            // bcrm1 reply with three timeouts: the HUD is dismissed and the user can Retry, which
            // resends set bcrm1 for the same index, or choose Re-enter ID.
            if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Timeout") && countTimeoutInLongString == 3) {
                progressHUD.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("set bcrm1 %s 2\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "set bcrm1";
                                dialog.cancel();
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                            }
                        });
                // Re-enter ID undoes the submit: the count goes back by one and the last recorded
                // ID is removed, so the next valid submit reuses the same index. For example,
                // count 2 after sending index 00 returns to 1, and the next ID is sent as 00
                // again.
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Failed")) {
                progressHUD.dismiss();
                // failed
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("set bcrm1 %s 2\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "set bcrm1";
                                dialog.cancel();
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Success")) {

                // bcrm1 Success: waits 4000 ms on a main-thread handler, then discards whatever
                // arrived meanwhile and sends test inverter. The HUD stays shown during the wait.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "test inverter";
                            }
                        },
                        4000);

            } else if (tempStringLongString.toString().contains("Reading Inverter Data") && countTimeoutInLongString == 3) {
                // Test reply with three timeouts. This branch comes before the PVV check, so a
                // timed-out read is reported even if the buffer also holds "PVV".
                progressHUD.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                if (setModemIdInvTimes < 3) {
                                    // The first three retries resend test inverter, counted in
                                    // setModemIdInvTimes; the next retry switches to a locate
                                    // command.
                                    setModemIdInvTimes++;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);
                                    currentCommands = "test inverter";
                                    dialog.cancel();
                                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                    progressHUD.setLabel("Processing");
                                    progressHUD.setCancellable(false);
                                    progressHUD.show();
                                } else {
                                    // Once plain retries are used up, findlostq and findlosta pick
                                    // the locate command: chq first, then cha, alternating on
                                    // later rounds. The counter is reset, so three more plain
                                    // retries come before the next locate. The HUD becomes a 0-100
                                    // annular bar that the Percent Complete branch updates.
                                    if (findlostq) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetchq";
                                        setModemIdInvTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        findlostq = false;
                                        findlosta = true;
                                    } else if (findlosta) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetcha";
                                        setModemIdInvTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        findlostq = true;
                                        findlosta = false;
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("PVV")) {
                // A test reply containing "PVV" counts as a passed test and moves on to set
                // modemidinv.
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                currentCommands = "set modemidinv";

            } else if (tempStringLongString.toString().contains("Reading Inverter Data") && tempStringLongString.toString().contains("Failed")) {
                // Same retry and locate logic as the timeout case above, for a read that reports
                // Failed.
                progressHUD.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                if (setModemIdInvTimes < 3) {
                                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                    progressHUD.setLabel("Processing");
                                    progressHUD.setCancellable(false);
                                    progressHUD.show();
                                    setModemIdInvTimes++;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);
                                    currentCommands = "test inverter";
                                    dialog.cancel();
                                } else {
                                    if (findlostq) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetchq";
                                        setModemIdInvTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        findlostq = false;
                                        findlosta = true;
                                    } else if (findlosta) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetcha";
                                        setModemIdInvTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        findlostq = true;
                                        findlosta = false;
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("Success") && tempStringLongString.toString().contains("mid set")) {
                // Modem ID set succeeded: sends set inverteroff, whose reply decides which page
                // comes next.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set inverteroff %s\r", numberOfInverterStringFinal), deviceAddress);
                currentCommands = "set inverteroff";
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Failed")) {
                // Modem ID set failed. Once the cha locate has been tried (findlostaTimes is
                // non-zero), no retry is offered: the hardware error dialog's Ok opens
                // ConnectPageActivity.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setTitle("Hardware Error:");
                    TextView input = new TextView(EnterInverterIdType1LegionThreeActivity.this);
                    input.setText(R.string.hardwareissue);
                    input.setMovementMethod(LinkMovementMethod.getInstance());
                    input.setTextSize(15);
                    input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    input.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(input);
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, ConnectPageActivity.class);
                                    startActivity(newIntent);
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Job 1: retry
                                    if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                        // Trace from zero counters: retries 1-3 resend set
                                        // modemidinv. The fourth sends chq and sets findlostqTimes
                                        // to 1. While findlostqTimes is non-zero, the first
                                        // condition fails, so each later retry sends another chq
                                        // until findlostqTimes reaches 3. Then one cha runs,
                                        // setting findlostaTimes to 1 and findlostqTimes to 0. A
                                        // further mid-set failure then goes straight to the
                                        // hardware error.
                                        progressHUD.show();
                                        setModemIdInvTimes++;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set modemidinv";
                                        dialog.cancel();
                                    } else {
                                        // Reached when plain retries are used up or a locate has
                                        // already run; chq is used at most three times, and only
                                        // while cha has not been tried.
                                        if (findlostqTimes < 3 && findlostaTimes == 0) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                            currentCommands = "set findlostinvsetchq";
                                            setModemIdInvTimes = 0;
                                            findlostqTimes += 1;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();
                                            findlostq = false;
                                            findlosta = true;
                                        } else if (findlostaTimes == 0) {
                                            // The cha locate is used once here. Setting
                                            // findlostaTimes makes both mid-set branches show the
                                            // hardware error on the next failure.
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                            currentCommands = "set findlostinvsetcha";
                                            setModemIdInvTimes = 0;
                                            findlostaTimes += 1;
                                            findlostqTimes = 0;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();
                                            findlostq = true;
                                            findlosta = false;
                                            findlostaUsed = true;
                                        } else {
                                            // Every locate attempt has been used: shows the
                                            // hardware error text, where LinkMovementMethod lets
                                            // any links be tapped, and Ok opens
                                            // ConnectPageActivity.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                                            builder.setTitle("Hardware Error:");
                                            TextView input = new TextView(EnterInverterIdType1LegionThreeActivity.this);
                                            input.setText(R.string.hardwareissue);
                                            input.setMovementMethod(LinkMovementMethod.getInstance());
                                            input.setTextSize(15);
                                            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            input.setPaddingRelative(5, 10, 5, 5);
                                            builder.setView(input);
                                            builder.setCancelable(false);
                                            builder.setPositiveButton(
                                                    "Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, ConnectPageActivity.class);
                                                            startActivity(newIntent);
                                                        }
                                                    });
                                            alert11 = builder.create();
                                            alert11.show();
                                        }
                                    }
                                }
                            });
                    // Besides undoing the submit, this button resets all three retry counters, so
                    // a new ID starts the escalation from the beginning.
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Constants.getInstance().countNumberOfInverterLegionThree--;
                            Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Timeout") && countTimeoutInLongString == 3) {
                // Mid-set reply with three timeouts, handled with the same hardware-error check,
                // escalation and counters as the Failed case.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setTitle("Hardware Error:");
                    TextView input = new TextView(EnterInverterIdType1LegionThreeActivity.this);
                    input.setText(R.string.hardwareissue);
                    input.setMovementMethod(LinkMovementMethod.getInstance());
                    input.setTextSize(15);
                    input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    input.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(input);
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, ConnectPageActivity.class);
                                    startActivity(newIntent);
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Job 1: retry
                                    if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                        // Same escalation as in the Failed dialog, with the HUD
                                        // reset to the spinner before the plain retry.
                                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                        progressHUD.setLabel("Processing");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        setModemIdInvTimes++;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set modemidinv";
                                        dialog.cancel();
                                    } else {
                                        if (findlostqTimes < 3 && findlostaTimes == 0) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                            currentCommands = "set findlostinvsetchq";
                                            setModemIdInvTimes = 0;
                                            findlostqTimes += 1;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();
                                            findlostq = false;
                                            findlosta = true;
                                        } else if (findlostaTimes == 0) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                            currentCommands = "set findlostinvsetcha";
                                            setModemIdInvTimes = 0;
                                            findlostaTimes += 1;
                                            findlostqTimes = 0;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();
                                            findlostq = true;
                                            findlosta = false;
                                            findlostaUsed = true;
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                                            builder.setTitle("Hardware Error:");
                                            TextView input = new TextView(EnterInverterIdType1LegionThreeActivity.this);
                                            input.setText(R.string.hardwareissue);
                                            input.setMovementMethod(LinkMovementMethod.getInstance());
                                            input.setTextSize(15);
                                            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            input.setPaddingRelative(5, 10, 5, 5);
                                            builder.setView(input);
                                            builder.setCancelable(false);
                                            builder.setPositiveButton(
                                                    "Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, ConnectPageActivity.class);
                                                            startActivity(newIntent);
                                                        }
                                                    });
                                            alert11 = builder.create();
                                            alert11.show();
                                        }
                                    }
                                }
                            });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Constants.getInstance().countNumberOfInverterLegionThree--;
                            Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            } else if (tempStringLongString.toString().contains("bcrm") && tempStringLongString.toString().contains("set to") && countTimeoutInLongString == 3) {
                // The earlier bcrm1 branch applies the same Timeout test, so this branch matches
                // only "bcrm" text without "bcrm1". Its retry resends set modemidinv up to three
                // times, then alternates the locate commands.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                // failed
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                if (setModemIdInvTimes < 3) {
                                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                    progressHUD.setLabel("Processing");
                                    progressHUD.setCancellable(false);
                                    progressHUD.show();
                                    setModemIdInvTimes++;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                                    currentCommands = "set modemidinv";
                                    dialog.cancel();
                                } else {
                                    if (findlostq) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetchq";
                                        setModemIdInvTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        findlostq = false;
                                        findlosta = true;
                                    } else if (findlosta) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetcha";
                                        setModemIdInvTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        findlostq = true;
                                        findlosta = false;
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("Percent Complete")) {
                // Extracts every "Percent Complete: N>" value (for example, "Percent Complete:
                // 45>" gives 45) and shows it on the 0-100 HUD; with several values in one buffer,
                // the last one is displayed. A captured value that is not a plain integer makes
                // Integer.valueOf throw NumberFormatException.
                Matcher m = Pattern.compile(Pattern.quote("Percent Complete: ") + "(.*?)" + Pattern.quote(">")).matcher(tempStringLongString);
                while (m.find()) {
                    int temPro = Integer.valueOf(m.group(1));

                    progressHUD.setProgress(temPro);
                    progressHUD.setMaxProgress(100);
                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                    // findlosta is true after chq was sent and findlostq after cha, so each label
                    // here matches the one shown when that command was sent.
                    if (findlosta) {
                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                    } else if (findlostq) {
                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                    } else {
                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                    }
                    progressHUD.setCancellable(false);
                    progressHUD.show();
                }
            } else if (tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel") && tempStringLongString.toString().contains("DONE")) {
                // Locate finished: both radio channel lines and DONE are present, so set
                // modemidinv is tried again and the HUD returns to the spinner. The increment
                // counts this attempt toward the three plain retries.
                tempStringLongString.setLength(0);


                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                currentCommands = "set modemidinv";
                setModemIdInvTimes++;

                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progressHUD.setLabel("Processing");
                progressHUD.setCancellable(false);
                progressHUD.show();
            } else if (tempStringLongString.toString().contains("Turning Off") && tempStringLongString.toString().contains("DONE")) {
                // Inverteroff DONE ends this inverter; the count was already advanced on submit.
                // For example, with total 2 and the first ID sent at count 1, the count is now 2,
                // so the flow goes to WhichSetTypeDoYouHaveActivity. After the second ID the count
                // is 3, above the total, so it goes to BatteryDischargeLimitLegionThreeActivity.
                if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                    Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, WhichSetTypeDoYouHaveActivity.class);
                    startActivity(newIntent);
                } else if (Constants.getInstance().countNumberOfInverterLegionThree > Constants.getInstance().numberOfInverterLegionThree) {
                    Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, BatteryDischargeLimitLegionThreeActivity.class);
                    startActivity(newIntent);
                } else {
                    Intent newIntent = new Intent(EnterInverterIdType1LegionThreeActivity.this, BatteryDischargeLimitLegionThreeActivity.class);
                    startActivity(newIntent);
                }
            } else if (tempStringLongString.toString().contains("Turning Off Inverter") && tempStringLongString.toString().contains("Timeout") && countTimeoutInLongString == 3) {
                // Inverteroff reply with three timeouts. This follows the "Turning Off" plus DONE
                // branch, so a buffer holding DONE moves forward even if it also holds timeouts.
                // Retry resends set inverteroff for the same index.
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                tempStringLongString.setLength(0);

                                sendingStringThroughPLXBluetoothLib(context, String.format("set inverteroff %s\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "set inverteroff";
                                dialog.cancel();
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("Turning Off Inverter") && tempStringLongString.toString().contains("Failed")) {
                // Same dialog when inverteroff reports Failed; Retry resends set inverteroff, and
                // Re-enter ID undoes the submit.
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType1LegionThreeActivity.this);
                builder.setTitle("Inverter ID set Failed");
                builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Job 1: retry
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("set inverteroff %s\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "set inverteroff";
                                dialog.cancel();
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Constants.getInstance().countNumberOfInverterLegionThree--;
                        Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);

                    }
                });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();
            }
            // Cleared after every prompt, matched or not, so each '>' ends one reply. Both
            // receivers and the delayed send run on the main thread, so a reply to a command sent
            // above cannot be appended before this line runs.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses only the last dialog created, so it does not stay attached to the destroyed
        // activity's window.
        if (alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * Starts the manager's scan on the UI thread and posts mStopScanTask to run SCAN_PERIOD (30 s)
     * later; does nothing if no manager is set.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            // stops scanning after a pre-defined scan period
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    /**
     * check if the input string only contains 0-9 and upper case A-F
     *
     * @param inputString the input string
     * @return true - at most 6 characters of 0-9 A-F. false - others
     */
    private Boolean checkInputStringIsZeroToF(String inputString) {
        // An empty string skips the loop and returns true; the click handler rejects any length
        // other than 6 before calling this.
        Boolean result = false;

        if (inputString.length() > 6) {
            return result;
        }
        for (int index = 0; index < inputString.length(); index++) {

            char check = inputString.charAt(index);
            // Rejects anything outside '0'-'9' and 'A'-'F' by character code. For example, ':'
            // falls between '9' and 'A', and lowercase 'a' is above 'F', so both fail.
            if (check < '0' || (check > '9' && check < 'A') || check > 'F') {
                return result;
            }
        }

        return true;
    }

    /**
     * Empty, with no call to super, so Back does nothing; the page is left only through the
     * activities started from the reply handling.
     */
    @Override
    public void onBackPressed() {}
}
