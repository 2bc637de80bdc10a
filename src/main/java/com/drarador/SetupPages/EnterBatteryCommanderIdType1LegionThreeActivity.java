/*
 * Collects one six-character hex Battery Commander ID per submit, stores it in the shared
 * Constants inverter list, and sends a "set bcid" command with a two-digit slot index to the solar
 * regulator through one of two BLE libraries, chosen by Constants.solarRegulatorVersion. Replies
 * arrive either as local broadcasts from ZentriOSBLEService or as BGXpress broadcasts. Both
 * receivers strip carriage returns, append the text to the shared tempStringLongString buffer and
 * call processDataThroughPLXBluetoothLib. That parser waits for a '>' prompt, then matches
 * keywords to send the next command ("set modemidbc", then "test bc"), to report success and open
 * EnterInverterIdType1LegionThreeActivity, or to show failure dialogs whose Retry buttons escalate
 * to findlost search commands. Receivers, the service binding and the handler are set up in
 * onResume and released in onPause.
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
 * Most flow state lives in the Constants singleton: the battery commander count and total, the
 * stored ID list, the regulator version, the device address and containsBatteryCommander. The
 * reply buffer, the slot index string and the retry counters live in this activity and start fresh
 * with each new instance.
 */
public class EnterBatteryCommanderIdType1LegionThreeActivity extends AppCompatActivity {
    private static final String TAG = EnterBatteryCommanderIdType1LegionThreeActivity.class.getSimpleName();
    Button submitButton;
    FloatLabeledEditText editText;
    /**
     * One HUD serves both the indeterminate Processing spinner and the determinate percentage ring
     * of the findlost searches. Each caller therefore sets style, label and cancellable again
     * before show instead of relying on the previous state.
     */
    KProgressHUD progressHUD;
    /**
     * Only dialogs stored here are dismissed by onDestroy, and each new assignment replaces the
     * previous reference. The zero-total and wrong-length dialogs in the submit handler use local
     * variables and are not tracked here.
     */
    AlertDialog alertDialog;
    /******** For AMS Lib ********/
    private Handler mHandler;
    /**
     * Delay, in milliseconds, before mStopScanTask runs after startScan begins a scan.
     */
    private static final long SCAN_PERIOD = 30000; // 30 seconds
    private boolean mConnecting = false;
    /**
     * Set true on ACTION_CONNECTED. Set false on ACTION_DISCONNECTED, or on a CONNECT_FAILED error
     * that arrives while no connect attempt is pending.
     */
    private boolean mConnected = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    /**
     * Receives the Zentri service broadcasts through LocalBroadcastManager; it is rebuilt on every
     * onResume.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Starts as the singleton's manager and is replaced by the bound service's manager in
     * onServiceConnected. AMS writes go through whichever manager is current when
     * sendingStringThroughPLXBluetoothLib runs.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Set only in onServiceConnected. The ACTION_CONNECTED case calls initCallbacks on it, so that
     * broadcast depends on the binding having completed first.
     */
    private ZentriOSBLEService mService;
    /**
     * Rebuilt on every onResume before bindService and passed to unbindService in onPause, so each
     * resume and pause pair up one bind with one unbind.
     */
    private ServiceConnection mConnection;
    /**
     * Registered on the activity context with registerReceiver, unlike mBroadcastReceiver, which
     * goes through LocalBroadcastManager. Each must be released with its own matching unregister
     * call.
     */
    private BroadcastReceiver bgxReceiver;
    private Runnable startScanningRunnable;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;

    /******** For AMS Lib ********/
    String numberOfInverterStringFinal = "";

