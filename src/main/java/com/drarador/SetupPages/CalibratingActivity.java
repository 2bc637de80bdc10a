/*
 * Runs a calibration session with a device over BLE. On resume it starts and binds the BLE service
 * and registers a local broadcast receiver; on pause it unregisters the receiver and unbinds. When
 * the connected action arrives it writes "calibratesr", then gathers text reply fragments in a
 * buffer until a '>' ends a reply. Each complete reply is shown and may update the progress bar or
 * trigger the next command in a chain (phases learned, regulation, save, exit), and "exit done"
 * opens the completion screen. An "Exiting Calibration" reply shows a dialog that restarts
 * calibration or returns to choosing a calibration method.
 */
package com.drarador.SetupPages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anthonycr.progress.AnimatedProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;

public class CalibratingActivity extends AppCompatActivity implements OnProgressBarListener {

    //Codes
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final int BLE_ENABLE_REQ_CODE = 1;

    //Timeout Settings
    private static final long SCAN_PERIOD = 30000;
    private static final long CONNECT_TIMEOUT_MS = 30000;

    //Misc Constants
    private static final String LOC_PERM = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String TAG = "CalibratingActivity";
    private static final String PATTERN_MAC_ADDRESS =
            "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    //Bluetooth
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Handler mHandler;
    public ZentriOSBLEManager mZentriOSBLEManager;

    //Member fields
    private Dialog mPermissionRationaleDialog;
    /**
     * Connection flags set by the service connection and the broadcast receiver; mConnecting is
     * only read here and is cleared on a connect failure.
     */
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;

    /**
     * Every completed reply with its last character removed, newest last; the failure dialog reads
     * the entry before the newest, and Recalibrate clears the list.
     */
    private ArrayList<String> msgArray = new ArrayList<>();

    /**
     * Kept so onDestroy can dismiss the failure dialog if it is still showing.
     */
    private AlertDialog alert11;

    TextView discriptionTextView;
    private AnimatedProgressBar calibratingPageProgressBar;
    ShimmerFrameLayout textViewContainer;
    TextView textView;
    Button proceedButton;

