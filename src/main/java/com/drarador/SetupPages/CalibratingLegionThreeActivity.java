/*
 * Drives a solar regulator through the last steps of calibration over Bluetooth, showing each
 * device reply and a progress bar. Text arrives through one of two receivers, a local broadcast
 * from the Zentri service or a BGX broadcast, and both feed the same shared buffer and the same
 * parser. The parser waits for a '>' prompt, then matches the reply and sends the next command
 * over whichever link Constants names, stepping through set phaseslearned, set regulation, save
 * and exit before opening the completion screen. onResume registers both receivers and binds the
 * service, and onPause unregisters them and unbinds, so replies are only handled while the page is
 * in the foreground.
 */
package com.drarador.SetupPages;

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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anthonycr.progress.AnimatedProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;

public class CalibratingLegionThreeActivity extends AppCompatActivity implements OnProgressBarListener
{
    TextView discriptionTextView;
    ShimmerFrameLayout textViewContainer;
    TextView textView;
    private AnimatedProgressBar calibratingPageProgressBar;
    Button proceedButton;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;
    private ServiceConnection mConnection;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    private Runnable startScanningRunnable;
    private Handler mHandler;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Dialog mPermissionRationaleDialog;
    private static final String LOC_PERM = "android.permission.ACCESS_COARSE_LOCATION";
    private static final long SCAN_PERIOD = 30000L;
    private static final String TAG = CalibratingLegionThreeActivity.class.getSimpleName();
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private BroadcastReceiver bgxReceiver;
    /**
     * Each complete reply, minus its final character, is appended here. The latest is shown in the
     * description label, and the one before it becomes the failure dialog's message. Only the
     * Recalibrate button clears it.
     */
    private ArrayList<String> msgArray = new ArrayList<String>();
    String name = "";
    /**
     * Collects reply chunks from either receiver until a '>' prompt appears; the parser then reads
     * it as one reply and empties it.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Last command sent, without its trailing carriage return. The fallback branch resends by this
     * name, so every value stored here needs a matching case there.
     */
    String currentCommands = "";
    private AlertDialog alert11;
    /**
     * Number of resends of currentCommands since the last matched reply; each matched reply resets
     * it to zero.
     */
    int retry = 0;