    /**
     * Builds the window, the views and the submit handler only. Receivers, the service binding and
     * mHandler are created in onResume, so nothing set up here may depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_battery_commander_id_type1_legionthree);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //display number of inverter to let user input right number of inverters associate with battery commander
        progressHUD = KProgressHUD.create(EnterBatteryCommanderIdType1LegionThreeActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f);
        editText = findViewById(R.id.enter_battery_commander_type1_edittext_legionthree);
        // Shows the position and total from Constants; for example, count 2 and total 3 give
        // "Enter your 2 of 3 Battery Commander ID:". onResume repeats this so the hint matches the
        // current Constants values when the screen returns.
        editText.setHint(String.format("Enter your %d of %d Battery Commander ID:", Constants.getInstance().countNumberOfInverterLegionThree, Constants.getInstance().numberOfInverterLegionThree));

        submitButton = findViewById(R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree);
        // Input passes three gates in order: a nonzero total, a length of exactly six, then only
        // the characters 0-9 and A-F. Each failing gate shows its own dialog, and in that case
        // nothing is stored or sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A total of zero blocks entry whatever the text is, before length or characters
                // are checked.
                if(Constants.getInstance().numberOfInverterLegionThree == 0)
                {
                    //devices are not selected, need to pop alert.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                    alertDialogBuilder.setMessage("Cause you don't have any Battery Commander, you cannot input anything here.");
                    // With cancelable set to false, only the button closes this dialog; touching
                    // outside or pressing back does not.
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else {
                    // The raw text is checked without trimming, so spaces count toward the six
                    // characters and then fail the character check.
                    if (editText.getEditText().getText().toString().length() != 6) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                        alertDialogBuilder.setTitle("Invalid Input");

                        alertDialogBuilder.setMessage("Battery Commander ID is 6 characters that contain 0-9 & A-F, Start with 8 - F.");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    } else {
                        // The check compares raw characters, so "8a1f00" is rejected while
                        // "8A1F00" passes. A passing ID is stored uppercased and sent lowercased.
                        if (checkInputStringIsZeroToF(editText.getEditText().getText().toString()) == true) {
                            //Store battery commander ID in the inverter array.
                            Constants.getInstance().inverterArray.add(editText.getEditText().getText().toString().toUpperCase());

                            // When the count is above the total, numberOfInverterStringFinal is
                            // left as it was, which is "" until an index has been built.
                            if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                                // Builds the two-digit slot index from count minus one and keeps
                                // it in numberOfInverterStringFinal, where every later command for
                                // this ID reuses it. With a total of 4, count 3 gives "02"; with a
                                // total of 12, count 5 gives "04" and count 12 gives "11". Below a
                                // total of 11 the count here is at most 10, so a single leading
                                // zero always yields two digits.
                                if (Constants.getInstance().numberOfInverterLegionThree < 11) {
                                    numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                } else {
                                    if (Constants.getInstance().countNumberOfInverterLegionThree - 1 < 10) {
                                        numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                    } else {
                                        numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                                    }
                                }
                            }

                            // The ID goes out lowercased in "set bcid <index> <id>\r"; for
                            // example, index "02" and input "8A1F00" give "set bcid 02 8a1f00\r".
                            String tempString = editText.getEditText().getText().toString();
                            // A count below the total and a count equal to it send the same
                            // command, so sending happens for any count up to the total. Above the
                            // total, the ID is stored and the spinner shown, but no command is
                            // sent.
                            if (Constants.getInstance().countNumberOfInverterLegionThree < Constants.getInstance().numberOfInverterLegionThree) {
                                // Clearing the shared reply buffer right before the send keeps
                                // text from earlier replies out of the keyword matches for this
                                // one.
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set bcid %s %s\r", numberOfInverterStringFinal, tempString.toLowerCase()), deviceAddress);

                                // Records in the shared Constants that a battery commander ID was
                                // sent during setup.
                                Constants.getInstance().containsBatteryCommander = true;
                            } else {
                                if (Constants.getInstance().countNumberOfInverterLegionThree == Constants.getInstance().numberOfInverterLegionThree) {
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set bcid %s %s\r", numberOfInverterStringFinal, tempString.toLowerCase()), deviceAddress);
                                    Constants.getInstance().containsBatteryCommander = true;
                                }
                            }
                            // The HUD stays up, not cancelable, until a reply branch in
                            // processDataThroughPLXBluetoothLib dismisses it or puts a dialog in
                            // front of it.
                            progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                            progressHUD.setLabel("Processing");
                            progressHUD.setCancellable(false);
                            progressHUD.show();

                        } else {
                            Log.d(TAG, "onClick: come to this stage!!!!!!!");
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                            alertDialogBuilder.setTitle("Invalid Input");

                            alertDialogBuilder.setMessage("Battery Commander ID is 6 characters that contain 0-9 & A-F, Start with 8 - F.");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(
                                    "Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                    }
                }
            }
        });

        /******** For AMS Lib ********/
        ZentriOSBLEManagerSingleton.getInstance();
        // Taking the singleton's manager here makes mZentriOSBLEManager non-null before the
        // service binds; onServiceConnected swaps in the service's manager later.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        /******** For AMS Lib ********/
    }

    /**
     * Order matters in this method. deviceAddress is read before any reply can be parsed. mHandler
     * is created before the Zentri receiver is registered, because ACTION_CONNECTED uses it.
     * mConnection is built before bindService receives it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read fresh on each resume; the BGX write path and the parser both take this value.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        IntentFilter intentFilter = getIntentFilter();
        // The BGX receiver is registered on the activity context, so it gets broadcasts sent
        // through the context rather than through LocalBroadcastManager.
        registerReceiver(bgxReceiver, intentFilter);

        /******** For AMS Lib ********/
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        /******** For AMS Lib ********/

        editText.setHint(String.format("Enter your %d of %d Battery Commander ID:", Constants.getInstance().countNumberOfInverterLegionThree, Constants.getInstance().numberOfInverterLegionThree));

        /******** For AMS Lib ********/
        initBroadcastManager();
        // A fresh ServiceConnection, receiver and filter are built on every resume; the previous
        // receiver and connection were released in onPause.
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        Intent bleIntent = new Intent(this,ZentriOSBLEService.class);
        // Starting the service as well as binding it keeps the service alive after onPause
        // unbinds, because a started service is not stopped by unbinding alone.
        startService(bleIntent);
        mHandler = new Handler();
        bindService(new Intent(this,ZentriOSBLEService.class),mConnection,BIND_AUTO_CREATE);
        // Only the five actions added in initReceiverIntentFilter reach mBroadcastReceiver.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,mReceiverIntentFilter);
        /******** For AMS Lib ********/
    }

    /**
     * Releases what onResume registered and bound. onResume always runs before onPause, so each
     * call here matches a registration from the same resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mBroadcastReceiver != null)
        {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if (bgxReceiver != null)
        {
            unregisterReceiver(bgxReceiver);
        }
        if(mConnection != null)
        {
            unbindService(mConnection);
        }
    }

    /******** For AMS Lib ********/
    public void initBroadcastManager()
    {
        // getInstance returns one shared instance per process, so receivers registered here sit on
        // the app-wide local bus rather than one tied to this activity.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter()
    {
        // Each action name must match exactly the string that the receiver's switch tests.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection()
    {
        mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName arg0)
            {
            }

            // Replaces whatever manager was set before with the service's manager, then sets
            // string receive mode to fit the receiver, which handles replies as text.
            @Override
            public void onServiceConnected(ComponentName arg0, IBinder service)
            {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }
        };
    }

    private void initBroadcastReceiver()
    {
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                String action = intent.getAction();
                switch (action) {
                    // Scan results are ignored on this screen.
                    case "ACTION_SCAN_RESULT":
                        break;

                    case "ACTION_CONNECTED": {
                        String device_name = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ","device name test in action_connected onReceive: "+device_name);

                        // initCallbacks is called on mService, which onServiceConnected must
                        // already have set.
                        mService.initCallbacks();
                        break;
                    }

                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;

                    case "ACTION_ERROR": {
                        ErrorCode error_code = ZentriOSBLEService.getErrorCode(intent);

                        // Only CONNECT_FAILED changes state; other error codes are ignored. A
                        // failure while an attempt is pending and no link exists only clears
                        // mConnecting; otherwise the link is marked lost.
                        if(error_code == ErrorCode.CONNECT_FAILED)
                        {
                            if(!mConnected && mConnecting)
                            {
                                mConnecting = false;
                            }
                            else
                            {
                                mConnected = false;
                            }
                        }
                        break;
                    }

                    case "ACTION_STRING_DATA_READ": {

                        // Carriage returns are stripped before appending, so they cannot break the
                        // keyword and percent matches. Fragments pile up in tempStringLongString
                        // across broadcasts until the parser sees '>'. sb still holds the raw
                        // text, but the parser reads only the shared buffer.
                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));

                        String tempDataString = sb.toString();
                        tempDataString = tempDataString.replaceAll("\r", "");

                        tempStringLongString.append(tempDataString);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                    }
                }
            }
        };
    }

    /******** For AMS Lib ********/

    //Receiver for broadcasts from the BGXpress lib.
    private BroadcastReceiver getBroadcastReceiver() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // Uses the same accumulate-then-parse steps as the Zentri receiver, fed from
                    // the "data" extra of the BGX intent.
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));

                        String tempDataString = sb.toString();
                        tempDataString = tempDataString.replaceAll("\r", "");

                        tempStringLongString.append(tempDataString);

                        Log.d("before assign string" , "BGX received string ------ " + tempDataString);
                        Log.d("before assign string" , "BGX before received string device address ------ " + deviceAddress);

                        // After parsing, control falls through into the mode and status cases, so
                        // data intents are also logged and checked for a status extra.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                        // fall through
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        // fall through
                    case "com.silabs.bgx.intent.connection-status-change":
                        // getSerializableExtra returns null when the intent lacks this extra, and
                        // the status switch is then skipped. Every status case only logs.
                        BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if ( connectionStatus != null) {
                            switch (connectionStatus) {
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
        // The same receiver is also stored in bgxReceiver here, and onResume assigns that same
        // object again.
        bgxReceiver = broadcastReceiver;
        return broadcastReceiver;
    }

    //setup filter for Broadcast.
    private IntentFilter getIntentFilter() {
        // Only data-received, mode-state-change and connection-status-change have cases in the
        // receiver; the other actions fall to its default and do nothing.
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

    //Sends the string through the lib that fits the solar regulator version.

    /**
     *
     * @param context this parameter fits only for bgxLib, not for amsLib.
     * @param sendingString the string to be send.
     * @param deviceAddress the address of device to communicate.
     */
    private void sendingStringThroughPLXBluetoothLib (Context context, String sendingString, String deviceAddress)
    {
        // The regulator version in Constants picks the library. "AMS" writes through the Zentri
        // manager, "BGX" asks BGXpressService to write to deviceAddress, and any other value sends
        // nothing.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        }
        else {
            if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                BGXpressService.startActionBGXWriteMessage(context,
                        sendingString, deviceAddress);
            }
        }
    }

    /**
     * @param context       Context
     * @param deviceAddress BLE Mac Address
     * @param intent Intent
     * @param sb String buffer received from device.
     */
    private void processDataThroughPLXBluetoothLib (Context context, String deviceAddress, Intent intent, StringBuffer sb)
    {

        // Parsing waits for a '>' in the buffer; until one arrives, fragments keep accumulating.
        // Once it does, at most one branch below acts, tested in the order written, and the buffer
        // is emptied at the end so the next reply starts clean.
        if (tempStringLongString.toString().contains(">")) {
            Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);
            // Counts "Timeout" by length difference: removing each seven-letter word shortens the
            // text by 7. For example, "Timeout a Timeout b Timeout" loses 21 characters, giving a
            // count of 3.
            Integer timeoutCount = (tempStringLongString.toString().length() - tempStringLongString.toString().replaceAll("Timeout", "").length())/7;
            Log.d(TAG, "onReceive: timeout count ====== %d" + timeoutCount);

            // This is the reply to "set bcid"; the same slot index goes on to "set modemidbc".
            if (tempStringLongString.toString().contains("id set to"))
            {
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib (context, String.format ("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);
            }
            else if (tempStringLongString.toString().contains("BV")&&tempStringLongString.toString().contains("BC")) {
                //pop window to show that the battery commander id was set.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // A reply containing both "BV" and "BC" counts as success. contains is
                // case-sensitive, so the lowercase "bc" tested by later branches does not satisfy
                // this one.
                alertDialogBuilder.setMessage("Battery Commander ID set successful.");

                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The next screen opens only while the count is within the total;
                                // the count itself is not changed here.
                                if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                                    Intent intent = new Intent(EnterBatteryCommanderIdType1LegionThreeActivity.this, EnterInverterIdType1LegionThreeActivity.class);
                                    startActivity(intent);
                                }
                                dialog.cancel();
                            }
                        });
                alertDialog = alertDialogBuilder.create();
                progressHUD.dismiss();
                alertDialog.show();

            }//end of successful part.

            //begin to code failed part.
            else if (tempStringLongString.toString().contains("Reading BC Data") && tempStringLongString.toString().contains("Failed")) {
                // Matches "Reading BC Data" together with "Failed". Retry escalates through
                // resends and searches; Re-enter drops the stored ID.
                progressHUD.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Battery commander ID set Failed");

                alertDialogBuilder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source.");

                alertDialogBuilder.setCancelable(false);

                // The label is built from HTML so it can carry a font color; Re-enter below is
                // styled the same way.
                alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Assume the counter starts at 0 and every failure lands here.
                                // Presses one to three resend "set modemidbc" and raise the
                                // counter to 3. The fourth sends "set findlostbcsetchq" and resets
                                // it to 0. Presses five to seven resend again, and the eighth
                                // sends "set findlostbcsetcha"; the flags then swap back, so the
                                // cycle repeats. Each command in this dialog is written twice in a
                                // row.
                                if (setModemIdBCTimes < 3) {
                                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                    progressHUD.setLabel("Processing");
                                    progressHUD.setCancellable(false);
                                    progressHUD.show();
                                    setModemIdBCTimes++;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                } else {
                                    // findlostq and findlosta decide which search command goes
                                    // next. They are assigned only as a pair, so exactly one is
                                    // true, and each search swaps them.
                                    if (findlostq) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                        setModemIdBCTimes = 0;
                                        // The HUD switches to a determinate ring out of 100 so
                                        // that Percent Complete replies can fill it.
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();

                                        findlostq = false;
                                        findlosta = true;
                                    } else {
                                        if (findlosta) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                            setModemIdBCTimes = 0;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Battery Commander, this may take 10-20 minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();

                                            findlostq = true;
                                            findlosta = false;
                                        }
                                    }
                                }
                            }
                        });
                // Re-enter ID drops the stored ID, resets the retry counters and closes the dialog.
                // The user then types a new ID and presses Submit again.
                alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                                // findlostq and findlosta keep their values, so the next search
                                // after a new ID continues the alternation.
                                setModemIdBCTimes = 0;
                                findlostqTimes = 0;
                                findlostaTimes = 0;
                            }
                        });

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else if (tempStringLongString.toString().contains("Reading Inverter Data") && timeoutCount == 3)
            {
                // Needs exactly three "Timeout" words; two or four do not match, and the buffer is
                // cleared at the end either way. Here Re-enter is the positive button and Retry
                // the negative one, the reverse of the Reading BC Data dialog.
                progressHUD.dismiss();
                //“Reading Inverter Data” with three timeouts.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Battery Commander ID set Failed");

                alertDialogBuilder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source.");
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton("Re-enter ID",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                                setModemIdBCTimes = 0;
                                findlostqTimes = 0;
                                findlostaTimes = 0;
                            }
                        });

                alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#5f9e6b'>Retry </font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same escalation as the Reading BC Data dialog, except that each
                                // command is written once.
                                if (setModemIdBCTimes < 3) {
                                    progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                    progressHUD.setLabel("Processing");
                                    progressHUD.setCancellable(false);
                                    progressHUD.show();
                                    setModemIdBCTimes++;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                } else {
                                    if (findlostq) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                        setModemIdBCTimes = 0;
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();

                                        findlostq = false;
                                        findlosta = true;
                                    } else {
                                        if (findlosta) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                            setModemIdBCTimes = 0;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Battery Commander, this may take 10-20 minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();

                                            findlostq = true;
                                            findlosta = false;
                                        }
                                    }
                                }

                            }
                        });


                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else if (tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set:") && tempStringLongString.toString().contains("Timeout") && timeoutCount == 3) {
                progressHUD.dismiss();
                // A nonzero findlostaTimes means an a-search already ran since the last Re-enter,
                // so this branch goes straight to the hardware error dialog.
                if (findlostaTimes == 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Battery commander ID set Failed");

                    alertDialogBuilder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source.");
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.setPositiveButton("Re-enter ID",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Constants.getInstance().inverterArray.remove(Constants.getInstance().inverterArray.size() - 1);
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                }
                            });

                    alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#5f9e6b'>Retry </font>"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Assume all counters start at 0 and every failure lands here.
                                    // Presses one to three resend "set modemidbc". Press four
                                    // sends "set findlostbcsetchq" and sets findlostqTimes to 1,
                                    // after which this first test cannot pass, so presses five and
                                    // six also send the q-search. Press seven, with findlostqTimes
                                    // at 3, sends "set findlostbcsetcha" and sets findlostaTimes
                                    // to 1. The next time this branch matches, the hardware error
                                    // shows instead.
                                    if (setModemIdBCTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                        progressHUD.setLabel("Processing");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        setModemIdBCTimes++;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);

                                        dialog.cancel();
                                    } else {
                                        if (findlostqTimes < 3 && findlostaTimes == 0) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                            setModemIdBCTimes = 0;
                                            findlostqTimes++;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();

                                            dialog.cancel();

                                            findlostq = false;
                                            findlosta = true;
                                        } else {
                                            if (findlostaTimes == 0) {
                                                tempStringLongString.setLength(0);
                                                sendingStringThroughPLXBluetoothLib(context, String.format("set findlostbcsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                                setModemIdBCTimes = 0;
                                                // Moving to the a-search clears findlostqTimes, so
                                                // only findlostaTimes now decides whether this
                                                // dialog is offered again.
                                                findlostaTimes++;
                                                findlostqTimes = 0;

                                                progressHUD.setMaxProgress(100);
                                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                                progressHUD.setLabel("Attempting to locate Battery Commander, this may take 10-20 minutes.");
                                                progressHUD.setCancellable(false);
                                                progressHUD.show();

                                                dialog.cancel();
                                                findlostq = true;
                                                findlosta = false;
                                                // Records that the a-search was started from this
                                                // dialog.
                                                findlostaUsed = true;
                                            } else {
                                                //All retries used up, report a hardware issue.
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                                                alertDialogBuilder.setTitle("Hardware Error:");

                                                // A TextView with LinkMovementMethod lets links in
                                                // the hardwareissue string respond to taps, which a
                                                // plain dialog message would not.
                                                TextView textView = new TextView(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                                                textView.setText(R.string.hardwareissue);
                                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                                textView.setTextSize(15);
                                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                textView.setPaddingRelative(5, 10, 5, 5);

                                                alertDialogBuilder.setView(textView);
                                                alertDialogBuilder.setCancelable(false);
                                                alertDialogBuilder.setPositiveButton(
                                                        "Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                                //back to connect page.
                                                                Intent intent = new Intent(EnterBatteryCommanderIdType1LegionThreeActivity.this, ConnectPageActivity.class);
                                                                // The connect page opens on top; this activity is
                                                                // not finished and stays beneath it.
                                                                startActivity(intent);
                                                            }
                                                        });
                                                alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();
                                            }
                                        }
                                    }
                                }
                            });
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Same hardware error dialog as the exhausted-retry path, shown at once.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                    alertDialogBuilder.setTitle("Hardware Error:");

                    TextView textView = new TextView(EnterBatteryCommanderIdType1LegionThreeActivity.this);
                    textView.setText(R.string.hardwareissue);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setTextSize(15);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setPaddingRelative(5, 10, 5, 5);

                    alertDialogBuilder.setView(textView);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    //back to connect page.
                                    Intent intent = new Intent(EnterBatteryCommanderIdType1LegionThreeActivity.this, ConnectPageActivity.class);
                                    startActivity(intent);
                                }
                            });
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
            else if (tempStringLongString.toString().contains("Percent Complete")) {

                // The non-greedy capture takes the text between each "Percent Complete: " and the
                // next '>'. Because '.' does not match line breaks by default, both must sit on
                // the same text line.
                Pattern p = Pattern.compile(Pattern.quote("Percent Complete: ")+"(.*?)"+ Pattern.quote(">"));
                Matcher m = p.matcher(tempStringLongString);

                while (m.find()){
                    // The capture must be a plain integer, or Integer.valueOf throws
                    // NumberFormatException. When there are several matches, the last one sets the
                    // progress.
                    Integer percent = Integer.valueOf(m.group(1));
                    progressHUD.setProgress(percent);

                    progressHUD.setMaxProgress(100);
                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                    // The label follows the flags as they stand after the last search was sent. A
                    // q-search sets findlosta, so this shows "several minutes", matching the label
                    // set when the q-search started. An a-search sets findlostq back, which gives
                    // "10-20 minutes".
                    if (findlosta) {
                        progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                    } else {
                        if (findlostq) {
                            progressHUD.setLabel("Attempting to locate Battery Commander, this may take 10-20 minutes.");
                        } else {
                            progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                        }
                    }
                    progressHUD.setCancellable(false);
                }
            }
            else if (tempStringLongString.toString().contains("Inverter Radio Channel")&&tempStringLongString.toString().contains("BC Radio Channel")&&tempStringLongString.toString().contains("DONE") && !tempStringLongString.toString().contains("BV"))
            {
                // A radio channel report ending in DONE without "BV" triggers another "set
                // modemidbc". The increment counts against the three retries the dialogs allow.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);
                setModemIdBCTimes++;
            }
            else if (tempStringLongString.toString().contains("bc")&&tempStringLongString.toString().contains("mid set:") && tempStringLongString.toString().contains("Success"))
            {
                // A successful modem ID reply moves on to "test bc" with the same index; its reply
                // then goes through this parser again.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("test bc %s\r", numberOfInverterStringFinal), deviceAddress);
            }
            // Reached for every reply that holds '>', matched or not, so an unmatched reply is
            // dropped rather than combined with the next one.
            tempStringLongString.setLength(0);
        }
    }

    /******** For AMS Lib ********/
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Refreshed from Constants on each resume and used as the BGX write target.
     */
    String deviceAddress = "";
    /**
     * Counts modem ID resends. Both Retry buttons and the automatic resend after a DONE channel
     * report raise it, and starting a search resets it to 0.
     */
    int setModemIdBCTimes = 0;
    /**
     * These search counters are used only by the mid set timeout dialog; Re-enter in any failure
     * dialog resets both.
     */
    int findlostqTimes = 0;
    int findlostaTimes = 0;
    boolean findlostaUsed = false;
    /**
     * The q-search is tried first; findlostq and findlosta always hold opposite values and swap
     * after each search command.
     */
    Boolean findlostq = true;
    Boolean findlosta = false;

    //dismiss alert window when the activity is destroyed.
    @Override
    protected void onDestroy() {
        // Dismissing the stored dialog keeps its window from outliving the activity.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Without a call to super, the back key is swallowed, so the user cannot leave this step by
     * going back.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs only when a manager exists. The scan start is posted to the UI thread, and
     * mStopScanTask is queued on mHandler to run SCAN_PERIOD later, so mHandler from onResume must
     * already exist.
     */
    private void startScan () {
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
     * Returns false for more than six characters; otherwise returns true only if each character is
     * 0-9 or A-F. An empty string passes because the loop never runs, though the submit handler
     * already requires six characters. "8A1F00" passes, while "8A1G00" fails at 'G'.
     */
    private Boolean checkInputStringIsZeroToF (String input) {
        Boolean valid;
        if (input.length() > 6) {
            valid = false;
        } else {
            valid = true;
            for (int i = 0; i < input.length(); i++) {
                // The three tests reject characters below '0', between '9' and 'A', and above 'F',
                // leaving exactly the ranges 0-9 and A-F.
                if ((input.charAt(i) < '0') || ((input.charAt(i) > '9') && (input.charAt(i) < 'A')) || (input.charAt(i)) > 'F') {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }
}
