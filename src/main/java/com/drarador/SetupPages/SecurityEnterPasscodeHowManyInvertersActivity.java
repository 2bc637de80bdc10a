/*
 * Handles the passcode unlock step of setup: it sends the typed code to the connected device and
 * moves on to HowManyInvertersDoYouHaveActivity once the device confirms. The device is reached
 * through one of two transports, chosen by Constants' solarRegulatorVersion: the Zentri manager
 * from a bound ZentriOSBLEService ("AMS"), or BGXpressService ("BGX"). Both transports' receivers
 * append incoming text to one shared buffer, tempStringLongString, and each then calls
 * processDataThroughPLXBluetoothLib. That method reads the buffer once a ">" has arrived and then
 * clears it. Receivers and the service binding are set up in onResume and released in onPause, so
 * they are active only while the screen is in the foreground.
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

public class SecurityEnterPasscodeHowManyInvertersActivity extends AppCompatActivity {

    private static final String TAG = SecurityUtilityEnterPasscodeActivity.class.getSimpleName();
    public ZentriOSBLEManager mZentriOSBLEManager;
    FloatLabeledEditText passcodeEditText;
    Button submitButton;

    AlertDialog alert11;
    private Handler mHandler;
    private ZentriOSBLEService mService;
    private ServiceConnection mConnection;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private IntentFilter mReceiverIntentFilter;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Scan length in milliseconds (30 seconds), used by startScan to schedule mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * Collects device reply text across several data events until a ">" arrives. Both receivers
     * write to it, the submit button clears it, and processDataThroughPLXBluetoothLib clears it
     * after judging a reply.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    /**
     * Refreshed from Constants on every onResume, so a changed device address is picked up when
     * the screen comes back.
     */
    String deviceAddress = "";
    private Runnable startScanningRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_utility_page);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.utility_page_enterpasscode_page_edittext);
        submitButton = findViewById(R.id.enterpasscode_uitility_page_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text longer than four characters is rejected here; four characters or
                // fewer, empty included, is sent unchanged.
                if (passcodeEditText.getEditText().getText().toString().length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeHowManyInvertersActivity.this);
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
                    // Clears any leftover reply text so the response to this unlock command is
                    // judged alone.
                    tempStringLongString.setLength(0);
                    // For input "1234" this sends "unlock 1234\r" over whichever transport
                    // solarRegulatorVersion selects.
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r", passcodeEditText.getEditText().getText().toString()), deviceAddress);
                }
            }
        });

        // Takes the manager from the singleton's static field; onServiceConnected later replaces
        // it with the bound service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Each init call below must run before its result is used. The receiver, filter and
        // broadcast manager must exist before registration at the end, and mHandler must exist
        // before ACTION_CONNECTED can remove callbacks from it.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // The BGX receiver is registered as not exported, so it receives only broadcasts sent from
        // within this app.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        initBroadcastManager();

        initServiceConnection();

        initBroadcastReceiver();

        initReceiverIntentFilter();

        Intent intent = new Intent(SecurityEnterPasscodeHowManyInvertersActivity.this, ZentriOSBLEService.class);
        // The service is started as well as bound, so the unbind in onPause does not by itself
        // stop it.
        startService(intent);

        mHandler = new Handler();

        bindService(new Intent(SecurityEnterPasscodeHowManyInvertersActivity.this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each release here pairs with a registration or bind in onResume, which runs again before
        // the next onPause.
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

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Five action names, matching the cases handled in initBroadcastReceiver; ACTION_SCAN_RESULT
     * is registered but has no case.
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
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // Switches writes from the singleton's manager to the service's, and sets STRING
                // receive mode on it before any command is sent.
                mService = ((ZentriOSBLEService.LocalBinder) service).getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Tracks connection state only in mConnected and mConnecting; no case here starts
                // a reconnect.
                switch (intent.getAction()) {
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;

                    case "ACTION_CONNECTED":
                        mConnected = true;
                        // Cancels the pending connect timeout and lets the service set up its
                        // callbacks for the new link.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        break;

                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED is acted on. A failure during a pending connect ends
                        // the attempt; otherwise it marks an existing connection as lost. Other
                        // error codes change nothing.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }

                        }

                        break;

                    case "ACTION_STRING_DATA_READ":

                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        String temp = sb.toString();
                        // Carriage returns are stripped so they cannot break the substring checks
                        // in processDataThroughPLXBluetoothLib.
                        String tempReplaceString = temp.replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + tempReplaceString);
                        // Single characters are always appended, so repeated one-character chunks
                        // such as ">" are never lost. A longer chunk is appended only if the
                        // buffer does not already contain it. Example: with the buffer at
                        // "Unlocking: Done", a chunk "Done" is skipped, while ">" is appended to
                        // give "Unlocking: Done>".
                        if (tempReplaceString.length() == 1) {
                            tempStringLongString.append(tempReplaceString);
                        } else {
                            if (!tempStringLongString.toString().equals(tempReplaceString) && !tempStringLongString.toString().contains(tempReplaceString)) {
                                tempStringLongString.append(tempReplaceString);
                            }
                        }
                        //checking whether the temp is string assigning properly
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // Judges the buffer on every chunk; nothing happens until a ">" is
                        // present.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;


                }
            }
        };
    }

