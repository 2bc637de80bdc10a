/*
 * Asks the user for a passcode and sends an unlock command to a solar regulator over Bluetooth,
 * through either the Zentri manager or the BGXpress service depending on the configured regulator
 * version. Replies from both transports arrive as broadcasts and are collected in one shared
 * buffer. Once a ">" appears in that buffer, it is scanned for known reply texts that open the
 * main screen, show alerts or send follow-up commands, and is then cleared. Receivers and the
 * service binding are set up in onResume and torn down in onPause. Holding the submit button
 * starts a factory restore, which is followed by a reboot command.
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

import com.kaopiz.kprogresshud.KProgressHUD;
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

public class SecurityEnterPasscodeConnectLegionThree extends AppCompatActivity {
    private static final String TAG = "SecurityEnterPasscodeConnectLegionThree";
    /**
     * Delay in milliseconds (30 s) that startScan waits before posting mStopScanTask on mHandler.
     */
    private static final long SCAN_PERIOD = 30000;
    AlertDialog alert;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Handler mHandler;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    private Runnable startScanningRunnable;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private BroadcastReceiver bgxReceiver;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    /**
     * Connection flags updated only by the local broadcast receiver; ACTION_ERROR uses them to
     * decide which one to clear.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    KProgressHUD progressHUD;
    FloatLabeledEditText passcodeEditText;
    Button submitButton;
    /**
     * Shared by both receivers: reply fragments pile up here until a ">" arrives. It is cleared
     * before each command is sent so the next reply is matched on its own.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Empty until onResume copies it from Constants. It is the target address for BGX writes and
     * is ignored on the Zentri path.
     */
    String deviceAddress = "";

    /**
     * Configures the layout and UI elements of the connect page view. Including setting an on click
     * listener for the submit button.
     *
     * @param savedInstanceState an instance of the activity state for building
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_enter_passcode_connect);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.enterpasscodeconnect_page_edittext);

        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                ;

        submitButton  = findViewById(R.id.enterpasscodeconnect_page_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userEnteredPassword = passcodeEditText.getEditText().getText().toString();
                // Only input longer than four characters is rejected; shorter input, including an
                // empty field, is sent as it is.
                if (userEnteredPassword.length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeConnectLegionThree.this);
                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert = builder.create();
                    alert.show();
                } else {
                    // Clears old reply text so that the unlock reply is not matched against
                    // earlier output.
                    tempStringLongString.setLength(0);
                    // For example, entering 1234 sends "unlock 1234\r".
                    String finalSendString = String.format("unlock %s\r", userEnteredPassword);
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), finalSendString, deviceAddress);
                }
            }});
        submitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeConnectLegionThree.this);
                builder.setMessage("Restore to factory defaults?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tempStringLongString.setLength(0);
                        // The progress HUD stays up until processDataThroughPLXBluetoothLib sees
                        // "restore default done", dismisses it and sends a reboot.
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), "Xrestore defaultX\r", deviceAddress);
                        progressHUD.setCancellable(false);
                        progressHUD.show();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert = builder.create();
                alert.show();
                // Returning false leaves the long press unconsumed, so the framework may also
                // deliver the ordinary click on release and run the unlock path above.
                return false;
            }
        });

        // getInstance() is called before the static zentriOSBLEManager field is read;
        // onServiceConnected later replaces this reference with the bound service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    /**
     * Registers the broadcast receivers, starts the BLE service and binds to it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so an address changed elsewhere takes effect when the page
        // comes back.
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the BGX receiver.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Order matters here: the local broadcast manager and receiver must exist before the
        // registration below, and mConnection must exist before bindService.
        initBroadcastManager();

        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        Intent startServiceIntent = new Intent(this, ZentriOSBLEService.class);
        // The service is started as well as bound, so it keeps running after onPause unbinds.
        startService(startServiceIntent);

        // A new Handler is made on each resume on the main thread; it cancels the connect timeout
        // and schedules the scan stop.
        mHandler = new Handler();

        Intent bindServiceIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(bindServiceIntent, mConnection, BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    /**
     * Unregisters the broadcast receivers and unbinds from the BLE service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Each teardown step mirrors a registration made in onResume.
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

    //Section 1:Config phone as BLE central
    public void initBroadcastManager(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }
    public void initReceiverIntentFilter(){
        // These five actions are the ones switched on in mBroadcastReceiver.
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
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // get service instance
                mService = ((ZentriOSBLEService.LocalBinder) service).getService();
                // From here on, writes use the service's manager instead of the singleton's.
                mZentriOSBLEManager = mService.getManager();
                // central mode
                mZentriOSBLEManager.setMode(1);
                // String receive mode matches the ACTION_STRING_DATA_READ handling, which reads
                // the data as text.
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
            public void onReceive(final Context context, final Intent intent) {
                switch (intent.getAction()) {
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        // The result of getData is discarded here; only the connection event
                        // matters.
                        mConnected = true;

                        // A successful connect cancels any pending connect-timeout task.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        // Asks for the version after each connect; a reply containing "Legion
                        // Solar Regulator V2.2" then leads to "get sr status".
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_ERROR":
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            // On CONNECT_FAILED, a pending attempt that never connected only
                            // clears mConnecting; otherwise the link is treated as lost.
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer jay = new StringBuffer();
                        jay.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so that reply matching works on plain
                        // text.
                        String receivedString = jay.toString().replaceAll("\r","");
                        Log.d("before assign string", "onReceive: " + receivedString);
                        // Single characters, such as echoed keystrokes or ">", are always
                        // appended. Longer chunks are appended only if the buffer does not already
                        // contain them, so a buffer "unlock 1234" skips a repeated "1234".
                        if(receivedString.length() == 1){
                            tempStringLongString.append(receivedString);
                        } else {
                            if(!tempStringLongString.toString().equals(receivedString) &&
                                    !tempStringLongString.toString().contains(receivedString)){
                                tempStringLongString.append(receivedString);
                            }
                        }
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // Acts only once the buffer holds ">"; until then fragments keep piling
                        // up.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, jay);
                        break;
                }
            }
        };
    }
    //End of Section 1

    //Section 2: BGX methods
    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int intentType;
                // Maps the BGX action to a code for the second switch; codes 0, 4 and -1 match no
                // case there and are ignored.
                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        intentType = 1;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        intentType = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        intentType = 3;
                        break;
                    case "com.silabs.bgx.intent.scan-mode-change":
                        intentType = 4;
                        break;
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        intentType = 0;
                        break;
                    default:
                        intentType = -1;
                }

                // data received falls through to the mode state change logging,
                // which falls through to the connection status check
                switch (intentType) {
                    case 1:
                        // Same buffering rule as the Zentri string handler, applied to the "data"
                        // extra.
                        StringBuffer jay = new StringBuffer();
                        jay.append(intent.getStringExtra("data"));
                        String receivedString = jay.toString().replaceAll("\r","");
                        if(receivedString.length() == 1){
                            tempStringLongString.append(receivedString);
                        } else {
                            if(!tempStringLongString.toString().equals(receivedString) &&
                                    !tempStringLongString.toString().contains(receivedString)){
                                tempStringLongString.append(receivedString);
                            }
                        }

                        Log.d("before assign string", "BGX received string ------ " + receivedString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, jay);
                    case 2:
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                    case 3:
                        // Reached directly for status changes and by fall-through from cases 1 and
                        // 2. The null check skips the switch when the intent carries no status
                        // extra.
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
                }
            }

        };
        return bgxReceiver;
    }

    private IntentFilter getIntentFilter() {
        // Only the data, mode-change and connection-status intents reach any logic in the
        // receiver. The other registered actions map to codes with no case.
        final IntentFilter filter = new IntentFilter();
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
    //End of Section 2

    private void sendingStringThroughPLXBluetoothLib(Context context, String finalString, String deviceAddress){
        // The transport is picked by the configured regulator version; any value other than "AMS"
        // or "BGX" sends nothing.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(finalString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context,
                    finalString,
                    deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer jay){
        // The ">" prompt marks a complete reply. All checks below are independent ifs, so one
        // buffer can trigger several of them.
        if(tempStringLongString.toString().contains(">")){
            if(tempStringLongString.toString().contains("Legion Solar Regulator V2.2")){
                // Clearing here empties the buffer, so every later check in this call sees nothing
                // and does not fire.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
            }

            // On a successful unlock, the typed passcode is saved under "passcode" in the default
            // preferences and the main screen is opened.
            if(tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked") ) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("passcode", passcodeEditText.getEditText().getText().toString());
                editor.apply();

                Intent i = new Intent(SecurityEnterPasscodeConnectLegionThree.this, MainLegionThreeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            // "Locked: Invalid command" is handled like a successful unlock: the passcode is
            // stored and the main screen opens.
            if(tempStringLongString.toString().contains("Locked: Invalid command")){
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("passcode", passcodeEditText.getEditText().getText().toString());
                editor.apply();

                Intent i = new Intent(SecurityEnterPasscodeConnectLegionThree.this, MainLegionThreeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            // The alert field is reassigned for each dialog, so onDestroy can dismiss only the
            // most recent one.
            if(tempStringLongString.toString().contains("Unlocking: Failed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeConnectLegionThree.this);
                builder.setMessage("Unlock Failed");
                builder.setCancelable(false);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert = builder.create();
                alert.show();
            }
            if(tempStringLongString.toString().contains("Exceeded")){
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeConnectLegionThree.this);
                builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");
                builder.setCancelable(false);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert = builder.create();
                alert.show();
            }

            // Ends the factory restore begun by the long press: the HUD is hidden and "reboot\r"
            // is sent.
            if(tempStringLongString.toString().contains("restore default done")){
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                sendingStringThroughPLXBluetoothLib(context, "reboot\r", deviceAddress);
            }

            // Disconnects the Zentri manager and returns to ConnectPageActivity; this happens on
            // the Zentri manager even when BGX is the active transport.
            if(tempStringLongString.toString().contains("CONFIGURATION MODE")){
                tempStringLongString.setLength(0);
                mZentriOSBLEManager.disconnect(true);
                mConnected = false;
                Intent i = new Intent(SecurityEnterPasscodeConnectLegionThree.this, ConnectPageActivity.class);
                startActivity(i);
            }
            // The buffer is always cleared after a ">" reply, whether or not any text matched.
            tempStringLongString.setLength(0);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog avoids Android's leaked-window error when the activity is
        // destroyed while a dialog is showing.
        if(alert != null){
            alert.dismiss();
        }
    }

    /**
     * Back is ignored, so the user cannot leave this page with the back button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Needs mHandler, which onResume creates. The scan starts on the UI thread, and the stop task
     * is scheduled SCAN_PERIOD later.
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
     * Only stops the manager's scan; it does not remove a pending mStopScanTask.
     */
    private void stopScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });
        }
    }
}
