/*
 * Asks for a passcode and sends it as an "unlock" command over a BLE link held by
 * ZentriOSBLEService, opening the inverter-count screen when the device reports success. onCreate
 * wires the submit button and takes a manager from the singleton. onResume starts, binds and
 * listens to the service, and onPause undoes the listening and binding. Incoming text fragments
 * build up in a shared buffer until a ">" prompt arrives. The whole reply is then checked for
 * success, failure or lockout text and the buffer is cleared.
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

import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class SecurityEnterPasscodeInverterControlActivity extends AppCompatActivity {

    private Handler mHandler;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    FloatLabeledEditText passcodeEditText;
    Button submitButton;
    /**
     * Scan length in milliseconds (30 seconds); startScan posts mStopScanTask this long after
     * starting a scan.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * Both connection flags are written only by the broadcast receiver, from connect, disconnect
     * and error actions.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    private static final String TAG = SecurityUtilityEnterPasscodeActivity.class.getSimpleName();
    public ZentriOSBLEManager mZentriOSBLEManager;
    AlertDialog alert11;

    /**
     * Reply buffer shared by the submit handler, which empties it before each command, and the
     * receiver, which appends fragments and empties it after each prompt.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_utility_page);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.utility_page_enterpasscode_page_edittext);
        submitButton = findViewById(R.id.enterpasscode_uitility_page_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input longer than four characters shows a dialog and sends nothing; any shorter
                // input, including empty, goes to the else branch unchanged.
                if(passcodeEditText.getEditText().getText().toString().length() > 4)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeInverterControlActivity.this);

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
                }
                else
                {
                    // Emptied first so leftover fragments from an earlier reply cannot mix with
                    // the reply to this command.
                    tempStringLongString.setLength(0);
                    // Entering 1234 sends "unlock 1234\r"; the trailing carriage return ends the
                    // command.
                    mZentriOSBLEManager.writeData(String.format("unlock %s\r"
                            ,passcodeEditText.getEditText().getText().toString()));
                }
            }
        });

        ZentriOSBLEManagerSingleton.getInstance();
        // This manager is used until onServiceConnected replaces it with the bound service's
        // manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The connection, receiver and filter must exist before the bind and register calls below
        // use them, so these run first.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        final Intent zentriOSBLEServiceIntent = new Intent(this, ZentriOSBLEService.class);
        // Starting the service as well as binding it keeps it alive after onPause unbinds.
        startService(zentriOSBLEServiceIntent);

        // Created on each resume; startScan and the connect case use it, so they rely on onResume
        // having run.
        mHandler = new Handler();

        final Intent intent = new Intent(this, ZentriOSBLEService.class);
        SecurityEnterPasscodeInverterControlActivity.this.bindService(intent, this.mConnection, BIND_AUTO_CREATE);
        // Registered on each resume and unregistered in onPause, so broadcasts are handled only
        // while this screen is in the foreground.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (this.mBroadcastReceiver != null)
        {
            mLocalBroadcastManager.unregisterReceiver(this.mBroadcastReceiver);
        }
        if (this.mConnection != null)
        {
            SecurityEnterPasscodeInverterControlActivity.this.unbindService(this.mConnection);
        }

    }

    public void initBroadcastManager()
    {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter()
    {
        // Only intents carrying one of these five action names reach onReceive.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }
    /**
     * Create a new service connection.
     * To be used when starting the service to get the Binder for communication.
     */
    private void initServiceConnection()
    {
        mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // cast the Binder and get BLEService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                // The binder is cast to the service's LocalBinder, so this connection works only
                // with that in-process service.
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);

                // String mode makes the ACTION_STRING_DATA_READ case below receive text through
                // ZentriOSBLEService.getData.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0)
            {

            }
        };
    }

    private void initBroadcastReceiver()
    {
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, final Intent intent)
            {
                String action = intent.getAction();
                // Has no default branch, so an action outside these five cases does nothing.
                switch(action){
                    case "ACTION_SCAN_RESULT":
                        break;

                    case "ACTION_CONNECTED":
                        mConnected = true;
                        // Cancels any pending connect timeout now that the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        // Callbacks are set on the service only once a connection is reported.
                        mService.initCallbacks();

                    break;

                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;

                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED is acted on. If a connect was in progress,
                        // mConnecting is cleared; in the other two paths mConnected is set to
                        // false.
                        ErrorCode mErrorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (mErrorCode == ErrorCode.CONNECT_FAILED) {
                                if (!mConnected)
                                {
                                    if (mConnecting)
                                    {
                                        mConnecting = false;
                                    }
                                    else
                                    {
                                        mConnected  = false;
                                    }

                                }
                                else
                                {
                                    mConnected  = false;
                                }
                        }
                        break;

                    case "ACTION_STRING_DATA_READ":
                        // Carriage returns are stripped, so "Done\r" is compared and stored as
                        // "Done".
                        String tempstring = new StringBuffer().append(ZentriOSBLEService.getData(intent)).toString().replaceAll("\r","");

                        Log.d("before assign string", "onReceive: "+tempstring);
                        // Single-character fragments are always appended, even when repeated.
                        // Longer ones are appended only if the buffer does not already contain
                        // them. With the buffer holding "Unlocking: Done", a fragment "Done" is
                        // skipped, while ">" is still added.
                        if(tempstring.length()==1) {
                            tempStringLongString.append(tempstring);
                        }
                        else
                        {
                            if(!tempStringLongString.toString().equals(tempstring) && !tempStringLongString.toString().contains(tempstring))
                            {
                                tempStringLongString.append(tempstring);
                            }
                        }
                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);
                        // a complete response ends with the ">" prompt
                        if (tempStringLongString.toString().contains(">")) {
                            if(tempStringLongString.toString().contains("Legion Solar Regulator V2.2"))
                            {
                            }
                            // "currently unlocked" counts as success too. The next screen opens on
                            // top of this one, which stays on the back stack.
                            if(tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                                Intent enterPasscodeIntent = new Intent(SecurityEnterPasscodeInverterControlActivity.this, HowManyInvertersDoYouHaveActivity.class);
                                startActivity(enterPasscodeIntent);
                            }
                            // A failed unlock shows a dialog and keeps the user here to try
                            // another passcode.
                            if (tempStringLongString.toString().contains("Unlocking: Failed")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeInverterControlActivity.this);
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
                            // Any reply containing "Exceeded" shows the lockout message. It is
                            // checked separately, so it can appear alongside the failure dialog.
                            if(tempStringLongString.toString().contains("Exceeded"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeInverterControlActivity.this);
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
                            // Cleared after every prompt whether or not any message matched, so
                            // the next reply starts from an empty buffer.
                            tempStringLongString.setLength(0);
                        }
                }
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing the last dialog created here prevents its window from outliving the activity.
        if (alert11 != null)
        {
            alert11.dismiss();
        }
    }

    /**
     * The back press is consumed without calling super, so back does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void startScan()
    {
        // Does nothing when there is no manager. Otherwise the scan starts on the UI thread, and
        // the stop task is posted through mHandler after SCAN_PERIOD.
        if (mZentriOSBLEManager != null)
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }




}
