/*
 * Collects an inverter count from the user and pushes it to a BLE device as text commands, using
 * the manager supplied by a bound service. On resume the screen starts and binds the service and
 * registers a local broadcast receiver, which gets connection events and string data from it.
 * Connecting sends "get ver"; submitting a valid count sends "set phaseslearned 0". Response
 * fragments build up until a ">" prompt appears, and the text then chooses the next command, the
 * next screen, or a resend. Both the receiver and the binding are released in onPause and rebuilt
 * on the next resume.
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
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class HowManyInvertersDoYouHaveActivity extends AppCompatActivity {
    private static final String TAG = HowManyInvertersDoYouHaveActivity.class.getSimpleName();
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    /**
     * Delay in milliseconds, here 30 seconds, before startScan's stop task is run by the handler.
     */
    private static final long SCAN_PERIOD = 30000;
    private Handler mHandler;
    /**
     * Set by the receiver from connect, disconnect and connect-failure broadcasts.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    AlertDialog alert11;
    /**
     * Holds the fragments of the current response. It is cleared before each command is written
     * and after each reply that ends with a prompt, so one buffer never mixes two replies.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    FloatLabeledEditText editText;
    Button submitButton;
    long startTime, endTime;
    /**
     * Zero-padded count sent with "set number inverters". It is kept in a field so a retry resends
     * exactly the same value.
     */
    String numberOfInverterString = "";
    KProgressHUD progressHUD;
    /**
     * Label of the last command written, read by the retry switch to pick what to resend. It is
     * empty once retries run out.
     */
    String currentCommands = "";
    /**
     * Counts resends of replies that match no branch. It goes back to 0 only when the limit is
     * reached.
     */
    int retry = 0;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the device exchange runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_howmany_inverters_youhave_page);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A spinner that cannot be cancelled blocks input during the exchange. It goes away on the
        // final reply, on a locked reply, or once retries are used up.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


        editText = findViewById(R.id.howmany_inverter_doyouhave_edittext);



        submitButton = findViewById(R.id.setup_page_step2_submit_button);
        submitButton = findViewById(R.id.setup_page_step2_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int inputInteger;
                try {
                    // Empty or non-numeric text throws here and falls through to the range check
                    // as 0.
                    inputInteger = Integer.parseInt(editText.getEditText().getText().toString());
                } catch (NumberFormatException e) {
                    // Non-numeric or empty input is treated as out of range
                    inputInteger = 0;
                }

                // Only 1 to 32 is accepted. "5" goes on, while "0", "33", "abc" or an empty field
                // show the dialog.
                if (inputInteger > 0 && inputInteger <= 32) {

                    // Parsing again cannot fail, because the same text parsed above. The count
                    // goes to the shared Constants singleton, whose counter is set to 1.
                    Constants.getInstance().setNumberOfInverter(Integer.parseInt(editText.getEditText().getText().toString()));
                    Constants.getInstance().countNumberOfInverter = 1;
                    tempStringLongString.setLength(0);
                    // Commands end with a carriage return. The reply arrives later through
                    // ACTION_STRING_DATA_READ.
                    mZentriOSBLEManager.writeData("set phaseslearned 0\r");
                    currentCommands = "set phaseslearned 0";
                    progressHUD.setCancellable(false);
                    progressHUD.show();


                }
                else {
                    // The dialog is stored in alert11 so onDestroy can dismiss it if it is still
                    // open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HowManyInvertersDoYouHaveActivity.this);
                    builder.setMessage("Enter a number between 1-32");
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


            }

        });

        // Takes a manager from the singleton so writeData has a target before the service
        // connects. onServiceConnected replaces it with the service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Everything is rebuilt on each resume because onPause unbinds and unregisters.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        Intent serviceIntent = new Intent(this, ZentriOSBLEService.class);
        // Starting the service as well as binding it keeps the service alive after unbindService
        // in onPause.
        startService(serviceIntent);
        mHandler = new Handler();

        Intent bindIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }



    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // These action strings must match the ones the service broadcasts, or the receiver never
        // fires.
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
                // The cast works only because the binder comes from the in-process service's
                // LocalBinder.
                ZentriOSBLEService.LocalBinder mLocalBinder = (ZentriOSBLEService.LocalBinder) service;
                mService = mLocalBinder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);

                // String receive mode matches the ACTION_STRING_DATA_READ handling in the
                // receiver.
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
                String action = intent.getAction();

                switch (action) {
                    case "ACTION_CONNECTED":
                        String data;
                        data = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Cancels any pending connect timeout so it cannot act after a connection
                        // has succeeded.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: "+ data);
                        mService.initCallbacks();

                        tempStringLongString.setLength(0);
                        // The first command after connecting asks for the version. Its reply is
                        // matched against the regulator string below.
                        mZentriOSBLEManager.writeData("get ver\r");
                        currentCommands = "get ver";

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            // A failed connect while one was in progress ends the attempt.
                            // Otherwise the link is marked as dropped.
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        StringBuffer tempString = new StringBuffer("").append(ZentriOSBLEService.getData(intent));

                        // Carriage returns are stripped so comparisons and buffering see only
                        // visible text.
                        final String newLineTempString = tempString.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: "+ newLineTempString);


                        // Single characters are always appended, so a repeated character such as
                        // ">" is never lost to the duplicate check.
                        if (newLineTempString.length() == 1) {
                            tempStringLongString.append(newLineTempString);
                        }
                        else {
                            // A longer fragment already in the buffer is skipped, which guards
                            // against re-delivered data. For example, with "abc" buffered, a
                            // fragment "bc" is dropped.
                            if (!tempStringLongString.toString().equals(newLineTempString) && !tempStringLongString.toString().contains(newLineTempString)) {
                                tempStringLongString.append(newLineTempString);
                            }
                        }

                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);

                        // A complete response ends with the ">" prompt
                        if (tempStringLongString.toString().contains(">")) {
                            // Branches test the whole buffered reply in order and the first match
                            // wins. The version reply leads on to the status request.
                            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status\r");
                                currentCommands = "get sr status";
                            }
                            else if (tempStringLongString.toString().contains("phases learned set to: 0")) {
                                // The text field is read again here, so the value sent is what the
                                // field holds now. 5 becomes "05", and 12 stays "12".
                                if (Integer.parseInt(editText.getEditText().getText().toString()) < 10) {
                                    numberOfInverterString = String.format("0%d", Integer.parseInt(editText.getEditText().getText().toString()));
                                } else {
                                    numberOfInverterString = String.format("%d", Integer.parseInt(editText.getEditText().getText().toString()));
                                }

                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData(String.format("set number inverters %s\r", numberOfInverterString));
                                currentCommands = "set number inverters";
                            }
                            else if (tempStringLongString.toString().contains("number inverters set to")) {
                                // The last step opens the ID entry screen. The buffer is cleared
                                // after the if-chain.
                                progressHUD.dismiss();

                                Intent homenext = new Intent(HowManyInvertersDoYouHaveActivity.this, EnterInverterIdActivity.class);
                                startActivity(homenext);
                            }
                            else if (tempStringLongString.toString().contains("Locked: Invalid command")) {
                                // A locked device sends the user to the passcode screen instead of
                                // going on.
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                                Intent homenext = new Intent(HowManyInvertersDoYouHaveActivity.this, SecurityEnterPasscodeHowManyInvertersActivity.class);
                                startActivity(homenext);
                            }
                            else {
                                // Unexpected response: resend the last command up to three times
                                if (retry < 3 ) {
                                    // At most three resends happen. Retry goes 0, 1, 2 with a
                                    // resend each time, and a fourth unrecognised reply gives up
                                    // and hides the spinner. An empty label matches no case, so
                                    // the attempt is counted but nothing is sent.
                                    tempStringLongString.setLength(0);
                                    switch (currentCommands) {
                                        case "get ver":
                                            mZentriOSBLEManager.writeData("get ver\r");
                                            break;
                                        case "set phaseslearned 0":
                                            mZentriOSBLEManager.writeData("set phaseslearned 0\r");
                                            break;
                                        case "get sr status":
                                            mZentriOSBLEManager.writeData("get sr status\r");
                                            break;
                                        case "set number inverters":
                                            mZentriOSBLEManager.writeData(String.format("set number inverters %s\r", numberOfInverterString));
                                            break;
                                    }
                                    retry++;

                                }
                                else {
                                    currentCommands = "";
                                    retry = 0;
                                    progressHUD.dismiss();
                                }
                            }

                            // Runs for every reply that ends with a prompt, so the next command's
                            // reply starts from an empty buffer.
                            tempStringLongString.setLength(0);

                        }
                        break;
                }
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing an open dialog before the activity goes away stops its window from outliving
        // the activity.
        if (alert11 != null) {
            alert11.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored, so this step can only be left through the command flow.
        return;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration and binding made in onResume, so each resume registers once.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    private void startScan() {
        if (mZentriOSBLEManager != null) {
            // Scanning is started on the UI thread, and the stop task is queued on the handler to
            // run after SCAN_PERIOD.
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
