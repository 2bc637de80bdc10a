/*
 * Android screen that takes a six-character hexadecimal inverter ID and guides a connected
 * controller through a text command dialogue to add that inverter as one more unit. Commands go
 * out through sendingStringThroughPLXBluetoothLib over one of two BLE transports, chosen by
 * Constants' solarRegulatorVersion. Replies from either transport's broadcast receiver are
 * appended to the shared buffer tempStringLongString. processDataThroughPLXBluetoothLib waits
 * until that buffer holds a ">" prompt, matches the reply text to choose the next command, and
 * clears the buffer; the counter and flag fields carry progress from one reply to the next.
 * Receivers and the service binding are set up in onResume and removed in onPause, so no replies
 * are received while the screen is paused.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ChooseCalibrationMethodActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * All dialogue state lives in fields because each controller reply arrives in its own broadcast
 * callback. Receivers registered without a handler, local broadcasts and dialog button clicks all
 * run on the main thread one at a time, so these fields are read and written without locking. A
 * value set while handling one reply is what steers the handling of the next one, which makes the
 * order of the steps below part of the contract.
 */
public class AddExpansionSetInverterOnlyLegionThree extends AppCompatActivity {
    Toolbar myToolBar;
    /**
     * Wrapper view; the typed text is read through getEditText() on each click instead of being
     * cached, so the check always sees the current field contents.
     */
    FloatLabeledEditText editText;
    Button submitButton;
    /**
     * Holds the dialog created most recently. Each new dialog overwrites it, so onDestroy can
     * dismiss only the last one; dialogs created earlier are no longer referenced here.
     */
    AlertDialog alert11;
    /**
     * One progress indicator shared by every step. It is built non-cancellable in onCreate. The
     * locate retry path switches it to the annular style with a maximum of 100 and a longer label,
     * and other paths set the indeterminate spinner again, so any path that shows it must set the
     * style it needs first.
     */
    KProgressHUD progressHUD;
    String numberOfInverterStringFinal = "";
    /**
     * Connection flags for the Zentri transport. Only the ACTION_CONNECTED, ACTION_DISCONNECTED
     * and ACTION_ERROR cases of mBroadcastReceiver write them, and nothing in the command dialogue
     * reads them.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private static final String TAG = "AddExpansionSetInverterOnlyLegionThree";
    /**
     * Text parsed from the "system channel is:" reply. It stays null until that reply has been
     * handled. Every branch that picks an inverter channel or restores the modem channel reads it,
     * so those branches depend on the system-channel step having run first in the current pass.
     */
    String systemChannel;
    /**
     * Collects raw reply text from whichever transport is active, with carriage returns removed. A
     * reply may arrive in several pieces. Nothing acts on it until the buffer holds a ">" prompt;
     * processing then clears it, so the reply to the next command starts from an empty buffer.
     */
    StringBuffer tempStringLongString =  new StringBuffer("");
    /**
     * The validated six-character ID, copied at submit time and sent later in the "set inverterid"
     * command. Edits to the field after submit do not change what is sent.
     */
    String textFieldText = "";
    /**
     * Inverter count text reported by the controller. Zero-padded, it is the position argument of
     * every per-inverter command sent here. Parsed and increased by one, it becomes the new count.
     * With "5", commands use "05" and the final count sent is "06".
     */
    String originalNumberOfInverters = "";
    /**
     * Tells apart the two "modem channel set to:" replies of one pass. False sends "set
     * modemidinv"; true sends "set number inverters". It becomes true only in the PVV branch that
     * sets the inverter channel, and several other steps set it back to false.
     */
    boolean setinvmodem040secondtime = false;
    /**
     * Counts how many times the first "Inverter ID set Failed" dialog has been shown for a failed
     * channel set. From 5 onward the "unsuccessful" dialog is shown instead. The buttons of both
     * dialogs set it back to 0.
     */
    int counterForFailedAdding = 0;
    /**
     * Retry count for resending "test inverter" or "set modemidinv" from a Retry button. Below 3
     * the same command is resent. At 3 the next retry moves on to "set findlostinvsetchq", which
     * sets this count back to 0.
     */
    int setModemIdInvTimes = 0;
    /**
     * Number of "set findlostinvsetchq" attempts made in this pass. Once it reaches 3, the next
     * Retry shows the hardware error dialog instead of sending anything.
     */
    int findlostqTimes = 0;
    /**
     * Checked when a failure reply arrives. If it is nonzero, the hardware error dialog is shown
     * at once instead of the Retry dialog. Every dialog button that clears the retry state sets it
     * back to 0.
     */
    int findlostaTimes = 0;
    boolean findlostaUsed = false;
    /**
     * Set to 1 just before a failure path sends "set invmodemch" to put the modem channel back.
     * The "modem channel set to:" reply that follows only resets it to 0 and sends nothing, so the
     * dialogue stops there instead of going on to the next step.
     */
    int restoremodemchannel = 0;
    /**
     * Set to 1 after the "phases learned set to: 0" reply. The "save done" reply that follows then
     * opens the calibration screen instead of sending "exit".
     */
    int phaseslearned0flag = 0;


