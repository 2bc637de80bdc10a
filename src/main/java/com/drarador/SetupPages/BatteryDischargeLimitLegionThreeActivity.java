/*
 * Lets the user pick a battery discharge limit from 0 % to 100 % and writes it to a Bluetooth
 * device as a chain of set bcbattdischargelimit commands for indices 00 through 31. The submit
 * button turns the spinner text into a three-digit value and sends index 00. Replies arrive as
 * local broadcasts from ZentriOSBLEService or as system broadcasts from the BGX service, and are
 * gathered into the shared tempStringLongString buffer. processDataThroughPLXBluetoothLib reads
 * that buffer and drives every later step: it sends the next index after each confirmation, opens
 * the completion screen after index 31, and resends the command named in currentCommands when a
 * reply matches nothing. Outgoing text goes through sendingStringThroughPLXBluetoothLib, which
 * picks the transport from Constants.solarRegulatorVersion, and receivers and the service binding
 * exist only between onResume and onPause.
 */
package com.drarador.SetupPages;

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
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.reginald.editspinner.EditSpinner;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * The device address and transport choice come from the Constants singleton. The chain's progress
 * lives only in the fields below, so a new instance of this screen starts from the defaults: value
 * "040" and no current command.
 */
public class BatteryDischargeLimitLegionThreeActivity extends AppCompatActivity {

    Button submitButton;

    /**
     * Shown after the first write of a chain. In the shown code it is dismissed only when the
     * resend attempts run out in processDataThroughPLXBluetoothLib.
     */
    KProgressHUD progressHUD;

    /**
     * Takes the simple name of EnterInverterIdType0LegionThreeActivity, not of this class.
     */
    private static final String TAG = EnterInverterIdType0LegionThreeActivity.class.getSimpleName();

    private static final long SCAN_PERIOD = 30000;

    /**
     * Receives the ZentriOSBLEService action strings through the app-local LocalBroadcastManager.
     * initBroadcastReceiver builds a new one on every onResume.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set only in onServiceConnected. The ACTION_CONNECTED branch calls mService.initCallbacks(),
     * so that branch needs the binding to have completed first, or it throws NullPointerException.
     */
    private ZentriOSBLEService mService;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Built by initReceiverIntentFilter on each resume and used only to register
     * mBroadcastReceiver.
     */
    private IntentFilter mReceiverIntentFilter;

    /**
     * Rebuilt by initServiceConnection in each onResume and passed to both bindService and
     * unbindService. Android requires the same connection object for both calls, which holds here
     * because onPause always follows the onResume that created it.
     */
    private ServiceConnection mConnection;

    private boolean mConnecting = false;
    /**
     * Set by ACTION_CONNECTED. It is cleared by ACTION_DISCONNECTED, or by a CONNECT_FAILED error,
     * except when that error comes while mConnecting is set and mConnected is not.
     */
    private boolean mConnected = false;

    private Runnable mConnectTimeoutTask;
    /**
     * Created anew in each onResume on the main thread's looper. The ACTION_CONNECTED branch
     * removes mConnectTimeoutTask from it.
     */
    private Handler mHandler;
    private Runnable startScanningRunnable;
    private Runnable mStopScanTask;

    /**
     * Starts as the singleton's manager from onCreate and is replaced by the bound service's
     * manager in onServiceConnected. AMS writes, the initial get ver, and the $ and get sr status
     * resends all go through whichever instance is current at the time.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Receives the BGX service's system-wide broadcasts. It is registered with registerReceiver in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver bgxReceiver;

    /**
     * Collects reply fragments from both receivers until text containing '>' arrives;
     * processDataThroughPLXBluetoothLib then judges the whole buffer and empties it. Every branch
     * that sends a command also empties it first.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    EditSpinner editSpinner;
    /**
     * Three-digit, zero-padded percentage sent as the last argument of every set command, for
     * example "045" for "45 %". It is read each time a command is formatted, so each index in the
     * chain carries the value held at the moment that index is sent.
     */
    String bcbattdischargelimit = "040";
    /**
     * Name of the last command sent, without the value argument and the trailing \r. The resend
     * switch in processDataThroughPLXBluetoothLib keys on this exact text, so any command added to
     * the chain needs a matching case there.
     */
    String currentCommands = "";
    /**
     * Counts resends since the last expected reply; it takes values from 0 to 3.
     */
    int retry = 0;
    /**
     * Copied from Constants in each onResume. It is passed to the BGX write path, which needs the
     * address, while the AMS path ignores it.
     */
    String deviceAddress = "";

