/*
 * Lets the user pick an inverter current margin from 140 down to 90 in steps of 5 (slider
 * positions 0 to 10) and writes it to a solar regulator over Bluetooth, through either
 * ZentriOSBLEService or BGXpressService depending on the shared regulator version. On resume it
 * starts and binds the BLE service and registers two receivers whose reply chunks collect in one
 * shared buffer; once bound, it asks for the current phase A margin so the slider shows it.
 * Submitting sends the phase A setting, and processDataThroughPLXBluetoothLib matches each
 * prompt-terminated reply to send the same value for phase B, then reads it back and hides the
 * progress dialog. A locked reply opens a passcode page, and a disconnect returns to the connect
 * page.
 */
package com.drarador.SetupPages;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.etiennelawlor.discreteslider.library.ui.DiscreteSlider;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.FourthTab.UtilityActivity;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class SolarRegulatorTuneActivity extends AppCompatActivity {

    /**
     * 30000 ms, that is 30 seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 30000;
    /**
     * Delay in milliseconds (30 seconds) after which startScan posts mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * Created in onResume before the service is bound, so the connect handler can call
     * removeCallbacks on it.
     */
    private Handler mHandler;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Assigned in onServiceConnected; every write on the AMS path goes through this manager, so
     * those writes need the service to be bound first.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private BroadcastReceiver bgxReceiver;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    private Runnable startScanningRunnable;
    /**
     * Updated only by the local broadcast receiver's connect and error cases.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    DiscreteSlider discreteSlider;
    Button submitButton;
    /**
     * Reply text collected from both receivers with carriage returns removed. It is cleared before
     * each command and whenever a prompt is handled, so each check in
     * processDataThroughPLXBluetoothLib sees one reply at a time.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    KProgressHUD progressHUD;
    /**
     * Refreshed from Constants on every resume and used as the target address for BGX writes.
     */
    String deviceAddress = "";
    Toolbar myToolBar;

    private static final String TAG = UtilityActivity.class.getSimpleName();

    // onCreate is called when our screen is brought into view
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solar_regulation_tune_page);
        // The saved state is passed on so the toolbar can tell a recreation apart from a first
        // start.
        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                  //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   //hide the status bar

        //progress dialog
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        //slider find
        discreteSlider = findViewById(R.id.regulation_tune_slider);
        submitButton = findViewById(R.id.regulation_tune_submit_button);

        //slider submit button action
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled and is dismissed only when a phase B confirmation
                // or a locked reply is matched.
                progressHUD.show();
                // Cleared so the device's answer to this command is matched without leftover text.
                tempStringLongString.setLength(0);
                // Each step right lowers the margin by 5 from 140. For example, position 3 gives
                // 140 - 3 * 5 = 125, sent as "set invertercurrentmargina 125\r". Values are padded
                // to three digits, so position 9 sends 095.
                if (discreteSlider.getPosition() == 0) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 140\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 1) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 135\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 2) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 130\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 3) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 125\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 4) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 120\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 5) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 115\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 6) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 110\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 7) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 105\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 8) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 100\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 9) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 095\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 10) {
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 090\r", deviceAddress);
                }
            }
        });

        //slider change listener
        discreteSlider.setTickMarkRadius(20);
        // The listener only logs; the submit handler reads the slider position directly when it is
        // clicked.
        discreteSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                Log.d(TAG, "onPositionChanged: posssssssition ==== " + position);
            }
        });
    }

    // onResume is called to bring the screen into focus
    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume so a device chosen elsewhere is picked up before any write.
        deviceAddress = Constants.getInstance().deviceAddress;
        // The receiver is not exported, so only broadcasts from this app reach it. The assignment
        // keeps a reference that onPause uses to unregister it.
        ContextCompat.registerReceiver(this, bgxReceiver = getBroadcastReceiver(), getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // These four setup calls must run before bindService and registerReceiver below, which use
        // mConnection, mBroadcastReceiver and mReceiverIntentFilter.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        Intent serviceIntent = new Intent(this, ZentriOSBLEService.class);
        // The service is started as well as bound, so it keeps running after onPause unbinds it.
        startService(serviceIntent);

        mHandler = new Handler();
        Intent bindIntent = new Intent(this, ZentriOSBLEService.class);
        // Binding is asynchronous; the first command is sent from onServiceConnected, not here.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Local broadcasts reach this receiver only between this call and onPause.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    // onPause is called when another screen is brought into view
    @Override
    protected void onPause() {
        super.onPause();
        // Each resume registers both receivers and binds once, and each pause undoes all three, so
        // the calls stay paired.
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
        // Using the application context gives the single app-wide manager instead of one tied to
        // this activity.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // The local receiver gets only these five actions, and its switch handles four of them.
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
                // The cast works only when the service returns its LocalBinder, as it does for a
                // binding inside the same process.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);
                // Incoming data is delivered as strings, which the ACTION_STRING_DATA_READ case
                // then collects.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
                tempStringLongString.setLength(0);
                // Asks for the current phase A margin. The reply is parsed in
                // processDataThroughPLXBluetoothLib and moves the slider to match.
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get invertercurrentmargina\r", deviceAddress);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // If the service goes away, the user is sent back to the connect page.
                Intent i = new Intent(SolarRegulatorTuneActivity.this, ConnectPageActivity.class);
                startActivity(i);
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
                        String deviceName = ZentriOSBLEService.getData(intent);

                        mConnected = true;
                        // Cancels any pending connect timeout task now that the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);

                        // Callbacks are set up again on each connect before the first command is
                        // written.
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        // The version reply goes through processDataThroughPLXBluetoothLib. If it
                        // contains the expected version banner, "get sr status" is sent next.
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                        break;

                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);

                        // Only a failed connect changes state. During a connect attempt it clears
                        // mConnecting; otherwise it marks the link as down.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // Any disconnect leaves this page for the connect page.
                        Intent i1 = new Intent(SolarRegulatorTuneActivity.this, ConnectPageActivity.class);
                        startActivity(i1);
                        break;

                    case "ACTION_STRING_DATA_READ":

                        StringBuffer temp = new StringBuffer();
                        temp.append(ZentriOSBLEService.getData(intent));

                        // Carriage returns are removed so chunks can be compared and searched as
                        // plain text.
                        String temp3 = temp.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + temp3);
                        // Single-character chunks, such as a prompt, are always appended. Longer
                        // chunks are appended only if the buffer does not already contain them, so
                        // a repeated delivery is dropped. For example, a second "get ver" arriving
                        // while the buffer already holds "get ver" is not added.
                        if (temp3.length() == 1) {
                            tempStringLongString.append(temp3);
                        } else {
                            if (!tempStringLongString.toString().equals(temp3) && !tempStringLongString.toString().contains(temp3)) {
                                tempStringLongString.append(temp3);
                            }
                        }
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // The collected text is checked after every chunk, but it is acted on only
                        // once a prompt character has arrived.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, temp);
                        break;

                }

            }

        };
    }

    //BGX broadcast receiver
    private BroadcastReceiver getBroadcastReceiver() {

        // Stored in the field as well as returned, so onResume and onPause refer to the same
        // receiver.
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer temp1 = new StringBuffer();
                        // BGX data arrives in the "data" extra and is collected with the same
                        // duplicate rule as the local receiver.
                        temp1.append(intent.getStringExtra("data"));
                        String temp2 = temp1.toString().replaceAll("\r", "");
                        if (temp2.length() == 1) {
                            tempStringLongString.append(temp2);
                        } else {
                            if (!tempStringLongString.toString().equals(temp2) && !tempStringLongString.toString().contains(temp2)) {
                                tempStringLongString.append(temp2);
                            }
                        }

                        Log.d("before assign string", "BGX received string ------ " + temp2);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, temp1);
                        // falls through to the bus mode logging
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;

                    case "com.silabs.bgx.intent.connection-status-change":

                        // Connection status changes do nothing inside the switch; the status is
                        // logged after it.
                        break;
                    default:
                        // scan events and anything else skip the connection status check
                        return;
                }

                // Reached only from the data, mode-change and connection-status cases. The status
                // extra is logged when present and ignored when absent.
                BGX_CONNECTION_STATUS status;
                status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (status != null) {
                    switch (status) {
                        case CONNECTED:
                            Log.d("BGX Connected", "successful");
                            break;
                        case DISCONNECTED:
                            Log.d("BGX Disconnected", "successful");
                            break;
                        case CONNECTING:
                            Log.d("BGX Connecting", "successful");
                            break;
                        case DISCONNECTING:
                            Log.d("BGX Disconnecting", "successful");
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
        };
        return bgxReceiver;
    }

    //BGX intent filter
    private IntentFilter getIntentFilter() {
        // Many of these actions reach the receiver but are not matched in its switch, so they hit
        // the default case and return.
        final IntentFilter intentFilter = new IntentFilter();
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

    //common write function for both PLX and BGX (based on solar regulator version)
    private void sendingStringThroughPLXBluetoothLib(Context context, String string, String address) {
        // Picks the transport from the shared version. "AMS" writes through the Zentri manager,
        // "BGX" writes to the given address through BGXpressService, and any other value sends
        // nothing.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(string);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, string, address);
        }
    }

    //common process data function for both PLX and BGX (based on solar regulator version)
    private void processDataThroughPLXBluetoothLib(Context context, String address, Intent intent, StringBuffer stringBuffer) {
        //once the prompt is received, send the next command of the tune sequence
        if (tempStringLongString.toString().contains(">")) {

            // This matches the reply to "get ver". The buffer is cleared before "get sr status"
            // goes out, so no later check in this call can match the same text.
            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", address);
            }

            // Each phase A confirmation sends the same value for phase B; for example, "set to
            // 125" sends "set invertercurrentmarginb 125\r". Clearing the buffer first stops any
            // later check from matching the same reply.
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 90")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 090\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 95")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 095\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 100")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 100\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 105")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 105\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 110")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 110\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 115")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 115\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 120")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 120\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 125")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 125\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 130")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 130\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 135")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 135\r", address);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 140")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 140\r", address);
            }
            // The phase B confirmation ends the tune: the dialog is hidden and phase B is read
            // back.
            if (tempStringLongString.toString().contains("invphasebtotalproducingmarginpercent set to")) {
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get invertercurrentmarginb\r", address);
            }
            // The device refused the command because it is locked. The dialog is hidden and the
            // user is sent to the passcode page.
            if (tempStringLongString.toString().contains("Locked: Invalid command")) {
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                // Stores 2 in the shared Constants before the passcode page opens.
                Constants.getInstance().utilityOrTune = 2;
                Intent enterPasscode = new Intent(SolarRegulatorTuneActivity.this, SecurityUtilityEnterPasscodeActivity.class);
                startActivity(enterPasscode);
            }
            if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent is")) {

                // This takes the three characters before the buffer's last character and trims
                // them, so it expects the reply to end with the value followed by one character.
                // For example, "... is 125>" gives "125", and "... is 95>" gives " 95", which
                // trims to "95".
                String currentMarginValue = tempStringLongString.substring(tempStringLongString.length() - 4, tempStringLongString.length() - 1).trim();
                Log.d(TAG, "onReceive: current margin value print value is =======  " + currentMarginValue);

                // This reverses the submit mapping: position = (140 - value) / 5. For example,
                // "95" gives position 9. A value outside 90 to 140, or not a multiple of 5, leaves
                // the slider unchanged.
                if (currentMarginValue.equals("90")) {
                    discreteSlider.setPosition(10);
                } else if (currentMarginValue.equals("95")) {
                    discreteSlider.setPosition(9);
                } else if (currentMarginValue.equals("100")) {
                    discreteSlider.setPosition(8);
                } else if (currentMarginValue.equals("105")) {
                    discreteSlider.setPosition(7);
                } else if (currentMarginValue.equals("110")) {
                    discreteSlider.setPosition(6);
                } else if (currentMarginValue.equals("115")) {
                    discreteSlider.setPosition(5);
                } else if (currentMarginValue.equals("120")) {
                    discreteSlider.setPosition(4);
                } else if (currentMarginValue.equals("125")) {
                    discreteSlider.setPosition(3);
                } else if (currentMarginValue.equals("130")) {
                    discreteSlider.setPosition(2);
                } else if (currentMarginValue.equals("135")) {
                    discreteSlider.setPosition(1);
                } else if (currentMarginValue.equals("140")) {
                    discreteSlider.setPosition(0);
                }
            }
            // Once a prompt has arrived the buffer is always emptied, so a reply that matches no
            // check is thrown away rather than mixed into the next one.
            tempStringLongString.setLength(0);
        }
    }


    @Override
    protected void onDestroy() {
        // Only the default teardown runs here; receivers and the binding are already released in
        // onPause.
        super.onDestroy();
    }

    private void startScan() {
        // Nothing happens until the service is bound and the manager is set.
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });

            // Posts mStopScanTask to run SCAN_PERIOD (30 seconds) after the scan starts.
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        //tool bar
        myToolBar = findViewById(R.id.toolbar);

        //set action bar for toolbar - so its like action bar with getID
        setSupportActionBar(myToolBar);

        //check if user changed orientation or is actually starting app then display correct text
        if (savedInstanceState != null){
            // The title is set only when the activity is recreated from saved state, such as after
            // a rotation.
            getSupportActionBar().setTitle("Utility");
        }
    }

    // override onBackPressed method, pressing the physical 'back' button will return the app to the MainActivity page
    @Override
    public void onBackPressed() {
        // MainActivity is started instead of calling super, so the default back behaviour of
        // finishing this activity does not run.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
