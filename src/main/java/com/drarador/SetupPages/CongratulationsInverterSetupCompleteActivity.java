/*
 * Final inverter setup screen, which marks the solar regulator as configured through a chain of
 * serial commands. When the connected broadcast arrives it sends "get ver"; the Proceed button
 * shows a blocking HUD and sends "set srconfigured 1". Replies collect in tempStringLongString,
 * and after each ">" prompt a matching reply triggers the next command: the version banner
 * triggers "get sr status", the configured confirmation triggers "save", save done triggers
 * "locksr", and "solar regulator locked" dismisses the HUD and opens
 * CalibrationInstructionActivity. The service binding and the local receiver are created in
 * onResume and released in onPause.
 */
package com.drarador.SetupPages;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class CongratulationsInverterSetupCompleteActivity extends AppCompatActivity {
    /**
     * Taken from the singleton in onCreate and replaced by the bound service's manager; every
     * command on this screen is written through it.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    private static final String TAG = CongratulationsInverterSetupCompleteActivity.class.getSimpleName();
    private static final long SCAN_PERIOD = 30*1000; // 30 seconds
    private static final long CONNECT_TIMEOUT_MS = 30*1000; // 30 seconds

    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;

    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;

    // Regex for a MAC address
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    // Connection states
    private boolean mBound = false;
    /**
     * Only cleared by a failed connect and never set true by this activity, so a CONNECT_FAILED
     * error usually takes the branch that drops mConnected.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;

    // Keep track of ZentriOSBLEService
    private ZentriOSBLEService mService;

    // Runnables and handlers
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private Handler mHandler;

    // LocalBroadcastManager objects
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;

    // Dialogs
    private Dialog mPermissionRationaleDialog;

    // Service connection for binding to ZentriOSBLEService
    private ServiceConnection mConnection;

    String name = "";

    /**
     * Built once in onCreate, shown by Proceed, and dismissed on lock, disconnect or any error.
     */
    KProgressHUD progressHUD;
    TextView textView;
    ShimmerFrameLayout textViewContainer;

    Button proceedButton;

    /**
     * Collects reply text across broadcasts and is cleared before each command and after each
     * prompt.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_congratulations_inverter_setup_complete);

        // Because it cannot be cancelled and dims the screen by half, the user is blocked until a
        // broadcast dismisses it.
        progressHUD = KProgressHUD.create(CongratulationsInverterSetupCompleteActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        textViewContainer = findViewById(R.id.setup_step4_shimmer_view_container);
        textView = findViewById(R.id.setup_step4_shimmer_text_view);

        proceedButton = findViewById(R.id.setup_page_step4_submit_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HUD cannot be cancelled by the user. It is dismissed when "solar regulator
                // locked" arrives, or when the link drops or fails.
                progressHUD.show();
                progressHUD.setCancellable(false);

                // Clearing first keeps leftover text from an earlier reply from triggering a step
                // of the chain.
                tempStringLongString.setLength(0);
                // Writes only through the Zentri manager; this screen has no BGX path.
                mZentriOSBLEManager.writeData("set srconfigured 1\r");
            }
        });

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setup BLE callbacks
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Start ZentriOSBLEService
        startService(new Intent(this, ZentriOSBLEService.class));

        // Get handler ready
        mHandler = new Handler();

        // Bind to ZentriOSBLEService
        Intent bindIntent = new Intent(this, ZentriOSBLEService.class);
        // Together with the earlier startService, this lets onServiceConnected swap in the
        // service's manager and set string receive mode.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Register broadcast receiver
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // No null check is needed, because onResume always creates and registers
        // mBroadcastReceiver before a pause can happen.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    // Local Broadcast Manager and Receivers

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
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
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Get reference to the ZentriOSBLEService object
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // Set here and cleared in onServiceDisconnected; nothing else in this activity
                // reads it.
                mBound = true;

                // Keep reference to the ZentriOSBLEManager
                mZentriOSBLEManager = mService.getManager();

                // Set serial mode and receive mode
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mBound = false;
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
                        // Device has successfully connected
                        String deviceAddress = (String) ZentriOSBLEService.getData(intent);

                        mConnected = true;

                        // Cancel the connection timeout
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        // The address from the intent is only logged here.
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceAddress);

                        // Add callbacks for incoming data
                        mService.initCallbacks();


                        tempStringLongString.setLength(0);
                        // Querying the version starts the chain: the reply's version banner
                        // triggers the status request below.
                        mZentriOSBLEManager.writeData("get ver\r");

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // Dismissed so the spinner does not stay up after the link drops partway
                        // through the chain.
                        progressHUD.dismiss();

                        break;
                    case "ACTION_ERROR":
                        // Dismissed for every error code, before the code is examined.
                        progressHUD.dismiss();
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {

                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                // Connection Exception
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer sb = new StringBuffer();

                        String incomingData = (String) ZentriOSBLEService.getData(intent);

                        sb.append(incomingData);

                        String startingEmpty = "";

                        // Remove carriage returns from sb
                        startingEmpty = sb.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + startingEmpty);

                        // A single character is always appended, so a lone ">" is never lost;
                        // longer chunks already in the buffer are skipped. With "save done"
                        // buffered, a repeated chunk "save done" adds nothing.
                        if(startingEmpty.length() == 1){
                            tempStringLongString.append(startingEmpty);
                        } else{
                            if(!tempStringLongString.toString().equals(startingEmpty) && !tempStringLongString.toString().contains(startingEmpty)) {
                                tempStringLongString.append(startingEmpty);
                            }
                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        if (tempStringLongString.toString().contains(">")) { // Read until ready

                            // These are separate ifs, not an else chain. Each one clears the
                            // buffer when it matches, so the later checks in the same pass see
                            // empty text. For example, "Legion Solar Regulator V2.2\n>" sends "get
                            // sr status" and nothing else.
                            if(tempStringLongString.toString().contains("Legion Solar Regulator V2.2")){
                                // going to get solar regulator status
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status\r");
                            }

                            // This is the device's reply to Proceed's "set srconfigured 1".
                            if(tempStringLongString.toString().contains("solar regulator configured set to: 1")){
                                // going to save
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("save\r");
                            }

                            // All four capitalisations of "save done" are accepted as the same
                            // reply.
                            if(tempStringLongString.toString().contains("save done") || tempStringLongString.toString().contains("Save done") || tempStringLongString.toString().contains("save Done") || tempStringLongString.toString().contains("Save Done")){
                                // going to lock solar regulator
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("locksr\r");
                            }

                            if(tempStringLongString.toString().contains("solar regulator locked")){
                                // End of the chain: the HUD shown by Proceed is dismissed.
                                progressHUD.dismiss();
                                Intent i = new Intent(CongratulationsInverterSetupCompleteActivity.this, CalibrationInstructionActivity.class);
                                startActivity(i);
                            }

                            // Clearing after every prompt discards replies that match no step.
                            tempStringLongString.setLength(0);
                        }
                        break;

                }
            }
        };
    }

    @Override
    public void onBackPressed() {

        // do nothing
        //Disabled the phone back button
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
