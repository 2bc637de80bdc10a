/*
 * Sends text commands picked from a drop-down to a connected BLE device and shows the device's
 * replies in a scrolling text view. The submit button maps each drop-down label to a command
 * ending in a carriage return, asking first for two of them, and shows a blocking spinner.
 * onResume starts and binds ZentriOSBLEService and registers a local receiver for its broadcasts.
 * Reply chunks are collected in one shared buffer until a ">" appears, then checked for known
 * markers to show text, dismiss the spinner, send a follow-up command or change screen. onPause
 * unregisters and unbinds, so the receiver and connection are rebuilt on every resume.
 */
package com.drarador.FourthTab;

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
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.SetupPages.SecurityUtilityEnterPasscodeActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.reginald.editspinner.EditSpinner;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class UtilityActivity extends AppCompatActivity {
    Toolbar myToolBar;
    TextView centerTextView;
    private static final String TAG = "UtilityActivity";
    /* constants */
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    /**
     * Delay in milliseconds before startScan's posted mStopScanTask runs: 30000 ms is 30 seconds.
     */
    private static final long SCAN_PERIOD = 30000L;
    private static final String LOC_PERM = "android.permission.ACCESS_COARSE_LOCATION";
    private static final long CONNECT_TIMEOUT_MS = 30000L; // 30 seconds
    private ZentriOSBLEService mService;
    /* variables */
    private Handler mHandler;
    private boolean mBound = false;
    /**
     * Only ever cleared here, in the ACTION_ERROR branch, when a connect attempt fails.
     */
    private boolean mConnecting = false;
    /**
     * Set and cleared by the ACTION_CONNECTED and ACTION_DISCONNECTED broadcasts; a CONNECT_FAILED
     * error outside a connect attempt also clears it.
     */
    private boolean mConnected = false;
    /**
     * Taken from the singleton in onCreate, then replaced by the bound service's manager in
     * onServiceConnected; every command write goes through whichever instance is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    private LocalBroadcastManager mLocalBroadcastManager;
    private Dialog mPermissionRationaleDialog;

    private BroadcastReceiver mBroadcastReceiver;
    private ServiceConnection mConnection;
    private IntentFilter mReceiverIntentFilter;
    /**
     * Removed from mHandler's queue when ACTION_CONNECTED arrives, so a pending connect timeout
     * does not run after success.
     */
    private Runnable mConnectTimeoutTask;
    /**
     * Posted by startScan to run SCAN_PERIOD after a scan begins.
     */
    private Runnable mStopScanTask;
    private static final String PATTERN_MAC_ADDRESS =
            "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    Button submitButton;
    EditSpinner editSpinner;
    KProgressHUD progressHUD;
    String name = "";
    /**
     * Collects reply chunks across broadcasts; it is cleared before each command is sent and again
     * once a ">"-terminated reply has been checked.
     */
    StringBuffer tempStringLongString = new StringBuffer("");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_page);
        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Non-cancellable spinner kept up while a command is outstanding; the receiver dismisses
        // it on a recognised reply, and the dialogs' No buttons dismiss it when nothing is sent.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        centerTextView = findViewById(R.id.utility_page_center_text_view);
        centerTextView.setMovementMethod(new ScrollingMovementMethod());
        editSpinner = findViewById(R.id.utility_edit_spinner);
        // The click handler compares the spinner text against exact labels, so a label changed in
        // utility_type_array falls to the final else and only dismisses the spinner.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.utility_type_array));
        editSpinner.setAdapter(adapter);
        // Not editable, so the text can only be one of the listed labels or empty.
        editSpinner.setEditable(false);
        submitButton = findViewById(R.id.utility_page_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressHUD.show();
                progressHUD.setCancellable(false);
                // Cleared before any write so leftover partial output is not mixed into the new
                // reply.
                tempStringLongString.setLength(0);
                // Each label sends one command; for example "Set regulation on" sends "set
                // regulation 1\r", and the reply "regulation set to: 1" then triggers a "save\r".
                if (editSpinner.getText().toString().equals("Test modem")) {
                    mZentriOSBLEManager.writeData("test modem\r");
                } else if (editSpinner.getText().toString().equals("Get Split-core Transformer currents")) {
                    mZentriOSBLEManager.writeData("get accurrentsma\r");
                } else if (editSpinner.getText().toString().equals("Get calibration parameters")) {
                    mZentriOSBLEManager.writeData("get allsetupparams\r");
                } else if (editSpinner.getText().toString().equals("Set regulation on")) {
                    mZentriOSBLEManager.writeData("set regulation 1\r");
                } else if (editSpinner.getText().toString().equals("Set regulation off")) {
                    mZentriOSBLEManager.writeData("set regulation 0\r");
                } else if (editSpinner.getText().toString().equals("Test all inverters")) {
                    mZentriOSBLEManager.writeData("test allinverters\r");
                } else if (editSpinner.getText().toString().equals("Test flash memory")) {
                    // Destructive commands ask first; the dialog cannot be cancelled, so the user
                    // must pick Yes, which sends the command, or No, which clears the spinner.
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(UtilityActivity.this);
                    dialog1.setTitle("Warning!");
                    dialog1.setMessage("Testing the flash memory will erase all logged data. Are you sure you want to proceed?");
                    dialog1.setCancelable(false);
                    dialog1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    tempStringLongString.setLength(0);
                                    mZentriOSBLEManager.writeData("test quickflash\r");
                                    dialog.cancel();
                                }
                            });

                    dialog1.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    progressHUD.dismiss();
                                }
                            });

                    AlertDialog alert11 = dialog1.create();
                    alert11.show();
                } else if (editSpinner.getText().toString().equals("Restore to defaults")) {
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(UtilityActivity.this);
                    dialog1.setTitle("Warning!");
                    dialog1.setMessage("Restore to defaults will erase all logged data and restore your unit back to factory defaults. Are you sure you want to proceed?");
                    dialog1.setCancelable(false);
                    dialog1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Resets the inverter counters held in the shared Constants
                                    // singleton before the restore command is written.
                                    Constants.getInstance().countNumberOfInverter = 1;
                                    Constants.getInstance().numberOfInverter = 0;
                                    tempStringLongString.setLength(0);
                                    mZentriOSBLEManager.writeData("restore defaults\r");
                                    dialog.cancel();
                                }
                            });

                    dialog1.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    progressHUD.dismiss();
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = dialog1.create();
                    alert11.show();
                } else {
                    // Empty or unlisted text sends nothing and removes the spinner at once.
                    progressHUD.dismiss();
                }
            }
        });
        // getInstance() is called before the static zentriOSBLEManager field is read; the value is
        // replaced once the service binds.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager, connection, receiver and filter are all created here rather than in
        // onCreate, and must exist before the bind and register calls below.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // A started service keeps running after onPause unbinds, so the BLE link is not torn down
        // when this screen leaves the foreground.
        startService(new Intent(this, ZentriOSBLEService.class));

        mHandler = new Handler();

        // mConnection must be built before this call; onServiceConnected later swaps in the
        // service's manager.
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);
        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // app reach the receiver.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume's register and bind so each resume starts from a clean pairing.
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

    /**
     * Only these action strings reach onReceive; they must match what ZentriOSBLEService
     * broadcasts.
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
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast relies on the service running in this process and returning its
                // LocalBinder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode is what the ACTION_STRING_DATA_READ branch expects to read
                // from each broadcast.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Losing the service sends the user back to the connect page.
                mBound = false;
                Intent intent = new Intent(UtilityActivity.this, ConnectPageActivity.class);
                startActivity(intent);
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
                        String data = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Stops a pending connect timeout once the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + data);
                        // After callbacks are set, the buffer is cleared and "get ver\r" is sent;
                        // its reply is recognised below by the version string, which triggers "get
                        // sr status\r".
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        mZentriOSBLEManager.writeData("get ver\r");

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Intent i = new Intent(UtilityActivity.this, ConnectPageActivity.class);
                        startActivity(i);
                        break;
                    case "ACTION_ERROR":
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            // A CONNECT_FAILED while still connecting ends the attempt; otherwise
                            // it is treated as a lost link. Other error codes are ignored.
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer tempString = new StringBuffer("");
                        tempString.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped from each chunk before buffering, so the
                        // shown text carries none of them.
                        String stringBuffer = tempString.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + stringBuffer);
                        // Every chunk is appended, also one equal to text already buffered, so a
                        // repeated line is shown as often as it comes.
                        tempStringLongString.append(stringBuffer);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        // The ">" prompt marks the end of a device response
                        if (tempStringLongString.toString().contains(">")) {

                            // These checks are separate ifs and run in order on the same buffer;
                            // once one matches and clears it, the later ones see an empty buffer
                            // and do nothing.
                            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status\r");
                            }

                            if (tempStringLongString.toString().contains("Passed")) {
                                // Drops the final character, which is the ">" prompt when the
                                // reply ends with it: "Test Passed\n>" is shown as "Test
                                // Passed\n".
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                            }
                            // Needs both the "PhaseAcurrentBit" and "PhaseACurrentMa" markers in
                            // the same buffered reply.
                            if (tempStringLongString.toString().contains("PhaseAcurrentBit")) {
                                if (tempStringLongString.toString().contains("PhaseACurrentMa")) {
                                    centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                    tempStringLongString.setLength(0);
                                    progressHUD.dismiss();
                                }
                            }

                            if (tempStringLongString.toString().contains("PhaseBcurrentBit")) {
                                if (tempStringLongString.toString().contains("PhaseBCurrentMa")) {
                                    centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                    tempStringLongString.setLength(0);
                                    progressHUD.dismiss();
                                }
                            }

                            // Also matches "PhaseACurrentMa", so a current reply that reaches this
                            // point is shown even without the "Bit" marker.
                            if (tempStringLongString.toString().contains("PhaseACurrent")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                            }

                            if (tempStringLongString.toString().contains("PhaseBCurrent")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                            }

                            // If both table markers are present, only the first branch runs; both
                            // show the same text.
                            if (tempStringLongString.toString().contains("TableAMult")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                            } else if (tempStringLongString.toString().contains("TableBMult")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                            }

                            if (tempStringLongString.toString().contains("inverter")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                            }

                            // A regulation change is followed by "save\r"; the save reply then
                            // lands in the freshly cleared buffer.
                            if (tempStringLongString.toString().contains("regulation set to: 1")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("save\r");
                                progressHUD.dismiss();
                            }

                            if (tempStringLongString.toString().contains("regulation set to: 0")) {
                                centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("save\r");
                                progressHUD.dismiss();
                            }

                            if (tempStringLongString.toString().contains("Erasing chip")) {
                                if (tempStringLongString.toString().contains("Test Passed")) {
                                    centerTextView.setText(tempStringLongString.substring(0, tempStringLongString.length() - 1));
                                    tempStringLongString.setLength(0);
                                    progressHUD.dismiss();
                                }
                            }

                            // After a restore the device is told to reboot; the spinner is left up
                            // here.
                            if (tempStringLongString.toString().contains("restore default done")) {
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("reboot\r");
                            }

                            // The device refuses the command until a passcode is given;
                            // utilityOrTune is set to 1 in Constants before the passcode screen
                            // opens.
                            if (tempStringLongString.toString().contains("Locked: Invalid command")) {
                                tempStringLongString.setLength(0);
                                progressHUD.dismiss();
                                Constants.getInstance().utilityOrTune = 1;
                                Intent inaIntent = new Intent(UtilityActivity.this, SecurityUtilityEnterPasscodeActivity.class);
                                startActivity(inaIntent);
                            }
                            // Sends the user to the connect page; the buffer is cleared by the
                            // line after these checks.
                            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {
                                progressHUD.dismiss();
                                Intent connectIntent = new Intent(UtilityActivity.this, ConnectPageActivity.class);
                                startActivity(connectIntent);
                            }

                            // Cleared after every ">" even if no marker matched, so an
                            // unrecognised reply is discarded and the spinner stays up until a
                            // later match.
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
    }

    /**
     * Opens the system prompt to turn Bluetooth on; the result returns with BLE_ENABLE_REQ_CODE.
     */
    private void startBLEEnableIntent() {
        Intent bleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(bleEnableIntent, BLE_ENABLE_REQ_CODE);
    }

    /**
     * The scan starts on the UI thread and mStopScanTask is queued on mHandler, which exists only
     * after onResume.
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
     * True only when the manager is initialised and location permission is held; otherwise it
     * starts the Bluetooth or permission request and returns false, so the caller must retry after
     * that result.
     */
    private boolean requirementsMet() {
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else {
            if (requestPermissions())
                return true;
        }
        return false;
    }

    /**
     * Returns false whenever the permission is missing, showing the rationale dialog first if the
     * system says to, else requesting directly.
     */
    private boolean requestPermissions() {
        boolean ret = true;
        if (ContextCompat.checkSelfPermission(this, LOC_PERM) != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOC_PERM)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        }
        return ret;
    }

    /**
     * Enable re-issues the permission request with LOC_ENABLE_REQ_CODE; Cancel only closes the
     * dialog.
     */
    private void showPermissionsRationaleDialog() {
        mPermissionRationaleDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(UtilityActivity.this, new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        mPermissionRationaleDialog.show();
    }

    /**
     * The title is set only when the activity is recreated from saved state.
     */
    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle("Utility");
        }
    }


    /**
     * Opens MainActivity instead of calling super, so this activity is not finished by the back
     * key.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }


}
