/*
 * Finds a solar regulator over Bluetooth Low Energy, connects to it and runs a text command
 * dialogue that configures it before opening the next setup screen. Two stacks are used side by
 * side: the bound ZentriOSBLEService and its manager (the "AMS" path), and BGXpressService
 * broadcasts (the "BGX" path), and each feeds its reply text into the shared tempStringLongString
 * buffer. processDataThroughPLXBluetoothLib reads that buffer once a ">" prompt arrives, chooses
 * the next command from what the reply contains, and sends it back through
 * sendingStringThroughPLXBluetoothLib. currentCommands and retry let an unrecognised reply resend
 * the last command, and goToWhichPage carries the status result forward to the final screen
 * choice. onResume must build the receivers, filters, tasks and service connection before anything
 * is registered or bound, and the Constants singleton carries the device address, stack and
 * firmware generation to later screens.
 */
package com.drarador.SetupPages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.mf.library.OnCallBack;
import com.mf.library.UpdateChecker;
import com.drarador.MainActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.Model.GlideSetLayoutBackgroundImage;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds all connection state for one pass through the setup dialogue. Receivers and handler tasks
 * here are registered or created on the main thread, so their callbacks and the dialogue steps
 * they drive run one at a time there.
 */
public class ConnectPageActivity extends AppCompatActivity {
    /**
     * True by default and changed only by onCheckboxClicked. When true the first matching scan
     * name is connected at once; when false matching names are gathered into a chooser dialog.
     */
    Boolean quickconnect = true;
    /**
     * Last device name taken from an ACTION_SCAN_RESULT broadcast; read again only inside that
     * same case.
     */
    String name = "";
    String adress = "";
    /**
     * Collects reply text across several data events until a ">" prompt shows the reply is
     * complete. Both stacks append to it, and processDataThroughPLXBluetoothLib clears it after
     * each complete reply so the next command's answer starts empty.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    LoadingButton connectButton;
    Button exploreButton;
    CheckBox quickconnectcheckbox;
    private RelativeLayout mRelativeLayout;
    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = ConnectPageActivity.class.getSimpleName();

    // Constants
    private static final int BLE_ENABLE_REQ_CODE = 1;
    /**
     * Request code passed with the location permission request and checked again in
     * onRequestPermissionsResult.
     */
    private static final int LOC_ENABLE_REQ_CODE = 2;
    /**
     * 150000 ms is two and a half minutes before the range warning appears if no connection
     * cancels it.
     */
    private static final long CONNECT_TIMEOUT_MS = 150000;
    /**
     * A scan started from the connect button is stopped by mStopScanTask after the same two and a
     * half minutes.
     */
    private static final long SCAN_PERIOD = 150000;
    /**
     * The fine location permission that the rationale dialog asks for; without it the app warns
     * that BLE scan results cannot be received.
     */
    private static final String LOC_PERM_FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Shimmer container and text view looked up in onCreate; nothing else in this class changes
     * them.
     */
    ShimmerFrameLayout textViewContainer;
    TextView textView;

    // Service and Broadcast Manager
    private ZentriOSBLEService mService;
    /**
     * Created in initBroadcastManager on the application context, and used to register and
     * unregister mBroadcastReceiver.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Taken first from ZentriOSBLEManagerSingleton in onCreate, then replaced by the bound
     * service's manager in onServiceConnected, so startScan and stopScan act on whichever is
     * current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    // Zentri  states
    private boolean mBound = false;
    /**
     * The connect button reads mConnecting and mConnected together: both false starts a scan, any
     * other mix stops it. The timeout task, onStart and the disconnect and error cases put them
     * back to false.
     */
    private boolean mConnecting = false;
    /**
     * Set true only when the Zentri service broadcasts ACTION_CONNECTED; the BGX connection path
     * leaves it alone.
     */
    private boolean mConnected = false;

    // Timer / Handler
    private Handler mHandler;

    // Broadcast Receiver + Receiver IntentFilter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Built fresh in each onResume by initReceiverIntentFilter, right before mBroadcastReceiver is
     * registered with it.
     */
    private IntentFilter mReceiverIntentFilter;
    /**
     * Built in initServiceConnection and passed to both bindService and unbindService, so the same
     * object must stay in this field between those calls.
     */
    private ServiceConnection mConnection;

    // Timed Tasks
    private Runnable mConnectTimeoutTask;
    /**
     * Recreated in each onResume; startScan posts it and onPause and onStop remove it.
     */
    private Runnable mStopScanTask;

    // Permission Dialogs
    Dialog mPermissionRationaleDialog;

    // List of detected devices
    private ArrayList<Map<String, String>> scanResults;
    ArrayAdapter devicenamelistadapter;

    /**
     * Keeps only the last alert created by this class, since each new warning overwrites it, and
     * onDestroy dismisses that one.
     */
    private AlertDialog alert11;

    // address of the connected device
    String deviceAddress ="";
    /**
     * Makes sure the chooser dialog is built and posted only once per resume while quick connect
     * is off; onResume resets it to false.
     */
    Boolean onlyonce = false;

    /**
     * Records which path the status reply chose: 1 to 3 for V2 firmware and 4 to 6 for V3. Values
     * 2, 3, 5 and 6 open a screen at once; values 1 and 4 are read again when the final margin
     * reply arrives to pick a passcode screen.
     */
    int goToWhichPage =0;

    /**
     * Key of the last command sent, matched by the resend switch in
     * processDataThroughPLXBluetoothLib. Some keys differ from the command text ("set clock year
     * v2" records the firmware generation too), and an empty string matches no case.
     */
    String currentCommands = "";

    /**
     * Number of resends made for the current command; at three the resend path gives up, putting
     * it back to 0 and clearing currentCommands.
     */
    int retry =0;
    int connectpagestate =0;

    // for timing the different command for time response
    long startTime;
    long endTime;

    /**
     * Receiver for the BGX broadcasts, registered on this activity's context in onResume rather
     * than through LocalBroadcastManager.
     */
    private BroadcastReceiver bgxReceiver;


    private Runnable startScanningRunnable;