    //my own java variable for PLX BLE communication below;
    /**
     * Broadcast receiver for the ZentriOSBLEService.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Broadcast receiver for the BGXpressService.
     */
    private BroadcastReceiver bgxReceiver;
    /**
     * Local broadcast manager to receive events sent from the ZentriOSBLEService.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Intent filter to receive events sent from the ZentriOSBLEService.
     */
    private IntentFilter mReceiverIntentFilter;
    /**
     * Handler for UI update tasks.
     */
    private Handler mHandler;
    /**
     * Service connection for the ZentriOSBLEService.
     */
    private ServiceConnection mConnection;
    /**
     * Service for Bluetooth Low Energy support.
     */
    private ZentriOSBLEService mService;
    /**
     * ZentriOS BLE Manager extracted from the service.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Task to stop scanning after the scan timeout is reached.
     */
    private Runnable mStopScanTask;
    /**
     * Task to indicate the connection process has timed out.
     */
    private Runnable mConnectTimeoutTask;
    private Runnable startScanningRunnable;
    //below is for device address
    String deviceAddress = "";
    // above is for my own java variable for PLX BLE communication

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is visible. The dialogue has many steps, and the
        // locate step's own label warns that it may take several minutes.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addexpansionsetinverteronly_legionthree);
        // Must come after setContentView, because setupToolbar looks up the toolbar in the
        // inflated layout.
        setupToolbar(savedInstanceState);
        // The soft keyboard is hidden when the screen opens, even though the screen contains a
        // text field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Built once here and reused by every step. setCancellable(false) means the user cannot
        // close it, so each step that stops the dialogue or waits for user input must dismiss it
        // itself.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Starts the failure count fresh. onResume resets it again on every return to this screen.
        counterForFailedAdding = 0;

        editText = findViewById(R.id.addexpansionsetinverteronly_edittext_legionthree);
        editText.setHint(String.format("Enter your Inverter ID:"));

        submitButton = findViewById(R.id.addexpansionsetinverteronly_submit_button_legionthree);
        // Submit only checks the ID and, if it is valid, sends the first command. Every later step
        // is driven by replies and dialog buttons, not by this button.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The length must be exactly 6. For example "12AB" (4 characters) or "12AB345" (7)
                // show the Invalid Input dialog here and never reach the character check below.
                if (editText.getEditText().getText().toString().length() != 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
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

                    // Stored in alert11 so that onDestroy can dismiss it if the activity is
                    // destroyed while it is showing.
                    alert11 = builder.create();
                    alert11.show();

                }

