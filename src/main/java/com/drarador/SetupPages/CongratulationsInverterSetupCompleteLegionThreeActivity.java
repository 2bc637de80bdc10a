/*
 * Runs the last setup step for a solar regulator over Bluetooth. Pressing proceed sends a chain of
 * text commands, and each reply picks the next command until the regulator reports it is locked;
 * then the calibration-method screen opens. Commands go out through either the Zentri BLE manager
 * or the BGXpress service, chosen by the regulator version held in Constants. Replies come in
 * through two receivers, a local one for the Zentri service and a system one for BGX. Both append
 * to the shared tempStringLongString buffer and pass it to processDataThroughPLXBluetoothLib, and
 * they exist only between onResume and onPause.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anthonycr.progress.AnimatedProgressBar;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CongratulationsInverterSetupCompleteLegionThreeActivity extends AppCompatActivity {

    private static final String TAG = "CongratulationsInverterSetupCompleteLegionThreeActivity";

    private BroadcastReceiver bgxReceiver;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Collects reply text across receive events, since one reply can arrive in several chunks. It
     * is parsed only once a ">" prompt shows up, and it is cleared before each send and after each
     * parse.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Name of the last command sent, without its trailing "\r". The retry switch matches these
     * exact strings, so a new command step must also get a case there.
     */
    String currentCommands = "";
    /**
     * Counts resends of currentCommands since the last recognised reply; every step that sends a
     * new command sets it back to 0.
     */
    int retry = 0;
    Button proceedButton;
    private BroadcastReceiver mBroadcastReceiver;
    private Handler mHandler;
    private ZentriOSBLEService mService;
    private Runnable mConnectTimeoutTask;
    private ServiceConnection mConnection;
    private IntentFilter mReceiverIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Runnable startScanningRunnable;
    private AnimatedProgressBar inverterSetupCompleteProgressBar;
    ShimmerFrameLayout textViewContainer;
    TextView textView;
    long startTime, endTime;
    /**
     * Read again from Constants on each onResume and passed to the BGX write call to pick the
     * target device.
     */
    String deviceAddress = "";
    KProgressHUD progressHUD;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the command exchange runs, which can take several round
        // trips.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_congratulations_inverter_setup_complete_legionthree);
        inverterSetupCompleteProgressBar = findViewById(R.id.inverter_setup_complete_progressbar);


        // Built once here and shown again on each press of proceed, dimming the screen by half
        // behind a spinner.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // The progress bar stays hidden until proceed is pressed; onResume hides it again after
        // returning to the screen.
        inverterSetupCompleteProgressBar.setVisibility(View.INVISIBLE);
        textViewContainer = findViewById(R.id.setup_step4_shimmer_view_container_legionthree);
        textView = findViewById(R.id.setup_step4_shimmer_text_view_legionthree);
        inverterSetupCompleteProgressBar = findViewById(R.id.inverter_setup_complete_progressbar);
        proceedButton = findViewById(R.id.setup_page_step4_submit_button_legionthree);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inverterSetupCompleteProgressBar.setVisibility(View.VISIBLE);
                inverterSetupCompleteProgressBar.setProgress(0);
                progressHUD.show();
                // The HUD can't be cancelled. Only the "solar regulator locked" reply or giving
                // up after three resends dismisses it.
                progressHUD.setCancellable(false);

                // Clears leftover output so the first reply is not matched against text from an
                // earlier exchange.
                tempStringLongString.setLength(0);
                // Starts the chain. A reply containing "solar regulator configured set to: 1"
                // leads on to "set newinvbcch".
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set srconfigured 1\r", deviceAddress);
                currentCommands = "set srconfigured 1";
                retry = 0;
            }
        });

        // The return value is dropped and the manager is read from the singleton's static field.
        // The bound service's manager replaces it once onServiceConnected runs.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants con = Constants.getInstance();
        deviceAddress = con.deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // A system receiver for the BGX intents; onPause unregisters it, and onResume creates a
        // fresh one each time.
        registerReceiver(bgxReceiver, getIntentFilter());
        inverterSetupCompleteProgressBar.setVisibility(View.INVISIBLE);
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding to it keeps it running after onPause unbinds.
        Intent intent = new Intent(this, ZentriOSBLEService.class);
        startService(intent);
        // Created before the local receiver is registered below, so ACTION_CONNECTED always finds
        // a handler.
        mHandler = new Handler();


        Intent i = new Intent(this, ZentriOSBLEService.class);
        bindService(i, mConnection, BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume. Each resume registers new receiver objects, so the old ones must go
        // here, or every reply would be parsed once per stale receiver.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        if (bgxReceiver != null)
            unregisterReceiver(bgxReceiver);

        // mConnection is assigned in onResume, so it is set whenever onPause follows a resume.
        if (mConnection != null) {
            unbindService(mConnection);
        }

    }

    public void initBroadcastManager() {

        final Context context = this.getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void initReceiverIntentFilter() {

        // ACTION_SCAN_RESULT is listed, but the receiver's switch has no case for it, so those
        // intents do nothing here.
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
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                // STRING mode makes replies arrive as text, which ACTION_STRING_DATA_READ reads
                // with getData.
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
                switch (intent.getAction()) {
                    // On connect, cancel the pending connect timeout, set up the service callbacks
                    // and open the chain with "get ver". A reply containing "Legion Solar
                    // Regulator V2.2" then moves on to "get sr status".
                    case "ACTION_CONNECTED":
                        String name = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + name);
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                        currentCommands = "get ver";
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_ERROR":
                        ErrorCode code = ZentriOSBLEService.getErrorCode(intent);
                        // A failed connect clears mConnected when already connected or not
                        // connecting; otherwise it only ends the connecting state.
                        if (code == ErrorCode.CONNECT_FAILED) {
                            if (mConnected || !mConnecting) {
                                mConnected = false;
                            } else {
                                mConnecting = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer buffer = new StringBuffer();
                        String receivedString = ZentriOSBLEService.getData(intent);
                        buffer.append(receivedString);
                        // Carriage returns are removed so replies split over lines still match the
                        // phrases checked in processDataThroughPLXBluetoothLib.
                        String tempString = buffer.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + tempString);
                        tempStringLongString.append(tempString);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, buffer);
                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuffer buffer = new StringBuffer();
                switch (intent.getAction()) {
                    case "com.silabs.bgx.intent.data-received":
                        buffer.append(intent.getStringExtra("data"));
                        String tempString = buffer.toString().replaceAll("\r", "");
                        // Single characters are always appended, because the contains test would
                        // drop a repeated letter such as the second "o" in "too". A longer chunk
                        // already in the buffer is skipped, so a repeated delivery is not added
                        // twice: with the buffer holding "save done>", a second "save done>" is
                        // ignored.
                        if (tempString.length() == 1) {
                            tempStringLongString.append(tempString);
                        } else if (!tempStringLongString.toString().equals(tempString) && !tempStringLongString.toString().contains(tempString)) {
                            tempStringLongString.append(tempString);
                        }
                        Log.d("before assign string", "BGX received string ------ " + tempString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, buffer);
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    default:
                        // Scan events and other actions carry no connection status
                        return;
                }

                // Only the three handled actions reach this point; the status extra affects
                // nothing but log output.
                BGX_CONNECTION_STATUS status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (status != null) {
                    switch (status) {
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

        };

        return bgxReceiver;
    }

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

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        // With a version other than "AMS" or "BGX", nothing is sent and the chain stalls.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer buffer) {
        // Nothing is parsed until the device's ">" prompt arrives. Branches are tested in order
        // and the first match wins, so a buffer holding both "DONE" and "Percent Complete" is
        // treated as "DONE" and sends "save".
        if(tempStringLongString.toString().contains(">")) {
            // The steps run version reply to "get sr status", configured reply to "set
            // newinvbcch", "DONE" to "save", "save done" to "locksr", and finally "solar regulator
            // locked" to the next screen.
            if(tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
                currentCommands = "get sr status";
                retry = 0;
            }
            else if(tempStringLongString.toString().contains("solar regulator configured set to: 1")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set newinvbcch\r", deviceAddress);
                currentCommands = "set newinvbcch";
                retry = 0;
            }
            else if(tempStringLongString.toString().contains("DONE")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
                currentCommands = "save";
                retry = 0;
            }
            else if(tempStringLongString.toString().contains("save done") || tempStringLongString.toString().contains("Save done") || tempStringLongString.toString().contains("save Done") ||tempStringLongString.toString().contains("Save Done")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "locksr\r", deviceAddress);
                currentCommands = "locksr";
                retry = 0;
            }
            else if(tempStringLongString.toString().contains("Percent Complete")) {
                // The lazy group takes the text between "Percent Complete: " and the next ">". For
                // "Percent Complete: 40>" the bar is set to 40. Each match sets the bar in turn,
                // so with several matches the last one wins. No command is sent, so the screen
                // waits for more output.
                String regex = Pattern.quote("Percent Complete: ") + "(.*?)" + Pattern.quote(">");
                Matcher m = Pattern.compile(regex).matcher(tempStringLongString);
                while(m.find()) {
                    int progress = Integer.valueOf(m.group(1));
                    inverterSetupCompleteProgressBar.setProgress(progress);
                }
            }

            else if(tempStringLongString.toString().contains("solar regulator locked")) {
                // The HUD is dismissed before the calibration screen opens; finish is not called,
                // so this screen stays on the back stack.
                progressHUD.dismiss();
                startActivity(new Intent(CongratulationsInverterSetupCompleteLegionThreeActivity.this, ChooseCalibrationMethodActivity.class));
            }

            else {
                // Unrecognised response: resend the last command, up to three times
                if(retry < 3){
                    retry++;
                    tempStringLongString.setLength(0);
                    switch(currentCommands) {
                        case "get ver":
                            sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);
                            break;
                        case "locksr":
                            sendingStringThroughPLXBluetoothLib(context, "locksr\r", deviceAddress);
                            break;
                        case "save":
                            mZentriOSBLEManager.writeData("save\r");
                            sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
                            break;
                        case "set newinvbcch":
                            sendingStringThroughPLXBluetoothLib(context, "set newinvbcch\r", deviceAddress);
                            break;
                        case "get sr status":
                            sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
                            break;
                        case "set srconfigured 1":
                            sendingStringThroughPLXBluetoothLib(context, "set srconfigured 1\r", deviceAddress);
                            break;
                    }
                }else{
                    retry = 0;
                    currentCommands = "";
                    progressHUD.dismiss();
                }
            }
            // Runs after every prompt-ended reply, including branches that already cleared the
            // buffer, so the next reply is parsed on its own.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }
}
