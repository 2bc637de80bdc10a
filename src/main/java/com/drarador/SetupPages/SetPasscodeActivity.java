/*
 * Lets the user pick a device passcode during setup and sends it over a BLE link held by
 * ZentriOSBLEService. On resume the activity starts and binds that service and registers a local
 * broadcast receiver; on pause both are released. Reply text arrives in ACTION_STRING_DATA_READ
 * broadcasts and is gathered in tempStringLongString until a ">" prompt marks a full response.
 * After a connect it asks for the version and answers a matching version banner with a status
 * request. The submit button writes the passcode command, and a reply echoing "set passcode"
 * closes the progress HUD and opens HowManyInvertersDoYouHaveActivity.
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
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class SetPasscodeActivity extends AppCompatActivity {
    //BLE SDK
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Both tasks run on mHandler: startScan posts the stop-scan task to run after SCAN_PERIOD, and
     * a connect broadcast removes the connect-timeout task.
     */
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ZentriOSBLEService mService;
    private IntentFilter mReceiverIntentFilter;
    /**
     * Only the ACTION_CONNECTED, ACTION_DISCONNECTED and ACTION_ERROR broadcasts change these
     * flags.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    KProgressHUD progressHUD;
    /**
     * Collects reply fragments across broadcasts; it is cleared before each command is written so
     * that one reply is parsed on its own.
     */
    StringBuffer tempStringLongString = new StringBuffer("");


    private static final String TAG = "SetPasscodeActivity";

    /**
     * Scan length in milliseconds, 30000 ms being 30 seconds.
     */
    private static final long SCAN_PERIOD = 30000;
    Button submitButton;
    FloatLabeledEditText passcodeEditText, confirmPasscodeEditText;
    AlertDialog alert11;

    private Handler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passcode_page);
        // Built once here, shown on submit, and dismissed on disconnect, on any error, or when the
        // passcode reply arrives.
        progressHUD = KProgressHUD.create(SetPasscodeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // Keeps the keyboard hidden at start and the screen on while waiting for the device, and
        // shows the page fullscreen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passcodeEditText = findViewById(R.id.passcode_edittext);
        confirmPasscodeEditText = findViewById(R.id.confirm_passcode_edittext);
        submitButton = findViewById(R.id.setup_page_step1_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the raw text of both fields, so two empty fields count as a match and
                // the command goes out with an empty passcode.
                if(!passcodeEditText.getEditText().getText().toString().equals(confirmPasscodeEditText.getEditText().getText().toString())) {
                    //create a alert
                    AlertDialog.Builder builder = new AlertDialog.Builder( SetPasscodeActivity.this);
                    builder.setMessage("Passcode doesn't match");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Re-enter",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only closes the dialog; both fields keep what was typed.
                                    dialog.cancel();
                                }
                            });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    String userPasscodeEntered = passcodeEditText.getEditText().getText().toString();
                    // Clearing first stops leftover text from an earlier reply from being taken as
                    // part of this one.
                    tempStringLongString.setLength(0);
                    // For input 1234 this writes "set passcode 1234\r"; the carriage return ends
                    // the command.
                    mZentriOSBLEManager.writeData(String.format("set passcode %s\r", userPasscodeEntered));
                    // The HUD cannot be cancelled; it stays up until a reply containing "set
                    // passcode" is received or the device disconnects or reports an error.
                    progressHUD.setCancellable(false);
                    progressHUD.show();
                }
            }
        });
        // getInstance fills the static zentriOSBLEManager field read next; once the service binds,
        // onServiceConnected swaps in the service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // These inits must run before bindService and registerReceiver below, which use
        // mConnection, mBroadcastReceiver and mReceiverIntentFilter.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        Intent service = new Intent(this, ZentriOSBLEService.class);
        // Started as well as bound, so the unbind in onPause does not stop the service.
        startService(service);

        // A new Handler is made on each resume, bound to the main thread.
        mHandler = new Handler();

        // Bind to ZentriOSBLEService
        Intent gattServiceIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(gattServiceIntent, mConnection, BIND_AUTO_CREATE);
        // Register broadcast receiver
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration and binding made in onResume; both objects are created again on
        // the next resume.
        if (mBroadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        if (mConnection != null)
            unbindService(mConnection);
    }
    // init broadcast manager
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }


    // init receiver intent filter for the actions we are interested in hearing about
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // Plain action strings; the switch in onReceive matches these same literals.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    // initialize service connection
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);
                // String receive mode lets the ACTION_STRING_DATA_READ branch read replies as
                // text.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    // initialize broadcast receiver
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                // Runs on the main thread, since LocalBroadcastManager delivers there.
                switch (action) {
                    case "ACTION_CONNECTED":

                        String mDeviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;

                        // Once connected, stop connect timeout task
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + mDeviceName);

                        // Make sure to re-init callbacks upon reconnecting
                        mService.initCallbacks();
                        // The reply to "get ver" is checked in the data branch below for the
                        // version banner.
                        tempStringLongString.setLength(0);
                        mZentriOSBLEManager.writeData("get ver\r");
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // Dismissing the HUD here keeps the screen from staying blocked once the
                        // link drops.
                        progressHUD.dismiss();
                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        progressHUD.dismiss();
                        // Only CONNECT_FAILED touches the flags: with no connection it clears
                        // mConnecting, otherwise it marks the link as lost. Other errors just
                        // dismiss the HUD.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if(!mConnected){
                                if(mConnecting){
                                    mConnecting = false;
                                }
                            }else{
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        String hexString;
                        StringBuilder stringSB = new StringBuilder();
                        stringSB.append(ZentriOSBLEService.getData(intent));

                        // Carriage returns are stripped so they do not break the contains checks
                        // below.
                        hexString = stringSB.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + hexString);
                        // A single character is always added, so a lone ">" prompt still reaches
                        // the buffer even if it already holds one. A longer chunk is dropped when
                        // the buffer already contains it: with "set passcode 12" held, a chunk
                        // "12" is skipped.
                        if (hexString.length() == 1){
                            tempStringLongString.append(hexString);
                        } else {
                            if(!tempStringLongString.toString().equals(hexString) && !tempStringLongString.toString().contains(hexString)){
                                tempStringLongString.append(hexString);
                            }
                        }
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        // A complete response ends with the ">" prompt
                        if (tempStringLongString.toString().contains(">")) {
                            // On the version banner the buffer is emptied and a status request is
                            // sent; the check just below then sees an empty buffer and does
                            // nothing.
                            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2") ){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status\r");
                            }
                            if (tempStringLongString.toString().contains("set passcode")) {
                                progressHUD.dismiss();
                                // The activity is not finished, so it stays in the back stack
                                // behind the next setup page.
                                Intent intent1 = new Intent(SetPasscodeActivity.this, HowManyInvertersDoYouHaveActivity.class);
                                startActivity(intent1);
                            }
                            // Any full response is discarded here, whether or not it matched.
                            tempStringLongString.setLength(0);
                        }
                        break;
                }
            }
        };
    }

    // Back navigation is disabled on this setup page
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the mismatch dialog before the window goes avoids leaking it.
        if (alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * Does nothing while no manager is set. Otherwise the scan starts on the UI thread, and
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
