/*
 * Sends text commands picked from a dropdown to a connected device and shows the device's replies
 * in a scrolling text view. Each command goes out over one of two Bluetooth transports, chosen per
 * call from Constants solarRegulatorVersion: the ZentriOS BLE manager for "AMS", or
 * BGXpressService for "BGX". Replies come back through two receivers, a local one fed by
 * ZentriOSBLEService and a system one for BGX intents. Both strip carriage returns, append the
 * text to the view and to the shared buffer tempStringLongString, and then call
 * processDataThroughPLXBluetoothLib, which acts once a ">" prompt has arrived. onResume registers
 * the receivers and binds the service, and onPause undoes both, so the two must stay paired.
 */
package com.drarador.FourthTab;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.reginald.editspinner.EditSpinner;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class UtilityLegionThreeActivity extends AppCompatActivity {
    private static final String TAG = UtilityActivity.class.getSimpleName();
    /**
     * Thirty seconds in milliseconds; startScan posts mStopScanTask with this delay.
     */
    private static  final long SCAN_PERIOD = 30 * 1000;
    private static final long CONNECT_TIMEOUT_MS = 30 * 1000;

    private Dialog mPermissionRationaleDialog;
    /**
     * Set true when the ZentriOSBLEService binder arrives and false when the service disconnects.
     */
    private boolean mBound = false;
    private boolean mConnecting = false;
    /**
     * Set true on ACTION_CONNECTED and false on ACTION_DISCONNECTED or on a connect failure while
     * not connecting.
     */
    private boolean mConnected = false;
    private LocalBroadcastManager mLocalBroadcastManager;

    Toolbar myToolBar;
    String name = "";

    long startTime;
    long endTime;

    /**
     * Collects reply text across several data broadcasts so the prompt check sees the whole reply.
     * It is cleared before each send and whenever a ">" has been processed.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Set after each send to the command text without its trailing carriage return.
     */
    String currentCommands = "";
    int retry = 0;

    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on.
     */
    private static final int BLE_ENABLE_REQ_CODE = 1;
    /**
     * Request code passed with the coarse-location permission request.
     */
    private static final int LOC_ENABLE_REQ_CODE = 2;

    /**
     * Starts as the singleton's manager in onCreate and is replaced by the bound service's manager
     * in onServiceConnected; the "AMS" send path writes through whichever one is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private Handler mHandler;

    /**
     * Matches six colon-separated pairs of hex digits, for example 00:1A:2B:3C:4D:5E.
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";


    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;

    private Runnable startScanningRunnable;
    private Runnable mStopScanTask;
    /**
     * Removed from mHandler when ACTION_CONNECTED arrives.
     */
    private Runnable mConnectTimeoutTask;

    EditSpinner editSpinner;
    Button submitButton;
    TextView centerTextView;

    /**
     * Built once in onCreate as non-cancellable; dismissed by the "No" buttons of the confirmation
     * dialogs and when a reply reports configuration mode.
     */
    KProgressHUD progressHUD;

    /**
     * Refreshed from Constants on every onResume and passed to the BGX write path, which needs the
     * target address.
     */
    String deviceAddress = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_page_legionthree);

        //Toolbar
        setupToolbar(savedInstanceState);

        // Keeps the screen on while the page is open and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressHUD = KProgressHUD.create(UtilityLegionThreeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        centerTextView = findViewById(R.id.utility_page_center_text_view_legionthree);
        // Replies are appended, never replaced, so scrolling lets long output stay readable.
        centerTextView.setMovementMethod(new ScrollingMovementMethod());

        editSpinner = findViewById(R.id.utility_edit_spinner_legionthree);
        // Turning off editing limits input to the list entries, so the text exactly matches one of
        // the labels the click handler compares against.
        editSpinner.setEditable(false);

        // The resource array must hold exactly the labels tested in the click handler; an entry
        // with no matching branch only clears the output.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.utility_type_legionthree_array));
        editSpinner.setAdapter(adapter);

        submitButton = findViewById(R.id.utility_page_submit_button_legionthree);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both the view and the buffer first means the shown reply and the prompt
                // check cover only the new command. For the two confirmed commands this happens
                // even if the user then picks "No".
                centerTextView.setText("");
                tempStringLongString.setLength(0);

                // Each branch sends its command ending in "\r", which the device needs as the line
                // terminator.
                if (editSpinner.getText().toString().equals("Test modem")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test modem\r", deviceAddress);
                    currentCommands = "test modem";
                }

                else if (editSpinner.getText().toString().equals("Test system")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test system1\r", deviceAddress);
                    currentCommands = "test system1";
                }

                else if (editSpinner.getText().toString().equals("Get Split-core Transformer currents")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get accurrentsma\r", deviceAddress);
                    currentCommands = "get accurrentsm";
                }

                else if (editSpinner.getText().toString().equals("Get calibration parameters")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get allsetupparams\r", deviceAddress);
                    currentCommands = "get allsetupparams";
                }

                else if (editSpinner.getText().toString().equals("Set regulation on")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set regulation 1\r", deviceAddress);
                    currentCommands = "set regulation 1";
                }

                else if (editSpinner.getText().toString().equals("Set regulation off")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set regulation 0\r", deviceAddress);
                    currentCommands = "set regulation 0";
                }

                else if (editSpinner.getText().toString().equals("Use battery at night on")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set bcusebatterynight 1\r", deviceAddress);
                    currentCommands = "set bcusebatterynight 1";
                }

                else if (editSpinner.getText().toString().equals("Use battery at night off")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set bcusebatterynight 0\r", deviceAddress);
                    currentCommands = "set bcusebatterynight 0";
                }

                else if (editSpinner.getText().toString().equals("Test all inverters")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test allinverters\r", deviceAddress);
                    currentCommands = "test allinverters";
                }

                else if (editSpinner.getText().toString().equals("Reboot")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "reboot\r", deviceAddress);
                    currentCommands = "reboot";
                }

                else if (editSpinner.getText().toString().equals("Test all battery commanders")){
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test allbc\r", deviceAddress);
                    currentCommands = "test allbc";
                }

                else if (editSpinner.getText().toString().equals("Test flash memory")){
                    // Erasing commands go through a non-cancellable warning, so only "Yes" sends
                    // anything.
                    AlertDialog.Builder builder = new AlertDialog.Builder(UtilityLegionThreeActivity.this);
                    builder.setTitle("Warning!");
                    builder.setMessage("Testing the flash memory will erase all logged data. Are you sure you want to proceed?");

                    builder.setCancelable(false);

                    // Setting Positive "Yes" Button
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cleared again because data may have arrived while the dialog
                                    // was open.
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test quickflash\r", deviceAddress);
                                    currentCommands = "test quickflash";

                                    dialog.cancel();
                                }
                            });

                    // Setting Negative "NO" Button
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Any progress HUD is dismissed since no command will be sent.
                                    progressHUD.dismiss();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

                else if (editSpinner.getText().toString().equals("Restore to defaults")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(UtilityLegionThreeActivity.this);
                    builder.setTitle("Warning!");
                    builder.setMessage("Restore to defaults will erase all logged data and restore your unit back to factory defaults. Are you sure you want to proceed?");

                    builder.setCancelable(false);

                    // Setting Positive "Yes" Button
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Resets the shared inverter counters in Constants before the
                                    // device is restored, setting the count to 1 and the number to
                                    // 0.
                                    Constants.getInstance().countNumberOfInverter = 1;

                                    Constants.getInstance().numberOfInverter = 0;
                                    tempStringLongString.setLength(0);
                                    // When the reply holds "restore default done" followed by a
                                    // ">" prompt, processDataThroughPLXBluetoothLib sends "reboot"
                                    // on its own.
                                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "restore defaults\r", deviceAddress);
                                    currentCommands = "restore defaults";

                                    dialog.cancel();
                                }
                            });

                    // Setting Negative "NO" Button
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    progressHUD.dismiss();
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // Calling getInstance makes sure the singleton has filled its static manager field before
        // it is read.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The address may have changed on another page, so it is read again on every resume.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // Registered as not exported, so only broadcasts from this app reach the BGX receiver.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        //ble
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding it keeps it running after this page unbinds in
        // onPause.
        startService(new Intent(this, ZentriOSBLEService.class));
        // Created on the main thread, so tasks posted to it run on the UI thread.
        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Service.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: each resume registers new receivers and a new binding, so each pause
        // must release them or registrations would pile up.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }
        if (mConnection != null){
            unbindService(mConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // Only these five actions reach mBroadcastReceiver; ACTION_SCAN_RESULT matches no case
        // there and is ignored.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                // The cast works because the service returns its LocalBinder to clients in this
                // process.
                final ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                // From here on, writes for "AMS" go through the service's manager. String receive
                // mode is set so incoming data arrives as text, which the ACTION_STRING_DATA_READ
                // case reads with getData.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(final ComponentName arg0) {
                // Only the flag is cleared; mService still holds the old reference.
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();

                switch (action) {
                    case "ACTION_CONNECTED":
                        final String data = ZentriOSBLEService.getData(intent);

                        mConnected = true;
                        // Cancels the pending connect timeout task now that the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + data);

                        // Callbacks are set up first, then "get ver" is sent as the first command
                        // on a new connection, with the buffer cleared so its reply is checked on
                        // its own.
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get ver\r", deviceAddress);
                        currentCommands = "get ver";
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        // Losing the link sends the user back to the connect page.
                        Intent connectPageIntent = new Intent(UtilityLegionThreeActivity.this, ConnectPageActivity.class);
                        startActivity(connectPageIntent);
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED is handled. If the page was connected or was not
                        // mid-connect, mConnected is cleared; otherwise mConnecting is cleared.
                        // Other error codes change nothing.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (mConnected || !mConnecting) {
                                mConnected = false;
                            }  else {
                                mConnecting = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer strBuffer = new StringBuffer();

                        String receivedString = ZentriOSBLEService.getData(intent);
                        strBuffer.append(receivedString);
                        // Drops carriage returns, so a fragment "OK\r\n>" becomes "OK\n>" before
                        // it is shown and buffered.
                        String tempReceivedString = strBuffer.toString().replaceAll("\r","");
                        Log.d("before assign string", "onReceive: " + tempReceivedString);
                        updateReceivedTextBox(tempReceivedString);
                        // Appended to the shared buffer because a reply can be split over several
                        // broadcasts; the prompt check below looks at the whole buffer.
                        tempStringLongString.append(tempReceivedString);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, strBuffer);

                        break;
                }
            }
        };
    }

    /**
     * Assigned by getBroadcastReceiver and checked for null in onPause before unregistering.
     */
    private BroadcastReceiver bgxReceiver;
    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only data, mode-state and connection-status intents go on to the status check below
                switch (intent.getAction()) {
                    case "com.silabs.bgx.intent.data-received":

                        StringBuffer strBuffer = new StringBuffer();
                        // If the "data" extra is missing, StringBuffer.append of a null String
                        // adds the text "null".
                        strBuffer.append(intent.getStringExtra("data"));
                        String tempReceivedString = strBuffer.toString().replaceAll("\r","");
                        updateReceivedTextBox(tempReceivedString);
                        tempStringLongString.append(tempReceivedString);
                        Log.d("before assign string", "BGX received string ------ " + tempReceivedString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                        // Same handling as the Zentri path: show, buffer, then check for the
                        // prompt.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, strBuffer);

                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    // Every other action in the filter, such as scan results or the action.*
                    // intents, leaves here without reaching the status check.
                    default:
                        return;
                }

                // Intents without this extra give null and log nothing.
                BGX_CONNECTION_STATUS status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (status != null){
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
                    }
                }
            }
        };
    }

    /**
     * Lists thirteen BGX actions, but the receiver only acts on data-received, mode-state-change
     * and connection-status-change and returns early for the rest.
     */
    private IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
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

    /**
     * Picks the transport from solarRegulatorVersion on every call. Any value other than "AMS" or
     * "BGX" sends nothing, and deviceAddress is used only on the BGX path.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress){
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        }
        else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Treats ">" anywhere in the buffer as the end of a reply. For example, fragments "restore
     * default" and " done\n>" leave "restore default done\n>", which triggers a reboot. The buffer
     * is then empty, so the configuration-mode check that follows does not match.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer strBuffer){
        if (tempStringLongString.toString().contains(">"))
        {
            if (tempStringLongString.toString().contains("restore default done")){
                // Cleared before sending so the reboot reply is read from an empty buffer.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "reboot\r", deviceAddress);
                currentCommands = "reboot";
            }

            if (tempStringLongString.toString().contains("CONFIGURATION MODE"))
            {
                // When the device reports configuration mode, the HUD is dismissed and the user is
                // sent to the connect page.
                progressHUD.dismiss();
                Intent connectPageIntent = new Intent(UtilityLegionThreeActivity.this, ConnectPageActivity.class);
                startActivity(connectPageIntent);
            }

            // Runs whenever a prompt was seen, so a finished reply that matched neither string is
            // dropped and the next one starts fresh.
            tempStringLongString.setLength(0);
        }
    }

    /**
     * The user's answer comes back with BLE_ENABLE_REQ_CODE.
     */
    private void startBLEEnableIntent() {
        final Intent bluetoothEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(bluetoothEnableIntent, BLE_ENABLE_REQ_CODE);
    }

    /**
     * Does nothing without a manager. Otherwise the scan starts on the UI thread and mStopScanTask
     * is posted for SCAN_PERIOD later, so mHandler must already exist from onResume.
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

    private void stopScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });
        }
    }

    /**
     * Returns true only if the manager is initialised and location permission is granted. If the
     * manager is not initialised, it asks the user to enable Bluetooth and returns false without
     * checking permission.
     */
    private boolean requirementsMet() {
        boolean met = true;
        if (!mZentriOSBLEManager.isInitialised()) {
            met = false;
            startBLEEnableIntent();
        } else {
            met = requestPermissions();
        }
        return met;
    }

    /**
     * A false result only means the permission is not granted yet; the request or rationale dialog
     * it starts finishes asynchronously, so the caller has to check again later.
     */
    private boolean requestPermissions() {
        boolean met = true;
        int permCoarseLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permCoarseLoc != PackageManager.PERMISSION_GRANTED) {
            met = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOC_ENABLE_REQ_CODE);
            }
        }
        return met;
    }

    /**
     * "Enable" asks for the permission again with the same request code; "Cancel" only closes the
     * dialog.
     */
    private void showPermissionsRationaleDialog() {
        mPermissionRationaleDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // Try again...
                        ActivityCompat.requestPermissions(UtilityLegionThreeActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOC_ENABLE_REQ_CODE);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        mPermissionRationaleDialog.show();

    }

    private void setupToolbar(Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_utility_legionthree);
        myToolBar.setTitle("Utility");
        myToolBar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        Intent discoverPageIntent = new Intent(this, MainLegionThreeActivity.class);
        startActivity(discoverPageIntent);
    }

    /**
     * Appends without clearing; the text is reset only by the submit button.
     */
    private void updateReceivedTextBox(final String str) {
        centerTextView.append(str);
    }
}
