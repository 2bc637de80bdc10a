/*
 * Calibration choice screen that drives a device over a BLE connection held by ZentriOSBLEService.
 * onResume starts and binds the service and registers a local receiver, and onPause undoes both.
 * Once connected, it sends "get ver", and a matching version reply triggers "get sr status". Skip,
 * once confirmed, writes "set phaseslearned 1". Each reply is collected in a shared buffer until a
 * ">" prompt arrives, then matched to send the next command: "set regulation 0", then "save", then
 * "exit", and finally MainActivity opens. Calibrate goes to the passcode screen straight away
 * between 10:00 and 14:59 local time, and otherwise only after a warning dialog.
 */
package com.drarador.SetupPages;

import android.annotation.SuppressLint;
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalibrationInstructionActivity extends AppCompatActivity {
    Button skipButton;
    Button calibrateButton;
    /**
     * Taken from the singleton in onCreate, then replaced by the bound service's manager in
     * onServiceConnected. Commands written before binding go through the singleton's instance.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Runnable mConnectTimeoutTask;
    private static final long SCAN_PERIOD = 30000;
    private LocalBroadcastManager mLocalBroadcastManager;
    private  IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private Handler mHandler;
    private AlertDialog alertDialog;
    private BroadcastReceiver mBroadcastReceiver;
    private Runnable mStopScanTask;
    private boolean mConnecting = false;
    /**
     * Set true and false by the connect and disconnect broadcasts, and read when a connect-failure
     * error arrives.
     */
    private boolean mConnected = false;
    private static final String TAG = CalibrationInstructionActivity.class.getSimpleName();
    /**
     * Collects reply fragments until a ">" prompt completes them. It is cleared before each
     * command is written and after each complete reply, so matches never see text left over from
     * an earlier command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_calibration_instruction_page);



        skipButton = findViewById(R.id.calibration_instruction_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored on the shared Constants singleton before the dialog opens, so it remains
                // 1 even if the user then picks Dismiss.
                Constants.getInstance().skipOrCalibrate = 1;


                AlertDialog.Builder alertDialogBuilderCalibrationWarning = new AlertDialog.Builder(CalibrationInstructionActivity.this);
                alertDialogBuilderCalibrationWarning.setTitle("Warning!");
                alertDialogBuilderCalibrationWarning.setMessage("You are attempting to skip calibrate Solar Regulator.");

                alertDialogBuilderCalibrationWarning.setCancelable(false);
                alertDialogBuilderCalibrationWarning.setPositiveButton(Html.fromHtml("<font color='#FF0000'>Confirm</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing first stops leftover text from an earlier reply being matched
                        // against this command's answer.
                        tempStringLongString.setLength(0);
                        // Starts the skip chain. The receiver's "phases learned set to: 1" branch
                        // picks up the reply and sends the next command.
                        mZentriOSBLEManager.writeData("set phaseslearned 1\r");
                        dialog.cancel();

                    }
                });

                alertDialogBuilderCalibrationWarning.setNegativeButton(Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


                alertDialog = alertDialogBuilderCalibrationWarning.create();
                alertDialog.show();
            }
        });

        calibrateButton = findViewById(R.id.calibration_instruction_proceed_button);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like skip, this is recorded before the time check or any dialog, so it stays 2
                // even if the user picks Calibrate Later.
                Constants.getInstance().skipOrCalibrate = 2;



                AlertDialog.Builder alertDialogBuilderCalibrationWarning = new AlertDialog.Builder(CalibrationInstructionActivity.this);
                alertDialogBuilderCalibrationWarning.setTitle("Warning!");
                alertDialogBuilderCalibrationWarning.setMessage("You are attempting to calibrate Solar Regulator out of the optimal solar window time. Run calibration between 10am-3pm with no cloud cover for best performance.");

                alertDialogBuilderCalibrationWarning.setCancelable(false);
                alertDialogBuilderCalibrationWarning.setPositiveButton(Html.fromHtml("<font color='#FF0000'>Continue Anyway</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent securityEnterPasscodeIntent = new Intent(CalibrationInstructionActivity.this, SecurityEnterPasscodeActivity.class);
                        startActivity(securityEnterPasscodeIntent);
                        dialog.cancel();

                    }
                });

                alertDialogBuilderCalibrationWarning.setNegativeButton(Html.fromHtml("<font color='#5f9e6b'>Calibrate Later</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


                // The dialog is only created here; it is shown below just when the hour falls
                // outside the window.
                alertDialog = alertDialogBuilderCalibrationWarning.create();


                String currentTime= getDateAndTimeHour();

                // The window is 10 ≤ hour < 15. For example, "09" parses to 9 and shows the
                // warning, "14" passes and opens the passcode screen, and "15" shows the warning
                // again.
                if(Integer.parseInt(currentTime)>=10 && Integer.parseInt(currentTime)<15){
                    Intent securityEnterPasscodeIntent = new Intent(CalibrationInstructionActivity.this, SecurityEnterPasscodeActivity.class);
                    startActivity(securityEnterPasscodeIntent);
                }

                else{
                    alertDialog.show();
                }



            }
        });

        // getInstance is called before the static zentriOSBLEManager field is read; its return
        // value is not used.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;



    }


    @Override
    protected void onResume() {
        super.onResume();


        // All four objects are rebuilt on every resume, before bindService and registerReceiver
        // use them. This way the same instances are unbound and unregistered in the matching
        // onPause.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();


        // startService keeps the service running apart from this binding, so unbinding in onPause
        // does not by itself end it.
        startService(new Intent(this, ZentriOSBLEService.class));
        // The handler is created before the receiver is registered, so it exists when
        // "ACTION_CONNECTED" calls removeCallbacks.
        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);



    }

    @Override
    protected void onPause() {
        super.onPause();

        // Null checks guard against onPause running without the objects that onResume builds.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (mConnection != null) {
            unbindService(mConnection);
        }


    }


    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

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
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) rawBinder;
                mService = binder.getService();
                // From here on, the rest of the activity uses the bound service's manager instead
                // of the singleton's.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // The receiver below handles replies only as text, through
                // "ACTION_STRING_DATA_READ".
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
                String action = intent.getAction();
                // The cases match the action names added in initReceiverIntentFilter, and any
                // other action is ignored.
                switch (action) {
                    case "ACTION_CONNECTED":
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        mService.initCallbacks();

                        // A new connection begins with a cleared buffer and a version query. The
                        // ">" handler matches the reply to that query.
                        tempStringLongString.setLength(0);
                        mZentriOSBLEManager.writeData("get ver\r");
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_STRING_DATA_READ":
                        // Concatenating with "" makes a null payload the text "null" rather than a
                        // null reference. Carriage returns are then removed so they never reach
                        // the buffer.
                        String stringData = "" + ZentriOSBLEService.getData(intent);
                        stringData = stringData.replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + stringData);


                        // Single characters are always appended, because the duplicate check below
                        // would drop a repeated ">" or letter that already appears in the buffer.
                        // A longer chunk is skipped if the buffer equals or already contains it.
                        // For example, with a buffer of "save done", a chunk of "done" is not
                        // added.
                        if(stringData.length() ==1){
                            tempStringLongString.append(stringData);
                        }

                        else if(!tempStringLongString.toString().equals(stringData) && !tempStringLongString.toString().contains(stringData)){
                            tempStringLongString.append(stringData);
                        }


                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);


                        // The ">" prompt marks a complete reply, and only then is the buffer
                        // checked and cleared. Until then, fragments keep collecting.
                        if(tempStringLongString.toString().contains(">")) {
                            // After this branch clears the buffer, none of the later checks can
                            // match the same reply. The same holds for each branch below that
                            // clears.
                            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status\r");


                            }


                            // This branch does not clear the buffer, but the clear at the end of
                            // the ">" block still empties it.
                            if (tempStringLongString.toString().contains("Locked: Invalid command")) {

                                Intent securityPageIntent = new Intent(CalibrationInstructionActivity.this, SecurityEnterPasscodeActivity.class);
                                startActivity(securityPageIntent);
                            }



                            // Second step of the skip chain, answering the reply to "set
                            // phaseslearned 1".
                            if (tempStringLongString.toString().contains("phases learned set to: 1")) {

                                tempStringLongString.setLength(0);

                                mZentriOSBLEManager.writeData("set regulation 0\r");

                            }

                            // Any "regulation set to" reply leads to "save", whatever value was
                            // set.
                            if (tempStringLongString.toString().contains("regulation set to")) {

                                tempStringLongString.setLength(0);

                                mZentriOSBLEManager.writeData("save\r");

                            }





                            if (tempStringLongString.toString().contains("save done")) {


                                tempStringLongString.setLength(0);

                                mZentriOSBLEManager.writeData("exit\r");
                            }

                            // End of the chain. MainActivity opens once the device confirms
                            // "exit".
                            if (tempStringLongString.toString().contains("exit done")) {
                                Intent mainActivityIntent = new Intent(CalibrationInstructionActivity.this, MainActivity.class);
                                startActivity(mainActivityIntent);
                            }



                            // Runs for every reply that ends in ">", including unmatched ones, so
                            // the next reply starts from an empty buffer.
                            tempStringLongString.setLength(0);

                        }
                        break;
                    case "ACTION_ERROR":
                        // Only a connect failure changes state here; other error codes are
                        // ignored.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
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



    @Override
    protected void onDestroy(){
        // Dismisses whichever warning dialog was last created, if any, so its window does not
        // outlive the activity.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }







    /**
     * Returns the current hour in the device's default time zone as two digits. In the
     * "yyyyMMddHHmm" pattern, characters 0 to 7 hold the date, so substring(8, 10) is HH:
     * zero-padded and 24-hour, such as "09" or "14".
     */
    private String getDateAndTimeHour(){
        Date date = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        Log.d(TAG, "onReceive: engine start time ==== "+ dateFormat.format(date));

        String engineStartCompleteTimeDateWithMin = dateFormat.format(date);
        return engineStartCompleteTimeDateWithMin.substring(8, 10);


    }




}
