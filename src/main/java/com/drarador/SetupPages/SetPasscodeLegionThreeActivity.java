/*
 * Collects a new passcode, entered twice, and sends it to a solar regulator over Bluetooth, using
 * either the Zentri manager or the BGXpress service depending on Constants.solarRegulatorVersion.
 * onResume binds the Zentri service and registers two receivers, one on the local broadcast bus
 * and one for system-wide BGX intents; onPause undoes all three. Both receivers append incoming
 * text to the shared tempStringLongString buffer and hand off to
 * processDataThroughPLXBluetoothLib. That method waits for a ">" prompt, then either requests
 * status after the firmware banner or, when the passcode command is echoed back, dismisses the
 * spinner and opens SystemLocationPickerActivity.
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

public class SetPasscodeLegionThreeActivity extends AppCompatActivity {

    /**
     * Wired in onCreate; its click handler compares the two passcode fields and either warns or
     * sends the command.
     */
    Button submitButton;
    FloatLabeledEditText passcodeEditText, confirmPasscodeEditText;

    // BLE Manager Stuff
    private static final String TAG = SetPasscodeLegionThreeActivity.class.getSimpleName();
    /**
     * Read first from the singleton in onCreate, then replaced by the bound service's manager in
     * onServiceConnected, so AMS writes go to whichever manager was assigned last.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    // Program state variables
    private boolean mConnecting = false;
    /**
     * Set on ACTION_CONNECTED and cleared on disconnect or on a failed connection; mConnecting is
     * only ever cleared here, never set.
     */
    private boolean mConnected = false;

    /**
     * Reply buffer shared by both receivers and the submit handler; it is cleared before each
     * command is sent, so only text that arrives after the command is matched.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    //BGX stuff
    private BroadcastReceiver bgxReceiver;

    //Scan Period (in millis)
    private static final long SCAN_PERIOD = 30000;

    // Call backs objects registered in ZentriOS SDK
    private ServiceConnection mConnection;
    /**
     * Local bus for the Zentri service's ACTION_* broadcasts, set up by initBroadcastManager
     * before onResume registers on it.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;

    // Management Objects
    private ZentriOSBLEService mService;
    /**
     * Rebuilt on every onResume, so each resume registers a fresh instance, and onPause
     * unregisters it.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Created in onResume before binding; the ACTION_CONNECTED branch and startScan both depend on
     * it being non-null.
     */
    private Handler mHandler;

    // Scanning/connecting timeout
    private Runnable mStartScanningRunnable, mConnectTimeoutTask, mStopScanTask;

    /**
     * Refreshed from Constants in every onResume and used as the target for BGX writes; AMS writes
     * ignore it.
     */
    String deviceAddress = "";

    /**
     * Built once as a non-cancellable spinner and shown on submit; only the receivers dismiss it.
     */
    KProgressHUD progressHUD;

    /**
     * Held in a field so onDestroy can dismiss a dialog that is still showing.
     */
    AlertDialog alert11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passcode_page_legionthree);

        progressHUD = KProgressHUD.create(SetPasscodeLegionThreeActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        passcodeEditText = findViewById(R.id.passcode_edittext_legionthree);
        confirmPasscodeEditText = findViewById(R.id.confirm_passcode_edittext_legionthree);
        submitButton = findViewById(R.id.setup_page_step1_submit_button_legionthree);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw text of the two fields is compared exactly, so "1234" and "1234 " count
                // as a mismatch and show the re-enter dialog.
                if (!passcodeEditText.getEditText().getText().toString().equals(confirmPasscodeEditText.getEditText().getText().toString())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SetPasscodeLegionThreeActivity.this);
                    builder.setMessage("Passcode doesn't match");

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Re-enter",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    alert11.show();

                } else {
                    // The first field's text is sent as typed. For "1234" the command is "set
                    // passcode 1234\r", with the carriage return ending the line for the device.
                    String sendString = passcodeEditText.getEditText().getText().toString();
                    // Clearing here drops any leftover reply text, so the "set passcode" match
                    // below can only come from this command's echo.
                    tempStringLongString.setLength(0);

                    // With any other version string, nothing is sent, yet the spinner below is
                    // still shown.
                    if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
                        mZentriOSBLEManager.writeData(String.format("set passcode %s\r", sendString));

                    } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set passcode %s\r", sendString), deviceAddress);
                    }

                    // The spinner is dismissed in processDataThroughPLXBluetoothLib, once the
                    // passcode reply arrives, or when the device disconnects or reports an error.
                    progressHUD.setCancellable(false);
                    progressHUD.show();
                }

            }
        });

        // getInstance is called before the static zentriOSBLEManager field is read.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so an address changed in Constants takes effect when this screen
        // returns.
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();

        // BGX events are registered with the system, not the local bus, so they go through
        // registerReceiver and unregisterReceiver instead of mLocalBroadcastManager.
        registerReceiver(bgxReceiver, getIntentFilter());

        // These four init calls must run before the bind and register calls below, which use the
        // objects they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        Intent it = new Intent(this, ZentriOSBLEService.class);
        // Starting the service as well as binding it keeps it running once onPause unbinds it.
        startService(it);

        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        // Registration happens after bindService returns, but mService is only set later in
        // onServiceConnected, so the ACTION_CONNECTED branch relies on the binding having
        // completed first.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
                mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each check guards against a resource that onResume has not yet created.
        if (mBroadcastReceiver != null) {
            this.mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if (bgxReceiver != null)
            unregisterReceiver(bgxReceiver);

        if (mConnection != null)
            unbindService(mConnection);
    }

    public void initBroadcastManager() {
        // BroadcastManager and Service Connection allow communication between
        // the Service SDK and this app
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        // Only these five action strings reach mBroadcastReceiver; each maps to a case in its
        // switch.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter
                .addAction("ACTION_STRING_DATA_READ");
    }

    // Instantiate ZentriOSBLEService variable
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // The cast relies on ZentriOSBLEService returning its own LocalBinder from onBind.
                ZentriOSBLEService.LocalBinder ZentriosBinder = (ZentriOSBLEService.LocalBinder) service;
                mService = ZentriosBinder.getService();
                mZentriOSBLEManager = mService.getManager();

                // Receive mode STRING matches the ACTION_STRING_DATA_READ path, which reads each
                // payload as text through ZentriOSBLEService.getData.
                mZentriOSBLEManager.setMode(1);

                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                // Switching on a String throws if the intent has no action, but the filter only
                // admits named actions.
                switch (action) {
                    case "ACTION_CONNECTED":

                        String d = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Cancels the pending connect timeout now that the link is up;
                        // removeCallbacks with a null runnable removes nothing.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + d);

                        // Register callback to begin receiving data from a connected device.
                        mService.initCallbacks();

                        // Clears the buffer before "get ver\r", so the firmware banner can be
                        // matched alone; if it reads "Legion Solar Regulator V2.2",
                        // processDataThroughPLXBluetoothLib follows up with "get sr status\r".
                        tempStringLongString.setLength(0);
                        //get firmware version
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);

                        break;


                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        progressHUD.dismiss();
                        break;
                    case "ACTION_ERROR":
                        // Errors sent from BLE manager
                        progressHUD.dismiss();
                        // Only CONNECT_FAILED changes the flags: during a connect attempt it ends
                        // the attempt, otherwise it marks the link as down. Every error dismisses
                        // the spinner.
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

                        // Carriage returns are removed before matching, so "set passcode 1234\r>"
                        // is stored as "set passcode 1234>".
                        String realReceivedString = sb.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + realReceivedString);

                        // Single characters are always appended, since letters like ">" repeat.
                        // Longer chunks are skipped if the buffer already holds them: with the
                        // buffer at "set passcode 12" and the chunk "passcode", nothing is added.
                        if (realReceivedString.length() == 1) {
                            tempStringLongString.append(realReceivedString);
                        } else if (!tempStringLongString.toString().equals(realReceivedString) && !tempStringLongString.toString().contains(realReceivedString)) {
                            tempStringLongString.append(realReceivedString);
                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                }

            }


        };
    }

    //BGX stuff
    private BroadcastReceiver getBroadcastReceiver() {
        // Assigns the field and also returns it, and onResume stores the returned value in the
        // same field.
        bgxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The first switch maps each BGX action to a code. Any other action leaves -1,
                // which no case in the second switch handles.
                int triggerResponse = -1;
                final String action = intent.getAction();
                switch (action) {

                    case "com.silabs.bgx.intent.data-received":
                        triggerResponse = 1;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        triggerResponse = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        triggerResponse = 3;
                        break;
                    case "com.silabs.bgx.intent.scan-mode-change":
                        triggerResponse = 4;
                        break;
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        triggerResponse = 0;
                        break;

                }
                // Data falls through to the bus mode logs and the connection status check
                switch (triggerResponse) {
                    case 0:
                        break;
                    case 1:

                        StringBuffer kBuf = new StringBuffer();
                        // A missing "data" extra is appended as the text "null".
                        kBuf.append(intent.getStringExtra("data"));

                        String data = kBuf.toString().replaceAll("\r", "");

                        // Unlike the Zentri path, each BGX chunk is appended without the duplicate
                        // check, because replies arrive in pieces that must be joined.
                        tempStringLongString.append(data); //append important, not =
                        Log.d("before assign string", "BGX received string ------ " + data);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);


                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, kBuf);
                    case 2:
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                    case 3:
                        // Reached from cases 1 and 2 as well; on those intents the extra is
                        // usually absent, so state is null and nothing is logged.
                        BGX_CONNECTION_STATUS state = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (state != null) {
                            switch (state) {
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
            }
        };
        return bgxReceiver;
    }


    private IntentFilter getIntentFilter() {
        // Only four of these actions, plus mode-state-change, have cases in bgxReceiver; the
        // others reach it but map to no case.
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

    /**
     * Routes one command by regulator type: AMS writes through the Zentri manager, and BGX goes
     * through BGXpressService to deviceAddress. Any other type sends nothing.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {

            mZentriOSBLEManager.writeData(sendingString);

        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {

            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {
        // Nothing is checked until the device's ">" prompt arrives, so a partial reply such as
        // "set pass" stays in the buffer until more text comes in.
        if (tempStringLongString.toString().contains(">")) {

            // The banner check runs first and empties the buffer, so a reply holding both the
            // banner and "set passcode" only triggers the status request.
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);

            }

            // The device echoes the command back, so finding "set passcode" in the buffer confirms
            // the write was received, whatever value was sent.
            if (tempStringLongString.toString().contains("set passcode")) {
                progressHUD.dismiss();

                Intent setPasscodePageLegionTwoIntent = new Intent(SetPasscodeLegionThreeActivity.this, SystemLocationPickerActivity.class);
                startActivity(setPasscodePageLegionTwoIntent);

            }

            // Each prompt-terminated reply is cleared after matching, so the next command starts
            // from an empty buffer.
            tempStringLongString.setLength(0);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the mismatch dialog here stops Android from reporting a leaked window when
        // the activity is destroyed while the dialog is open.
        if (alert11 != null)
            alert11.dismiss();

    }

    private void startScan() {
        if (mZentriOSBLEManager != null) {
            // The scan starts on the UI thread, while the stop task is posted to mHandler, which
            // must already exist from onResume.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });

            // 30 seconds worth of scanning, and then the scanning is turned off.
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    //this will disable user from going back to earlier page explicitly
    @Override
    public void onBackPressed() {

    }
}
