/*
 * Screen that takes a passcode, sends an unlock command to the connected device over one of two
 * Bluetooth transports, and opens HowManyInvertersDoYouHaveActivity once the device reports
 * success. The transport is chosen from Constants: one path writes through a Zentri BLE manager
 * taken from the bound ZentriOSBLEService, the other sends through BGXpressService. Replies arrive
 * as broadcasts on a LocalBroadcastManager receiver or on a context-registered BGX receiver, and
 * both append text to the shared buffer tempStringLongString. processDataThroughPLXBluetoothLib
 * acts on that buffer once it holds a '>', then empties it. Receivers and the service binding are
 * set up in onResume and released in onPause, so replies are handled only while the screen is in
 * front.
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

public class SecurityEnterPasscodeInverterControlLegionThreeActivity extends AppCompatActivity {

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Created in onResume, so it is null until the first resume; the ACTION_CONNECTED branch
     * depends on it already existing.
     */
    private Handler mHandler;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    // Zentri OS Members
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    /**
     * Set only in onServiceConnected; stays null until the bind completes, and initCallbacks is
     * called on it.
     */
    private ZentriOSBLEService mService;
    private ServiceConnection mConnection;
    /**
     * First taken from the singleton in onCreate, then replaced by the bound service's manager
     * when the connection comes up.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Runnable startScanningRunnable;

    // Scan time limit is 30s.
    private static final long SCAN_PERIOD = 30000;

    // Connection states
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private BroadcastReceiver bgxReceiver;

    private static final String TAG = "SecurityEnterPasscodeInverterControlLegionThreeActivity";

    FloatLabeledEditText passcodeEditText;
    Button submitButton;
    AlertDialog alert11;

    /**
     * Reply text gathered from both receivers. It is cleared before each unlock command is sent
     * and again after a reply ending with '>' has been handled, so one command's output is not
     * mixed with the next.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Refreshed from Constants on every resume; the BGX send path and the receivers read it.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the device is answering; without it the display could turn
        // off during the exchange.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_utility_page);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.utility_page_enterpasscode_page_edittext);

        submitButton = findViewById(R.id.enterpasscode_uitility_page_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only input longer than four characters is rejected here; any shorter text,
                // including an empty field, goes on to the else branch and is sent.
                if(passcodeEditText.getEditText().getText().toString().length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeInverterControlLegionThreeActivity.this);
                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
                    // Add the buttons
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    // Create the AlertDialog
                    alert11 = builder.create();
                    // alert11 keeps only the most recently built dialog, which onDestroy
                    // dismisses.
                    alert11.show();
                }
                else {
                    // Clears old reply text first, so the Unlocking checks see only the answer to
                    // this command.
                    tempStringLongString.setLength(0);
                    // For passcode 1234 the sent string is "unlock 1234\r"; the trailing carriage
                    // return ends the command line.
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(),String.format("unlock %s\r",passcodeEditText.getEditText().getText().toString()),deviceAddress);
                }
            }
        });

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }

    @Override
    protected void onResume() {
        super.onResume();

        deviceAddress = Constants.getInstance().deviceAddress;

        this.bgxReceiver = this.getBroadcastReceiver();
        // Registered as not exported, so the BGX intents are accepted only from within this app.
        // onPause unregisters it.
        ContextCompat.registerReceiver(this, this.bgxReceiver, this.getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Starting the service as well as binding it lets it keep running after unbindService in
        // onPause.
        Intent i_start = new Intent(this, ZentriOSBLEService.class);
        startService(i_start);

        mHandler = new Handler();

        // Bind to the ZentriOSBLEService when the activity resumes.
        Intent serviceIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        // Registered after the filter and receiver are built by the init calls above; in the
        // reverse order both would still be null.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause undoes every registration and the binding made in onResume, so each resume
        // starts from fresh objects without duplicate receivers.
        if(mBroadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        if(this.bgxReceiver != null)
            this.unregisterReceiver(this.bgxReceiver);
        if (mConnection != null)
            unbindService(mConnection);
    }

    @Override
    public void onBackPressed()
    {
        // Do nothing
    }

    // Initialize BroadcastManager
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    // Create message filter
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    // Connect to ZentriOSBLEService and configure its manager when connected
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast works only because ZentriOSBLEService runs in this process and returns
                // its LocalBinder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                // String receive mode matches the ACTION_STRING_DATA_READ handling in the local
                // receiver.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    // Broadcast Receiver for communication between service and UI
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED":
                        mConnected = true;
                        // cancel connection timeout timer
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        // Needs mService to be bound already; this branch assumes the connection
                        // callback has run before this broadcast arrives.
                        mService.initCallbacks();

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state. During a first attempt (connecting,
                        // not yet connected) only mConnecting is cleared; otherwise the link is
                        // marked down. Other error codes are ignored.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        StringBuffer buffer = new StringBuffer();
                        buffer.append(ZentriOSBLEService.getData(intent));
                        String string = buffer.toString();
                        // Carriage returns are removed so the substring checks later match across
                        // chunk boundaries.
                        string = string.replaceAll("\r","");
                        Log.d("before assign string", "onReceive: "+string);
                        // Single-character chunks are always appended. Longer chunks are appended
                        // only if the buffer does not already contain them, so a repeated delivery
                        // of the same text is dropped. Example: buffer "Unlocking: " plus chunk
                        // "Done" gives "Unlocking: Done", and a second "Unlocking: " chunk is
                        // skipped.
                        if(string.length() == 1)
                        {
                            tempStringLongString.append(string);
                        }
                        else
                        {
                            if(!tempStringLongString.toString().equals(string))
                            {
                                if(!tempStringLongString.toString().contains(string))
                                {
                                    tempStringLongString.append(string);
                                }
                            }
                        }
                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);
                        // Called for every chunk; it does nothing until the buffer holds a '>'.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, buffer);
                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        // Assigns the field and returns the same object, so onResume's assignment stores the same
        // receiver again.
        return this.bgxReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The intent action is mapped to a small code first; the second switch acts on
                // that code.
                byte eventType;
                switch (action) {
                    case "com.silabs.bgx.intent.scan-mode-change":
                        // Scan events (codes 4 and 0) and unknown actions fall to the default case
                        // of the second switch and return without further work.
                        eventType = 4;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        eventType = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        eventType = 3;
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        eventType = 1;
                        break;
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        eventType = 0;
                        break;
                    default:
                        eventType = -1;
                        break;
                }

                switch (eventType) {
                    case 1:

                        StringBuffer buffer = new StringBuffer();
                        buffer.append(intent.getStringExtra("data"));
                        String string = buffer.toString();
                        string = string.replaceAll("\r","");
                        // Unlike the Zentri path, every BGX chunk is appended with no duplicate
                        // check.
                        tempStringLongString.append(string);
                        Log.d("before assign string","BGX received string ------ "+string);
                        Log.d("before assign string","BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, buffer);
                        // fall through to the bus mode logging
                    case 2:
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode","device address -------- "+deviceAddress);
                        break;
                    // Connection-status changes do nothing here except reach the status logging
                    // below.
                    case 3:
                        break;
                    default:
                        return;
                }

                // Reached only for codes 1, 2 and 3; the status is only logged, and intents
                // without this extra yield null and are skipped.
                BGX_CONNECTION_STATUS connectionStatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (connectionStatus != null) {
                    switch (connectionStatus) {
                        case CONNECTED:
                            Log.d("BGX Connected","successful");
                            break;
                        case CONNECTING:
                            Log.d("BGX Connecting","successful");
                            break;
                        case DISCONNECTING:
                            Log.d("BGX Disconnecting","successful");
                            break;
                        case DISCONNECTED:
                            Log.d("BGX Disconnected","successful");
                            break;
                        case INTERROGATING:
                            Log.d("BGX Interrogating","successful");
                            break;
                        default:
                            Log.d("BGX unknow state","unknow connection state");
                    }
                }

            }
        };
    }

    /**
     * The filter lists more actions than the receiver handles; the extra ones map to code -1 and
     * return early.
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

    private void sendingStringThroughPLXBluetoothLib(Context context, String string, String deviceaddress)
    {
        // Chooses the transport by the stored version string: "AMS" writes through the Zentri
        // manager, "BGX" sends through BGXpressService with the device address, and any other
        // value sends nothing.
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS"))
        {
            mZentriOSBLEManager.writeData(string);
        }
        else if (Constants.getInstance().solarRegulatorVersion.equals("BGX"))
        {
            BGXpressService.startActionBGXWriteMessage(context,string,deviceaddress);
        }
    }

    /**
     * The context, deviceAddress, intent and stringBuffer parameters are not read; the method
     * works only from tempStringLongString.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringBuffer)
    {
        // Nothing is decided and the buffer keeps growing until a '>' has arrived, so partial
        // replies are never judged.
        if(tempStringLongString.toString().contains(">"))
        {
            tempStringLongString.toString().contains("Legion Solar Regulator V2.2");

            // Either success phrase opens the next screen. The three checks are independent, so a
            // buffer holding more than one phrase triggers each matching action.
            if(tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked"))
            {
                startActivity(new Intent(SecurityEnterPasscodeInverterControlLegionThreeActivity.this,HowManyInvertersDoYouHaveActivity.class));
            }

            if(tempStringLongString.toString().contains("Unlocking: Failed"))
            {
                // Built with the activity as context, since a dialog needs an activity window to
                // show in.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Unlock Failed");
                // Add the buttons
                builder.setCancelable(false);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // Create the AlertDialog
                alert11 = builder.create();
                alert11.show();
            }

            // Matches any reply containing "Exceeded", which is shown as the retry-limit message.
            if(tempStringLongString.toString().contains("Exceeded"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");
                // Add the buttons
                builder.setCancelable(false);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // Create the AlertDialog
                alert11 = builder.create();
                alert11.show();
            }

            // Cleared after every complete reply, whether or not one of the phrases matched, so
            // the next reply starts from an empty buffer.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog so it does not outlive the activity window; earlier dialogs
        // replaced in alert11 are not tracked.
        if(alert11!=null)
        {
            alert11.dismiss();
        }
    }

    /**
     * Does nothing when no manager has been set. The scan starts on the UI thread, and
     * mStopScanTask is posted to run after SCAN_PERIOD.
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