private BroadcastReceiver getBroadcastReceiver() {
    return new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Maps each BGX action name to a small code; actions without a case, such as the
            // action.* names in getIntentFilter, stay at -1 and match no branch.
            int eventCode = -1;
            String action = intent.getAction();
            switch (action) {
                case "com.silabs.bgx.intent.scan-device-discovered":
                    eventCode = 0;
                    break;
                case "com.silabs.bgx.intent.data-received":
                    eventCode = 1;
                    break;
                case "com.silabs.bgx.intent.mode-state-change":
                    eventCode = 2;
                    break;
                case "com.silabs.bgx.intent.connection-status-change":
                    eventCode = 3;
                    break;
                case "com.silabs.bgx.intent.scan-mode-change":
                    eventCode = 4;
                    break;
            }
            switch (eventCode) {
                case 0: //SCAN_DEVICE_DISCOVERED_INTENT
                    break;
                case 1: //BUSMODE_DATA_RECEIVED_INTENT
                    StringBuffer sb = new StringBuffer();
                    sb.append(intent.getStringExtra("data"));
                    String tempReplaceString = sb.toString();
                    String temp = tempReplaceString.replaceAll("\r", "");

                    // Unlike the Zentri path, BGX chunks are appended with no duplicate check.
                    tempStringLongString.append(temp);


                    Log.d("before assign string", "BGX received string ------ " + temp);
                    Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                    // After handling data, control falls through the mode-change logging into the
                    // connection-status read. When an intent carries no "bgx-connection-status"
                    // extra, getSerializableExtra returns null and that switch is skipped.
                    processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                    // falls through

                case 2: //BUSMODE_STATE_CHANGE_INTENT
                    Log.d("bgx_dbg", "BGX Bus Mode Change");
                    Log.d("before set bus mode", "device address -------- " + deviceAddress);
                    // falls through

                case 3: //CONNECTION_STATUS_CHANGE_INTENT

                    BGX_CONNECTION_STATUS connectionState = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

                    // Connection states are only logged here; none of them changes this screen's
                    // state.
                    if (connectionState != null) {
                        switch (connectionState) {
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
                        }
                    }

                    break;
                case 4: //ACTION_SCAN_MODE_CHANGE
                    break;

            }
        }
    };
}
    /**
     * Registers every BGX intent and action name listed, although the receiver acts only on the
     * five intent names it maps.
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

    private void sendingStringThroughPLXBluetoothLib(Context context, String tempString, String deviceAddress) {

        // Any version other than "AMS" or "BGX" sends nothing, and the screen then waits with no
        // reply.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(tempString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, tempString, deviceAddress);
        }

    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {

        // A ">" marks a complete reply, so judging waits for it. The three checks below are
        // independent if statements: a buffer holding several of these phrases triggers each
        // matching branch.
        if (tempStringLongString.toString().contains(">")) {
            // On success the typed code is saved under "passcode" in the default shared
            // preferences, and the next setup screen opens. For example, the buffer "Unlocking:
            // Done>" takes this branch.
            if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref2.edit();
                editor.putString("passcode", passcodeEditText.getEditText().getText().toString()).apply();

                startActivity(new Intent(SecurityEnterPasscodeHowManyInvertersActivity.this, HowManyInvertersDoYouHaveActivity.class));
            }
            if (tempStringLongString.toString().contains("Unlocking: Failed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeHowManyInvertersActivity.this);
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
            // Shown when the reply contains "Exceeded"; the same reply can also contain
            // "Unlocking: Failed" and show both dialogs.
            if (tempStringLongString.toString().contains("Exceeded")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeHowManyInvertersActivity.this);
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
            // Cleared on every reply that has a ">", whatever it says, so the next command starts
            // from an empty buffer.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the most recently created dialog is referenced, since each new dialog overwrites
        // alert11; dismissing it avoids leaking its window when the activity goes away.
        if (alert11 != null) {
            alert11.dismiss();
        }
    }
    /**
     * Does nothing when there is no manager. The scan itself starts on the UI thread, and
     * mStopScanTask is scheduled on mHandler for SCAN_PERIOD later, so mHandler must already exist
     * from onResume.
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
     * Does not call super, so pressing Back on this screen has no effect.
     */
    @Override
    public void onBackPressed() {

    }
}
