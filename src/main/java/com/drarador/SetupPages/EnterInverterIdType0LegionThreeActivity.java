/*
 * Collects inverter IDs one at a time for a multi-inverter setup, checks each one, and runs a text
 * command exchange with the solar regulator over one of two Bluetooth transports, chosen by
 * Constants.solarRegulatorVersion. A submit sends "set inverterid" with a two-digit slot index.
 * Replies reach two receivers, and both append to the shared tempStringLongString buffer.
 * processDataThroughPLXBluetoothLib acts once a '>' has arrived, sending "set modemidinv", channel
 * searches and "test inverter" in turn as replies come back. Progress across screens lives in the
 * Constants singleton counters, which submit advances and "Re-enter ID" rolls back, while this
 * class's retry counters escalate failed sets. onResume must register the receivers and bind the
 * service before any reply can be seen, and onPause undoes each of these.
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

public class EnterInverterIdType0LegionThreeActivity extends AppCompatActivity {

    private static final String TAG = EnterInverterIdType0LegionThreeActivity.class.getSimpleName();
    /**
     * Delay in milliseconds (30 seconds) after which startScan posts mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * Slot index used by every command, set on submit from countNumberOfInverterLegionThree minus
     * one. It keeps its value after a send, so the later modemidinv, search and test commands
     * address the same inverter even though the shared count has already moved on.
     */
    String numberOfInverterStringFinal = "";

    /**
     * Wrapper around the input field; the typed text is read through getEditText() each time it is
     * needed.
     */
    FloatLabeledEditText editText;
    Button submitButton;
    /**
     * Holds whichever dialog was created last, so onDestroy can dismiss it; each new dialog
     * overwrites the reference.
     */
    AlertDialog alert11;
    /**
     * One HUD instance is shared by the whole flow and restyled between spinner and annular
     * progress as commands change.
     */
    KProgressHUD progressHUD;
    /**
     * The ID exactly as typed (upper-case hex after validation); commands send its lower-case
     * form.
     */
    String inverterIdString = "";

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Created in onResume; used to cancel the connect timeout and to schedule the scan stop.
     */
    private Handler mHandler;

    /**
     * Set when the binding completes; ACTION_CONNECTED calls initCallbacks on it, so a connect
     * broadcast that arrives before binding would find it null.
     */
    private ZentriOSBLEService mService;

    private IntentFilter mReceiverIntentFilter;

    /**
     * Zentri link state kept from broadcasts: an ACTION_ERROR with CONNECT_FAILED clears
     * mConnecting if no link was made yet, otherwise it clears mConnected.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    long startTime;
    long endTime;

    /**
     * Rebuilt on every onResume and unbound in onPause.
     */
    private ServiceConnection mConnection;
    /**
     * Starts as the singleton's manager and is replaced by the bound service's manager once it
     * connects; the AMS write path and startScan go through it.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * Registered with the activity context in onResume and unregistered in onPause, separately
     * from the local-broadcast receiver.
     */
    private BroadcastReceiver bgxReceiver;
    /**
     * Reply text from both transports, with carriage returns stripped. It is cleared before each
     * command and after each parse that finds a '>', so at most one reply is judged at a time.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Choose the progress label for "Percent Complete" updates: the chq search stage sets
     * findlosta true, the cha stage sets findlostq true, and before any search findlostq is true.
     */
    Boolean findlostq = true;
    Boolean findlosta = false;
    /**
     * Retry counters for a failed or timed-out set: up to three "set modemidinv" retries, then up
     * to three chq searches, then one cha search. Every "Re-enter ID" choice sets all three back
     * to zero.
     */
    int setModemIdInvTimes = 0;
    int findlostqTimes = 0;
    int findlostaTimes = 0;

    /**
     * Set true when the cha search starts.
     */
    boolean findlostaUsed = false;
    /**
     * Name of the last command sent, assigned right after each send.
     */
    String currentCommands = "";
    int retry = 0;

    /**
     * Copied from Constants on each onResume and passed to BGX writes; the AMS write path does not
     * use it.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake, since searches can run for the many minutes that their progress
        // labels announce.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_inverter_id_type0_legionthree);
        // The soft keyboard starts hidden; the user opens it by tapping the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Built once and reused by every branch below. Because it is not cancellable, it stays up
        // until a reply branch dismisses it.
        progressHUD = KProgressHUD.create(EnterInverterIdType0LegionThreeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        editText = findViewById(R.id.enter_inverter_id_type0_edittext_legionthree);
        // The hint shows the 1-based position and the total: count 2 of 4 gives "Enter your 2 of 4
        // inverter ID:".
        editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverterLegionThree, Constants.getInstance().numberOfInverterLegionThree));

        submitButton = findViewById(R.id.setup_page_step3_type0_submit_button_legionthree);
        // Checks the typed ID and, only if it passes, sends the set command; every invalid path
        // shows a dialog and sends nothing.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With zero inverters configured, the ID is never examined and nothing is sent.
                if (Constants.getInstance().numberOfInverterLegionThree == 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                    builder.setMessage("Cause you don't have any inverter, you cannot input anything here.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    alert11.show();
                } else{
                        // The length must be exactly six, so empty input is caught here too.
                        if (editText.getEditText().getText().toString().length() != 6) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                            builder.setTitle("Invalid Input");
                            builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.cancel();
                                        }
                                    });

                            alert11 = builder.create();
                            alert11.show();
                        } else if (editText.getEditText().getText().toString().length() <= 0) { // Check input.
                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                            builder.setTitle("Invalid Input");
                            builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.cancel();
                                        }
                                    });

                            alert11 = builder.create();
                            alert11.show();
                        } else {
                            // Only digits and upper-case A-F pass, starting with 0-7. A lower-case entry such as
                            // "0a1b2c" is rejected here even though it is lower-cased before
                            // sending.
                            if (checkInputStringIsZeroToF(editText.getEditText().getText().toString()).booleanValue() == true && editText.getEditText().getText().toString().charAt(0) <= '7') {
                                // Builds the two-digit slot index from the 1-based count. With
                                // fewer than 11 inverters the count is at most 10, so the index is
                                // "0" plus count minus one: count 3 gives "02". With more
                                // inverters, indexes below 10 get the same "0" prefix and larger
                                // ones print as they are: count 12 gives "11". When the count
                                // exceeds the total, the previous index is kept.
                                if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                                    if (Constants.getInstance().numberOfInverterLegionThree < 11) {
                                        numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                    } else if ((Constants.getInstance().countNumberOfInverterLegionThree - 1) < 10) {
                                        numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                    } else {
                                        numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                    }
                                }
                                Log.d(TAG, "onClick: count number of inverter final  ============ " + Constants.getInstance().countNumberOfInverter);
                                Log.d(TAG, "onClick: number of inverter string final ============ " + numberOfInverterStringFinal);
                                // Stored so that later steps in this activity can refer to the ID
                                // that was submitted.
                                inverterIdString = editText.getEditText().getText().toString();
                                // Both branches clear the buffer first so the reply is judged on
                                // its own, send the same command and advance the count. Because
                                // the count moves on at once, the dialogs later compare the
                                // advanced value against the total.
                                if (Constants.getInstance().countNumberOfInverterLegionThree < Constants.getInstance().numberOfInverterLegionThree) {
                                    tempStringLongString.setLength(0);
                                    // Example: count 1 and ID "07A3F1" send "set inverterid 00
                                    // 07a3f1" followed by a carriage return.
                                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inverterIdString.toLowerCase()), deviceAddress);
                                    currentCommands = "set inverterid";
                                    Log.d(TAG, "onClick: set inverterrrrrrrid  ============ " + String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inverterIdString.toLowerCase()));

                                    Constants.getInstance().countNumberOfInverterLegionThree++;
                                } else if (Constants.getInstance().countNumberOfInverterLegionThree == Constants.getInstance().numberOfInverterLegionThree) {
                                    // This is the last inverter; after the increment the count
                                    // exceeds the total, which is what later routes setup past the
                                    // per-inverter screens.
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inverterIdString.toLowerCase()), deviceAddress);
                                    currentCommands = "set inverterid";
                                    Constants.getInstance().countNumberOfInverterLegionThree++;
                                }

                                // Shown after the send and left up while "id set to" triggers the
                                // modem ID step on its own.
                                progressHUD.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                                builder.setTitle("Invalid Input");
                                builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.cancel();
                                            }
                                        });

                                alert11 = builder.create();
                                alert11.show();
                            }
                        }
                    }
            }
        });

        // Gives the field a manager before the service binds; onServiceConnected later replaces
        // it.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the current address from Constants each time the screen comes back.
        deviceAddress = Constants.getInstance().deviceAddress;
        // start BGX
        bgxReceiver = getBroadcastReceiver();
        // Registered with the context, not the local broadcast manager; onPause unregisters it the
        // same way.
        registerReceiver(bgxReceiver, getIntentFilter());

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // Refreshed because the shared count may have changed while the activity was in the
        // background.
        editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverterLegionThree, Constants.getInstance().numberOfInverterLegionThree));

        // Initialization
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Started as well as bound, so the service keeps running after onPause unbinds it.
        startService(new Intent(this, ZentriOSBLEService.class));

        // Must exist before any local broadcast arrives, since ACTION_CONNECTED calls
        // removeCallbacks on it.
        mHandler = new Handler();

        // When binding completes, onServiceConnected sets mService and puts the manager into
        // string receive mode.
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        // Undoes each registration and binding from onResume. All three are recreated there, so
        // the pairs stay balanced across pause and resume.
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
     * Left empty, so the back button does nothing; this screen is left only through the dialogs'
     * navigation.
     */
    @Override
    public void onBackPressed() {

    }

    public void initBroadcastManager() {
        // Uses the application context, so the same manager instance is shared across activities.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * An action must be listed here and match a case label in initBroadcastReceiver for a Zentri
     * broadcast to be acted on.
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
            public void onServiceConnected(ComponentName className, IBinder binder) {

                // Cast to the service's own LocalBinder, which works only because the service runs
                // in the same process.
                ZentriOSBLEService.LocalBinder b = (ZentriOSBLEService.LocalBinder) binder;
                mService = b.getService();
                mZentriOSBLEManager = mService.getManager();
                // String receive mode goes with the receiver below, which treats
                // ACTION_STRING_DATA_READ payloads as text.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            // mService and the manager stay assigned after the service goes away.
            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // Switching on a String action; only the four cases below do any work.
                switch (action) {
                    // Marks the link as up, cancels the pending connect timeout and sets up the
                    // service callbacks.
                    case "ACTION_CONNECTED":
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);

                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":

                        mConnected = false;
                        break;

                    case "ACTION_ERROR":

                        // Only CONNECT_FAILED changes state: it resets mConnecting during a
                        // connect attempt, or else marks the link as down.
                        ErrorCode code = ZentriOSBLEService.getErrorCode(intent);
                        if (code == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {

                                mConnecting = false;
                            } else {

                                mConnected = false;
                            }
                        }

                        break;
                    // Carriage returns are stripped before appending, so matching sees one
                    // continuous text. The parser then decides from the whole buffer, not from
                    // this fragment alone.
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer data = new StringBuffer();
                        data.append(ZentriOSBLEService.getData(intent));
                        String stringData = data.toString().replaceAll("\r", "");
                        tempStringLongString.append(stringData);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, data);

                        break;
                }
            }
        };
    }

    /**
     * Creates the BGX receiver, stores it in bgxReceiver and returns it; onResume registers the
     * result.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handle BGX Express information
                switch (intent.getAction()) {

                    // Appends the "data" extra with carriage returns removed, the same way as the
                    // Zentri path, so both transports feed one buffer and one parser.
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer data = new StringBuffer();
                        data.append(intent.getStringExtra("data"));
                        String stringData = data.toString().replaceAll("\r", "");
                        tempStringLongString.append(stringData);
                        Log.d("before assign string", "BGX received string ------ " + tempStringLongString);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, data);
                        // falls through to the bus mode log
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    // No handling beyond the connection status logging below.
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    default:
                        // other actions skip the connection status check
                        return;
                }

                // log the connection status, if any
                BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                // Only intents that carry the "bgx-connection-status" extra are logged.
                if (connectionStatus != null) {
                    switch (connectionStatus) {
                        case CONNECTING:
                            Log.d("BGX Connecting", "successful");
                            break;
                        case CONNECTED:
                            Log.d("BGX Connected", "successful");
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

    /**
     * Only data-received, mode-state-change and connection-status-change reach the handling code;
     * the other listed actions end at the default branch.
     */
    private IntentFilter getIntentFilter() {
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
     * Chooses the transport from Constants.solarRegulatorVersion: "AMS" writes through the Zentri
     * manager, and "BGX" starts a BGXpressService write addressed to deviceAddress. Any other
     * value sends nothing and raises no error. Callers clear the buffer before calling so the
     * reply is matched on its own.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Acts on the shared buffer only after a '>' has arrived, so partial replies keep building up
     * across broadcasts. Once one has, the first branch whose text matches wins, in the order
     * below, and the buffer is cleared at the end whether a branch matched or not. Decisions read
     * only the buffer; context is used for sends.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer data){
        if (tempStringLongString.toString().contains(">")) {
            Log.d("before assign string", "Inner BGX received string ------ " + tempStringLongString);
            String str = tempStringLongString.toString();
            // Counts "Timeout" occurrences by removing them and dividing the characters lost by
            // seven. For example, a buffer with three of them shrinks by 21 characters, giving 3.
            int count = ( str.length() - str.replaceAll("Timeout", "").length()) / "Timeout".length();

            // A successful set offers an immediate test. The buffer is cleared first so the test
            // reply starts in an empty buffer.
            if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Success")) {
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                // dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                builder.setTitle("Inverter ID set successfully");
                // The test itself runs only if the user picks Yes; No moves setup on without one.
                builder.setMessage("Do you want to test this inverter? Test must be performed during daylight.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Yes</font>"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared again at send time in case text arrived while the dialog
                                // was open.
                                tempStringLongString.setLength(0);

                                // Tests the same slot index that was just set, e.g. "test inverter
                                // 02".
                                sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "test inverter";
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>No</font>"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The count was already advanced on submit. If it is still within
                                // the total, another set remains, so its type is asked next, as
                                // after a passed test. Otherwise setup moves on.
                                if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                                    Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, WhichSetTypeDoYouHaveActivity.class);
                                    startActivity(intent);
                                } else if (Constants.getInstance().countNumberOfInverterLegionThree > Constants.getInstance().numberOfInverterLegionThree) {
                                    if (Constants.getInstance().containsBatteryCommander == true) {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, BatteryDischargeLimitLegionThreeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, CongratulationsInverterSetupCompleteLegionThreeActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    if (Constants.getInstance().containsBatteryCommander == true) {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, BatteryDischargeLimitLegionThreeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, CongratulationsInverterSetupCompleteLegionThreeActivity.class);
                                        startActivity(intent);
                                    }
                                }

                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Failed")) {
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                // A nonzero findlostaTimes means every search stage has run, so no retry is
                // offered.
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                    builder.setTitle("Hardware Error:");
                    TextView message = new TextView(EnterInverterIdType0LegionThreeActivity.this);
                    message.setText(R.string.hardwareissue);
                    // LinkMovementMethod makes any links in the hardware-issue text tappable.
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setTextSize(15f);
                    message.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    message.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Returns to the connect screen; the retry counters in this
                                    // instance are not reset here.
                                    Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, ConnectPageActivity.class);
                                    startActivity(intent);
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Escalation traced from a fresh state: the first three Retry
                                    // presses each send "set modemidinv" (counter 0 to 3), and the
                                    // fourth sends the chq search and sets findlostqTimes to 1.
                                    // Each finished search sends modemidinv on its own. Later
                                    // Retry presses go to chq until findlostqTimes reaches 3, then
                                    // to the single cha search.
                                    if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                        progressHUD.setLabel("Processing");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        setModemIdInvTimes++;

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set modemidinv";
                                        dialog.cancel();

                                    } else if (findlostqTimes < 3 && findlostaTimes == 0) {

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetchq";
                                        // Reset because the automatic modemidinv after a finished
                                        // search increments this counter again.
                                        setModemIdInvTimes = 0;
                                        findlostqTimes++;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        // From now on, "Percent Complete" updates show the
                                        // several-minutes label.
                                        findlostq = false;
                                        findlosta = true;
                                    } else if (findlostaTimes == 0) {
                                        tempStringLongString.setLength(0);
                                        // The last search stage; after it, a further failure goes
                                        // straight to the hardware error above.
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetcha";
                                        setModemIdInvTimes = 0;
                                        findlostaTimes++;
                                        // Cleared so the chq counter no longer blocks the first
                                        // branch; findlostaTimes now does that alone.
                                        findlostqTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                        // From now on, updates show the 10-20 minutes label that
                                        // matches this stage.
                                        findlostq = true;
                                        findlosta = false;
                                        findlostaUsed = true;
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                                        builder.setTitle("Hardware Error:");
                                        TextView message = new TextView(EnterInverterIdType0LegionThreeActivity.this);
                                        message.setText(R.string.hardwareissue);
                                        message.setMovementMethod(LinkMovementMethod.getInstance());
                                        message.setTextSize(15f);
                                        message.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                        message.setPaddingRelative(5, 10, 5, 5);
                                        builder.setView(message);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "Ok",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, ConnectPageActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Undoes the count advance made on submit, so the next submit
                                    // reuses the same slot index. For example, submitting at count
                                    // 2 sent "01" and moved the count to 3; this puts it back to
                                    // 2, so the retyped ID is sent as "01" again. All retry
                                    // counters are cleared so the new ID starts the escalation
                                    // afresh.
                                    Constants.getInstance().countNumberOfInverterLegionThree--;

                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Timeout") && count >= 3) {
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                // As for a failed set: once the cha search has been used, only the hardware error
                // remains.
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                    builder.setTitle("Hardware Error:");
                    TextView message = new TextView(EnterInverterIdType0LegionThreeActivity.this);
                    message.setText(R.string.hardwareissue);
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setTextSize(15f);
                    message.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    message.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, ConnectPageActivity.class);
                                    startActivity(intent);
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The same escalation as the Retry handler for a failed set,
                                    // and it shares the same counters, so failures and timeouts
                                    // advance one common sequence.
                                    if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                        progressHUD.setLabel("Processing");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        setModemIdInvTimes++;

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set modemidinv";
                                        dialog.cancel();

                                    } else if (findlostqTimes < 3 && findlostaTimes == 0) {

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        currentCommands = "set findlostinvsetchq";
                                        setModemIdInvTimes = 0;
                                        findlostqTimes++;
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
                                        findlostaTimes++;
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
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                                        builder.setTitle("Hardware Error:");
                                        TextView message = new TextView(EnterInverterIdType0LegionThreeActivity.this);
                                        message.setText(R.string.hardwareissue);
                                        message.setMovementMethod(LinkMovementMethod.getInstance());
                                        message.setTextSize(15f);
                                        message.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                        message.setPaddingRelative(5, 10, 5, 5);
                                        builder.setView(message);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "Ok",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, ConnectPageActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The same rollback of the count and counters as for a failed
                                    // set.
                                    Constants.getInstance().countNumberOfInverterLegionThree--;
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            } else if (tempStringLongString.toString().contains("Percent Complete")) {
                // Captures the text between "Percent Complete: " and the next '>', matched lazily:
                // "Percent Complete: 40>" gives 40. The capture must be a plain integer, or
                // Integer.valueOf throws NumberFormatException.
                String regex = Pattern.quote("Percent Complete: ") + "(.*?)" + Pattern.quote(">");
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(tempStringLongString);
                // Every match in the buffer updates the same HUD, so the last percentage in the
                // buffer is the one left showing.
                while (matcher.find()) {
                    int value = Integer.valueOf(matcher.group(1));
                    progressHUD.setProgress(value);
                    progressHUD.setMaxProgress(100);
                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                    // findlosta is true during the chq stage and findlostq during the cha stage,
                    // which picks the matching duration text.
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
            } else if (tempStringLongString.toString().contains("id set to")) {

                // The reply to "set inverterid". The modem ID step is sent automatically with the
                // same slot index; no dialog is shown, and the HUD from submit stays up.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                currentCommands = "set modemidinv";
            } else if (tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel") && tempStringLongString.toString().contains("DONE")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                currentCommands = "set modemidinv";
                setModemIdInvTimes++;
                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progressHUD.setLabel("Processing");
                progressHUD.setCancellable(false);
                progressHUD.show();

            } else if (tempStringLongString.toString().contains("Reading Inverter Data") && tempStringLongString.toString().contains("Failed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                builder.setTitle("Inverter test: Failed");
                builder.setMessage("Please check your connections according to the operating manual. Test must be performed during daylight.");
                builder.setCancelable(false);
                builder.setPositiveButton("Re-enter ID",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Rolls back the count and retry counters exactly as "Re-enter ID"
                                // does after a failed set.
                                Constants.getInstance().countNumberOfInverterLegionThree--;
                                setModemIdInvTimes = 0;
                                findlostqTimes = 0;
                                findlostaTimes = 0;
                            }
                        });
                // Resends the test for the same slot index without changing the count.
                builder.setNeutralButton(Html.fromHtml("<font color='#5f9e6b'>Test Again</font>"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();

                                tempStringLongString.setLength(0);

                                sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "test inverter";
                                dialog.cancel();
                            }


                        });
                alert11 = builder.create();
                // Any HUD still showing from the test is closed before the dialog appears.
                progressHUD.dismiss();
                alert11.show();
            } else if (tempStringLongString.toString().contains("Reading Inverter Data") && (count >= 3)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                builder.setTitle("Inverter test: Failed (Timeout)");
                builder.setMessage("Please check your connections according to the operating manual. Test must be performed during daylight.");
                builder.setCancelable(false);
                builder.setPositiveButton("Re-enter ID",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Constants.getInstance().countNumberOfInverterLegionThree--;
                                setModemIdInvTimes = 0;
                                findlostaTimes = 0;
                                findlostqTimes = 0;
                            }
                        });
                builder.setNeutralButton(Html.fromHtml("<font color='#5f9e6b'>Test Again</font>"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();

                                tempStringLongString.setLength(0);

                                sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);
                                currentCommands = "test inverter";
                                dialog.cancel();


                            }
                        });
                alert11 = builder.create();
                progressHUD.dismiss();
                alert11.show();

            } else if (tempStringLongString.toString().contains("PVV")) {
                progressHUD.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdType0LegionThreeActivity.this);
                builder.setMessage("Inverter test : Passed");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The count was advanced on submit. With 3 inverters, after the
                                // third ID it is 4, which exceeds the total, so setup moves on to
                                // the battery discharge screen when a battery commander is
                                // present, or to the completion screen otherwise. While the count
                                // is still within the total, the next set type is asked.
                                if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                                    Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, WhichSetTypeDoYouHaveActivity.class);
                                    startActivity(intent);
                                } else if (Constants.getInstance().countNumberOfInverterLegionThree > Constants.getInstance().numberOfInverterLegionThree) {
                                    if (Constants.getInstance().containsBatteryCommander == true) {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, BatteryDischargeLimitLegionThreeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, CongratulationsInverterSetupCompleteLegionThreeActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    if (Constants.getInstance().containsBatteryCommander == true) {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, BatteryDischargeLimitLegionThreeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(EnterInverterIdType0LegionThreeActivity.this, CongratulationsInverterSetupCompleteLegionThreeActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();


            }

            // Runs after every branch, including when nothing matched, so a reply ending in '>'
            // that fits no branch is dropped and the HUD is left as it was.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the dialog last stored in alert11 is dismissed.
        if (alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * Does nothing while the manager is null. mHandler must already exist, which onResume ensures.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {
            // The scan start is posted to the UI thread, while the stop is scheduled through
            // mHandler after SCAN_PERIOD.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    private Runnable mStopScanTask;

    private Runnable mConnectTimeoutTask;

    private Runnable startScanningRunnable;

    private Boolean checkInputStringIsZeroToF(String inputString) {// Checks that the input is at most 6 characters of 0-9 and A-F
        // Longer input fails at once; the caller separately requires exactly six characters and a
        // first character no higher than '7'.
        if (inputString.length() > 6) {
            return false;
        }
        // Empty input passes because the loop never runs. Characters are compared by code, so
        // symbols between '9' and 'A', such as ':' or '@', fail: "07:3F1" is rejected.
        for (int i = 0; i < inputString.length(); i++) {
            if (inputString.charAt(i) < '0' || ((inputString.charAt(i) > '9' && inputString.charAt(i) < 'A') || inputString.charAt(i) > 'F')) {
                return false;
            }
        }
        return true;
    }

}