                else if ((editText.getEditText().getText().toString().length() > 0)) {

                    // Accepts only uppercase hexadecimal whose first character is '0' to '7'.
                    // "7A12F0" passes; "8A12F0" fails on the first character; "7a12f0" fails
                    // because 'a' sorts after 'F'. The length test above already guarantees six
                    // characters here.
                    if (checkInputStringIsZeroToF(editText.getEditText().getText().toString()) && editText.getEditText().getText().toString().charAt(0) <= '7') {

                        // Captured now because the ID is needed only several replies later, in the
                        // "set inverterid" step.
                        textFieldText = editText.getEditText().getText().toString();
                        // Clears any leftover reply text so it cannot match a branch before the
                        // reply to the new command arrives.
                        tempStringLongString.setLength(0);
                        // First command of the chain. Its reply is handled by the "number
                        // inverters is:" branch of processDataThroughPLXBluetoothLib.
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get number inverters\r", deviceAddress);
                        // Stays visible until a later branch dismisses it, for example the limit
                        // notice, a failure dialog or the "mid set: Success" step.
                        progressHUD
                                .show();
                    }

                    else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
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

                        // Same dialog as the length failure, here for a six-character value that
                        // has a non-hex character or a first character above '7'.
                        alert11 = builder.create();
                        alert11.show();
                    }

                }


            }
        });


        //this is my own java variable for PLX BLE communication below
        ZentriOSBLEManagerSingleton.getInstance();
        // Takes the manager from the singleton so a reference exists before the service binding
        // finishes. onServiceConnected later replaces it with the bound service's manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        //above is my own java variable for PLX BLE communication

    }


    @Override
    protected  void onResume(){
        super.onResume();

        // Read again on every resume so a change made elsewhere is picked up. It is passed only to
        // the BGX write call.
        deviceAddress = Constants.getInstance().deviceAddress;

        // Registers a new BGX receiver on each resume, paired with unregisterReceiver in onPause.
        // The assignment here repeats the one inside getBroadcastReceiver, so both refer to the
        // same object.
        this.registerReceiver(bgxReceiver = getBroadcastReceiver(), getIntentFilter());

        // Per-visit reset: the failure count and the manager reference are refreshed each time the
        // screen comes to the front. Other retry counters keep their values.
        counterForFailedAdding = 0;
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        numberOfInverterStringFinal = "";
        editText.setHint(String.format("Enter Inverter ID:"));


        // below is for myzentripart
        initBroadcastManager();
        // Each resume builds a new connection, receiver and filter. bindService and
        // registerReceiver below need these objects, so these calls must come first.
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        final Intent gattServiceIntent = new Intent(this, ZentriOSBLEService.class);
        // Starting the service as well as binding it keeps the service running after onPause
        // unbinds, so the BLE link can outlast a pause of this screen.
        startService(gattServiceIntent);
        // Created before any Zentri broadcast can arrive, because the ACTION_CONNECTED case calls
        // removeCallbacks on it.
        mHandler = new Handler();
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected then swaps in the
        // service's manager and sets its modes.
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection,
                BIND_AUTO_CREATE);
        // Receives the Zentri service's local broadcasts for the actions listed in
        // mReceiverIntentFilter.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
                mReceiverIntentFilter);
        // above is for myzentripart
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters both receivers and unbinds, mirroring onResume. onResume creates new
        // receiver objects each time, so skipping this would leave one extra receiver per resume
        // appending every reply to the buffer again.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null)
            this.unregisterReceiver(bgxReceiver);

        // below is for myzentripart

        if (mConnection != null) {
            // The connection created in onResume is unbound here; the next resume creates a new
            // one.
            unbindService(mConnection);
        }

        // above is for myzentripart
    }


    //below is for my own java variable for PLX BLE communication;
    public void initBroadcastManager() {
        // getInstance returns the one process-wide manager, so registration works with the same
        // instance the service broadcasts through.
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        // Action names must match the strings the Zentri service broadcasts. Only these five reach
        // mBroadcastReceiver, and its switch handles four of them; ACTION_SCAN_RESULT matches no
        // case.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter
                .addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }


    private void initServiceConnection() {
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(final ComponentName className,
                                           final IBinder service) {
                // The cast works only because the service runs in this process and returns its
                // LocalBinder from onBind.
                final ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // Replaces the singleton's manager with the one the bound service owns, so later
                // writeData calls go through the service.
                mZentriOSBLEManager = mService.getManager();
                // Mode 1 and string receive mode are set again on every bind. String mode is what
                // lets received data arrive as the text read in the ACTION_STRING_DATA_READ case.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            // Nothing is cleared on disconnect; mService and mZentriOSBLEManager keep their last
            // values.
            @Override
            public void onServiceDisconnected(final ComponentName className) {
            }

        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case "ACTION_CONNECTED":
                        // Marks the link as up and calls initCallbacks on the bound service. This
                        // uses mService, so it relies on onServiceConnected having run before the
                        // first connection broadcast.
                        String name = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + name);
                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state. If an attempt was pending and no link
                        // was up, it clears the pending flag; otherwise it marks the link as down.
                        // Other error codes are ignored.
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
                        // A notification may hold only part of a reply. The chunk is appended
                        // after removing "\r", and the whole buffer is then examined. For example,
                        // chunks "number inverters" and " is: 05>" only trigger handling on the
                        // second one, when ">" is present.
                        StringBuffer sb = new StringBuffer();
                        String dataString = ZentriOSBLEService.getData(intent);
                        sb.append(dataString);
                        String dataStringWithNoRN = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(dataStringWithNoRN);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,sb);
                        break;


                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver()
    {
        // Creates the receiver for BGXpressService broadcasts and stores it in bgxReceiver as well
        // as returning it, so onPause unregisters the same object.
        return bgxReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                switch (intent.getAction())
                {
                    // Scan events are ignored and return before the status check below.
                    case "com.silabs.bgx.intent.scan-device-discovered":
                    case "com.silabs.bgx.intent.scan-mode-change":
                        return;

                    // Leaves the switch only so that the connection status logging after it runs.
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;

                    // BGX data comes in the "data" extra. If that extra is missing,
                    // StringBuffer.append writes the text "null" into the buffer.
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));
                        String dataStringWithNoRN = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(dataStringWithNoRN);
                        Log.d("before assign string", "BGX received string ------ " + dataStringWithNoRN);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        // Handled the same way as Zentri data: append, then let
                        // processDataThroughPLXBluetoothLib act once a prompt is present.
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,sb);
                        // falls through to the bus mode logging

                    case "com.silabs.bgx.intent.mode-state-change":
                        // Reached both for real mode changes and for data intents, which arrive
                        // here without a break.
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;

                    // Action names in the filter that match no case, such as the connect and write
                    // actions, end here without logging.
                    default:
                        return;
                }

                // Reached after status-change, data and mode-state intents. The status extra is
                // read if present and logged; a null value skips the switch.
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
    }

    private IntentFilter getIntentFilter()
    {
        // Lists the event intents handled above plus several BGX action names. The action names
        // match no case and return at default.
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
     * Routes a command to the transport named by Constants' solarRegulatorVersion. "AMS" writes
     * through the Zentri manager; "BGX" starts a BGXpressService write to deviceAddress. Any other
     * value sends nothing, so no reply comes and the chain waits. The context argument is used
     * only on the BGX path.
     */
    private void sendingStringThroughPLXBluetoothLib(Context senderPageContext, String sentString, String deviceAddress)
    {
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sentString);
        }
        else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(senderPageContext, sentString, deviceAddress);
        }
    }
    //above is for my own java variable for PLX BLE communication

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb){

        // Acts only once the buffer contains ">", which marks the end of a reply; before that it
        // returns and keeps the partial text. Then at most one branch below runs, chosen by text
        // the buffer contains, and earlier tests win. For example, a reply with "PVV" and
        // "Inverter Radio Channel" is taken by a PVV branch even if it also has "BC Radio Channel"
        // and "DONE".
        if (tempStringLongString.toString().contains(">")) {
            String subject = tempStringLongString.toString();
            String findStr = "Timeout";
            int lastIndex = 0;
            int count = 0;
            int countInverter = 0;

            // count the occurrences of "Timeout" in the reply
            while (lastIndex != -1) {

                // indexOf searches from lastIndex, and the index then moves past the match, so
                // matches are counted without overlap. For "Timeout Timeout Timeout>" the loop
                // finds indexes 0, 8 and 16, and count ends at 3; the final search returns -1 and
                // ends the loop.
                lastIndex = subject.indexOf(findStr, lastIndex);

                if (lastIndex != -1) {
                    count++;
                    lastIndex += findStr.length();
                }
            }
            // Two failure branches act only when exactly three "Timeout"s are present. With
            // another count, those replies fall to later tests or are discarded by the clear at
            // the end.
            countInverter = count;

            // Reply to "get number inverters", the first command sent on submit.
            if (tempStringLongString.toString().contains("number inverters is:")) {
                String sentInverterDatatemp = "";
                int startIndexOfIs = 0;
                int startIndexOfGreaterThan = 0;

                // Takes the text between the first "is: " and the first ">": "number inverters is:
                // 05>" gives "05". This requires "is: " to come before the prompt; otherwise
                // substring throws.
                startIndexOfIs = tempStringLongString.toString().indexOf("is: ");
                startIndexOfGreaterThan = tempStringLongString.toString().indexOf(">");
                sentInverterDatatemp = tempStringLongString.toString().substring(startIndexOfIs + 4, startIndexOfGreaterThan);

                originalNumberOfInverters = sentInverterDatatemp;
                Log.d(TAG, "onReceive: originalNumber of inverter is ======= " + originalNumberOfInverters);
                // Any count text containing "32" ends here with the limit notice, and no further
                // command is sent. The spinner is dismissed so the dialog can be used.
                if (originalNumberOfInverters.contains("32")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Notice");
                    builder.setMessage("Unable to add more Expansion Sets. Maximum allowable Sets of 32 has been reached.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>OK</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

                else {
                    // Starts a fresh pass. The flag is reset so that the first "modem channel set
                    // to:" reply leads to "set modemidinv", and the next command asks for the
                    // system channel.
                    setinvmodem040secondtime = false;
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context, "get systemchannel\r", deviceAddress);
                }

            }

            else if (tempStringLongString.toString().contains("system channel is:")) {

                String systemChannelTemp = "";
                int startIndexOfIs = 0;
                int startIndexOfGreaterThan = 0;

                startIndexOfIs = tempStringLongString.toString().indexOf("is: ");
                startIndexOfGreaterThan = tempStringLongString.toString().indexOf(">");
                // Same "is: " to ">" parse: "system channel is: 3>" stores "3", which the
                // channel-selection branches compare later.
                systemChannelTemp = tempStringLongString.toString().substring(startIndexOfIs + 4, startIndexOfGreaterThan);
                systemChannel = systemChannelTemp;
                tempStringLongString.setLength(0);
                // Uses the padded current count as the position argument. With count "5" this
                // sends "set settype 05 0\r".
                sendingStringThroughPLXBluetoothLib(context, String.format("set settype %s 0\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);

            } else if (tempStringLongString.toString().contains("type set to: 0")) {

                tempStringLongString.setLength(0);
                // Sends the ID captured at submit. Count "5" and ID "7A12F0" send "set inverterid
                // 05 7A12F0\r".
                sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters), textFieldText), deviceAddress);

            } else if (tempStringLongString.toString().contains("id set to") && tempStringLongString.toString().contains("inverter")) {
                tempStringLongString.setLength(0);
                // After the ID is accepted, the modem channel is set to 040; the reply is handled
                // by the "modem channel set to:" branch below.
                sendingStringThroughPLXBluetoothLib(context, "set invmodemch 040\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("modem channel set to:")) {

                // Three outcomes for one reply text. If restoremodemchannel is 1, this is the
                // reply to a failure path's restore, so it is absorbed and nothing more is sent.
                // Otherwise the second-time flag picks between the final count update and "set
                // modemidinv".
                if (restoremodemchannel == 0) {
                    if (setinvmodem040secondtime == true) {
                        // The new count is the old one plus one, padded. "05" parses to 5, becomes
                        // 6, is formatted as "6" and padded to "06", giving "set number inverters
                        // 06\r". Count text that is not a number makes parseInt throw
                        // NumberFormatException.
                        int numberOfInverterInt = Integer.parseInt(originalNumberOfInverters) + 1;
                        String numberOfInverterStringOriginal = String.format("%d", numberOfInverterInt);
                        String numberOfInverterString = roundupSingleDigitNumberToDoubleDigit(numberOfInverterStringOriginal);

                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, String.format("set number inverters %s\r", numberOfInverterString), deviceAddress);
                    } else {
                        tempStringLongString.setLength(0);
                        // First pass: sends "set modemidinv" with the padded position, for example
                        // "set modemidinv 05\r". Its reply is matched by one of the "mid set:"
                        // branches.
                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                    }
                } else {
                    // The reply to a restore is absorbed here. The dialogue stops and waits for
                    // the user to submit again.
                    restoremodemchannel = 0;
                }
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Success")) {
                // On "mid set: Success" the spinner is dismissed and "test inverter" is sent for
                // the same position. Its reply is matched by the PVV or "Reading Inverter Data"
                // branches.
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);


            } else if (tempStringLongString.toString().contains("PVV") && tempStringLongString.toString().contains("Inverter Radio Channel")) {
                // PVV with "Inverter Radio Channel": the flag and the retry count are cleared
                // before 040 is sent again, so the next modem reply leads back to "set
                // modemidinv".
                setinvmodem040secondtime = false;
                setModemIdInvTimes = 0;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,"set invmodemch 040\r", deviceAddress);

                progressHUD.dismiss();


            } else if (tempStringLongString.toString().contains("PVV") && !tempStringLongString.toString().contains("Inverter Radio Channel")) {
                progressHUD.dismiss();
                // PVV without "Inverter Radio Channel": the flag is set so the coming modem
                // channel reply ends with the count update. Then the inverter channel is chosen
                // from systemChannel using exact matches.
                setinvmodem040secondtime = true;
                setModemIdInvTimes = 0;
                tempStringLongString.setLength(0);

                // Maps "0" to 44, "1" to 50, "2" to 54, "3" to 58, "4" to 66, "5" to 70, "6" to 74
                // and "7" to 78. Any other text, including a value with extra characters, maps to
                // 40. With position "05" and systemChannel "3" this sends "set inverterch 05
                // 58\r".
                if (systemChannel.equals("0")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 44\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("1")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 50\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("2")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 54\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("3")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 58\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("4")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 66\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("5")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 70\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("6")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 74\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else if (systemChannel.equals("7")) {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 78\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                } else {
                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverterch %s 40\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                }

            } else if (tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel") && tempStringLongString.toString().contains("DONE")) {
                // Reached only when the reply lacks "PVV". The flag is cleared and 040 is sent
                // again, adding one retry to the count. The spinner is shown again in the
                // indeterminate style, replacing the annular style that the locate path sets.
                setinvmodem040secondtime = false;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set invmodemch 040\r"), deviceAddress);
                setModemIdInvTimes = setModemIdInvTimes + 1;
                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progressHUD.setLabel("Processing");
                progressHUD.setCancellable(false);
                progressHUD.show();

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("40")) {
                // Success of "set inverterch": the modem channel is set to the value named in the
                // reply. The tests run in the order 40, 44, 50, 54, 58, 66, 70, 74, 78 against the
                // whole reply, so the first value found anywhere wins. "inverter 05 ch set to 58>"
                // fails 40 through 54 and sends "set invmodemch 058\r".
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 040\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("44")) {
                tempStringLongString.setLength(0);
                // Same success test, for 44. A reply that also contained "40" anywhere would
                // already have been taken by the branch above.
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 044\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("50")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 050\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("54")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 054\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("58")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 058\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("66")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 066\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("70")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 070\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("74")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 074\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("78")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invmodemch 078\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to") && (tempStringLongString.toString().contains("Timeout") || tempStringLongString.toString().contains("Failed"))){
                // Failure of a channel set, meaning the reply holds "Timeout" or "Failed". The
                // spinner closes and one of two dialogs appears, chosen by counterForFailedAdding.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                // Below 5 the count goes up by one and the check dialog is shown; at 5 or more the
                // unsuccessful dialog is shown instead.
                if (counterForFailedAdding < 5){
                    counterForFailedAdding = counterForFailedAdding + 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    // Must be set before restoreModemChannel sends, so that the
                                    // "modem channel set to:" reply is absorbed instead of
                                    // continuing the chain.
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    // The buffer was cleared just above, so only the reply to this
                                    // restore command will be matched.
                                    restoreModemChannel();
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    // Same reset and restore as the check dialog, so both failure
                                    // dialogs leave the controller in the same state.
                                    restoreModemChannel();
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            } else if (tempStringLongString.toString().contains("Reading Inverter Data") && tempStringLongString.toString().contains("Failed") && !tempStringLongString.toString().contains("Percent")) {
                // Failed "test inverter" read. If findlostaTimes is nonzero, the hardware error
                // dialog is shown directly; otherwise a dialog with Retry and Re-enter ID is
                // shown, and Retry moves step by step toward the locate command.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Hardware Error:");

                    final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                    // The message is a TextView with LinkMovementMethod so that links in the
                    // hardwareissue string resource can be tapped.
                    message.setText(R.string.hardwareissue);
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setTextSize(15);
                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    message.setPaddingRelative(5,10,5,5);
                    builder.setView(message);

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    // The restore uses contains rather than equals, so the first
                                    // digit tested that appears in systemChannel decides. "3"
                                    // sends "set invmodemch 058\r"; text without any of 0 to 7
                                    // sends 040. restoremodemchannel is 1 here, so the reply is
                                    // absorbed.
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }

                                }
                            });
                    alert11 = builder.create();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Each Retry, shown again after a repeated failure, moves
                                    // further along. Traced from zero: presses 1 to 3 resend the
                                    // test (count 1, 2, 3). Press 4 sends the locate command
                                    // (findlostqTimes 1, count back to 0). Presses 5 and 6 also
                                    // send it, because findlostqTimes is now nonzero (2, then 3).
                                    // Press 7 shows the hardware error dialog.
                                    if ((setModemIdInvTimes < 3) && (findlostqTimes == 0) && (findlostaTimes == 0)) {
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Processing")
                                                .setCancellable(false)
                                                .show();
                                        setModemIdInvTimes = setModemIdInvTimes + 1;
                                        tempStringLongString.setLength(0);
                                        // The buffer is cleared just before sending, so only the
                                        // reply to the resent test is matched.
                                        sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);

                                        dialog.cancel();
                                    } else if ((findlostqTimes < 3) && (findlostaTimes == 0)) {
                                        tempStringLongString.setLength(0);
                                        // Locate step: sends "set findlostinvsetchq" with the
                                        // padded position and 40, then switches the spinner to the
                                        // annular style with a maximum of 100 and a longer label.
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = findlostqTimes + 1;

                                        progressHUD
                                                .setMaxProgress(100);
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD
                                                .setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD
                                                .setCancellable(false);
                                        progressHUD
                                                .show();

                                        dialog.cancel();
                                    } else {
                                        // Retries are used up. This nested dialog's Ok clears all
                                        // retry state and restores the modem channel, just as the
                                        // direct hardware error dialog does.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                                        builder.setTitle("Hardware Error:");

                                        final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                                        message.setText(R.string.hardwareissue);
                                        message.setMovementMethod(LinkMovementMethod.getInstance());
                                        message.setTextSize(15);
                                        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        message.setPaddingRelative(5,10,5,5);
                                        builder.setView(message);

                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        setModemIdInvTimes = 0;
                                                        findlostqTimes = 0;
                                                        findlostaTimes = 0;
                                                        setinvmodem040secondtime = false;
                                                        counterForFailedAdding = 0;
                                                        restoremodemchannel = 1;

                                                        tempStringLongString.setLength(0);
                                                        if (systemChannel.contains("0")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                                        } else if (systemChannel.contains("1")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                                        } else if (systemChannel.contains("2")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                                        } else if (systemChannel.contains("3")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                                        } else if (systemChannel.contains("4")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                                        } else if (systemChannel.contains("5")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                                        } else if (systemChannel.contains("6")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                                        } else if (systemChannel.contains("7")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                                        } else {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                                        }

                                                    }
                                                });
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Re-enter ID decreases the shared
                                    // countNumberOfInverterLegionThree in Constants, clears the
                                    // retry state and restores the modem channel. Because the
                                    // restore reply is absorbed, the screen then waits for a new
                                    // ID to be submitted.
                                    Constants.getInstance().countNumberOfInverterLegionThree--;
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }

                                }
                            });
                    alert11 = builder.create();
                    // Dismissed again before showing; this branch already dismissed the spinner on
                    // entry, so this has no effect unless something showed it in between.
                    progressHUD.dismiss();
                    alert11.show();

                }
            } else if (tempStringLongString.toString().contains("Reading Inverter Data") && !tempStringLongString.toString().contains("Percent") && countInverter == 3) {
                // Same handling as the failed read above, for a "Reading Inverter Data" reply
                // without "Percent" or "Failed" that holds exactly three "Timeout"s.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Hardware Error:");

                    final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                    message.setText(R.string.hardwareissue);
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setTextSize(15);
                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    message.setPaddingRelative(5,10,5,5);
                    builder.setView(message);

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The Ok handlers do not call cancel; an AlertDialog button
                                    // closes its dialog anyway.
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }

                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if ((setModemIdInvTimes < 3) && (findlostqTimes == 0) && (findlostaTimes == 0)) {
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Processing")
                                                .setCancellable(false)
                                                .show();
                                        setModemIdInvTimes = setModemIdInvTimes + 1;
                                        tempStringLongString.setLength(0);
                                        // Retry resends "test inverter", the command whose reply
                                        // timed out.
                                        sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);

                                        dialog.cancel();
                                    } else if ((findlostqTimes < 3) && (findlostaTimes == 0)) {
                                        tempStringLongString.setLength(0);
                                        // Same locate command as the failed-read path, with the
                                        // same three-attempt limit counted in findlostqTimes.
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = findlostqTimes + 1;

                                        progressHUD
                                                .setMaxProgress(100);
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD
                                                .setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD
                                                .setCancellable(false)
                                                .show();

                                        dialog.cancel();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                                        builder.setTitle("Hardware Error:");

                                        final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                                        message.setText(R.string.hardwareissue);
                                        message.setMovementMethod(LinkMovementMethod.getInstance());
                                        message.setTextSize(15);
                                        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        message.setPaddingRelative(5,10,5,5);
                                        builder.setView(message);

                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        setModemIdInvTimes = 0;
                                                        findlostqTimes = 0;
                                                        findlostaTimes = 0;
                                                        setinvmodem040secondtime = false;
                                                        counterForFailedAdding = 0;
                                                        restoremodemchannel = 1;

                                                        tempStringLongString.setLength(0);
                                                        if (systemChannel.contains("0")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                                        } else if (systemChannel.contains("1")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                                        } else if (systemChannel.contains("2")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                                        } else if (systemChannel.contains("3")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                                        } else if (systemChannel.contains("4")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                                        } else if (systemChannel.contains("5")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                                        } else if (systemChannel.contains("6")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                                        } else if (systemChannel.contains("7")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                                        } else {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                                        }

                                                    }
                                                });
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Constants.getInstance().countNumberOfInverterLegionThree--;
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }

                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                }
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Failed")) {
                // Failed "set modemidinv". The dialogs are the same as for the read failures,
                // except that Retry resends "set modemidinv" instead of "test inverter".
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Hardware Error:");

                    final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                    message.setText(R.string.hardwareissue);
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setTextSize(15);
                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    message.setPaddingRelative(5,10,5,5);
                    builder.setView(message);

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if ((setModemIdInvTimes < 3) && (findlostqTimes == 0) && (findlostaTimes == 0)) {
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Processing")
                                                .setCancellable(false)
                                                .show();
                                        setModemIdInvTimes = setModemIdInvTimes + 1;
                                        tempStringLongString.setLength(0);
                                        // Resends the same modem id command; with position "05"
                                        // this is "set modemidinv 05\r", and a Success reply then
                                        // continues with "test inverter".
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);

                                        dialog.cancel();
                                    } else if ((findlostqTimes < 3) && (findlostaTimes == 0)) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = findlostqTimes + 1;

                                        progressHUD
                                                .setMaxProgress(100);
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD
                                                .setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD
                                                .setCancellable(false)
                                                .show();

                                        dialog.cancel();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                                        builder.setTitle("Hardware Error:");

                                        final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                                        message.setText(R.string.hardwareissue);
                                        message.setMovementMethod(LinkMovementMethod.getInstance());
                                        message.setTextSize(15);
                                        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        message.setPaddingRelative(5,10,5,5);
                                        builder.setView(message);

                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        setModemIdInvTimes = 0;
                                                        findlostqTimes = 0;
                                                        findlostaTimes = 0;
                                                        setinvmodem040secondtime = false;
                                                        counterForFailedAdding = 0;
                                                        restoremodemchannel = 1;

                                                        tempStringLongString.setLength(0);
                                                        if (systemChannel.contains("0")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                                        } else if (systemChannel.contains("1")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                                        } else if (systemChannel.contains("2")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                                        } else if (systemChannel.contains("3")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                                        } else if (systemChannel.contains("4")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                                        } else if (systemChannel.contains("5")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                                        } else if (systemChannel.contains("6")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                                        } else if (systemChannel.contains("7")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                                        } else {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                                        }

                                                    }
                                                });
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Same decrease and restore as the other Re-enter ID buttons,
                                    // so any failure dialog returns the screen to waiting for a
                                    // new ID.
                                    Constants.getInstance().countNumberOfInverterLegionThree--;
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }

                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                }
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Timeout") && countInverter == 3) {
                // Timed-out "set modemidinv" with exactly three "Timeout"s. It is handled like the
                // Failed case, and Retry resends "set modemidinv".
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Hardware Error:");

                    final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                    message.setText(R.string.hardwareissue);
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setTextSize(15);
                    message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    message.setPaddingRelative(5,10,5,5);
                    builder.setView(message);

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if ((setModemIdInvTimes < 3) && (findlostqTimes == 0) && (findlostaTimes == 0)) {
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Processing")
                                                .setCancellable(false)
                                                .show();
                                        setModemIdInvTimes = setModemIdInvTimes + 1;
                                        tempStringLongString.setLength(0);
                                        // Resend of the timed-out command; the retry and locate
                                        // limits are the same as in the other failure dialogs.
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);

                                        dialog.cancel();
                                    } else if ((findlostqTimes < 3) && (findlostaTimes == 0)) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters)), deviceAddress);
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = findlostqTimes + 1;

                                        progressHUD
                                                .setMaxProgress(100);
                                        progressHUD
                                                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD
                                                .setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD
                                                .setCancellable(false)
                                                .show();

                                        dialog.cancel();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                                        builder.setTitle("Hardware Error:");

                                        final TextView message = new TextView(AddExpansionSetInverterOnlyLegionThree.this);
                                        message.setText(R.string.hardwareissue);
                                        message.setMovementMethod(LinkMovementMethod.getInstance());
                                        message.setTextSize(15);
                                        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        message.setPaddingRelative(5,10,5,5);
                                        builder.setView(message);

                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        setModemIdInvTimes = 0;
                                                        findlostqTimes = 0;
                                                        findlostaTimes = 0;
                                                        setinvmodem040secondtime = false;
                                                        counterForFailedAdding = 0;
                                                        restoremodemchannel = 1;

                                                        tempStringLongString.setLength(0);
                                                        if (systemChannel.contains("0")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                                        } else if (systemChannel.contains("1")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                                        } else if (systemChannel.contains("2")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                                        } else if (systemChannel.contains("3")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                                        } else if (systemChannel.contains("4")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                                        } else if (systemChannel.contains("5")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                                        } else if (systemChannel.contains("6")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                                        } else if (systemChannel.contains("7")) {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                                        } else {
                                                            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                                        }

                                                    }
                                                });
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Constants.getInstance().countNumberOfInverterLegionThree--;
                                    setModemIdInvTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setinvmodem040secondtime = false;
                                    counterForFailedAdding = 0;
                                    restoremodemchannel = 1;

                                    tempStringLongString.setLength(0);
                                    if (systemChannel.contains("0")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
                                    } else if (systemChannel.contains("1")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
                                    } else if (systemChannel.contains("2")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
                                    } else if (systemChannel.contains("3")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
                                    } else if (systemChannel.contains("4")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
                                    } else if (systemChannel.contains("5")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
                                    } else if (systemChannel.contains("6")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
                                    } else if (systemChannel.contains("7")) {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
                                    } else {
                                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
                                    }

                                }
                            });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                }
            } else if (tempStringLongString.toString().contains("number inverters set to:")) {
                // Final count update accepted. Yes opens the screen for choosing the set on the
                // same breaker. No sends "set phaseslearned 0", whose reply leads to a save and
                // then to calibration.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                builder.setMessage("Is this Set connected to the same circuit breaker as any existing Set? If this Set is connected to the same branch circuit (on the same circuit breaker) to any existing Set, a system re-calibration is not required.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The chain goes on in that screen; nothing more is sent from
                                // here.
                                Intent intent = new Intent(AddExpansionSetInverterOnlyLegionThree.this, AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree.class);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared at click time, so that text received while the dialog
                                // was open cannot mix with the reply to this command.
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("set phaseslearned 0\r"), deviceAddress);
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                // The spinner is closed here because the next step waits for the user's answer,
                // not for a reply.
                progressHUD.dismiss();
                alert11.show();

            } else if (tempStringLongString.toString().contains("phases learned set to: 0")) {

                // Marks that the next "save done" follows this reset, then sends the save.
                phaseslearned0flag = 1;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("save\r"), deviceAddress);

            } else if (tempStringLongString.toString().contains("inv") && tempStringLongString.toString().contains("phase is:")) {
                String sentInverterphasetemp = "";
                int startIndexOfIs = 0;
                int startIndexOfGreaterThan = 0;

                startIndexOfIs = tempStringLongString.toString().indexOf("is: ");
                startIndexOfGreaterThan = tempStringLongString.toString().indexOf(">");

                // A reply ending in "phase is: 1>" gives "1", which is copied into "set
                // inverterphase" for the new position: with position "05" this sends "set
                // inverterphase 05 1\r".
                sentInverterphasetemp = tempStringLongString.toString().substring(startIndexOfIs + 4, startIndexOfGreaterThan);


                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set inverterphase %s %s\r", roundupSingleDigitNumberToDoubleDigit(originalNumberOfInverters), sentInverterphasetemp), deviceAddress);

            } else if (tempStringLongString.toString().contains("inv") && tempStringLongString.toString().contains("phase set to:")) {
                tempStringLongString.setLength(0);
                // Phase accepted; the settings are saved, and with the flag at 0 the "save done"
                // reply sends "exit".
                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("save done")) {
                // A "save done" that does not follow the phases-learned reset sends exit.
                if (phaseslearned0flag == 0) {
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);

                } else {

                    // Resets the flag before leaving so that a later "save done" takes the normal
                    // exit path, then opens the calibration choice.
                    phaseslearned0flag = 0;
                    Intent calibrationIntent = new Intent(this, ChooseCalibrationMethodActivity.class);
                    startActivity(calibrationIntent);
                }

            } else if (tempStringLongString.toString().contains("exit done")) {
                // Reply to "exit": the success dialog's Ok opens the main screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetInverterOnlyLegionThree.this);
                builder.setMessage("Expansion Set (Inverter Only) has been successfully added. \n\n\n");

                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(AddExpansionSetInverterOnlyLegionThree.this, MainLegionThreeActivity.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();


            }

            // Runs after every reply that has a prompt, including ones no branch matched, so an
            // unrecognised reply is dropped. Clearing after the send cannot lose the new reply,
            // because replies are delivered on the main thread only after this method returns.
            tempStringLongString.setLength(0);
            //END OF STRING REPLY PROCESSING
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last stored dialog so it is not left attached to a destroyed window;
        // dialogs shown earlier are not reached.
        if(alert11 != null) {
            alert11.dismiss();
        }
    }


    /**
     * Puts the modem channel back to the one matching systemChannel, as the other failure exits do.
     */
    private void restoreModemChannel() {
        // Same contains-based mapping as the inline restores: "0" gives 044 through "7" giving
        // 078, and anything else gives 040. Callers set restoremodemchannel to 1 first so that the
        // reply ends the chain.
        if (systemChannel.contains("0")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 044\r", deviceAddress);
        } else if (systemChannel.contains("1")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 050\r", deviceAddress);
        } else if (systemChannel.contains("2")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 054\r", deviceAddress);
        } else if (systemChannel.contains("3")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 058\r", deviceAddress);
        } else if (systemChannel.contains("4")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 066\r", deviceAddress);
        } else if (systemChannel.contains("5")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 070\r", deviceAddress);
        } else if (systemChannel.contains("6")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 074\r", deviceAddress);
        } else if (systemChannel.contains("7")) {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 078\r", deviceAddress);
        } else {
            sendingStringThroughPLXBluetoothLib(getApplicationContext(),"set invmodemch 040\r", deviceAddress);
        }
    }

    /**
     * Returns true only when every character is '0' to '9' or 'A' to 'F'. An empty string returns
     * true, and more than six characters return false. "1F" is true; "1f" is false.
     */
    private Boolean checkInputStringIsZeroToF(String string) {
        if (string.length() > 6) {
            return false;
        }
        for (int i = 0; i < string.length(); i++) {

            // Rejected by character code: anything below '0', anything between '9' and 'A' such as
            // ':' or '@', and anything above 'F', which includes every lowercase letter.
            if ((string.charAt(i) < '0') || (string.charAt(i) > '9' && string.charAt(i) < 'A') || (string.charAt(i) > 'F')) {
                return false;
            }
        }
        return true;
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        // The toolbar becomes the action bar, so its home button is delivered to
        // onOptionsItemSelected.
        myToolBar = findViewById(R.id.toolbar_addexpansionsetinverteronly_legionthree);
        myToolBar.setTitle("Add Expansion Set (Inverter Only)");
        myToolBar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(myToolBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes up to the parent activity declared for this one; other items get
        // the default handling.
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pads one-character count text with a leading zero: "5" gives "05", and "12" stays "12". Any
     * other length, including empty or "123", gives "", which leaves the position argument of the
     * command empty.
     */
    private String roundupSingleDigitNumberToDoubleDigit(String originalNumberOfInverter){
        if (originalNumberOfInverter.length() == 2){
            return originalNumberOfInverter;
        } else if (originalNumberOfInverter.length() == 1){
            return String.format("0%s", originalNumberOfInverter);
        }
        else {
            return "";
        }
    }

}