    /**
     * Sets up the screen and its buttons and starts the app update check. Receivers, tasks and the
     * service binding are left for onResume, so they are rebuilt each time the activity returns to
     * the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole dialogue, which can take minutes across the scan
        // and clock steps, and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_connect_page);
        // Only checks the location permission here and shows the rationale dialog when needed; the
        // grant result arrives later in onRequestPermissionsResult.
        requestPermissions();
        //set background
        mRelativeLayout = findViewById(R.id.connect_page_layout);
        // Loads the background image into the root layout through the app's Glide helper.
        GlideSetLayoutBackgroundImage.SetActivityRelativeLayoutBackgroundImage(this,mRelativeLayout);

        // check for app update
        new UpdateChecker(ConnectPageActivity.this)
                .setUpdateLabel("Update")
                .setRemindLabel("Not Now")
                .setRemindDays(1)
                .setForceCloseOnSkip(true)
                .setOnCallBack(new OnCallBack() {
                    // The update checker callback only logs what it was given and returns true.
                    @Override
                    public boolean Done(boolean is_success, boolean is_update_available, String new_version) {
                        System.out.println("is success=" + is_success + " is update available=" + is_update_available + " new version is" +new_version);
                        return true;
                    }
                })
                .checkUpdate();
        // Get Zentri Singleton Instance
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.getInstance().zentriOSBLEManager;

        // Create the handler
        mHandler = new Handler();

        // The shimmer view and its text are looked up here; nothing else in this class changes
        // them.
        textViewContainer = findViewById(R.id.connect_page_shimmer_view_container);
        textView =  findViewById(R.id.connect_page_shimmer_text_view);

        // The checkbox itself is only stored here; its clicks reach onCheckboxClicked, which
        // updates quickconnect.
        quickconnectcheckbox = findViewById(R.id.connect_page_quick_connect);

        exploreButton = findViewById(R.id.connect_page_explore_button);
        // Opens the V3 main screen directly, without the setup dialogue. deviceAddress is copied
        // into Constants first, so it carries whatever address the BGX path last stored, or the
        // empty string if none was found.
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectPageActivity.this, MainLegionThreeActivity.class);
                Constants.getInstance().deviceAddress = deviceAddress;
                startActivity(intent);

            }
        });

        connectButton = findViewById(R.id.connect_page_connect_button);
        // Each click posts the timeout again, in place of a pending one, and shows the loading
        // state. The button alternates between starting a scan and stopping it, and stopping also
        // resets both flags.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start the connection timeout
                mHandler.removeCallbacks(mConnectTimeoutTask);
                mHandler.postDelayed(mConnectTimeoutTask, CONNECT_TIMEOUT_MS);

                // The loading animation stays on until a screen change or the Dismiss button of a
                // warning dialog calls loadingFailed.
                connectButton.startLoading();

                if (!mConnected && !mConnecting) {
                    startScan();
                    mConnecting = true;
                } else {
                    stopScan();
                    mConnecting = false;
                    mConnected = false;
                }
            }
        });
        // init the connection to the regulator
        mHandler.postDelayed(mConnectTimeoutTask, CONNECT_TIMEOUT_MS);

    }

    /**
     * Puts both connection flags back to false so the first button press after returning starts a
     * fresh scan.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mConnected = false;
        mConnecting = false;
    }

    /**
     * Rebuilds every receiver, filter, task and handler before use, because onPause and onStop
     * release the previous ones. The connection timeout is posted here and cancelled only when a
     * connection event arrives or the activity pauses.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Allows the chooser dialog to be built again for this visit.
        onlyonce = false;
        connectpagestate =0 ;

        // init the scanned result list
        scanResults = new ArrayList<>();

        // getBroadcastReceiver assigns bgxReceiver itself and also returns it, so this assignment
        // stores the same object twice.
        bgxReceiver = getBroadcastReceiver();
        registerReceiver(bgxReceiver, getIntentFilter());

        // These four init calls must run before bindService and registerReceiver below, which use
        // the objects they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Started as well as bound, so the service does not depend only on the binding; onDestroy
        // stops it.
        startService(new Intent(ConnectPageActivity.this, ZentriOSBLEService.class));
        // Create the handler
        mHandler = new Handler();

        // Create our stop scan task
        mStopScanTask = new Runnable() {
            // Only calls stopScan, which stops the Zentri scan when a manager is present.
            @Override
            public void run() {
                stopScan();
            }
        };

        // Create our connection timeout task
        // Unless a connection removes it first, the task resets both flags and shows the range
        // warning, and the button reports failure once the warning is dismissed.
        mConnectTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Clears the flags and shows the warning on the main thread. Because the
                    // dialog cannot be cancelled, Dismiss is the one way to close it, and that is
                    // what switches the button to its failed state.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnecting = false;
                            mConnected = false;

                            if (mZentriOSBLEManager != null) {
                                mZentriOSBLEManager.isConnected();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectPageActivity.this);
                            builder.setTitle("Warning!");
                            builder.setMessage("Please ensure that you're within wireless range of Solar Regulator. Enable bluetooth and location services on this device.");
                            builder.setCancelable(false);

                            builder.setPositiveButton(
                                    "Dismiss",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            connectButton.loadingFailed();

                                        }
                                    });
                            alert11 = builder.create();
                            alert11.show();
                        }
                    });
                }
            };

        // timeout for connecting
        mHandler.postDelayed(mConnectTimeoutTask, CONNECT_TIMEOUT_MS);

        // binds to BLE service, registers receiver
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);
        // Registered only after initBroadcastReceiver and initReceiverIntentFilter have built
        // fresh objects above, so the local broadcasts from the Zentri service reach the current
        // receiver.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    /**
     * Removes the pending scan-stop and timeout tasks so neither fires while the screen is hidden.
     * When the service is bound it also drops both receivers and the binding, and it swaps in a
     * quiet timeout task.
     */
    @Override
    protected void onPause() {
        super.onPause();
        connectpagestate = 0;
        // clear callbacks, unbind, unregister
        mHandler.removeCallbacks(mStopScanTask);
        mHandler.removeCallbacks(mConnectTimeoutTask);

        // mBound becomes true only in onServiceConnected, so the releases inside run only after a
        // binding succeeded; putting it back to false keeps onStop from repeating them.
        if (mBound) {
            if(mBroadcastReceiver != null) {
                mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

            }

            if(bgxReceiver != null){
                unregisterReceiver(bgxReceiver);
            }

            unbindService(mConnection);
            mBound = false;
        }


        // The pending range warning is removed above, and the timeout task is replaced with one
        // that only resets the flags and shows no dialog.
        mConnectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnecting = false;
                        mConnected = false;

                        if (mZentriOSBLEManager != null) {
                            mZentriOSBLEManager.isConnected();
                        }
                    }
                });
            }
        };
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

    }


    /**
     * onStop
     */
    @Override
    protected void onStop() {
        // Removes the pending scan stop again, and releases the receivers and binding only if
        // mBound is still true at this point.
        super.onStop();
        mHandler.removeCallbacks(mStopScanTask);

        if (mBound) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            unbindService(mConnection);
            unregisterReceiver(bgxReceiver);

            mBound = false;
        }
    }

    /**
     * Initialize the Manager's BroadcastManager
     */
    public void initBroadcastManager () {
        // The application context is used so the manager instance outlives this activity.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Initialisiation of receiving intent filter
     */
    public void initReceiverIntentFilter () {
        // These five action names must match the case labels in mBroadcastReceiver; an action
        // handled there but not listed here is never delivered to it.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * Builds the callback used by bindService. Once the service is bound it takes the service's
     * manager, sets it to text receive mode and sends "$" with a carriage return, which is the
     * first command of the dialogue.
     */
    private void initServiceConnection(){
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // From here on, onPause and onStop know a binding exists and must be released.
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                // setMode and setReceiveMode configure the manager before any data is written;
                // STRING mode makes replies arrive as ACTION_STRING_DATA_READ text.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

                // Cleared before "$" is sent so that the reply to it is read from an empty buffer.
                tempStringLongString.setLength(0);

                mZentriOSBLEManager.writeData("$" + '\r');

                // Recording "$" lets the resend path send it again, and startTime lets the
                // configuration mode branch log how long the reply took.
                currentCommands = "$";
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only the flag is cleared; mService and the manager keep their last values.
                mBound = false;
            }
        };
    }


    /**
     * Turns each BGX action string into a number from 0 to 4, or -1 for any other action, then
     * handles the discovered, data and connection status codes. Codes 4 and -1 reach the default
     * case and do nothing.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int message;
                switch (action) {
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        message = 0;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        message = 3;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        message = 2;
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        message = 1;
                        break;
                    case "com.silabs.bgx.intent.scan-mode-change":
                        message = 4;
                        break;
                    default:
                        message = -1;
                }
                switch (message) {
                    // device discovered
                    case 0:
                        // The discovery extra is a map holding at least "uuid" and "name"; the
                        // uuid becomes the working deviceAddress before the stored list is
                        // checked.
                        HashMap<String, String> device = (HashMap<String, String>) intent.getSerializableExtra("DeviceRecord");
                        deviceAddress = device.get("uuid");

                        boolean deviceFound = false;
                        // Walks the stored results in order. A stored entry whose name contains
                        // "LSolarSR" moves deviceAddress to that entry's address, so once such a
                        // device is stored every later discovery connects to it. For example, with
                        // A stored under such a name and B now discovered, deviceAddress becomes
                        // A, matches A, B is not stored, and the connect goes to A.
                        for (int i = 0; i < scanResults.size(); i++) {
                            Map<String, String> listItem = scanResults.get(i);
                            String itemAddress = listItem.get("uuid");
                            final String diveceName = listItem.get("name");

                            if(diveceName.contains("LSolarSR")){
                                deviceAddress = itemAddress;
                            }

                            // Addresses are compared without regard to letter case, so the same
                            // device reported in different case is stored only once.
                            if (deviceAddress.toLowerCase().equals(itemAddress.toLowerCase())) {
                                deviceFound = true;
                                break;
                            }
                        }
                        // With an empty list the loop body never runs, so the first discovery is
                        // always stored and becomes the connect target.
                        if (!deviceFound) {
                            scanResults.add(device);
                            deviceAddress = device.get("uuid");
                            Log.d("bgx", " Found device ------- " + scanResults);


                        }

                        // connect to the device
                        BGXpressService.startActionBGXConnect(context,deviceAddress);
                        // The connect action is sent on each discovery event, not only for newly
                        // stored devices.
                        break;

                    // data received
                    case 1:
                        // Carriage returns are removed and the text is appended unconditionally,
                        // unlike the Zentri path, which skips repeated chunks.
                        StringBuffer dataReceived2 = new StringBuffer();
                        dataReceived2.append(intent.getStringExtra("data"));
                        String str = dataReceived2.toString();
                        str = str.replaceAll("\r", "");
                        tempStringLongString.append(str);

                        // received the complete string from the build in hardware bluetooth received
                        Log.d("before assign string","Connect page BGX received string ------ " + str);
                        Log.d("before assign string","BGX before received string device address ------ " + deviceAddress);
                        // The same step processor serves both stacks; it acts only once the buffer
                        // holds a ">" prompt.
                        processDataThroughPLXBluetoothLib(context,deviceAddress, intent,dataReceived2);

                    // mode state change
                    case 2:
                        Log.d("bgx_dbg","BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                    // connection status change
                    case 3:
                        // The status arrives as a serializable enum extra; a missing extra gives
                        // null, and the null check below then skips the switch.
                        BGX_CONNECTION_STATUS connectionStatus =
                                (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");


                        if(connectionStatus!=null){
                            switch (connectionStatus) {
                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");

                                    // Set the ACKs to be true.
                                    BGXpressService.setBGXAcknowledgedReads(deviceAddress,true);
                                    // Acknowledged reads and writes are turned on for this device
                                    // address before the first command is written to it.
                                    BGXpressService.setBGXAcknowledgedWrites(deviceAddress,true);

                                    // Publishes the address for later screens, and cancels the
                                    // range warning because a connection now exists.
                                    Constants.getInstance().deviceAddress = deviceAddress;
                                    mHandler.removeCallbacks(mConnectTimeoutTask);

                                    // Stop scanning after successful connection
                                    BGXpressService.startActionStopScan(context);

                                    // after connected, send $ sign to enter the configuration mode
                                    sendingStringThroughPLXBluetoothLib(context, "$" + '\r',deviceAddress);
                                    // Connecting through BGX stops the BGX scan and sends "$" so
                                    // the dialogue starts on this stack as well; the other status
                                    // values are only logged.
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
                        break;

                    default:
                        break;
                }
            }
        };
        return  bgxReceiver;
    }

    /**
     * Initialise broadcast receiver to handle receiving intents
     */
    private void initBroadcastReceiver() {
        // Handles the Zentri service's local broadcasts: scan results pick a device, the connect
        // and error actions update the flags, and string data feeds the step processor.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {


                    // Marks the link as up and cancels the range warning, then clears the buffer
                    // and sends "$" again so the dialogue starts on the newly connected device, as
                    // onServiceConnected does on binding.
                    case "ACTION_CONNECTED":
                        String devName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: "+devName);
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);

                        mZentriOSBLEManager.writeData("$" + '\r');
                        currentCommands = "$";
                        startTime = System.currentTimeMillis();
                        break;
                    case "ACTION_DISCONNECTED":
                        // Only the flag changes; the dialogue state and the buffer are left as
                        // they are.
                        mConnected = false;
                        break;

                    case "ACTION_SCAN_RESULT":
                        name = ZentriOSBLEService.getData(intent);
                        // A name matching six colon-separated pairs of hex digits, such as one
                        // shaped like AA:BB:CC:DD:EE:FF, is a bare address rather than a real name
                        // and is skipped, as is a null name.
                        if (name != null && !Pattern.matches(PATTERN_MAC_ADDRESS, name)) { // filter out MAC addresses

                            Log.d("", "onReceive: device name ====== " + name);

                            // Without quick connect, each name that quick connect would take (below)
                            // goes into Constants.deviceNameList, and a chooser listing it is built
                            // once, shown 15 seconds later, and then scanning stops.
                            if(!quickconnect) {
                                if (!name.contains("YingSR") && !name.contains("Legion") && !name.contains("Kiwi") && !name.contains("kiwi") && !name.contains("LSolarSR")) {
                                    break;
                                }
                                // Duplicate names are kept out, so each regulator appears in the
                                // chooser once however often it is reported.
                                if (!Constants.getInstance().deviceNameList.contains(name)) {
                                    Constants.getInstance().deviceNameList.add(name);
                                }
                                // The first matching name builds the dialog and posts it. Later
                                // matches only add their names to the shared list, which the
                                // adapter reads when the dialog is shown.
                                if(!onlyonce) {

                                    final ArrayList<String> deviceNameList = Constants.getInstance().deviceNameList;
                                    // The adapter is given the Constants list itself, so names
                                    // added during the 15 second wait are in it when the dialog
                                    // opens.
                                    final ArrayAdapter devicenamelistadapter = new ArrayAdapter<String>(ConnectPageActivity.this, android.R.layout.simple_list_item_1, deviceNameList);
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(ConnectPageActivity.this);
                                    // Not cancelable, so the dialog closes only by picking an
                                    // entry.
                                    builder.setCancelable(false);
                                    builder.setTitle("Solar Regulators Detected")
                                            .setAdapter(devicenamelistadapter, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // As with quick connect, a "YingSR", "Legion" or
                                                    // "Kiwi" entry connects through the Zentri
                                                    // manager by name. An "LSolarSR" entry instead stops
                                                    // this scan and starts a BGX scan, whose discovery
                                                    // events do the connecting.
                                                    String picked = Constants.getInstance().deviceNameList.get(i);
                                                    if(picked.contains("YingSR") || picked.contains("Legion") || picked.contains("Kiwi") || picked.contains("kiwi")) {
                                                        mZentriOSBLEManager.connect(Constants.getInstance().deviceNameList.get(i));
                                                        Constants.getInstance().solarRegulatorVersion = "AMS";
                                                    }
                                                    if(Constants.getInstance().deviceNameList.get(i).contains("LSolarSR")) {
                                                        stopScan();
                                                        Constants.getInstance().solarRegulatorVersion = "BGX";
                                                        BGXpressService.startActionStartScan(context);
                                                        stopScan();
                                                    }
                                                }
                                            });



                                    //set 15 seconds delay for showing the regulator detected window
                                    new Handler().postDelayed(new Runnable() {
                                        // After 15 seconds the chooser is shown and the Zentri
                                        // scan stops, so no names are added once the user can
                                        // pick.
                                        @Override
                                        public void run() {
                                            builder.show();
                                            stopScan();
                                        }
                                    }, 15000);

                                    // Set right after posting, so later scan results skip the
                                    // block above.
                                    onlyonce = true;
                                }
                            } else {

                                // The first name with one of the Zentri fragments is connected by
                                // name and the scan stops. A "LSolarSR" name instead stops the
                                // Zentri scan and starts a BGX scan, and that scan's discovery
                                // events connect through bgxReceiver. Names with none of these are
                                // ignored.
                                if(name.contains("YingSR") || name.contains("Legion") || name.contains("Kiwi") || name.contains("kiwi")) {
                                    mZentriOSBLEManager.connect(name);
                                    Constants.getInstance().solarRegulatorVersion = "AMS";
                                    stopScan();
                                } else if(name.contains("LSolarSR")) {
                                    stopScan();
                                    Constants.getInstance().solarRegulatorVersion = "BGX";
                                    BGXpressService.startActionStartScan(context);
                                    stopScan();
                                }
                            }

                        }
                        break;
                    // Only CONNECT_FAILED is acted on. A failure while connecting clears
                    // mConnecting so the next press scans again, and any other flag state clears
                    // mConnected; other error codes change nothing.
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    case "ACTION_STRING_DATA_READ":
                        // Carriage returns are stripped first. A one-character chunk, such as a
                        // lone ">" prompt, is always appended; a longer chunk is skipped when it
                        // equals the buffer or is already inside it, so a repeated delivery of the
                        // same text is not doubled.
                        StringBuffer dataReceived = new StringBuffer();
                        dataReceived.append(ZentriOSBLEService.getData(intent));

                        String str = dataReceived.toString();
                        str = str.replaceAll("\r", "");
                        Log.d("before assign string","onReceive: "+ str);

                        if(str.length()==1){
                            tempStringLongString.append(str);
                        }
                        else {
                            // skip strings that have already been received
                            if (tempStringLongString.toString().equals(str)) {

                            } else if (tempStringLongString.toString().contains(str)) {

                            } else {
                                tempStringLongString.append(str);
                            }

                        }


                        Log.d("tempstringlongstring", "AMS received string ------ "+tempStringLongString);

                        // deviceAddress here is the address last set by the BGX path; the AMS
                        // stack writes through the manager and does not use it.
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,dataReceived);

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Chooses the stack from Constants.solarRegulatorVersion, set when a device was picked: "AMS"
     * writes through the Zentri manager and "BGX" sends a write action for the given address. Any
     * other value sends nothing.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString,String deviceAddress){
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Runs the setup dialogue as a chain of text matches on the buffered reply. Each branch tests
     * the whole buffer with contains, the first match wins, and most branches clear the buffer,
     * send the next command and record its key in currentCommands. The order of the branches
     * matters wherever one reply could contain the text of more than one.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {


        // if the $ sign was not recognised, send str
        if(tempStringLongString.toString().contains("Unknown command")){
            // An "Unknown command" reply to "$" gets "str" sent as the other way into
            // configuration, checked before the prompt test below.
            tempStringLongString.setLength(0);
            sendingStringThroughPLXBluetoothLib(context, "str" + '\r',deviceAddress);
            currentCommands = "str";

        }



        // a reply ending with the > prompt is complete and can be processed
        if  ( tempStringLongString.toString().contains(">")){
            endTime = System.currentTimeMillis();

            // Configuration mode was entered: the round trip since "$" is logged, the version is
            // requested next, and connectedOrNot is set for later calibration screens.
            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {
                // get the end time after the reply string has received
                endTime = System.currentTimeMillis();
                //calculate the differences
                long timeDiff = endTime - startTime;

                Log.i(TAG, "onReceive: run time for start =========== " + startTime);
                Log.i(TAG, "onReceive: run time for end ============= " + endTime);
                Log.i(TAG, "onReceive: run time for dollar sign ===== " + timeDiff);

                tempStringLongString.setLength(0);
                // for getting the version number
                sendingStringThroughPLXBluetoothLib(context, "get ver" + '\r',deviceAddress);
                currentCommands = "get ver";

                // set connecting status, this variable will be used when set to calibration setting on correct regulator
                Constants.getInstance().connectedOrNot = true;

            // if regulator is legion solar regulator, no matter v2 or v3, regulator should be detected as legion regulator
            } else if(tempStringLongString.toString().contains("Legion Solar") && tempStringLongString.toString().contains("V2")) {
                // A version reply naming "Legion Solar" with "V2" marks V2 firmware and starts the
                // clock steps with the year; the "V3" branch below does the same with "v3". The
                // stored generation later decides the status command and the end of the chain.
                Constants.getInstance().v2orv3 = "v2";
                // The year is two digits from getDateAndTimeYear followed by a space and a
                // carriage return.
                String getClockYear = "set clock year " + getDateAndTimeYear() + " " + '\r';

                Log.d(TAG, "onReceive: set clock year string ===== " + getClockYear);
                tempStringLongString.setLength(0);
                //sending set clock year command
                sendingStringThroughPLXBluetoothLib(context, getClockYear ,deviceAddress);
                currentCommands = "set clock year v2";

            } else if(tempStringLongString.toString().contains("Legion Solar") && tempStringLongString.toString().contains("V3")){
                Constants.getInstance().v2orv3 = "v3";

                String getClockYear = "set clock year " + getDateAndTimeYear() + " " + '\r';
                Log.d(TAG, "onReceive: set clock year string ===== " + getClockYear);

                tempStringLongString.setLength(0);

                // sending set clock year command
                sendingStringThroughPLXBluetoothLib(context, getClockYear,deviceAddress);
                currentCommands = "set clock year";

            } else if(tempStringLongString.toString().contains("Invalid command") && !tempStringLongString.toString().contains("Locked")){
                // An invalid command reply without "Locked" sends "$" again. This test excludes
                // "Locked" so that the locked reply falls through to the passcode branch below.
                sendingStringThroughPLXBluetoothLib(context, "$" + '\r',deviceAddress);

            } else if(tempStringLongString.toString().contains("Locked: Invalid command")) {
                // A locked regulator sends the user to the passcode entry screen with the device
                // address published in Constants.
                Intent intent1 = new Intent(this, SecurityEnterPasscodeConnect.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Constants.getInstance().deviceAddress = deviceAddress;
                startActivity(intent1);

            }
            // SECOND STEP set the month to current month
            else if(tempStringLongString.toString().contains("year set to")){
                // The clock is set one field at a time: each "… set to" confirmation sends the
                // next field in the order year, month, day, hour, minute, and then "get clock".
                // Each field is read from the phone's clock just as it is sent.
                Log.d(TAG, "onReceive: tempstring year set to ====== " + tempStringLongString);

                String getClockMonth = "set clock month " + getDateAndTimeMonth() + " " + '\r';

                Log.d(TAG, "onReceive: set clock month string ===== " + getClockMonth);
                tempStringLongString.setLength(0);

                // send the set clock month
                sendingStringThroughPLXBluetoothLib(context, getClockMonth,deviceAddress);
                currentCommands = "set clock month";
            }

            // THIRD STEP set the day to current day
            else if(tempStringLongString.toString().contains("month set to")){
                Log.d(TAG, "onReceive: tempstring month set to ====== " + tempStringLongString);

                String getClockDay = "set clock day " + getDateAndTimeDay() + " " + '\r';

                Log.d(TAG, "onReceive: set clock day string ===== " + getClockDay);
                tempStringLongString.setLength(0);

                // send the set clock day
                sendingStringThroughPLXBluetoothLib(context, getClockDay,deviceAddress);
                currentCommands = "set clock day";


            }

            // FORTH STEP set the hour to current hour
            else if(tempStringLongString.toString().contains("day set to")){
                Log.d(TAG, "onReceive: tempstring day set to ====== " + tempStringLongString);

                String getClockHour = "set clock hour " + getDateAndTimeHour() + " " + '\r';

                Log.d(TAG, "onReceive: set clock hour string ===== " + getClockHour);
                tempStringLongString.setLength(0);

                // send the set clock hour
                sendingStringThroughPLXBluetoothLib(context, getClockHour,deviceAddress);
                currentCommands = "set clock hour";
            }

            // FIFTH STEP set the minute to current minute
            else if(tempStringLongString.toString().contains("hour set to")){
                Log.d(TAG, "onReceive: tempstring hour set to ====== " + tempStringLongString);

                String getClockMintue = "set clock minute " + getDateAndTimeMintue() + " " + '\r';

                Log.d(TAG, "onReceive: set clock minute string ===== " + getClockMintue);
                tempStringLongString.setLength(0);

                // send the set clock minute
                sendingStringThroughPLXBluetoothLib(context, getClockMintue,deviceAddress);
                currentCommands = "set clock minute";
            }

            // SIXTH STEP recheck the clock
            else if(tempStringLongString.toString().contains("minute set to")){
                // All five fields are confirmed; reading the clock back is the last clock step.
                Log.d(TAG, "onReceive: tempstring minute set to ====== " + tempStringLongString);

                tempStringLongString.setLength(0);

                // send the get clock
                sendingStringThroughPLXBluetoothLib(context, "get clock" + '\r',deviceAddress);
                currentCommands = "get clock";

            }
            // GET CLOCK STEP
            else if(tempStringLongString.toString().contains("Date:")) {

                // The "Date:" reply to get clock leads V2 firmware straight to "get sr status",
                // while V3 first gets "set printdiag 0" and reaches the status request through the
                // printdiag branch. If v2orv3 holds neither value, nothing is sent.
                if (Constants.getInstance().v2orv3.equals("v2")) {
                    tempStringLongString.setLength(0);

                    sendingStringThroughPLXBluetoothLib(context, "get sr status" + '\r',deviceAddress);
                    currentCommands = "get sr status v2";

                } else if (Constants.getInstance().v2orv3.equals("v3")) {
                    tempStringLongString.setLength(0);

                    sendingStringThroughPLXBluetoothLib(context, "set printdiag 0" + '\r',deviceAddress);
                    currentCommands = "set printdiag";
                }
            }
            // if printdiag has been set to
            else if(tempStringLongString.toString().contains("printdiag set to")){
                // printdiag is confirmed, so V3 now asks for the same status as V2; the key is
                // kept distinct from the V2 one.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get sr status" + '\r',deviceAddress);
                currentCommands = "get sr status";
            }
            // get the stored value of regulator is calibrated or not and get the value of phase learned or regulator learned
            else if (tempStringLongString.toString().contains("SolarRegulatorConfigured")&& tempStringLongString.toString().contains("PhasesLearn")) {
                // The status reply carries two one-character flags. The regulator flag is read at
                // the fixed index 27, so the buffer needs at least 28 characters; the phases flag
                // is the character just before the last one. With a 60-character buffer, for
                // example, substring(58, 59) reads index 58.
                Log.d(TAG, "re-initialize sb string ==== " + sb);

                Log.d(TAG, "onReceive: tempstring ============ " + tempStringLongString);

                String regulatorLearnResult = tempStringLongString.substring(27, 28);
                String phasesLearnResult = tempStringLongString.substring(tempStringLongString.length() - 2, tempStringLongString.length() - 1);

                Log.d(TAG, "onReceive: regulator settled or not result ==== " + regulatorLearnResult + " phases learned or not result ==== " + phasesLearnResult );

                if (Constants.getInstance().v2orv3.equals("v2")) {
                    // V2: regulator "1" with phases not "1" opens the calibration instructions
                    // (page 2), and both "1" opens the V2 main screen (page 3). If neither is "1",
                    // page 1 is recorded and the modem test runs. Phases "1" with the regulator
                    // not "1" matches neither inner branch, so nothing is opened or sent.
                    if (regulatorLearnResult.equals("1") || phasesLearnResult.equals("1")){
                        // go to calibration instruction page
                        if (regulatorLearnResult.equals("1") && !phasesLearnResult.equals("1")) {
                            goToWhichPage = 2;
                            Intent intent1 = new Intent(ConnectPageActivity.this, CalibrationInstructionActivity.class);
                            Constants.getInstance().deviceAddress = deviceAddress;

                            startActivity(intent1);

                        // v2: phases learned
                        } else if (regulatorLearnResult.equals("1") && phasesLearnResult.equals("1")) {
                            // go to main activity
                            goToWhichPage = 3;
                            Intent intent1 = new Intent(ConnectPageActivity.this, MainActivity.class);
                            Constants.getInstance().deviceAddress = deviceAddress;
                            startActivity(intent1);

                        }

                    // v2: no regulator has settled or phase has learned, run test modem
                    } else {


                        goToWhichPage = 1;

                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(context, "test modem" + '\r',deviceAddress);
                        currentCommands = "test modem";
                    }
                } else if (Constants.getInstance().v2orv3.equals("v3")){
                    // V3 uses the same two flags: regulator only gives the calibration method
                    // chooser (page 5), and both give the V3 main screen (page 6). Otherwise
                    // regulator "2" with phases "5" sends "init newsr", and any other pair runs
                    // the modem test; both record page 4.
                    if (regulatorLearnResult.equals("1") || phasesLearnResult.equals("1")){
                        // go to calibration method page
                        if (regulatorLearnResult.equals("1") && !phasesLearnResult.equals("1")) {
                            goToWhichPage = 5;
                            Intent intent1 = new Intent(ConnectPageActivity.this, ChooseCalibrationMethodActivity.class);
                            Constants.getInstance().deviceAddress = deviceAddress;

                            startActivity(intent1);

                        // v3: phases learned
                        } else if (regulatorLearnResult.equals("1") && phasesLearnResult.equals("1")) {
                            // go to main activity
                            goToWhichPage = 6;
                            Intent intent1 = new Intent(ConnectPageActivity.this, MainLegionThreeActivity.class);
                            Constants.getInstance().deviceAddress = deviceAddress;
                            startActivity(intent1);

                        }

                    } else {
                        if (regulatorLearnResult.equals("2") && phasesLearnResult.equals("5")) {
                            goToWhichPage = 4;

                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(context, "init newsr" + '\r',deviceAddress);
                            currentCommands = "init newsr";

                        } else  {
                            // for any other remaining result, run test modem
                            goToWhichPage = 4;
                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(context, "test modem" + '\r',deviceAddress);
                            currentCommands = "test modem";


                        }
                    }


                }

                // clear string builder after read the last two sign
                sb.setLength(0);

            }
            // if init new sr done
            else if(tempStringLongString.toString().contains("init new sr done")){
                // already reinitiated the regulator, sending test modem for check the modem
                tempStringLongString.setLength(0);

                // After "init new sr done" the modem is tested next, the same step the status
                // branch runs for a regulator that is not yet set up.
                sendingStringThroughPLXBluetoothLib(context, "test modem" + '\r',deviceAddress);
                currentCommands = "test modem";
            }
            // test modem timed out
            else if(tempStringLongString.toString().contains("Testing Modem Connection: Timeout")){
                // no wireless connection detected
                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectPageActivity.this);
                // A modem test timeout shows the same range warning as the connection timeout and
                // sends nothing, so the dialogue stops until the user retries; Dismiss marks the
                // button as failed.
                builder.setTitle("Warning!");
                builder.setMessage("Please ensure that you're within wireless range of Solar Regulator. Enable bluetooth and location services on this device.");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                connectButton.loadingFailed();

                            }
                        });
                alert11 = builder.create();
                alert11.show();

            }
            else if (tempStringLongString.toString().contains("Passed")) {
                // if the test modem has been passed, set the regulator's current value
                tempStringLongString.setLength(0);

                // set the phasecurrentmulta to value 100
                sendingStringThroughPLXBluetoothLib(context, "set phasecurrentmulta 100" + '\r',deviceAddress);
                // A passed modem test starts the current settings: phase A multiplier to 100, then
                // phase B, then the two inverter margins.
                currentCommands = "set phasecurrentmulta 100";
            }
            else if (tempStringLongString.toString().contains("phaseacurrentmultiplier set to 100")) {
                // already set the multiplier to 100, going to set the phaseb
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, "set phasecurrentmultb 100" + '\r',deviceAddress);
                currentCommands = "set phasecurrentmultb 100";

            }
            else if (tempStringLongString.toString().contains("phasebcurrentmultiplier set to 100")){

                tempStringLongString.setLength(0);
                // set the invertercurrentmargina
                if(Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                    // Inverter margin A is set to 130 for BGX regulators and 115 for all others;
                    // margin B below follows the same rule.
                    sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmargina 130" + '\r',deviceAddress);
                } else {
                    sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmargina 115" + '\r',deviceAddress);

                }
                currentCommands = "set invertercurrentmargina 115";

            }
            else if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to")) {

                // The device confirms margin A with the text "invphaseatotalproducingmarginpercent
                // set to", not with the command's own name, which is why that text triggers margin
                // B.
                tempStringLongString.setLength(0);
                // set the invertercurrentmarginb
                if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
                    sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 130" + '\r',deviceAddress);

                } else {
                    sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 115" + '\r',deviceAddress);

                }
                currentCommands = "set invertercurrentmarginb 115";
            }
            else if (tempStringLongString.toString().contains("invphasebtotalproducingmarginpercent set to")) {
                // for v2, set passcode as default, no need to run bc battery night


                if (Constants.getInstance().v2orv3.equals("v2")) {

                    // V2 ends here. Page 1 opens SetPasscodeActivity and page 4 opens
                    // SetPasscodeLegionThreeActivity; pages 2 and 3 already opened their screens
                    // from the status branch, so nothing happens for them.
                    if(goToWhichPage == 1){

                        Intent intent1;

                        // just go to set passcode page
                        intent1 = new Intent(this, SetPasscodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Constants.getInstance().deviceAddress = deviceAddress;

                        startActivity(intent1);
                    } else if (goToWhichPage == 2){

                    } else if(goToWhichPage == 3) {

                    } else if(goToWhichPage == 4) {

                        Intent intent1 = new Intent(this, SetPasscodeLegionThreeActivity.class);
                        Constants.getInstance().deviceAddress = deviceAddress;
                        startActivity(intent1);
                    }

                } else if (Constants.getInstance().v2orv3.equals("v3")){

                    // enter the bc battery night
                    tempStringLongString.setLength(0);
                    // V3 takes two more steps before finishing: battery night use, then the AC sum
                    // margin.
                    sendingStringThroughPLXBluetoothLib(context, "set bcusebatterynight 1" + '\r',deviceAddress);
                    currentCommands = "set bcusebatterynight 1";

                }




            }
            else if (tempStringLongString.toString().contains("bcusebattnight set to:")){
                // if the bc battery has been set, go set acsumpercentmargin
                tempStringLongString.setLength(0);
                // The AC sum margin is "085" for BGX regulators and "100" for all others, sent as
                // the text shown.
                if (Constants.getInstance().solarRegulatorVersion.equals("BGX")){
                    sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 085" + '\r',deviceAddress);

                } else {
                    sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 100" + '\r',deviceAddress);

                }
                currentCommands = "set acsumpercentmargin 100";
            }
            else if (tempStringLongString.toString().contains("acsumpercentmargin set to")){


                // V3 ends here with the same page dispatch as the V2 end above.
                if(goToWhichPage == 1){

                    Intent intent1;
                    // just go to set passcode page
                    intent1 = new Intent(this, SetPasscodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Constants.getInstance().deviceAddress = deviceAddress;

                    startActivity(intent1);
                } else if (goToWhichPage == 2){

                } else if(goToWhichPage == 3) {

                } else if(goToWhichPage == 4) {

                    // go to set passcode page
                    Intent intent1 = new Intent(this, SetPasscodeLegionThreeActivity.class);
                    Constants.getInstance().deviceAddress = deviceAddress;
                    startActivity(intent1);
                }


            }// for unknown string
            else {

                // resend the last command, up to three times
                if (retry < 3){
                    // A complete reply that matched no branch resends the command named by
                    // currentCommands. With retry at 0, 1 and 2 the command is resent and retry
                    // rises; a fourth unmatched reply finds retry at 3, puts it back to 0 and
                    // empties currentCommands, ending the resends.
                    tempStringLongString.setLength(0);

                    switch (currentCommands) {
                        // here need to resend the command if no reply
                        case "$":
                            sendingStringThroughPLXBluetoothLib(context, "$" + '\r',deviceAddress);
                            break;

                        case "str":
                            sendingStringThroughPLXBluetoothLib(context, "str" + '\r', deviceAddress);
                            break;

                        case "get ver":
                            sendingStringThroughPLXBluetoothLib(context, "get ver" + '\r', deviceAddress);
                            break;

                        case "set clock year v2":
                            // The two year keys also restore v2orv3, so a resend keeps the
                            // firmware generation the later steps depend on.
                            Constants.getInstance().v2orv3 = "v2";


                            String getClockYear = "set clock year " + getDateAndTimeYear() + " " + '\r';

                            Log.d(TAG, "onReceive: set clock year string ===== " + getClockYear);

                            //sending set clock year command
                            sendingStringThroughPLXBluetoothLib(context, getClockYear, deviceAddress);
                            break;
                        case "set clock year":
                            Constants.getInstance().v2orv3 = "v3";


                            getClockYear = "set clock year " + getDateAndTimeYear() + " " + '\r';
                            Log.d(TAG, "onReceive: set clock year string ===== " + getClockYear);


                            // sending set clock year command
                            sendingStringThroughPLXBluetoothLib(context, getClockYear, deviceAddress);
                            break;

                        case "set clock month":
                            String getClockMonth = "set clock month " + getDateAndTimeMonth() + " " + '\r';

                            Log.d(TAG, "onReceive: set clock month string ===== " + getClockMonth);

                            // send the set clock month
                            sendingStringThroughPLXBluetoothLib(context, getClockMonth, deviceAddress);
                            break;

                        case "set clock day":
                            String getClockDay = "set clock day " + getDateAndTimeDay() + " " + '\r';

                            Log.d(TAG, "onReceive: set clock day string ===== " + getClockDay);

                            // send the set clock day
                            sendingStringThroughPLXBluetoothLib(context, getClockDay, deviceAddress);
                            break;

                        case "set clock hour":
                            String getClockHour = "set clock hour " + getDateAndTimeHour() + " " + '\r';

                            Log.d(TAG, "onReceive: set clock hour string ===== " + getClockHour);

                            // send the set clock hour
                            sendingStringThroughPLXBluetoothLib(context, getClockHour, deviceAddress);
                            break;

                        case "set clock minute":
                            String getClockMintue = "set clock minute " + getDateAndTimeMintue() + " " + '\r';

                            Log.d(TAG, "onReceive: set clock minute string ===== " + getClockMintue);

                            // send the set clock minute
                            sendingStringThroughPLXBluetoothLib(context, getClockMintue, deviceAddress);
                            break;

                        case "get clock":
                            sendingStringThroughPLXBluetoothLib(context, "get clock" + '\r', deviceAddress);
                            break;

                        case "get sr status v2":
                            sendingStringThroughPLXBluetoothLib(context, "get sr status" + '\r', deviceAddress);
                            break;

                        case "set printdiag":
                            sendingStringThroughPLXBluetoothLib(context, "set printdiag 0" + '\r', deviceAddress);
                            break;

                        case "get sr status":
                            sendingStringThroughPLXBluetoothLib(context, "get sr status" + '\r', deviceAddress);
                            break;

                        case "test modem":
                            sendingStringThroughPLXBluetoothLib(context, "test modem" + '\r', deviceAddress);
                            break;

                        case "init newsr":
                            sendingStringThroughPLXBluetoothLib(context, "init newsr" + '\r', deviceAddress);
                            break;

                        case "set phasecurrentmulta 100":
                            sendingStringThroughPLXBluetoothLib(context, "set phasecurrentmulta 100" + '\r', deviceAddress);
                            break;

                        case "set phasecurrentmultb 100":
                            sendingStringThroughPLXBluetoothLib(context, "set phasecurrentmultb 100" + '\r', deviceAddress);
                            break;

                        case "set invertercurrentmargina 115":
                            sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmargina 115" + '\r', deviceAddress);
                            break;

                        case "set invertercurrentmarginb 115":
                            sendingStringThroughPLXBluetoothLib(context, "set invertercurrentmarginb 115" + '\r', deviceAddress);
                            break;

                        case "set bcusebatterynight 1":
                            sendingStringThroughPLXBluetoothLib(context, "set bcusebatterynight 1" + '\r', deviceAddress);
                            break;

                        case "set acsumpercentmargin 100":
                            sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 100" + '\r', deviceAddress);
                            break;
                    }

                    // Counts the resend even when currentCommands is empty and no case matched, so
                    // such replies still use up tries.
                    retry += 1;
                } else {
                    retry =0;
                    currentCommands ="";
                }


            }
            // always clear the stringBuffer no matter what happened above
            tempStringLongString.setLength(0);

        } else {
            // A reply still without a prompt leaves the buffer to keep growing and starts the
            // resend count over.
            retry =0;
            currentCommands ="";
        }
    }






    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Stops the service started in onResume and dismisses any dialog this class still holds,
        // so no dialog window outlives the activity.
        super.onDestroy();
        stopService(new Intent(ConnectPageActivity.this, ZentriOSBLEService.class));
        if (mPermissionRationaleDialog != null) {
            mPermissionRationaleDialog.dismiss();
        }
        if (alert11!= null) {
            alert11.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on this screen.
        return;
    }

    /*-------------------------------------------
     *
     * BEGIN: Enable BLE / Permissions Functions
     *
     *-------------------------------------------
     */
    private void startBLEEnableIntent(){
        // Shows the system prompt to turn Bluetooth on; its result comes back under
        // BLE_ENABLE_REQ_CODE.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, BLE_ENABLE_REQ_CODE);
    }
    /*-------------------------------------------
     *
     * END: Enable BLE / Permissions Functions
     *
     *-------------------------------------------
     */

    /*---------------------------------
     *
     * BEGIN: Basic Scanning Functions
     *
     *--------------------------------
     */
    private void startScan(){
        // Does nothing until a manager exists. The scan itself runs on the main thread, and
        // mStopScanTask, created in onResume, is posted to end it after SCAN_PERIOD.
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });

            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    private void stopScan(){
        // Only stops the Zentri scan; a BGX scan started from the scan result handler is stopped
        // separately when BGX reports a connection.
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });

        }
    }
    /*-------------------------------
     *
     * END: Basic Scanning Functions
     *
     *-------------------------------
     */



    public void onCheckboxClicked(View view) {

        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        if (view.getId() == R.id.connect_page_quick_connect) {
            // Takes effect from the next scan result; a chooser dialog already posted still
            // appears.
            quickconnect = checked;
        }
    }



    private IntentFilter getIntentFilter(){
        // Only the four "intent" actions that bgxReceiver maps to codes 0 to 3 lead to any work
        // there; the other listed actions reach its default case.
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
    /*-----------------------------------
     *
     * BEGIN: Request Permission Handlers
     *
     *-----------------------------------
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted location permission goes on to check Bluetooth; a denial does nothing
        // further here.
        if(requestCode == LOC_ENABLE_REQ_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                requirementsMet();
            }
        }
    }

    private boolean requirementsMet(){
        // If the manager reports it is not initialised, the user is asked to turn Bluetooth on;
        // otherwise the permission is checked again and true is returned only when it is granted.
        if(!mZentriOSBLEManager.isInitialised()){
            // Ask for Bluetooth Permissions
            startBLEEnableIntent();
        } else {
            if(requestPermissions()) {
                return true;
            } else {
                Log.d(TAG, "requirementsMet: request permissions not met");
            }
        }
        return false;
    }

    private boolean requestPermissions(){
        // Ask for Location Permissions
        int permLocCheck = ContextCompat.checkSelfPermission(this, LOC_PERM_FINE);
        // Returns false whenever the permission is missing. The rationale dialog appears only
        // while shouldShowRequestPermissionRationale is false, so when it is true nothing is shown
        // and false is still returned.
        if(permLocCheck != PackageManager.PERMISSION_GRANTED){
            // Permission not granted, show the dialog if no rationale is to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, LOC_PERM_FINE)) {
                showPermissionsRationaleDialog();
            }

            return false;
        }

        return true;
    }

    // Explain the location permission and ask for it
    private void showPermissionsRationaleDialog(){
        // Enable asks for the permission with LOC_ENABLE_REQ_CODE, leading to
        // onRequestPermissionsResult. Cancel replaces this dialog with a notice that scan results
        // cannot be received, stored in alert11 so onDestroy can dismiss it.
        mPermissionRationaleDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        ActivityCompat.requestPermissions(ConnectPageActivity.this,
                                new String[]{LOC_PERM_FINE}, LOC_ENABLE_REQ_CODE);



                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectPageActivity.this);
                            builder.setMessage("Due to the location service is not enabled, app currently cannot get Bluetooth Low Energy scan results ");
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
                })
                .create();
        mPermissionRationaleDialog.show();
    }
    /*-----------------------------------
     *
     * END: Request Permission Handlers
     *
     *-----------------------------------
     */

    private String getDateAndTimeYear() {
        // below code finish the process of getting the phone time and convert it into the format for set clock command
        Date c = Calendar.getInstance().getTime();
        // Formats the phone's current time in its default time zone as the 12 characters
        // yyyyMMddHHmm: year at 0 to 3, month at 4 to 5, day at 6 to 7, hour at 8 to 9 and minute
        // at 10 to 11. The five helpers differ only in which slice they return.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedDate = df.format(c);
        Log.d(TAG, "onReceive: engine start time ==== " + formattedDate);
        // Indexes 2 to 4 give the last two digits of the year, the form the set clock year command
        // is sent with.
        String currentDateYearString = formattedDate.substring(2,4);
        return currentDateYearString;
    }

    private String getDateAndTimeMonth() {
        // below code finish the process of getting the phone time and convert it into the format for set clock command
        Date c = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedDate = df.format(c);
        Log.d(TAG, "onReceive: engine start time ==== " + formattedDate);
        // Indexes 4 to 6 give the two-digit month, zero-padded by the MM pattern.
        String currentDateYearString = formattedDate.substring(4,6);
        return currentDateYearString;
    }

    private String getDateAndTimeDay() {
        // below code finish the process of getting the phone time and convert it into the format for set clock command
        Date c = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedDate = df.format(c);
        Log.d(TAG, "onReceive: engine start time ==== " + formattedDate);
        // Indexes 6 to 8 give the two-digit day of the month.
        String currentDateYearString = formattedDate.substring(6,8);
        return currentDateYearString;
    }

    private String getDateAndTimeHour() {
        // below code finish the process of getting the phone time and convert it into the format for set clock command
        Date c = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedDate = df.format(c);
        Log.d(TAG, "onReceive: engine start time ==== " + formattedDate);
        // Indexes 8 to 10 give the hour on the 24-hour HH clock.
        String currentDateYearString = formattedDate.substring(8,10);
        return currentDateYearString;
    }

    private String getDateAndTimeMintue() {
        // below code finish the process of getting the phone time and convert it into the format for set clock command
        Date c = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedDate = df.format(c);
        Log.d(TAG, "onReceive: engine start time ==== " + formattedDate);
        // Indexes 10 to 12 give the two-digit minute; each helper reads the clock separately, at
        // the moment its command is built.
        String currentDateYearString = formattedDate.substring(10,12);
        return currentDateYearString;
    }




    /*******************************************
     * Constants
     ******************************************/

    /**
     * Regular expression to determine if string is a MAC address
     */
    private final static String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
}