    long startTime;
    long endTime;

    /**
     * Builds the views, the progress overlay and the submit handler. Receivers and the service
     * binding are left to onResume, so no reply can be processed until the screen has been
     * resumed.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on, and the window full screen, for as long as this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_battery_dischargelimit_legionthree);

        // Keeps the soft keyboard hidden whenever the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Built once here and reused by every submit. setCancellable(false) means back presses and
        // outside taps do not close it; only an explicit dismiss does.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // The submit handler reads the spinner's displayed text, not a selected position.
        editSpinner = findViewById(R.id.battery_dischargelimit_textfiled);
        // Options come from the bcdischargelimit_array resource. The submit handler recognises
        // only entries written as a number, one space and %, from "0 %" to "100 %".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, getResources()
                .getStringArray(R.array.bcdischargelimit_array));
        editSpinner.setAdapter(adapter);

        submitButton = findViewById(R.id.battery_dischargelimit_submit_button);

        // Maps the spinner text to a value, then starts the chain by sending only index 00.
        // Indices 01 to 31 follow from processDataThroughPLXBluetoothLib as each confirmation
        // arrives.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each option "N %" maps to N padded to three digits: "5 %" gives "005", "45 %"
                // gives "045", and "100 %" gives "100". Text in any other form, such as "45%"
                // without the space or an empty field, matches no branch. It leaves
                // bcbattdischargelimit at its previous value, which is "040" on a first submit.
                if (editSpinner.getText().toString().equals("0 %")) {
                    bcbattdischargelimit = "000";
                } else if (editSpinner.getText().toString().equals("1 %")) {
                    bcbattdischargelimit = "001";
                } else if (editSpinner.getText().toString().equals("2 %")) {
                    bcbattdischargelimit = "002";
                } else if (editSpinner.getText().toString().equals("3 %")) {
                    bcbattdischargelimit = "003";
                } else if (editSpinner.getText().toString().equals("4 %")) {
                    bcbattdischargelimit = "004";
                }else if (editSpinner.getText().toString().equals("5 %")) {
                    bcbattdischargelimit = "005";
                }else if (editSpinner.getText().toString().equals("6 %")) {
                    bcbattdischargelimit = "006";
                }else if (editSpinner.getText().toString().equals("7 %")) {
                    bcbattdischargelimit = "007";
                }else if (editSpinner.getText().toString().equals("8 %")) {
                    bcbattdischargelimit = "008";
                }else if (editSpinner.getText().toString().equals("9 %")) {
                    bcbattdischargelimit = "009";
                }else if (editSpinner.getText().toString().equals("10 %")) {
                    bcbattdischargelimit = "010";
                }else if (editSpinner.getText().toString().equals("11 %")) {
                    bcbattdischargelimit = "011";
                }else if (editSpinner.getText().toString().equals("12 %")) {
                    bcbattdischargelimit = "012";
                }else if (editSpinner.getText().toString().equals("13 %")) {
                    bcbattdischargelimit = "013";
                }else if (editSpinner.getText().toString().equals("14 %")) {
                    bcbattdischargelimit = "014";
                }else if (editSpinner.getText().toString().equals("15 %")) {
                    bcbattdischargelimit = "015";
                }else if (editSpinner.getText().toString().equals("16 %")) {
                    bcbattdischargelimit = "016";
                }else if (editSpinner.getText().toString().equals("17 %")) {
                    bcbattdischargelimit = "017";
                }else if (editSpinner.getText().toString().equals("18 %")) {
                    bcbattdischargelimit = "018";
                }else if (editSpinner.getText().toString().equals("19 %")) {
                    bcbattdischargelimit = "019";
                }else if (editSpinner.getText().toString().equals("20 %")) {
                    bcbattdischargelimit = "020";
                }else if (editSpinner.getText().toString().equals("21 %")) {
                    bcbattdischargelimit = "021";
                }else if (editSpinner.getText().toString().equals("22 %")) {
                    bcbattdischargelimit = "022";
                }else if (editSpinner.getText().toString().equals("23 %")) {
                    bcbattdischargelimit = "023";
                }else if (editSpinner.getText().toString().equals("24 %")) {
                    bcbattdischargelimit = "024";
                }else if (editSpinner.getText().toString().equals("25 %")) {
                    bcbattdischargelimit = "025";
                }else if (editSpinner.getText().toString().equals("26 %")) {
                    bcbattdischargelimit = "026";
                }else if (editSpinner.getText().toString().equals("27 %")) {
                    bcbattdischargelimit = "027";
                }else if (editSpinner.getText().toString().equals("28 %")) {
                    bcbattdischargelimit = "028";
                }else if (editSpinner.getText().toString().equals("29 %")) {
                    bcbattdischargelimit = "029";
                }else if (editSpinner.getText().toString().equals("30 %")) {
                    bcbattdischargelimit = "030";
                }else if (editSpinner.getText().toString().equals("31 %")) {
                    bcbattdischargelimit = "031";
                }else if (editSpinner.getText().toString().equals("32 %")) {
                    bcbattdischargelimit = "032";
                }else if (editSpinner.getText().toString().equals("33 %")) {
                    bcbattdischargelimit = "033";
                }else if (editSpinner.getText().toString().equals("34 %")) {
                    bcbattdischargelimit = "034";
                }else if (editSpinner.getText().toString().equals("35 %")) {
                    bcbattdischargelimit = "035";
                }else if (editSpinner.getText().toString().equals("36 %")) {
                    bcbattdischargelimit = "036";
                }else if (editSpinner.getText().toString().equals("37 %")) {
                    bcbattdischargelimit = "037";
                }else if (editSpinner.getText().toString().equals("38 %")) {
                    bcbattdischargelimit = "038";
                }else if (editSpinner.getText().toString().equals("39 %")) {
                    bcbattdischargelimit = "039";
                } else if (editSpinner.getText().toString().equals("40 %")) {
                    bcbattdischargelimit = "040";
                } else if (editSpinner.getText().toString().equals("41 %")) {
                    bcbattdischargelimit = "041";
                } else if (editSpinner.getText().toString().equals("42 %")) {
                    bcbattdischargelimit = "042";
                } else if (editSpinner.getText().toString().equals("43 %")) {
                    bcbattdischargelimit = "043";
                }else if (editSpinner.getText().toString().equals("44 %")) {
                    bcbattdischargelimit = "044";
                }else if (editSpinner.getText().toString().equals("45 %")) {
                    bcbattdischargelimit = "045";
                }else if (editSpinner.getText().toString().equals("46 %")) {
                    bcbattdischargelimit = "046";
                }else if (editSpinner.getText().toString().equals("47 %")) {
                    bcbattdischargelimit = "047";
                }else if (editSpinner.getText().toString().equals("48 %")) {
                    bcbattdischargelimit = "048";
                }else if (editSpinner.getText().toString().equals("49 %")) {
                    bcbattdischargelimit = "049";
                }else if (editSpinner.getText().toString().equals("50 %")) {
                    bcbattdischargelimit = "050";
                }else if (editSpinner.getText().toString().equals("51 %")) {
                    bcbattdischargelimit = "051";
                }else if (editSpinner.getText().toString().equals("52 %")) {
                    bcbattdischargelimit = "052";
                }else if (editSpinner.getText().toString().equals("53 %")) {
                    bcbattdischargelimit = "053";
                }else if (editSpinner.getText().toString().equals("54 %")) {
                    bcbattdischargelimit = "054";
                }else if (editSpinner.getText().toString().equals("55 %")) {
                    bcbattdischargelimit = "055";
                }else if (editSpinner.getText().toString().equals("56 %")) {
                    bcbattdischargelimit = "056";
                }else if (editSpinner.getText().toString().equals("57 %")) {
                    bcbattdischargelimit = "057";
                }else if (editSpinner.getText().toString().equals("58 %")) {
                    bcbattdischargelimit = "058";
                }else if (editSpinner.getText().toString().equals("59 %")) {
                    bcbattdischargelimit = "059";
                }else if (editSpinner.getText().toString().equals("60 %")) {
                    bcbattdischargelimit = "060";
                }else if (editSpinner.getText().toString().equals("61 %")) {
                    bcbattdischargelimit = "061";
                }else if (editSpinner.getText().toString().equals("62 %")) {
                    bcbattdischargelimit = "062";
                }else if (editSpinner.getText().toString().equals("63 %")) {
                    bcbattdischargelimit = "063";
                }else if (editSpinner.getText().toString().equals("64 %")) {
                    bcbattdischargelimit = "064";
                }else if (editSpinner.getText().toString().equals("65 %")) {
                    bcbattdischargelimit = "065";
                }else if (editSpinner.getText().toString().equals("66 %")) {
                    bcbattdischargelimit = "066";
                }else if (editSpinner.getText().toString().equals("67 %")) {
                    bcbattdischargelimit = "067";
                }else if (editSpinner.getText().toString().equals("68 %")) {
                    bcbattdischargelimit = "068";
                }else if (editSpinner.getText().toString().equals("69 %")) {
                    bcbattdischargelimit = "069";
                }else if (editSpinner.getText().toString().equals("70 %")) {
                    bcbattdischargelimit = "070";
                }else if (editSpinner.getText().toString().equals("71 %")) {
                    bcbattdischargelimit = "071";
                }else if (editSpinner.getText().toString().equals("72 %")) {
                    bcbattdischargelimit = "072";
                }else if (editSpinner.getText().toString().equals("73 %")) {
                    bcbattdischargelimit = "073";
                }else if (editSpinner.getText().toString().equals("74 %")) {
                    bcbattdischargelimit = "074";
                }else if (editSpinner.getText().toString().equals("75 %")) {
                    bcbattdischargelimit = "075";
                }else if (editSpinner.getText().toString().equals("76 %")) {
                    bcbattdischargelimit = "076";
                }else if (editSpinner.getText().toString().equals("77 %")) {
                    bcbattdischargelimit = "077";
                }else if (editSpinner.getText().toString().equals("78 %")) {
                    bcbattdischargelimit = "078";
                }else if (editSpinner.getText().toString().equals("79 %")) {
                    bcbattdischargelimit = "079";
                }else if (editSpinner.getText().toString().equals("80 %")) {
                    bcbattdischargelimit = "080";
                }else if (editSpinner.getText().toString().equals("81 %")) {
                    bcbattdischargelimit = "081";
                }else if (editSpinner.getText().toString().equals("82 %")) {
                    bcbattdischargelimit = "082";
                }else if (editSpinner.getText().toString().equals("83 %")) {
                    bcbattdischargelimit = "083";
                }else if (editSpinner.getText().toString().equals("84 %")) {
                    bcbattdischargelimit = "084";
                }else if (editSpinner.getText().toString().equals("85 %")) {
                    bcbattdischargelimit = "085";
                }else if (editSpinner.getText().toString().equals("86 %")) {
                    bcbattdischargelimit = "086";
                }else if (editSpinner.getText().toString().equals("87 %")) {
                    bcbattdischargelimit = "087";
                }else if (editSpinner.getText().toString().equals("88 %")) {
                    bcbattdischargelimit = "088";
                }else if (editSpinner.getText().toString().equals("89 %")) {
                    bcbattdischargelimit = "089";
                }else if (editSpinner.getText().toString().equals("90 %")) {
                    bcbattdischargelimit = "090";
                }else if (editSpinner.getText().toString().equals("91 %")) {
                    bcbattdischargelimit = "091";
                }else if (editSpinner.getText().toString().equals("92 %")) {
                    bcbattdischargelimit = "092";
                }else if (editSpinner.getText().toString().equals("93 %")) {
                    bcbattdischargelimit = "093";
                }else if (editSpinner.getText().toString().equals("94 %")) {
                    bcbattdischargelimit = "094";
                }else if (editSpinner.getText().toString().equals("95 %")) {
                    bcbattdischargelimit = "095";
                }else if (editSpinner.getText().toString().equals("96 %")) {
                    bcbattdischargelimit = "096";
                }else if (editSpinner.getText().toString().equals("97 %")) {
                    bcbattdischargelimit = "097";
                }else if (editSpinner.getText().toString().equals("98 %")) {
                    bcbattdischargelimit = "098";
                }else if (editSpinner.getText().toString().equals("99 %")) {
                    bcbattdischargelimit = "099";
                }else if (editSpinner.getText().toString().equals("100 %")) {
                    bcbattdischargelimit = "100";
                }


                // With a count of zero or less, nothing is sent and the overlay is not shown, so
                // the click has no visible effect. The value chosen above is still kept for the
                // next submit.
                if (Constants.getInstance().countNumberOfInverterLegionThree > 0) {
                    tempStringLongString.setLength(0);
                    // The buffer is cleared first so the reply to this command is not matched
                    // against leftover text. With the default value it sends
                    // "set bcbattdischargelimit 00 040\r".
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set bcbattdischargelimit 00 %s\r", bcbattdischargelimit), deviceAddress);
                    // Recorded after the write, so that a reply which matches no branch resends
                    // this same index-00 command with the current value.
                    currentCommands = "set bcbattdischargelimit 00";
                    // Shown only when the write above ran. It was created as non-cancellable, and
                    // it is dismissed when the command chain gives up.
                    progressHUD.show();
                }

            }
        });

        // The return value of getInstance() is not kept; the manager is read from the static
        // zentriOSBLEManager field afterwards. This instance serves writes until
        // onServiceConnected replaces it.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }


    /**
     * Wires both receivers and the service in a fixed order. Each resume builds new receiver,
     * connection and filter objects, and onPause releases them, so the init calls must come before
     * the register and bind calls that use them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so the BGX write path targets whatever address Constants holds at
        // that moment.
        deviceAddress = Constants.getInstance().deviceAddress;

        // getBroadcastReceiver already assigns bgxReceiver and returns it, so this assignment
        // stores the same object.
        bgxReceiver = getBroadcastReceiver();
        registerReceiver(bgxReceiver, getIntentFilter());

        // Creates the local broadcast manager, mConnection, mBroadcastReceiver and the filter.
        // Without them, the bind and register calls below would be passed null.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Starting the service as well as binding to it keeps it running after unbindService in
        // onPause, since under Android's rules a started service lives until it is stopped.
        startService(new Intent(BatteryDischargeLimitLegionThreeActivity.this, ZentriOSBLEService.class));
        // The ACTION_CONNECTED branch uses this handler, so it is created before the local
        // receiver is registered.
        mHandler = new Handler();
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected runs later on the
        // main thread, so mService and the service's manager are not yet available when this call
        // returns.
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    protected void onPause() {
        // Releases exactly what onResume set up, so replies that arrive while this screen is not
        // in the foreground are not seen by it.
        super.onPause();
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }
        if (mConnection != null) {
            // Uses the mConnection built in the matching onResume. The service keeps running
            // because it was also started.
            unbindService(mConnection);
        }
    }

    /**
     * LocalBroadcastManager keeps one instance per process; the application context is used to
     * fetch it.
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Five actions are listed, and the receiver's switch has cases for four of them.
     * ACTION_SCAN_RESULT has no case, so those broadcasts pass through with no effect.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * Builds the callbacks used by bindService. Connecting stores the service and switches
     * mZentriOSBLEManager to the service's own manager; losing the service sends the user to
     * ConnectPageActivity.
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) rawBinder;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // Selects the library's STRING receive mode, which matches the
                // ACTION_STRING_DATA_READ branch that reads each reply as text.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Android calls onServiceDisconnected when the service's process is lost, not
                // after unbindService. This screen is not finished here, so it stays below
                // ConnectPageActivity on the back stack.
                Intent intent = new Intent(BatteryDischargeLimitLegionThreeActivity.this, ConnectPageActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * Handles the ZentriOSBLEService broadcasts. A connection starts the get ver preamble, a
     * disconnect leaves the screen, an error updates the flags, and data is buffered and passed to
     * processDataThroughPLXBluetoothLib.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                final String action = intent.getAction();

                switch (action) {
                    case "ACTION_CONNECTED": {
                        String deviceName = ZentriOSBLEService.getData(intent);
                        // A new connection empties the buffer and sends get ver. The Legion Solar
                        // Regulator V2.2 banner in its reply leads on to get sr status in
                        // processDataThroughPLXBluetoothLib.
                        mConnected = true;
                        // Cancels a pending connect timeout, if one was posted to mHandler.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        // Needs mService from onServiceConnected.
                        mService.initCallbacks();

                        tempStringLongString.setLength(0);

                        // Written straight to the Zentri manager rather than through
                        // sendingStringThroughPLXBluetoothLib. A resend of get ver goes through
                        // that method instead, so the resend follows
                        // Constants.solarRegulatorVersion.
                        mZentriOSBLEManager.writeData("get ver\r");
                        currentCommands = "get ver";

                        break;
                    }
                    case "ACTION_DISCONNECTED": {

                        // Every disconnect sends the user to ConnectPageActivity without finishing
                        // this screen. The chain's state in these fields is left as it was.
                        mConnected = false;
                        Intent intent1 = new Intent(BatteryDischargeLimitLegionThreeActivity.this, ConnectPageActivity.class);
                        startActivity(intent1);
                        break;
                    }

                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED is acted on. A failure while connecting and not yet
                        // connected only ends the attempt; in every other state it marks the link
                        // as down. No screen change happens here.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    case "ACTION_STRING_DATA_READ": {

                        StringBuffer stringBufferData = new StringBuffer();

                        stringBufferData.append(ZentriOSBLEService.getData(intent));
                        // Removing \r before comparing means a fragment with and without its line
                        // endings counts as the same text.
                        String receivedString = stringBufferData.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + receivedString);

                        // Single characters are always appended, so a lone ">" still completes a
                        // reply even when the buffer already holds one. Longer fragments are
                        // dropped when the buffer already equals or contains them, which skips a
                        // repeated delivery. For example, with the buffer at "bc 0
                        // battdischargelimit set to:", a fragment "set to:" is ignored.
                        if (receivedString.length() == 1) {
                            tempStringLongString.append(receivedString);
                        } else if (tempStringLongString.toString().equals(receivedString) == false && tempStringLongString.toString().contains(receivedString) == false) {
                            tempStringLongString.append(receivedString);
                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        // The decision uses only tempStringLongString. By this point the fragment
                        // has either been added to the buffer or dropped as a repeat.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBufferData);


                        break;
                    }
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        // Builds the BGX receiver and stores it in bgxReceiver before returning it, so the field
        // and the caller hold the same object.
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer stringBufferData = new StringBuffer();
                        // getStringExtra returns null when the data extra is absent.
                        // StringBuffer.append(null) then adds the four characters "null", which go
                        // through the same append rule.
                        stringBufferData.append(intent.getStringExtra("data"));
                        String receivedString = stringBufferData.toString().replaceAll("\r", "");
                        // Same append rule as the Zentri receiver: single characters are always
                        // appended, and longer text only when the buffer does not already equal or
                        // contain it.
                        if (receivedString.length() == 1){
                            tempStringLongString.append(receivedString);
                        }else if (tempStringLongString.toString().equals(receivedString) == false && tempStringLongString.toString().contains(receivedString) == false) {
                            tempStringLongString.append(receivedString);
                        }
                        Log.d("before assign string", "BGX received string ------ " + receivedString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        // After processing, control falls into the mode-state-change case and then
                        // reaches the status check below.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBufferData);
                        // falls through to the bus mode logging
                    case "com.silabs.bgx.intent.mode-state-change":
                        // Mode changes and data both end here and continue to the connection
                        // status check after the switch.
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode","device address -------- " + deviceAddress);
                        break;
                    // Status changes skip logging here and go straight to the status check.
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    default:
                        // Every other action in the filter, such as scan discovery or the action
                        // strings, returns without the status check.
                        return;
                }
                // The status extra is read for data, mode and status broadcasts alike. When it is
                // absent the value is null and nothing is logged.
                BGX_CONNECTION_STATUS state_msg = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (state_msg != null) {
                    // Each state is only logged; it does not change mConnected or the command
                    // chain.
                    switch (state_msg){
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
                    }
                }
            }
        };
    }

    /**
     * Lists the BGX service's intent and action strings. The receiver handles three of them,
     * data-received, mode-state-change and connection-status-change, and returns early for the
     * rest.
     */
    private IntentFilter getIntentFilter() {
        final IntentFilter bleServiceFilter = new IntentFilter();
        bleServiceFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        bleServiceFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        bleServiceFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        bleServiceFilter.addAction("com.silabs.bgx.intent.data-received");
        bleServiceFilter.addAction("com.silabs.bgx.action.CancelConnection");
        bleServiceFilter.addAction("com.silabs.bgx.action.Connect");
        bleServiceFilter.addAction("com.silabs.bgx.action.Disconnect");
        bleServiceFilter.addAction("com.silabs.bgx.action.ReadBusMode");
        bleServiceFilter.addAction("com.silabs.bgx.action.StartScan");
        bleServiceFilter.addAction("com.silabs.bgx.action.WriteBusMode");
        bleServiceFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        bleServiceFilter.addAction("com.silabs.bgx.busmode.password.required");
        bleServiceFilter.addAction("com.silabs.bgx.action.WriteSerialData");
        return bleServiceFilter;
    }

