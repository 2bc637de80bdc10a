/*
 * Collects a passcode, sends it to a connected solar regulator as an unlock command, and opens the
 * next settings page once the device confirms. The submit button writes "unlock <code>\r" through
 * either the ZentriOS manager or the BGXpress service, chosen by Constants.solarRegulatorVersion.
 * Replies arrive as broadcasts at one of two receivers, which are registered in onResume and
 * released in onPause. Both receivers append text to the shared tempStringLongString buffer and
 * then call processDataThroughPLXBluetoothLib. That method waits for a ">" prompt, checks the
 * buffered reply for success, failure or retry-limit text, and then clears the buffer.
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.FourthTab.SetupSystemLegionThreeActivity;
import com.drarador.FourthTab.UtilityActivity;
import com.drarador.FourthTab.UtilityLegionThreeActivity;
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

public class SecurityUtilityEnterPasscodeActivity extends AppCompatActivity {

    private static final String TAG = "SecurityUtilityEnterPasscodeActivity";

    FloatLabeledEditText passcodeEditText;
    Button submitButton;
    /**
     * Holds the most recently shown dialog so that onDestroy can dismiss it; each new dialog
     * replaces the reference.
     */
    AlertDialog alert11;

    private Handler mHandler;
    private Runnable startScanningRunnable;

    /**
     * Connection flags that only the local broadcast receiver updates, from the connect,
     * disconnect and error actions.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Delay in milliseconds before startScan's stop task runs: 30000 ms is 30 seconds.
     */
    private static final long SCAN_PERIOD = 30000;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;

    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * Reply text collected across broadcasts from both receivers until a ">" prompt arrives; it is
     * emptied before each unlock command is sent and after each prompt is processed.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Target device address, reloaded from Constants on every resume and passed to BGX writes and
     * to reply processing.
     */
    String deviceAddress = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the page waits for the device to reply.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_security_utility_page);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        passcodeEditText = findViewById(R.id.utility_page_enterpasscode_page_edittext);
        submitButton = findViewById(R.id.enterpasscode_uitility_page_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only text longer than four characters is rejected here; text of four characters
                // or fewer is sent as typed, so "1234" becomes the command "unlock 1234\r".
                if (passcodeEditText.getEditText().getText().toString().length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityUtilityEnterPasscodeActivity.this);
                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
                    builder.setCancelable(false);

                    //Setting the positive button and its listener
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    //Creating dialog box
                    alert11 = builder.create();
                    alert11.show();
                }else{
                    // Clearing the buffer first stops leftover text from an earlier reply from
                    // being matched against the answer to this command.
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r",passcodeEditText.getEditText().getText().toString()), deviceAddress);
                }
            }
        });


        // The singleton call makes sure the shared manager exists before its static field is read;
        // onServiceConnected later replaces this reference with the bound service's manager.
        ZentriOSBLEManagerSingleton.getInstance(); // getInstance() to initialize the object
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


    }

    @Override
    protected void onResume() {
        super.onResume();

        deviceAddress = Constants.getInstance().deviceAddress;

        // This global receiver handles the BGX path; RECEIVER_NOT_EXPORTED means broadcasts from
        // other apps cannot reach it.
        bgxReceiver = getBroadcastReceiver();
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The broadcast manager, service connection, receiver and filter must exist before
        // bindService and registerReceiver below use them.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding to it keeps it running after onPause unbinds.
        startService(new Intent(this, ZentriOSBLEService.class));
        // Created here so that ACTION_CONNECTED can cancel callbacks on it; a new handler is made
        // on every resume.
        mHandler = new Handler();

        bindService(new Intent(this, ZentriOSBLEService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ensure its not null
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
     * These are the action names the ZentriOS service broadcasts locally; the receiver has no
     * branch for ACTION_SCAN_RESULT, so those intents match the filter and are ignored.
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
                                           IBinder binder) {
                // The cast to the service's LocalBinder requires the service to run in this
                // process.
                mService = ((ZentriOSBLEService.LocalBinder) binder).getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode is set so that replies can be read as text through
                // ZentriOSBLEService.getData in the receiver.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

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
                switch (action) {
                    case "ACTION_CONNECTED":
                        mConnected = true;
                        // The connection succeeded, so any pending connect-timeout task is
                        // cancelled before the service's callbacks are set up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer strBuffer = new StringBuffer();
                        strBuffer.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are removed so that the text matching in
                        // processDataThroughPLXBluetoothLib does not depend on line endings.
                        String temp_string= strBuffer.toString().replaceAll("\r","");
                        Log.d("before assign string", "onReceive: "+temp_string);

                        // A one-character chunk is always appended. A longer chunk is appended
                        // only if the buffer does not already contain it. For example, with the
                        // buffer holding "Unlocking: Done", an incoming "Done" is dropped, while
                        // "\n>" is added.
                        if (temp_string.length() == 1){
                            tempStringLongString.append(temp_string);
                        }else if(!tempStringLongString.toString().equals(temp_string) && !tempStringLongString.toString().contains(temp_string)){
                            tempStringLongString.append(temp_string);
                        }

                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);
                        // The whole buffer is checked on every chunk, so a reply split across
                        // several broadcasts is acted on only once the prompt has arrived.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent,strBuffer );
                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // A failed connect attempt while still unconnected only clears
                        // mConnecting; any other CONNECT_FAILED marks the link as disconnected.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if ((mConnected == false) && (mConnecting == true)) {
                                mConnecting = false;

                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Handles BGX broadcasts. Received data is appended to the buffer without the duplicate check
     * used on the ZentriOS path. The data-received case then falls through to the mode-change
     * logging and on to the status branch.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        BroadcastReceiver tempReceiver;
        tempReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer strBuffer = new StringBuffer();
                        strBuffer.append(intent.getStringExtra("data"));
                        String temp_string= strBuffer.toString().replaceAll("\r","");

                        tempStringLongString.append(temp_string);

                        Log.d("before assign string", "BGX received string ------ "+temp_string);
                        Log.d("before assign string", "BGX before received string device address ------ "+deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, strBuffer);
                        // fall through
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- "+deviceAddress);
                        // fall through
                    case "com.silabs.bgx.intent.connection-status-change":
                        // Intents that reach this case by fall-through may carry no status extra;
                        // the null check then skips the status logging.
                        BGX_CONNECTION_STATUS status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (status != null) {
                            switch (status){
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
                                case DISCONNECTED:
                                    Log.d("BGX Disconnected", "successful");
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

        return tempReceiver;
    }

    /**
     * Only data-received, mode-state-change and connection-status-change have branches in the
     * receiver; the other listed actions match the filter but do nothing.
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

    /**
     * Routes the command by regulator version: "AMS" writes through the ZentriOS manager and "BGX"
     * asks BGXpressService to write to deviceAddress. Any other value sends nothing.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress){
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")){
            mZentriOSBLEManager.writeData(sendingString);
        }else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer outputString){
        // once the prompt arrives, check the unlock result and move on to the next page
        if (tempStringLongString.toString().contains(">")){
        if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")){

            // The accepted passcode is saved under "passcode" in the default shared preferences
            // before the page changes.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("passcode", passcodeEditText.getEditText().getText().toString()).apply();

            // Clearing here means that the failure and retry-limit checks below find an empty
            // buffer after a successful unlock.
            tempStringLongString.setLength(0);
            // The next page depends on utilityOrTune and v2orv3: 1 or any unlisted value opens the
            // utility page, 2 opens the tune page, and 3 opens the setup page. For 1, 2 and
            // unlisted values, "v3" picks the LegionThree variant.
            if (Constants.getInstance().utilityOrTune==1){
                if (Constants.getInstance().v2orv3.equals("v3")){
                    startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, UtilityLegionThreeActivity.class));
                }else{
                    startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, UtilityActivity.class));
                }
            }else if (Constants.getInstance().utilityOrTune==2){
                if (Constants.getInstance().v2orv3.equals("v3")){
                    startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, SolarRegulatorTuneLegionThreeActivity.class));
                }else{
                    startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, SolarRegulatorTuneActivity.class));
                }
            }else if (Constants.getInstance().utilityOrTune==3){
                startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, SetupSystemLegionThreeActivity.class));
            }else{ // default page or when Constants.getInstance().utilityOrTune==0
                if (Constants.getInstance().v2orv3.equals("v3")){
                    startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, UtilityLegionThreeActivity.class));
                }else{
                    startActivity(new Intent(SecurityUtilityEnterPasscodeActivity.this, UtilityActivity.class));
                }

            }
        }
        // A reply containing "Unlocking: Failed" shows a dialog and leaves the user on this page
        // to try again.
        if (tempStringLongString.toString().contains("Unlocking: Failed")){
            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityUtilityEnterPasscodeActivity.this);
            builder.setMessage("Unlock Failed");

            builder.setCancelable(false);

            //Setting the positive button and its listener
            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            //Creating dialog box
            alert11 = builder.create();
            alert11.show();
        }
        // A reply containing "Exceeded" shows the retry-limit dialog; a buffer holding both texts
        // shows both dialogs, and alert11 keeps only the second.
        if (tempStringLongString.toString().contains("Exceeded")){
            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityUtilityEnterPasscodeActivity.this);
            builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");

            builder.setCancelable(false);

            //Setting the positive button and its listener
            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            //Creating dialog box
            alert11 = builder.create();
            alert11.show();
        }
            // Once a prompt has been handled, the buffer is emptied whatever the result, so the
            // next reply starts fresh.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the last dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        if (alert11 != null){
            alert11.dismiss();
        }
    }

    /**
     * The scan is started on the UI thread, and mStopScanTask is posted to run after SCAN_PERIOD;
     * nothing happens while the manager is null.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // start scanning
                    mZentriOSBLEManager.startScan();
                }
            });
            // stop scanning after set amount of time
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }
}
