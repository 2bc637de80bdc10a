/*
 * Settings tab that shows the temperature unit and the saved cost per kWh, opens editor screens
 * from its rows, and starts device-side flows over a BLE link held by ZentriOSBLEService. Four
 * confirmed rows set oneToResetInverterTwoToRecalibrate to 1–4, clear tempStringLongString and
 * send "$\r". The local broadcast receiver then gathers the string replies. Once a ">" prompt
 * arrives with "CONFIGURATION MODE" in the text, it opens the setup screen that matches that code.
 * onResume starts and binds the service and registers the receiver, and onPause unregisters and
 * unbinds, so replies are handled only while the fragment is resumed.
 */
package com.drarador.FourthTab;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.CalibrationInstructionActivity;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.SetupPages.HowManyInvertersDoYouHaveActivity;
import com.drarador.SetupPages.SecurityUtilityEnterPasscodeActivity;
import com.drarador.SetupPages.SolarRegulatorTuneActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.Objects;

public class FourthFragment extends Fragment {

    /**
     * Matches six two-digit hex groups joined by colons.
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    /**
     * Both values are in milliseconds, so 30000 ms is 30 seconds. startScan uses SCAN_PERIOD as
     * the delay before mStopScanTask runs.
     */
    private static final long SCAN_PERIOD = 30000;
    private static final long CONNECT_TIMEOUT_MS = 30000;

    /**
     * Coarse location is the one permission that requestPermissions checks. LOC_ENABLE_REQ_CODE
     * tags that request, and BLE_ENABLE_REQ_CODE tags the Bluetooth enable request in
     * startBLEEnableIntent.
     */
    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final int BLE_ENABLE_REQ_CODE = 1;

    /**
     * Taken from ZentriOSBLEManagerSingleton in onCreateView and onResume, then replaced by the
     * service's manager once binding completes. The row dialogs write commands through whichever
     * manager is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Created in onResume. startScan and the ACTION_CONNECTED branch use it, so they rely on
     * onResume having run.
     */
    private Handler mHandler;
    private Runnable mStopScanTask;
    private BroadcastReceiver mBroadcastReceiver;
    private Runnable mConnectTimeoutTask;
    private ZentriOSBLEService mService;
    /**
     * mBound follows the service binding. mConnected is set by the receiver's connect, disconnect
     * and error branches, and mConnecting is cleared by the error branch.
     */
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private ServiceConnection mConnection;