    //sub string
    String name ="";
    /**
     * Collects reply fragments until one containing '>' arrives; it is emptied before each command
     * is written and after each complete reply is handled, so it normally holds a single reply.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //To disable screen lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The views below are looked up after the layout is set, because findViewById can only
        // find them once the content view exists.
        setContentView(R.layout.activity_calibrating_page);

        textViewContainer = findViewById(R.id.calibrating_page_shimmer_view_container);
        textView = findViewById(R.id.calibrating_page_shimmer_text_view);
        discriptionTextView = findViewById(R.id.calibrating_page_discription_label);

        calibratingPageProgressBar = findViewById(R.id.calibrating_page_progress_bar);

        proceedButton = findViewById(R.id.calibrating_page_proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The proceed button does nothing when clicked and stays disabled until the device reports
        // "exit done".
        proceedButton.setEnabled(false);
        // The manager is first read from the singleton's static field after getInstance; once the
        // service binds, onServiceConnected replaces it with the service's own manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager= ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    public void onProgressChange(int current, int max) {
        // When progress reaches its maximum, e.g. 100 of 100, the bar is reset to zero.
        if(current==max){
            calibratingPageProgressBar.setProgress(0);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The broadcast manager must exist before registerReceiver below, and the connection must
        // exist before bindService. All four are rebuilt on every resume, so onPause always finds
        // them non-null.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // The service is started as well as bound, so it keeps running after onPause drops this
        // activity's binding.
        Intent intent = new Intent(this, ZentriOSBLEService.class);
        startService(intent);

        //Instantiating private members
        mHandler = new Handler();                //To remove any callbacks if required

        Intent mIntent = new Intent(this, ZentriOSBLEService.class);
        bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Receives only the five actions added in initReceiverIntentFilter, and only while the
        // activity is resumed.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Cleanup references
        if (mBroadcastReceiver != null) {
            // Unregistering and unbinding here pair with the registration and bind in onResume, so
            // each resume and pause cycle leaves no receiver or binding behind.
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if (mConnection != null) {
            unbindService(mConnection);
        }

    }

    /**
     * Obtains the local broadcast manager
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Add actions to the broadcast receiver's intent filter
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // These action strings are the same ones onReceive switches on; each must appear in both
        // places for a broadcast to be handled.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * ServiceConnection Defined
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // cast the IBinder and get LocalService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                // Replaces the manager taken from the singleton in onCreate and configures it
                // before any command is written; the string receive mode matches the text parsing
                // done for ACTION_STRING_DATA_READ.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only the bound flag is cleared; mService keeps its last reference.
                mBound = false;
            }
        };
    }

    //Create the broadcast receiver for this activity
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Reaching the device starts calibration: the pending connect timeout is
                        // cancelled and the service callbacks are set up. The buffer is then
                        // emptied before "calibratesr" is written, so its reply is parsed from a
                        // clean start.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();


                        tempStringLongString.setLength(0);
                        mZentriOSBLEManager.writeData("calibratesr"+"\r");



                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED is handled: during an attempt it just ends the
                        // attempt, otherwise it marks the link as down; other error codes are
                        // ignored.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    case "ACTION_STRING_DATA_READ":

                        String stringData = String.valueOf(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so fragments compare and join without
                        // them.
                        stringData = stringData.replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: "+stringData);
                        // Single characters are always appended, so a lone '>' terminator is never
                        // dropped. A longer chunk is skipped when the buffer already contains it,
                        // e.g. buffer "save done" with chunk "done" stays "save done".
                        if(stringData.length()== 1){
                            tempStringLongString.append(stringData);
                        }
                        else{
                            if(!tempStringLongString.toString().equals(stringData) && !tempStringLongString.toString().contains(stringData)){
                                tempStringLongString.append(stringData);
                            }
                        }

                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);
                        if (tempStringLongString.toString().contains(">")) {
                            // The stored message drops the buffer's last character, e.g. "save
                            // done>" is stored and shown as "save done".
                            String tempString = tempStringLongString.substring(0, tempStringLongString.length()-1).toString();
                            msgArray.add(tempString);
                            discriptionTextView.setText(msgArray.get(msgArray.size() - 1));


                            // Each check below tests the same buffer, so a check that empties it
                            // keeps the later ones from matching in this pass; a reply containing
                            // this banner text is answered with a status request.
                            if(tempStringLongString.toString().contains("Legion Solar Regulator V2.2")){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status"+"\r");
                            }
                            if(tempStringLongString.toString().contains("Percent Complete")){
                                // The value runs from two characters after the first ':' to the
                                // first '>', e.g. "Percent Complete: 42>" gives 42. Surrounding
                                // whitespace is trimmed; a value that is still not a number is
                                // skipped.
                                int startIndex = tempStringLongString.indexOf(":");
                                int endIndex = tempStringLongString.indexOf(">");
                                String progressValue = tempStringLongString.substring((startIndex+2), endIndex).trim();
                                try {
                                    int setProgressValue  = Integer.valueOf(progressValue);
                                    calibratingPageProgressBar.setProgress(setProgressValue);
                                } catch (NumberFormatException e) {
                                    Log.w(TAG, "onReceive: unparsable progress " + progressValue);
                                }
                            }
                            if(tempStringLongString.toString().contains("Exiting Calibration")){
                                // The dialog shows the reply before "Exiting Calibration", or this
                                // one when it is the first stored.
                                String alertmsgshowsomething = msgArray.get(Math.max(0, msgArray.size()-2));
                                String alertText = alertmsgshowsomething.substring(0,alertmsgshowsomething.length());
                                AlertDialog.Builder builder = new AlertDialog.Builder(CalibratingActivity.this);
                                builder.setTitle("Calibration Failed");
                                builder.setMessage(alertText);
                                // Not cancelable, so the dialog closes only through one of its two
                                // buttons.
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Recalibrate",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                                // Restarts calibration from scratch: empties the
                                                // buffer, resends "calibratesr", forgets earlier
                                                // replies and zeroes the bar.
                                                tempStringLongString.setLength(0);
                                                mZentriOSBLEManager.writeData("calibratesr"+"\r");


                                                msgArray.clear();
                                                calibratingPageProgressBar.setProgress(0);

                                                dialog.cancel();
                                            }


                                        });
                                builder.setNegativeButton(
                                        Html.fromHtml("<font color=\'#5f9e6b\'>Dismissr</font>"),

                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Opens the method-choice screen; this activity is
                                                // not finished here.
                                                Intent intent = new Intent(CalibratingActivity.this, ChooseCalibrationMethodActivity.class);
                                                CalibratingActivity.this.startActivity(intent);
                                                dialog.cancel();
                                            }
                                        });
                                alert11 = builder.create();
                                alert11.show();
                            }
                            if(tempStringLongString.toString().contains("Calibration Complete. Exiting")){
                                // The next command is written 100 ms later from a new Handler, and
                                // the buffer is emptied again right before that write.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        tempStringLongString.setLength(0);
                                        mZentriOSBLEManager.writeData("set phaseslearned 1"+"\r");                                    }
                                }, 100);

                            }
                            // The chain after completion runs one step per reply: "phases learned
                            // set to: 1" leads to setting regulation, "regulation set to" to save,
                            // and "save done" to exit.
                            if(tempStringLongString.toString().contains("phases learned set to: 1")){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("set regulation 1"+"\r");
                            }
                            if(tempStringLongString.toString().contains("regulation set to")){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("save"+"\r");
                            }
                            if(tempStringLongString.toString().contains("save done")){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("exit"+"\r");
                            }
                            if(tempStringLongString.toString().contains("exit done")){
                                // "exit done" is the last reply in the chain: it enables proceed
                                // and opens the completion screen.
                                proceedButton.setEnabled(true);
                                Intent completeIntent = new Intent(CalibratingActivity.this, CalibrationCompleteActivity.class);
                                CalibratingActivity.this.startActivity(completeIntent);
                            }
                            // Always emptied after a complete reply is handled, so fragments of
                            // the next reply start fresh.
                            tempStringLongString.setLength(0);


                        }

                        break;


                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (alert11!=null){
            alert11.dismiss();
        }
    }
}
