/*
 * Runs the passcode screen that unlocks a solar regulator over Bluetooth and sends the user on
 * based on its text replies. Commands go out through sendingStringThroughPLXBluetoothLib, which
 * picks the Zentri manager or the BGXpress service by Constants.solarRegulatorVersion. Replies
 * from either transport collect in the shared tempStringLongString buffer. Once a '>' arrives,
 * processDataThroughPLXBluetoothLib scans the buffer to save the passcode, ask for the version,
 * open the v2 or v3 main screen, show failures, reboot after a factory restore or go back to the
 * connect page. onResume registers both receivers and binds the service, and onPause undoes all
 * three.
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainActivity;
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

public class SecurityEnterPasscodeConnect extends AppCompatActivity {

    private static final String TAG = SecurityEnterPasscodeActivity.class.getSimpleName();
    /**
     * A wrapper view; its inner EditText, reached through getEditText(), holds the typed passcode
     * that is sent and later saved.
     */
    FloatLabeledEditText passcodeEditText;

    Button submitButton;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private ServiceConnection mConnection;
    private IntentFilter mReceiverIntentFilter;
    private ZentriOSBLEService mService;
    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * Connection flags written by the Zentri receiver's connect, disconnect and error cases.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private Runnable mConnectTimeoutTask;
    private static final long SCAN_PERIOD = 30000L;
    private Handler mHandler;
    private Runnable mStopScanTask;

    private Runnable startScanningRunnable;

    String name = "";

    /**
     * Reply buffer shared by both receivers and the reply parser. It is cleared before each
     * command is sent, so one reply is parsed on its own.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Holds only the most recently created dialog, which is the one onDestroy dismisses.
     */
    AlertDialog alert11;
    KProgressHUD progressHUD;
    /**
     * Empty until onResume copies the address from Constants. The BGX write path uses it to pick
     * the target device.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_enter_passcode_connect);
        // Keeps the soft keyboard hidden when the screen opens; the field still opens it when
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        passcodeEditText = findViewById(R.id.enterpasscodeconnect_page_edittext);
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        submitButton = findViewById(R.id.enterpasscodeconnect_page_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only entries longer than four characters are rejected. Empty, shorter or
                // non-digit entries are sent as they are.
                if(passcodeEditText.getEditText().getText().toString().length() > 4){
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeConnect.this);
                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    alert11 = builder.create();
                    alert11.show();
                }else {

                    // Clearing first means the '>' check in the parser sees only the reply to this
                    // unlock command. For example, "1234" goes out as "unlock 1234\r".
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(),
                            String.format("unlock %s\r", passcodeEditText.getEditText().getText().toString()),
                            deviceAddress);
                }
            }
        });
        submitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeConnect.this);
                builder.setMessage("Restore to factory defaults?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The buffer is cleared before the restore command so the parser can spot
                        // "restore default done" in a fresh reply.
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(),
                                "Xrestore defaultX\r", deviceAddress);
                        // The progress HUD cannot be cancelled by the user. It is hidden when the
                        // restore completes or the screen is destroyed.
                        progressHUD.setCancellable(false);
                        progressHUD.show();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                alert11 = builder.create();
                alert11.show();
                return false;
            }
        });

        // The static zentriOSBLEManager field is read only after getInstance() has been called.
        // onServiceConnected later replaces this manager with the bound service's own.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so an address changed in Constants while the screen was
        // paused is used from then on.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // The BGX receiver is registered on the activity itself, while the Zentri receiver below
        // goes through the local broadcast manager. onPause must unregister each one the same way
        // it was registered.
        registerReceiver(bgxReceiver, getIntentFilter());

        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // The service is started as well as bound, so unbinding in onPause does not by itself stop
        // it.
        startService(new Intent(this, ZentriOSBLEService.class));
        // The handler must exist before any ACTION_CONNECTED broadcast, because that case calls
        // removeCallbacks on it.
        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }
        // mConnection is set in onResume, so every pause unbinds what that resume bound.
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // These plain action names are matched by the switch in initBroadcastReceiver.
        // ACTION_SCAN_RESULT has no case there, so those broadcasts fall through unhandled.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // From here on, writes in sendingStringThroughPLXBluetoothLib go through the
                // service's manager instead of the singleton's.
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);

                // String receive mode matches the string handling in the ACTION_STRING_DATA_READ
                // case.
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

                switch (action) {
                    case "ACTION_CONNECTED": {
                        // mService must already be set by onServiceConnected before this case
                        // runs, because initCallbacks is called on it.
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        // Connecting starts a new exchange: the buffer is emptied and "get ver" is
                        // sent, so the version reply can choose the v2 or v3 screen.
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context,
                                "get ver\r", deviceAddress);
                        break;
                    }
                    case "ACTION_DISCONNECTED": {
                        mConnected = false;
                        break;
                    }
                    case "ACTION_ERROR": {
                        // Only CONNECT_FAILED changes state. If a connect attempt was pending and
                        // never succeeded, the attempt flag is cleared; otherwise the link is
                        // marked as down.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    }
                    case "ACTION_STRING_DATA_READ": {
                        final StringBuffer dataString = new StringBuffer();
                        dataString.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so the substring tests in the parser do
                        // not depend on line endings.
                        String replacedString = dataString.toString().replaceAll("\r","");
                        Log.d("before assign string", "onReceive: " +  replacedString);
                        // A single-character chunk is always appended, so a repeated '>' still
                        // gets through. A longer chunk is skipped if the buffer already contains
                        // it, which also covers an exact repeat. For example, with "Unlocking:
                        // Done" buffered, a chunk "Done" is dropped, while "\n>" (two characters
                        // once \r is stripped) is appended.
                        if(replacedString.length() == 1){
                            tempStringLongString.append(replacedString);
                        }else if(!tempStringLongString.toString().equals(replacedString)) {
                            if (!tempStringLongString.toString().contains(replacedString)) {
                                tempStringLongString.append(replacedString);
                            }
                        }
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // The parser runs on every chunk but acts only once a '>' is in the
                        // buffer.
                        processDataThroughPLXBluetoothLib(context,
                                deviceAddress, intent , dataString);
                        break;
                    }
                }
            }
        };
    }


    private BroadcastReceiver getBroadcastReceiver() {
        // Unlike the Zentri receiver, data chunks here are appended with no duplicate check.
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        final StringBuffer dataString = new StringBuffer();
                        dataString.append(intent.getStringExtra("data"));

                        String replacedString = dataString.toString().replaceAll("\r","");
                        tempStringLongString.append(replacedString);
                        Log.d("before assign string", "BGX received string ------ " +  replacedString);
                        Log.d("before assign string", "BGX before received string device address ------ " +  deviceAddress);
                        processDataThroughPLXBluetoothLib(context,
                                deviceAddress, intent ,dataString);
                        // fall through
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " +  deviceAddress);
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    default:
                        // Scan events and other actions are ignored
                        return;
                }


                // Every handled action reaches this point. Intents without a
                // "bgx-connection-status" extra yield null and skip the status switch, which only
                // logs.
                BGX_CONNECTION_STATUS eBGXCnxSts = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

                if (eBGXCnxSts != null) {
                    switch (eBGXCnxSts) {
                        case DISCONNECTED:
                            Log.d("BGX Disconnected", "successful");
                            break;
                        case CONNECTING:
                            Log.d("BGX Connecting", "successful");
                            break;
                        case CONNECTED:
                            Log.d("BGX Connected", "successful");
                            break;
                        case INTERROGATING:
                            Log.d("BGX Interrogating", "successful");
                            break;
                        case DISCONNECTING:
                            Log.d("BGX Disconnecting", "successful");
                            break;
                        default:
                            Log.d("BGX unknow state", "unknow connection state");
                    }
                }
            }
        };

        return bgxReceiver;
    }

    private IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Most of these actions reach the default case in the receiver and are ignored. Only
        // data-received, mode-state-change and connection-status-change are acted on.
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
     * Any solarRegulatorVersion other than "AMS" or "BGX" sends nothing. The context and
     * deviceAddress arguments are used only on the BGX path.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress){
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")){
            mZentriOSBLEManager.writeData(sendingString);
        }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context,
                    sendingString,deviceAddress);
        }

    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer dataString){
        // Chunks only accumulate until a '>' appears. Each check below tests the whole buffer, and
        // the last step clears it. For example, "unlock 1234\nUnlocking: Done\n>" saves the
        // passcode and sends "get ver". A later reply holding "Legion Solar", "V3" and '>' sets
        // v2orv3 to "v3" and opens MainLegionThreeActivity.
        if(tempStringLongString.toString().contains(">")) {
            // The reply to "get ver" tells the line, by the connect page's tests.
            if(tempStringLongString.toString().contains("Legion Solar") && tempStringLongString.toString().contains("V2")){
                Constants.getInstance().v2orv3 = "v2";
            } else if(tempStringLongString.toString().contains("Legion Solar") && tempStringLongString.toString().contains("V3")){
                Constants.getInstance().v2orv3 = "v3";
            }
            // The passcode is saved from the text field as it is at the time the reply arrives.
            // Unlocked, the app is connected, and "get ver" asks which line the regulator is.
            // Clearing the buffer here means none of the later checks in this block can match this
            // reply.
            if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("passcode", passcodeEditText.getEditText().getText().toString()).apply();
                Constants.getInstance().connectedOrNot = true;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,
                        "get ver\r", deviceAddress);
            }
            // The next screen depends on v2orv3, and any other value opens no screen.
            if (tempStringLongString.toString().contains("Legion Solar")) {
                if (Constants.getInstance().v2orv3.equals("v2")) {
                    Intent intent1 = new Intent(this, MainActivity.class);
                    // This screen is not finished when the next one starts, so it stays on the
                    // back stack.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } else if (Constants.getInstance().v2orv3.equals("v3")) {
                    Intent intent1 = new Intent(this, MainLegionThreeActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
        }
            // The failure and retry-limit checks are independent. A buffer matching both shows two
            // dialogs, and alert11 keeps only the second.
            if (tempStringLongString.toString().contains("Unlocking: Failed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Unlock Failed");
                builder.setCancelable(false);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

                alert11 = builder.create();
                alert11.show();
            }
            if (tempStringLongString.toString().contains("Exceeded")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");
                builder.setCancelable(false);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

                alert11 = builder.create();
                alert11.show();

            }

            if (tempStringLongString.toString().contains("restore default done")) {
                // The progress HUD shown when the restore was confirmed is hidden here, and the
                // reboot command is sent on a fresh buffer.
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,
                        "reboot\r", deviceAddress);
            }
            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {
                tempStringLongString.setLength(0);
                // Only the Zentri manager is disconnected here, whichever transport carried the
                // reply.
                mZentriOSBLEManager.disconnect(true);
                mConnected = false;
                startActivity(new Intent(this, ConnectPageActivity.class));
            }
            // Clearing at the end means each '>' closes one reply window. Later chunks start a new
            // buffer, whether or not anything above matched.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog and HUD are dismissed so their windows do not outlive the activity. alert11
        // can be null if no dialog was ever built.
        if(alert11 != null){
            alert11.dismiss();
        }
        progressHUD.dismiss();
    }
}