    long startTime ;
    long endTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_calibrating_page);
        textViewContainer = findViewById(R.id.calibrating_page_shimmer_view_container);
        textView = findViewById(R.id.calibrating_page_shimmer_text_view);
        discriptionTextView = findViewById(R.id.calibrating_page_discription_label);
        calibratingPageProgressBar = findViewById(R.id.calibrating_page_progress_bar);


        proceedButton = findViewById(R.id.calibrating_page_proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

            }
        });

        // Stays disabled until the device reports 'exit done'.
        proceedButton.setEnabled(false);


        ZentriOSBLEManagerSingleton.getInstance();
        // Used until onServiceConnected replaces it with the bound service's manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


    }

    @Override
    public void onBackPressed() {
        // pressing the back button doesn't do anything
    }


    @Override
    public void onProgressChange(int current, int max) {

        // When the bar reports that it has reached its maximum, it is set back to zero.
        if(current==max) {
            calibratingPageProgressBar.setProgress(0);
        }

    }
    protected void onResume() {
        super.onResume();

        // Read on every resume, so the BGX writes below go to the address currently stored in
        // Constants.
        deviceAddress = Constants.getInstance().deviceAddress;

        // register bgx broadcast receiver
        bgxReceiver = getBroadcastReceiver();
        IntentFilter intentFilter = getIntentFilter();
        // Registering as not exported means only broadcasts from this app reach the BGX receiver.
        ContextCompat.registerReceiver(this, bgxReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // These four init calls must run before the bind and registration below, which use the
        // connection, manager, receiver and filter they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        //Start the service
        startService(new Intent(this, ZentriOSBLEService.class));


        // Initializes a Handler for the connect thread
        mHandler = new Handler();

        // Bind to the existing BLE Service
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);

        // Register to receive broadcasts from the BLE Service
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);


    }

    protected void onPause() {
        super.onPause();

        // Each registration made in onResume is undone here, so the next onResume can register and
        // bind again without duplicates.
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

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // An action left off this list never reaches mBroadcastReceiver, even if the service
        // broadcasts it.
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
                // This is called when the connection with the service has been
                // established, giving us the service object we can use to
                // interact with the service.  Because we have bound to an explicit
                // service that is running in our own process, we can cast its IBinder to
                // a concrete class and directly access it.
                mService = ((ZentriOSBLEService.LocalBinder) service).getService();
                // Switching to the service's manager makes AMS writes go over the service's
                // connection; STRING receive mode asks for incoming data as text, which the
                // ACTION_STRING_DATA_READ case reads.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // This is called when the connection with the service has been
                // unexpectedly disconnected -- that is, its process crashed.
                // Because it is running in our same process, we should never
                // see this happen.
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        // Marks the link up and cancels any pending connect timeout before the
                        // service sets up its callbacks.
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        break;
                    case "ACTION_ERROR":
                        final ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only a failed connect changes state: during an attempt it just ends the
                        // attempt, otherwise it marks the link down.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {

                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so the contains checks in the parser see
                        // the reply text alone.
                        String tempCurrentString = sb.toString().replaceAll("\r","");


                        Log.d("before assign string", "onReceive: "+tempCurrentString);


                        // Single characters are always appended, even if already present; longer
                        // chunks are appended only when the buffer does not already contain them.
                        // For example, with the buffer 'save do', a repeated 'save do' is dropped
                        // and 'ne' is added, giving 'save done'.
                        if(tempCurrentString.length() == 1) {
                            tempStringLongString.append(tempCurrentString);
                        } else {
                            if(!(tempStringLongString.toString().equals(tempCurrentString) || tempStringLongString.toString().contains(tempCurrentString))) {
                                tempStringLongString.append(tempCurrentString);
                            }
                        }

                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                }
            }
        };
    }


    private BroadcastReceiver getBroadcastReceiver() {

        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    // Discovery results are ignored on this page.
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        // Same buffering rules as the Zentri receiver, but the text comes from the
                        // intent's 'data' extra.
                        StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));
                        String tempCurrentString = sb.toString().replaceAll("\r","");


                        if(tempCurrentString.length() == 1) {
                            tempStringLongString.append(tempCurrentString);
                        } else {
                            if(!(tempStringLongString.toString().equals(tempCurrentString) || tempStringLongString.toString().contains(tempCurrentString))) {
                                tempStringLongString.append(tempCurrentString);
                            }
                        }

                        Log.d("before assign string", "BGX received string ------ "+tempCurrentString);
                        Log.d("before assign string", "BGX before received string device address ------ "+ deviceAddress);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        // fall through
                    case "com.silabs.bgx.intent.mode-state-change":
                        // Reached both for mode changes and, since the data case has no break,
                        // after every received data chunk.
                        Log.d("bgx_dbg", "BGX Bus Mode Change");

                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                        // fall through
                    case "com.silabs.bgx.intent.connection-status-change":

                        BGX_CONNECTION_STATUS bgx_connection_status;
                        bgx_connection_status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        // A missing status extra gives null and skips the switch; every status is
                        // only logged.
                        if (bgx_connection_status != null) {
                            switch (bgx_connection_status) {
                                case DISCONNECTED:
                                    Log.d("BGX Disconnected", "successful");

                                    // device disconnected
                                    break;
                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");

                                    // device connected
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
                        break;
                }
            }
        };
        return bgxReceiver;
    }
    private IntentFilter getIntentFilter()
    {
        // Only four of these actions have cases in the receiver's switch; intents carrying the
        // others are received and pass through the switch without effect.
        IntentFilter intentFilter = new IntentFilter();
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
     * Routes a command over the link named by Constants.solarRegulatorVersion: 'AMS' writes
     * through the Zentri manager, 'BGX' starts a BGXpressService write addressed to deviceAddress,
     * and any other value sends nothing. Every caller passes the command with its trailing
     * carriage return.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {

        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }

    }

    /**
     * Parses the accumulated reply once the '>' prompt has arrived; until then it returns and the
     * buffer keeps growing. The reply is checked against known markers in order, the first match
     * decides the next command, and the buffer is cleared at the end whatever matched.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {


        if(tempStringLongString.toString().contains(">")) {

            // Drops the buffer's final character; for 'save done>' the stored message is 'save
            // done'.
            msgArray.add(tempStringLongString.substring(0, tempStringLongString.length()-1).toString());

            discriptionTextView.setText(msgArray.get(msgArray.size() -1));

            // The device banner starts the sequence with a status query.
            if(tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {


                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
                currentCommands = "get sr status";
                retry = 0;


            } else if(tempStringLongString.toString().contains("Percent Complete")) {

                // The value sits between ': ' and the first '>'. For 'Percent Complete: 45>' the
                // colon is at 16 and '>' at 20, so substring(18, 20) gives 45. The bounds check
                // skips replies with no colon or with '>' too close, and a non-numeric slice is
                // only logged.
                int start = tempStringLongString.indexOf(":");
                int end = tempStringLongString.indexOf(">");
                if (start >= 0 && start + 2 <= end) {
                    try {
                        int value = Integer.valueOf(tempStringLongString.substring(start+2, end));

                        calibratingPageProgressBar.setProgress(value);
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "Unable to parse progress value: " + tempStringLongString);
                    }
                }


            } else if (tempStringLongString.toString().contains("Exiting Calibration")) {

                // The failure reason is the reply before the 'Exiting Calibration' one when there
                // are at least two; otherwise it is that reply itself.
                String discriptionText = msgArray.size() >= 2 ? msgArray.get(msgArray.size()-2) : msgArray.get(msgArray.size()-1);
                discriptionText = discriptionText.substring(0,discriptionText.length());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Calibration Failed");
                builder.setMessage(discriptionText);
                // Not cancelable, so the user must pick Recalibrate or Dismiss.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Recalibrate",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                // calibrationMethod '1' sends calibrate2sr, '2' sends calibrate1sr
                                // and any other value sends calibratesr; each branch empties the
                                // buffer first and records the command for resends.
                                if(Constants.getInstance().calibrationMethod.equals("1")) {
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, "calibrate2sr\r", deviceAddress);
                                    currentCommands = "calibrate2sr";
                                } else if(Constants.getInstance().calibrationMethod.equals("2")) {
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, "calibrate1sr\r", deviceAddress);
                                    currentCommands = "calibrate1sr";
                                } else {
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, "calibratesr\r", deviceAddress);
                                    currentCommands = "calibratesr";

                                }
                                // Clears history, retries and progress so the new run starts from
                                // an empty display.
                                msgArray.clear();
                                retry = 0;
                                calibratingPageProgressBar.setProgress(0);
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton(
                        Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                    // Returns to the calibration method choice screen.
                                    Intent intent = new Intent(CalibratingLegionThreeActivity.this, ChooseCalibrationMethodActivity.class);
                                    startActivity(intent);

                                dialog.cancel();
                            }
                        });

                alert11 = builder.create();
                alert11.show();

            } else if(tempStringLongString.toString().contains("Calibration Complete. Exiting")) {

                // The next command goes out 100 ms later on a new Handler. By then the buffer has
                // already been cleared at the end of this call, and the runnable clears it again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 1\r", deviceAddress);
                        currentCommands = "set phaseslearned 1";
                        retry = 0;

                    }
                }, 100);

            } else if(tempStringLongString.toString().contains("phases learned set to: 1")) {

                // Each acknowledgment triggers the next step: phases learned, then regulation,
                // then save, then exit, with the retry count reset each time.
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "set regulation 1\r", deviceAddress);
                currentCommands = "set regulation 1";
                retry = 0;

            } else if(tempStringLongString.toString().contains("regulation set to")) {

                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
                currentCommands = "save";
                retry = 0;

            } else if(tempStringLongString.toString().contains("save done")) {

                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
                currentCommands = "exit";
                retry = 0;

            } else if(tempStringLongString.toString().contains("exit done")) {

                // The final acknowledgment enables the button and opens the completion screen.
                proceedButton.setEnabled(true);



                startActivity(new Intent(CalibratingLegionThreeActivity.this, CalibrationCompleteActivity.class));



            } else {

                // An unrecognized reply resends currentCommands, up to three times in a row. After
                // the third, retry and currentCommands are reset, so the following unmatched
                // replies hit no case and send nothing while retry counts up again. For example,
                // after 'save', three unmatched replies resend 'save' three times, and the fourth
                // clears the state.
                if(retry < 3) {

                    tempStringLongString.setLength(0);

                    // resend the last command
                    switch (currentCommands) {

                        case "get sr status":
                            sendingStringThroughPLXBluetoothLib(context, "get sr status\r", deviceAddress);
                            break;
                        case "calibrate2sr" :
                            sendingStringThroughPLXBluetoothLib(context, "calibrate2sr\r", deviceAddress);
                            break;
                        case "calibrate1sr" :
                            sendingStringThroughPLXBluetoothLib(context, "calibrate1sr\r", deviceAddress);
                            break;
                        case "calibratesr" :
                            sendingStringThroughPLXBluetoothLib(context, "calibratesr\r", deviceAddress);
                            break;
                        case "set phaseslearned 1" :
                            sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 1\r", deviceAddress);
                            break;
                        case "set regulation 1" :
                            sendingStringThroughPLXBluetoothLib(context, "set regulation 1\r", deviceAddress);
                            break;
                        case "save":
                            sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
                            break;
                        case "exit" :
                            sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
                            break;

                    }

                    ++retry;

                } else {
                    retry = 0;
                    currentCommands = "";
                }


            }

            // Clears the buffer after every handled reply so the next reply is parsed on its own.
            tempStringLongString.setLength(0);
        }
    }

    /**
     * Assigned from Constants in each onResume; empty until then.
     */
    String deviceAddress = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Dismisses a failure dialog that is still showing so it does not outlive the activity's
        // window.
        if(alert11 != null) {

            alert11.dismiss();

        }

    }


}
