/*
 * Shows the system setup menu for this controller model and, for a full setup, runs a text command
 * exchange with the solar regulator over Bluetooth. Most menu rows open another activity; the two
 * add-expansion rows and the full-setup row ask for confirmation first. Full setup sends "$", then
 * answers each prompt-terminated reply by matching text in a shared buffer and sending the next
 * command: unlock with the stored passcode, set allinvbcchdefault, set srconfigured 0, set
 * phaseslearned 0 and save, after which it opens the set-count screen. Commands go out through the
 * Zentri manager or the BGX service, chosen by the regulator version in Constants. Replies come
 * back by a local broadcast or a system broadcast, and both feed the same buffer and handler.
 * Receivers and the service binding are created in onResume and released in onPause.
 */
package com.drarador.FourthTab;

import android.Manifest;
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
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
import com.drarador.SetupPages.HowManySetsDoYouHaveLegionThreeActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetupSystemLegionThreeActivity extends AppCompatActivity {
    Toolbar myToolBar;

    long startTime;
    long endTime;

    private IntentFilter mReceiverIntentFilter;
    private Dialog mPermissionRationaleDialog;
    private Handler mHandler;

    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;

    /**
     * Matches six colon-separated pairs of hex digits, such as "00:1A:2B:3C:4D:5E".
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    /**
     * Delay after which startScan posts mStopScanTask on mHandler.
     */
    private static final long SCAN_PERIOD = 30000;  // 30 seconds
    private static final long CONNECT_TIMEOUT_MS = 30000;  // 30 seconds
    /**
     * The single runtime permission that requestPermissions checks for and asks for.
     */
    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Taken from the singleton in onCreate and onResume, then replaced by the bound service's
     * manager in onServiceConnected. On the AMS path, commands are written through whichever
     * instance is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    private ZentriOSBLEService mService;

    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;

    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private Runnable startScanningRunnable;


    /**
     * mBound follows the service binding; mConnecting and mConnected are updated only by the local
     * broadcast receiver's connect, disconnect and error cases.
     */
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;

    String name = "";

    /**
     * Shared reply accumulator. The Zentri data case, the BGX data case and the full-setup start
     * all write to it. Partial replies collect here until a ">" prompt arrives. It is cleared
     * before each command is sent, so that only the reply to that command is matched.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Created once in onCreate and shown by processDataThroughPLXBluetoothLib once the command
     * sequence begins; the failed-test dialog's Ok button dismisses it.
     */
    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up a determinate ring with a 0 to 100 range, so that "Percent Complete" values from
        // the regulator can be shown directly as progress. Because it cannot be cancelled, the
        // user cannot dismiss it while setup runs.
        progressHUD = KProgressHUD.create(this);
        progressHUD
                .setMaxProgress(100);
        progressHUD
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
        progressHUD
                .setLabel("Processing, this may take several minutes.");
        progressHUD
                .setCancellable(false);

        // Must come before setupToolbar and the findViewById calls below, or those lookups would
        // return null.
        setContentView(R.layout.activity_setupsystem_legionthree);

        setupToolbar(savedInstanceState);

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Each of these rows acts as a button. Only the three that change or add sets ask for
        // confirmation before acting.
        final TableRow add_inv_bc_two = findViewById(R.id.add_inverter_row_legionthree);
        final TableRow add_inv_bc_four = findViewById(R.id.add_bc_row_legionthree);
        final TableRow replace_inverters_button = findViewById(R.id.replace_inverter_row_legionthree);
        final TableRow replace_bcs_button = findViewById(R.id.replace_bc_row_legionthree);
        final TableRow convert_inverter_button = findViewById(R.id.convert_inverter_row_legionthree);
        final TableRow convert_inv_and_bc_button = findViewById(R.id.convert_inv_bc_row_legionthree);
        final TableRow full_setup_button = findViewById(R.id.setup_entire_system_row_legionthree);

        // "Yes" opens the inverter-only expansion flow; "No" just closes the dialog.
        // setCancelable(false) means a back press or a touch outside cannot close it.
        add_inv_bc_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetupSystemLegionThreeActivity.this);
                builder.setMessage("Add Expansion Set (Inverter Only) function is used to add additional Expansion Sets with an Inverter Only (No Battery Commander) to an existing already setup and operational Brightfield Energy system. Are you sure you want to proceed?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                Intent intent = new Intent(SetupSystemLegionThreeActivity.this, AddExpansionSetInverterOnlyLegionThree.class);
                                startActivity(intent);
                            }
                        });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Same confirmation pattern, leading to the inverter plus battery commander expansion
        // flow.
        add_inv_bc_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetupSystemLegionThreeActivity.this);
                builder.setMessage("Add Expansion Set (Inverter + Battery Commander) function is used to add additional Expansion Sets with an Inverter AND Battery Commander to an existing already setup and operational Brightfield Energy system. Are you sure you want to proceed?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                Intent intent = new Intent(SetupSystemLegionThreeActivity.this, AddExpansionSetBCLegionFive.class);
                                startActivity(intent);
                            }
                        });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The replace and convert rows open their activities at once, with no confirmation.
        replace_inverters_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupSystemLegionThreeActivity.this, ReplaceInverterActivity.class);
                startActivity(intent);
            }
        });

        replace_bcs_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupSystemLegionThreeActivity.this, ReplaceBCActivity.class);
                startActivity(intent);
            }
        });

        convert_inverter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupSystemLegionThreeActivity.this, ConvertInverterActivity.class);
                startActivity(intent);
            }
        });

        convert_inv_and_bc_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupSystemLegionThreeActivity.this, ConvertInvBCActivity.class);
                startActivity(intent);
            }
        });

        // Full setup needs two "Yes" answers in a row. Only the second one starts the command
        // exchange, so the first "Yes" by itself sends nothing to the regulator.
        full_setup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetupSystemLegionThreeActivity.this);
                builder.setMessage("Setup Entire System will delete all Inverters and Battery Commanders from your system. Use this function if you wish to setup your system from the beginning. Perform this only during peak sun between 10am - 3pm. Are you sure you want to proceed?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                //Add an additional Popup with an Additional Warning
                                AlertDialog.Builder builder5 = new AlertDialog.Builder(SetupSystemLegionThreeActivity.this);
                                builder5.setMessage("WARNING! Are you certain you want to setup the system from scratch?");
                                builder5.setCancelable(false);

                                builder5.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                                //When starting system setup - reset the inverter counters
                                                Constants.getInstance().countNumberOfInverterLegionThree = 1;
                                                Constants.getInstance().numberOfInverterLegionThree = 0;

                                                // Drops any leftover reply text, so the first prompt
                                                // after "$" is judged on its own.
                                                tempStringLongString.setLength(0);
                                                // "$" opens the regulator's command mode. Its prompt
                                                // reply is expected to contain "MODE", which leads
                                                // processDataThroughPLXBluetoothLib to send unlock
                                                // next.
                                                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "$\r", deviceAddress);
                                                // Remembered so the retry branch can resend "$" if
                                                // the reply matches none of the expected texts.
                                                currentCommands = "$";

                                                dialog.cancel();
                                            }
                                        });

                                builder5.setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert5 = builder5.create();
                                alert5.show();
                            }
                        });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Gives the activity a manager before any service is bound. onServiceConnected replaces it
        // later.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on each resume, so an address changed elsewhere reaches both the BGX writes and the
        // receivers.
        deviceAddress = Constants.getInstance().deviceAddress;//Get device address

        bgxReceiver = getBroadcastReceiver();
        // Registered as not exported, so only broadcasts from within this app can reach it. A new
        // receiver is built on each resume, and onPause unregisters it.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These init calls must run before the startService, bindService and registerReceiver
        // calls below, which use the connection, receiver and filter objects they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // startService keeps the service running apart from this binding. bindService then
        // delivers the binder to mConnection and sets up the manager.
        startService(new Intent(this, ZentriOSBLEService.class));
        // Created here, so scan and timeout tasks posted through it need onResume to have run
        // first.
        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);
        // Local broadcasts from the service, such as string data, reach mBroadcastReceiver only
        // between this call and onPause.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes each registration and the binding from onResume, so the next resume does not
        // leave two of them active.
        if(mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if(bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        // Unbinds the connection created in the last onResume. onServiceDisconnected is not called
        // for a plain unbind, so mBound keeps its last value.
        if(mConnection != null) {
            unbindService(mConnection);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initBroadcastManager(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Action names the local receiver listens for. Scan results are in the filter but have no case
     * in the receiver, so they do nothing.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        // When the service binds, its manager becomes the one this activity writes to and reads
        // from.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                // The mode value is passed through unchanged to the manager.
                mZentriOSBLEManager.setMode(1);
                // String receive mode makes incoming data arrive as text, which the
                // ACTION_STRING_DATA_READ case reads through ZentriOSBLEService.getData.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // Actions with no matching case fall out of the switch with no effect.
                switch (action) {
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent); // result unused
                        mConnected = true;
                        // A successful connect cancels any pending connect-timeout task and
                        // attaches the service's callbacks.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        break;
                    // A disconnect starts the connect page on top of this activity, which is not
                    // finished.
                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        //Navigate back to ConnectPage
                        Intent intent1 = new Intent(SetupSystemLegionThreeActivity.this, ConnectPageActivity.class);
                        startActivity(intent1);
                        break;
                    // Only CONNECT_FAILED changes state. It clears mConnecting if no link was up,
                    // or mConnected if one was. Other error codes are ignored.
                    case "ACTION_ERROR":
                        ErrorCode ec = ZentriOSBLEService.getErrorCode(intent);
                        if (ec == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected) {
                                if (mConnecting) {
                                    mConnecting = false;
                                }
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    // Zentri path for replies: the text, with carriage returns removed, is added
                    // to the shared buffer, and the handler decides whether a full prompt has
                    // arrived.
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer tempStringBuffer = new StringBuffer();
                        tempStringBuffer.append(ZentriOSBLEService.getData(intent));
                        String tempString = tempStringBuffer.toString();
                        tempString = tempString.replaceAll("\r", "");
                        tempStringLongString.append(tempString);

                        // The handler judges only tempStringLongString. The intent and the
                        // single-chunk buffer passed here do not change its decision.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, tempStringBuffer);
                        break;
                }
            }
        };
    }


    private BroadcastReceiver bgxReceiver;

    /**
     * Builds the BGX system-broadcast receiver and also stores it in bgxReceiver, so onPause can
     * unregister the same instance.
     */
    private BroadcastReceiver getBroadcastReceiver() {

        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    // BGX path for replies. It handles data like the Zentri case: the "data"
                    // extra, with carriage returns removed, is added to the shared buffer before
                    // the handler runs.
                    case "com.silabs.bgx.intent.data-received": {
                        StringBuffer tempStringBuffer = new StringBuffer();
                        tempStringBuffer.append(intent.getStringExtra("data"));
                        String tempString = tempStringBuffer.toString();
                        tempString = tempString.replaceAll("\r", "");
                        tempStringLongString.append(tempString);
                        Log.d("before assign string", "BGX received string ------ " + tempString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, tempStringBuffer);
                    }
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        // falls through to the connection status check
                    case "com.silabs.bgx.intent.connection-status-change": {
                        // Connection status changes are only logged. An intent without the status
                        // extra leaves the switch at the null check.
                        BGX_CONNECTION_STATUS BGX_state;
                        BGX_state = (BGX_CONNECTION_STATUS) intent.getSerializableExtra(
                                "bgx-connection-status");
                        if (BGX_state == null) {
                            break;
                        }

                        switch (BGX_state) {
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

                        break;
                    }
                    // Scan events are accepted by the filter but do nothing here.
                    case "com.silabs.bgx.intent.scan-mode-change":
                        break;
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        break;
                }
            }
        };

        return bgxReceiver;
    }

    /**
     * Builds the filter for the BGX receiver. It lists the service's broadcast actions and its
     * command action names. The receiver acts only on the data, mode-change and connection-status
     * actions; any other listed action matches no case.
     */
    private IntentFilter getIntentFilter() {

        //Broadcast Actions
        final String BROADCAST_BGX_SCAN_DEVICE_DISCOVERED = "com.silabs.bgx.intent.scan-device-discovered";
        final String BROADCAST_BGX_CONNECTION_STATUS_CHANGE = "com.silabs.bgx.intent.connection-status-change";
        final String BROADCAST_BGX_SCAN_MODE_CHANGE = "com.silabs.bgx.intent.scan-mode-change";
        final String BROADCAST_BGX_DATA_RECEIVED = "com.silabs.bgx.intent.data-received";
        //Intent Actions
        final String ACTION_BGX_CANCEL_CONNECTION = "com.silabs.bgx.action.CancelConnection";
        final String ACTION_BGX_CONNECT = "com.silabs.bgx.action.Connect";
        final String ACTION_BGX_DISCONNECT = "com.silabs.bgx.action.Disconnect";
        final String ACTION_BGX_READ_BUS_MODE = "com.silabs.bgx.action.ReadBusMode";
        final String ACTION_BGX_START_SCAN = "com.silabs.bgx.action.StartScan";
        final String ACTION_BGX_WRITE_BUS_MODE = "com.silabs.bgx.action.WriteBusMode";
        final String ACTION_BGX_WRITE_MESSAGE = "com.silabs.bgx.action.WriteSerialData";
        final String BROADCAST_BGX_MODE_CHANGE = "com.silabs.bgx.intent.mode-state-change";
        final String BROADCAST_BGX_PASSWORD_REQUIRED = "com.silabs.bgx.busmode.password.required";

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_BGX_SCAN_DEVICE_DISCOVERED);
        filter.addAction(BROADCAST_BGX_CONNECTION_STATUS_CHANGE);
        filter.addAction(BROADCAST_BGX_SCAN_MODE_CHANGE);
        filter.addAction(BROADCAST_BGX_DATA_RECEIVED);
        filter.addAction(ACTION_BGX_CANCEL_CONNECTION);
        filter.addAction(ACTION_BGX_CONNECT);
        filter.addAction(ACTION_BGX_DISCONNECT);
        filter.addAction(ACTION_BGX_READ_BUS_MODE);
        filter.addAction(ACTION_BGX_START_SCAN);
        filter.addAction(ACTION_BGX_WRITE_BUS_MODE);
        filter.addAction(BROADCAST_BGX_MODE_CHANGE);
        filter.addAction(BROADCAST_BGX_PASSWORD_REQUIRED);
        filter.addAction(ACTION_BGX_WRITE_MESSAGE);

        return filter;
    }

    /**
     * Chooses the transport by the regulator version string: "AMS" writes through the Zentri
     * manager, "BGX" asks the BGX service to write to deviceAddress. Any other value, including an
     * empty one, sends nothing. Callers add the "\r" terminator themselves.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Name of the last command sent, used only by the retry branch to resend it. An empty name
     * matches no resend case.
     */
    String currentCommands = "";
    /**
     * Keeps the setup exchange moving. It does nothing until the buffered reply holds a ">"
     * prompt. It then checks the reply against expected texts in a fixed order, and the first
     * match picks the next command. The buffer is cleared at the end either way, so each decision
     * sees one prompt's worth of text.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer tempStringBuffer) {
        // Without a ">", a reply split over several broadcasts keeps adding to the buffer until
        // the prompt arrives.
        if (tempStringLongString.toString().contains(">")) {
            // Checked first, so any prompt whose text contains "MODE" anywhere is answered with
            // unlock, even if it also contains later-stage texts.
            if (tempStringLongString.toString().contains("CONFIGURATION MODE") || tempStringLongString.toString().contains("MODE")) {
                // Reads the passcode from default shared preferences. If none is stored, "1234" is
                // used, so the command becomes "unlock 1234\r".
                String passcode = PreferenceManager.getDefaultSharedPreferences(context).getString("passcode", "1234");
                String unlockCommand = String.format("unlock %s\r", passcode);
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), unlockCommand, deviceAddress);
                currentCommands = "unlock";

                // The HUD first appears here, after the device accepts "$".
                progressHUD
                        .setMaxProgress(100);
                progressHUD
                        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                progressHUD
                        .setLabel("Processing, this may take several minutes.");
                progressHUD
                        .setCancellable(false);
                progressHUD.show();
            } else if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set allinvbcchdefault\r", deviceAddress);
                currentCommands = "set allinvbcchdefault";

                progressHUD
                        .setMaxProgress(100);
                progressHUD
                        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                progressHUD
                        .setLabel("Processing, this may take several minutes. Stay within 20ft of Solar Regulator. Do not navigate away from Brightfield Energy App.");
                progressHUD
                        .setCancellable(false);
                progressHUD.show();
            } else if (tempStringLongString.toString().contains("System Test:") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set allinvbcchdefault\r", deviceAddress);
                currentCommands = "set allinvbcchdefault";
            } else if (tempStringLongString.toString().contains("Percent Complete")) {
                // Captures the shortest text between "Percent Complete: " and ">". For example,
                // "Percent Complete: 45>" gives "45", and the HUD shows 45 of 100. Every match in
                // the buffer is applied, so the last one wins.
                Pattern findInformationBetweenTwoStrings = Pattern.compile(Pattern.quote("Percent Complete: ") + "(.*?)" + Pattern.quote(">"));
                Matcher matcherToFindInformationBetweenTwoStrings = findInformationBetweenTwoStrings.matcher(tempStringLongString);
                while (matcherToFindInformationBetweenTwoStrings.find()) {
                    // The captured text must be a bare integer. Anything else, such as "45 " with
                    // a space, makes Integer.valueOf throw NumberFormatException.
                    int percentage = Integer.valueOf(matcherToFindInformationBetweenTwoStrings.group(1));
                    progressHUD.setProgress(percentage);
                }
            } else if(tempStringLongString.toString().contains("DONE") && !tempStringLongString.toString().contains("Turning On Inverter") && !tempStringLongString.toString().contains("Turning Off Inverter")){
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set srconfigured 0\r", deviceAddress);
                currentCommands = "set srconfigured 0";
            } else if(tempStringLongString.toString().contains("solar regulator configured set to: 0")){
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set phaseslearned 0\r", deviceAddress);
                currentCommands = "set phaseslearned 0";
            } else if(tempStringLongString.toString().contains("phases learned set to: 0")){
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "save\r", deviceAddress);
                currentCommands = "save";
            } else if (tempStringLongString.toString().contains("System Test:") && tempStringLongString.toString().contains("Failed")) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SetupSystemLegionThreeActivity.this);
                builder.setTitle("System test failed. Please check the following:");
                builder.setMessage("\n1) Ensure that your all you Micro Inverters have sufficient sunlight from Solar Panels.\n\n2) Ensure that all your batteries for Battery Commander have sufficient charge.\n\n3) Ensure all Micro Inverters and Battery Commanders are within wireless range of Solar Regulator.\n\n4) Check all your connections. Troubleshoot your setup by navigating to Settings>Utility>Test System. Do this during daylight only.\n\nOnce all currently setup Micro Inverters and Battery Commanders pass the System Test, retry this option.\n\nIf you need Technical Assistance please call 1-555-010-0100 M-F 8am-5pm PST.");

                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The HUD stays up behind the dialog until Ok is pressed.
                                progressHUD.dismiss();
                            }
                        });

                android.app.AlertDialog alert11 = builder.create();
                alert11.show();
            } else if(tempStringLongString.toString().contains("save done")) {
                mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
                Intent intent1 = new Intent(this, HowManySetsDoYouHaveLegionThreeActivity.class);
                startActivity(intent1);
            } else if(tempStringLongString.toString().contains("exit done")){
                // Nothing left to send after exit
            } else {
                // Any other prompt resends the last command. retry is not reset when a step
                // succeeds, so the three resends are shared across the whole exchange: after
                // three, the next unmatched prompt sets retry to 0 and clears currentCommands, and
                // that stops any further resends until the next command is set.
                if(retry<3) {
                    tempStringLongString.setLength(0);
                    // Resend the last command
                    switch (currentCommands) {
                        case "$":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "$\r", deviceAddress);
                            break;
                        case "unlock":
                            String passcode = PreferenceManager.getDefaultSharedPreferences(context).getString("passcode", "1234");
                            String unlockCommand = String.format("unlock %s\r", passcode);
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), unlockCommand, deviceAddress);
                            break;
                        case "test system2":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test system2\r", deviceAddress);
                            break;
                        case "set allinvbcchdefault":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set allinvbcchdefault\r", deviceAddress);
                            break;
                        case "set srconfigured 0":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set srconfigured 0\r", deviceAddress);
                            break;
                        case "set phaseslearned 0":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set phaseslearned 0\r", deviceAddress);
                            break;
                        case "save":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "save\r", deviceAddress);
                            break;
                        case "exit":
                            sendingStringThroughPLXBluetoothLib(getApplicationContext(), "exit\r", deviceAddress);
                            break;
                    }
                    retry=retry+1;
                } else {
                    retry=0;
                    currentCommands = "";
                }
            }
            // Runs after every prompt, whichever branch ran, so no reply text carries over into
            // the next decision.
            tempStringLongString.setLength(0);
        }
    }
    int retry = 0;

    /**
     * Set from Constants in each onResume. Until then it is empty, which matters only for BGX
     * writes.
     */
    String deviceAddress = "";

    /**
     * Asks the system to turn Bluetooth on. The result comes back to the activity under
     * BLE_ENABLE_REQ_CODE.
     */
    private void startBLEEnableIntent() {
        final Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enable, BLE_ENABLE_REQ_CODE);
    }

    /**
     * Starts a manager scan on the UI thread and schedules mStopScanTask after SCAN_PERIOD. It
     * needs mHandler from onResume. A null manager skips both steps.
     */
    private void startScan() {
        if(mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    /**
     * Stops the manager scan on the UI thread; a null manager is skipped.
     */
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
     * Returns true only when the manager is initialised and the location permission is already
     * granted. An uninitialised manager triggers the Bluetooth enable request and returns false,
     * without checking the permission.
     */
    private boolean requirementsMet() {
        boolean allowed = false;

        // ensure BLE is enabled
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else if (requestPermissions()) {
            allowed = true;
        }

        return allowed;
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it shows the rationale
     * dialog or starts the system request, and returns false without waiting for the answer.
     */
    private boolean requestPermissions() {
        boolean result = false;

        int locStatus = ContextCompat.checkSelfPermission(this, LOC_PERM);
        if (locStatus != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOC_PERM)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * "Enable" starts the same permission request under LOC_ENABLE_REQ_CODE; "Cancel" only closes
     * the dialog.
     */
    private void showPermissionsRationaleDialog() {
        mPermissionRationaleDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(SetupSystemLegionThreeActivity.this,new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        mPermissionRationaleDialog.show();
    }

    /**
     * Needs the content view set first. The saved state is not used.
     */
    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_setupsystem_legionthree);

        myToolBar.setTitle("Setup System");
        myToolBar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished. Back starts a new main screen on
        // top of it instead of returning to the previous one.
        Intent intent = new Intent(SetupSystemLegionThreeActivity.this, MainLegionThreeActivity.class);
        startActivity(intent);
    }
}