    /**
     * Only the exact values "AMS" and "BGX" send anything. For any other version string the
     * command is not sent, and since the chain advances only on replies, nothing further happens.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress){
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")){
            // AMS writes through the Zentri manager and does not use deviceAddress.
            mZentriOSBLEManager.writeData(sendingString);
        }else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            // BGX hands the text and address to BGXpressService through its static helper, using
            // the context passed in.
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Decides the next step once the buffer holds a complete reply. The version banner is tested
     * first, then each index from 0 upward, and the first match wins. Each test includes the space
     * after the number, so "bc 1 battdischargelimit set to:" does not match inside "bc 11
     * battdischargelimit set to:", and index 11 is not taken for index 1.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringBufferData){
        // Text without '>' stays in the buffer to be completed by later fragments, and nothing is
        // sent.
        if (tempStringLongString.toString().contains(">")) {

            // An expected reply starts the resend count afresh for the next command.
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")
                    || tempStringLongString.toString().matches("(?s).*bc ([0-9]|[12][0-9]|3[01]) battdischargelimit set to:.*")) {
                // The (?s) flag lets . match newlines, so the pattern finds the confirmation
                // anywhere in a multi-line reply. The number group accepts 0 to 9, 10 to 29, and
                // 30 or 31, which are the same indices the chain below handles.
                retry = 0;
            }

            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                // The step after the banner is get sr status. Its reply has no branch of its own
                // below, so it goes to the resend path unless it also contains one of the texts
                // tested here.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
                currentCommands = "get sr status";
            } else if (tempStringLongString.toString().contains("bc 0 battdischargelimit set to:")) {
                // Each confirmation for index N sends the same value for index N+1, formatted as
                // two digits. With the value "045", the reply for index 0 leads to "set
                // bcbattdischargelimit 01 045\r".
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 01 %s\r", bcbattdischargelimit), deviceAddress);
                // currentCommands moves to the new index, so an unmatched reply resends this index
                // and not the one just confirmed.
                currentCommands = "set bcbattdischargelimit 01";
            } else if (tempStringLongString.toString().contains("bc 1 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 02 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 02";
            } else if (tempStringLongString.toString().contains("bc 2 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 03 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 03";
            } else if (tempStringLongString.toString().contains("bc 3 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 04 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 04";
            } else if (tempStringLongString.toString().contains("bc 4 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 05 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 05";
            } else if (tempStringLongString.toString().contains("bc 5 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 06 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 06";
            } else if (tempStringLongString.toString().contains("bc 6 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 07 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 07";
            } else if (tempStringLongString.toString().contains("bc 7 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 08 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 08";
            } else if (tempStringLongString.toString().contains("bc 8 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 09 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 09";
            } else if (tempStringLongString.toString().contains("bc 9 battdischargelimit set to:")) {
                // Index 9's confirmation is where the index gains its second digit: it is followed
                // by set bcbattdischargelimit 10.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 10 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 10";
            } else if (tempStringLongString.toString().contains("bc 10 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 11 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 11";
            } else if (tempStringLongString.toString().contains("bc 11 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 12 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 12";
            } else if (tempStringLongString.toString().contains("bc 12 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 13 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 13";
            } else if (tempStringLongString.toString().contains("bc 13 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 14 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 14";
            } else if (tempStringLongString.toString().contains("bc 14 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 15 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 15";
            } else if (tempStringLongString.toString().contains("bc 15 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 16 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 16";
            } else if (tempStringLongString.toString().contains("bc 16 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 17 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 17";
            } else if (tempStringLongString.toString().contains("bc 17 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 18 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 18";
            } else if (tempStringLongString.toString().contains("bc 18 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 19 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 19";
            } else if (tempStringLongString.toString().contains("bc 19 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 20 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 20";
            } else if (tempStringLongString.toString().contains("bc 20 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 21 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 21";
            } else if (tempStringLongString.toString().contains("bc 21 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 22 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 22";
            } else if (tempStringLongString.toString().contains("bc 22 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 23 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 23";
            } else if (tempStringLongString.toString().contains("bc 23 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 24 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 24";
            } else if (tempStringLongString.toString().contains("bc 24 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 25 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 25";
            } else if (tempStringLongString.toString().contains("bc 25 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 26 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 26";
            } else if (tempStringLongString.toString().contains("bc 26 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 27 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 27";
            } else if (tempStringLongString.toString().contains("bc 27 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 28 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 28";
            } else if (tempStringLongString.toString().contains("bc 28 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 29 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 29";
            } else if (tempStringLongString.toString().contains("bc 29 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 30 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 30";
            } else if (tempStringLongString.toString().contains("bc 30 battdischargelimit set to:")) {
                // Index 30's confirmation sends index 31, the last index the chain writes.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 31 %s\r", bcbattdischargelimit), deviceAddress);
                currentCommands = "set bcbattdischargelimit 31";
            } else if (tempStringLongString.toString().contains("bc 31 battdischargelimit set to:")) {
                tempStringLongString.setLength(0);
                // The confirmation for index 31 ends the chain by starting the completion screen
                // and sending nothing more. This screen is not finished, so it stays on the back
                // stack.
                startActivity(new Intent(BatteryDischargeLimitLegionThreeActivity.this, CongratulationsInverterSetupCompleteLegionThreeActivity.class));
            } else {
                // A complete reply that matches no branch resends the command named by
                // currentCommands. Resends happen while retry is 0, 1 or 2, so at most three. The
                // fourth unmatched reply sets retry to 0 and empties currentCommands, and after
                // that no case matches, so nothing is resent. The counter is shared by all
                // commands, and is set back to 0 here or when an expected reply arrives.
                if (retry < 3) {
                    tempStringLongString.setLength(0);
                    // Resend the last command that did not get the expected reply
                    switch (currentCommands) {
                        // The get ver and set commands are resent through
                        // sendingStringThroughPLXBluetoothLib, using the current
                        // bcbattdischargelimit.
                        case "get ver":
                            sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                            break;
                        case "set bcbattdischargelimit 00":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 00 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        // The $ and get sr status resends go straight to the Zentri manager,
                        // whatever the transport setting.
                        case "$":
                            mZentriOSBLEManager.writeData("$\r");
                            break;
                        case "get sr status":
                            mZentriOSBLEManager.writeData("get sr status\r");
                            break;
                        case "set bcbattdischargelimit 01":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 01 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 02":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 02 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 03":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 03 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 04":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 04 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 05":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 05 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 06":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 06 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 07":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 07 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 08":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 08 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 09":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 09 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 10":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 10 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 11":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 11 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 12":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 12 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 13":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 13 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 14":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 14 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 15":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 15 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 16":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 16 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 17":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 17 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 18":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 18 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 19":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 19 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 20":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 20 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 21":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 21 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 22":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 22 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 23":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 23 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 24":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 24 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 25":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 25 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 26":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 26 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 27":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 27 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 28":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 28 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 29":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 29 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 30":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 30 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                        case "set bcbattdischargelimit 31":
                            sendingStringThroughPLXBluetoothLib(context, String.format("set bcbattdischargelimit 31 %s\r", bcbattdischargelimit), deviceAddress);
                            break;
                    }
                    // Incremented even when currentCommands matches no case, so an empty or
                    // unknown name still uses up the three attempts without sending anything.
                    retry++;
                } else {
                    // When the attempts run out, the overlay is closed and the chain stops.
                    // Pressing submit again starts it over from index 00.
                    retry = 0;
                    currentCommands = "";
                    progressHUD.dismiss();
                }
            }
            // Emptied after every decision, so each reply ending in '>' is acted on once, and text
            // received after a send starts a fresh buffer.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Only calls super; the receivers and the binding were already released in onPause.
        super.onDestroy();
    }


    /**
     * Because super is not called, back does nothing. The screen is left only through the
     * activities it starts: ConnectPageActivity on a disconnect, or the completion screen after
     * index 31.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