    TextView temperatureTextView;
    TextView costPerKwhTextView;
    KProgressHUD progressHUD;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    String name = "";
    /**
     * Reply buffer shared across ACTION_STRING_DATA_READ deliveries. Each command path empties it
     * before sending "$\r", and the receiver empties it after each ">" prompt.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Chooses the flow for the next configuration-mode reply: 1 sets up inverters, 2 calibrates
     * the solar regulator, 3 enters utility mode and 4 enters regulation tune. It is 0 until a row
     * is confirmed, and it keeps its last value afterwards.
     */
    int oneToResetInverterTwoToRecalibrate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fourth_frag, container, false);

        // Built once here, but only the utility and tune paths show it. The receiver dismisses it
        // when configuration mode is reached. requireNonNull fails at once if the fragment has no
        // activity.
        progressHUD = KProgressHUD.create(Objects.requireNonNull(this.getActivity()))
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        temperatureTextView = view.findViewById(R.id.temperature_units_text);
        temperatureTextView.setText(Constants.getInstance().getTemperatureUnits());

        costPerKwhTextView = view.findViewById(R.id.cost_per_kwh_text);
        costPerKwhTextView.setText(Constants.getInstance().getCostPerKwh());
        final SharedPreferences costPerKwhSharedPreferences = getActivity().getSharedPreferences("costperkwh", Context.MODE_PRIVATE);
        // The saved preference overrides the Constants value. "0.30" is shown only when nothing
        // has been saved.
        String retrievedCostPerKwh = costPerKwhSharedPreferences.getString("costperkwh", "0.30");
        costPerKwhTextView.setText(retrievedCostPerKwh);

        TableRow temperatureTableRow = view.findViewById(R.id.temperature_units_row);
        temperatureTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FourthFragment.this.getActivity(), TemperatureUnitsPickerActivity.class);
                startActivity(intent);
            }
        });

        TableRow costperKwhTableRow = view.findViewById(R.id.cost_per_kwh_row);
        costperKwhTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return from CostPerKwhActivity, onStart rereads the "costperkwh" preference
                // so the label shows the new price.
                Intent intent = new Intent(FourthFragment.this.getActivity(), CostPerKwhActivity.class);
                startActivity(intent);
            }
        });

        TableRow inverterControlTableRow = view.findViewById(R.id.inverter_control_row);
        inverterControlTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FourthFragment.this.getActivity(), SetupInverters.class);
                startActivity(intent);

            }
        });

        // Each confirmed action sends "$" to enter the device's configuration mode;
        // the reply is handled in the broadcast receiver.
        TableRow setupUpInvertersTableRow = view.findViewById(R.id.setup_inverters_row);
        setupUpInvertersTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Setup inverters function will delete and replace all currently setup inverters. Use this function when adding or removing inverters. Are you sure you want to proceed?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Code 1 sends the configuration-mode reply to
                                // HowManyInvertersDoYouHaveActivity. The inverter counters in
                                // Constants restart at count 1 and total 0 before setup begins.
                                oneToResetInverterTwoToRecalibrate = 1;
                                Constants.getInstance().countNumberOfInverter = 1;
                                Constants.getInstance().numberOfInverter = 0;
                                // Emptied first, so text left from an earlier reply cannot pass
                                // the ">" and "CONFIGURATION MODE" checks before this command's
                                // answer arrives.
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("$\r");
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        TableRow calibrateSolarRegulatorTableRow = view.findViewById(R.id.calibrate_solarregulator_row);
        calibrateSolarRegulatorTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Calibrate Solar Regulator will delete and replace all previously saved calibration data. Use this function to relearn the electrical system. Are you sure you want to proceed?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same steps as the inverter setup row, but code 2 sends the
                                // configuration-mode reply to CalibrationInstructionActivity.
                                oneToResetInverterTwoToRecalibrate = 2;
                                Constants.getInstance().countNumberOfInverter = 1;
                                Constants.getInstance().numberOfInverter = 0;
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("$\r");
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        TableRow utilityTableRow = view.findViewById(R.id.utility_row);
        utilityTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Utility mode is used for troubleshooting your setup. Solar regulation services will be temporarily disabled while in utility mode. Are you sure you want to proceed?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Code 3 leads to SecurityUtilityEnterPasscodeActivity.
                                // utilityOrTune is set to 1 in Constants; the tune row does not
                                // touch it.
                                oneToResetInverterTwoToRecalibrate = 3;
                                Constants.getInstance().utilityOrTune = 1;
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("$\r");
                                // Unlike the setup and calibrate rows, this path shows the
                                // non-cancellable HUD until the receiver sees configuration mode.
                                progressHUD.show();
                                progressHUD.setCancellable(false);
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        TableRow solarRegulayionTuneTableRow = view.findViewById(R.id.ragulation_tune_row);
        solarRegulayionTuneTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Solar Regulation Tune is an advanced feature. We recommend that you do not attempt to make any changes unless instructed by technical support. Solar regulation services will be temporary disabled while in solar regulation tune mode. Are you sure you want to proceed?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Code 4 leads to SolarRegulatorTuneActivity once configuration
                                // mode appears in the reply.
                                oneToResetInverterTwoToRecalibrate = 4;
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("$\r");
                                progressHUD.show();
                                progressHUD.setCancellable(false);
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        // The result of getInstance() is discarded, and the manager is then read from the static
        // field. This gives the row handlers a manager before the service binds.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each return to the tab, so values changed by the picker and cost screens appear
        // without rebuilding the view.
        temperatureTextView.setText(Constants.getInstance().getTemperatureUnits());
        final SharedPreferences costPerKwhSharedPreferences = getActivity().getSharedPreferences("costperkwh", Context.MODE_PRIVATE);
        String retrievedCostPerKwh = costPerKwhSharedPreferences.getString("costperkwh", "0.30");
        costPerKwhTextView.setText(retrievedCostPerKwh);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset to the singleton's manager on each resume; onServiceConnected later swaps in the
        // service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These must run before the bind and register below: bindService needs mConnection, and
        // registerReceiver needs both the receiver and the filter.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        //Dongle init
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));
        mHandler  = new Handler();

        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives
        // asynchronously, so mService stays unset until onServiceConnected runs.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Registered with a LocalBroadcastManager, so only broadcasts sent within this process
        // reach the receiver.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        //Unregister broadcast receiver
        if(mBroadcastReceiver != null) { mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver); }

        // Pairs with the bind in onResume. After onPause, replies and disconnect notices are not
        // handled here until the next resume.
        if (mConnection != null) {
            getActivity().unbindService(mConnection);
        }
    }

    public void initBroadcastManager() {
        // Takes the application context rather than the activity itself.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // Only these five actions reach onReceive, so the service's broadcasts must use the same
        // literal strings.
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
                // We've bound to LocalService, cast the IBinder and get LocalService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                // From here on the fragment writes through the manager that the service returns.
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // STRING receive mode matches the receiver, whose only branch for incoming data is
                // ACTION_STRING_DATA_READ.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);


            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only the flag is cleared; mService and mZentriOSBLEManager keep their last
                // values.
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();

                switch (action) {

                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        //Close connect timeout handler
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        // This call needs mService, which is set only after the service has bound.
                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // A dropped link opens ConnectPageActivity.
                        Intent intent1 = new Intent(getActivity(), ConnectPageActivity.class);
                        startActivity(intent1);
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state. During a connect attempt it ends the
                        // attempt, and otherwise it marks the link as down. Other error codes are
                        // ignored.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer tempstr = new StringBuffer("");
                        tempstr.append(ZentriOSBLEService.getData(intent));

                        // Accumulate the device reply until the ">" prompt arrives
                        String modStr = tempstr.toString();
                        // Carriage returns are stripped before comparing, so "MODE\r" and "MODE"
                        // count as the same chunk.
                        modStr = modStr.replaceAll("\r", "");
                        // Single-character chunks are always appended, so repeated characters such
                        // as ">" are kept. Longer chunks are skipped when the buffer already
                        // contains them. For example, with the buffer at "CONFIGURATION MODE", a
                        // repeated "MODE" is dropped while "save done" is added.
                        if(modStr.length() == 1){
                            tempStringLongString.append(modStr);
                        }
                        else {
                            if (!tempStringLongString.toString().equals(modStr) && !tempStringLongString.toString().contains(modStr)){
                                tempStringLongString.append(modStr);
                            }

                        }

                        // A ">" prompt ends the reply. Everything gathered up to it is checked
                        // together, then discarded at the end of this block.
                        if (tempStringLongString.toString().contains(">")){
                            if (tempStringLongString.toString().contains("CONFIGURATION MODE")){
                                // Dismissed for any code, including 1 and 2, which never showed
                                // the HUD.
                                progressHUD.dismiss();
                                if (oneToResetInverterTwoToRecalibrate == 1){
                                    Intent intent2 = new Intent(FourthFragment.this.getActivity(), HowManyInvertersDoYouHaveActivity.class);
                                    startActivity(intent2);
                                }
                                else if (oneToResetInverterTwoToRecalibrate == 2){
                                    Intent intent2 = new Intent(FourthFragment.this.getActivity(), CalibrationInstructionActivity.class);
                                    startActivity(intent2);
                                }
                                else if (oneToResetInverterTwoToRecalibrate == 3){
                                    Intent intent2 = new Intent(FourthFragment.this.getActivity(), SecurityUtilityEnterPasscodeActivity.class);
                                    startActivity(intent2);
                                }
                                else if (oneToResetInverterTwoToRecalibrate == 4){
                                    Intent intent2 = new Intent(FourthFragment.this.getActivity(), SolarRegulatorTuneActivity.class);
                                    startActivity(intent2);
                                }
                            }
                            // A reply holding "save done" is answered with "exit\r". If the same
                            // reply also holds "CONFIGURATION MODE", the screen above is opened as
                            // well.
                            if (tempStringLongString.toString().contains("save done")){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("exit\r");
                            }
                            // Cleared after every prompt, so the next command's reply starts
                            // empty. Text that arrived after ">" in the same chunk is dropped with
                            // it.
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
    public void onDestroy() {
        super.onDestroy();
    }

    private void startBLEEnableIntent() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer comes back tagged with BLE_ENABLE_REQ_CODE.
        startActivityForResult(enableBtIntent, BLE_ENABLE_REQ_CODE);
    }

    private void startScan() {
        if (mZentriOSBLEManager != null) {
            // The scan start is posted to the UI thread, and the stop task is scheduled on
            // mHandler after SCAN_PERIOD (30 s). Nothing happens when the manager is null.
            getActivity().runOnUiThread(new Runnable() {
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
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });
        }
    }

    /**
     * Returns true only when the manager is initialised and location permission is already
     * granted. Otherwise it starts the Bluetooth enable prompt or a permission request and returns
     * false, so callers have to try again after the user responds.
     */
    private boolean requirementsMet() {
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else {
            boolean allPermGranted = requestPermissions();
            if (allPermGranted) { return true; }
        }

        return false;
    }

    private boolean requestPermissions() {
        boolean permGranted = false;

        // When the system advises a rationale, the dialog is shown first, and the request is made
        // only if the user taps Enable. A request started here resolves later, so this call still
        // returns false.
        if (ContextCompat.checkSelfPermission(getActivity(), LOC_PERM) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), LOC_PERM)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        } else { permGranted = true; }

        return permGranted;
    }

    public static FourthFragment newInstance(String text) {

        // Stores the text under "msg" in the argument bundle, which the framework restores when it
        // re-creates the fragment.
        FourthFragment f = new FourthFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

    private void showPermissionsRationaleDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the same request code as the direct request in requestPermissions,
                        // so both paths report under LOC_ENABLE_REQ_CODE.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
