/*
 * Runs a settings screen that shows the temperature unit and cost per kWh and, through
 * confirmation dialogs, walks a solar regulator through configuration commands over Bluetooth.
 * Each dialog stores a mode number from 1 to 5, clears the shared receive buffer and sends "$\r".
 * Replies arrive either as local broadcasts from ZentriOSBLEService or as BGX broadcasts. Both
 * receivers strip carriage returns, append the text to tempStringLongString and call
 * processDataThroughPLXBluetoothLib. That method matches the reply text to decide the next command
 * or the activity to open. Receivers and the service binding are created in onResume and released
 * in onPause, so replies are only handled while the fragment is resumed.
 */
package com.drarador.FourthTab;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ChooseCalibrationMethodActivity;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.SetupPages.SecurityUtilityEnterPasscodeActivity;
import com.drarador.SetupPages.SolarRegulatorTuneLegionThreeActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FourthFragmentLegionThree extends Fragment {

    private static final int BLE_ENABLE_REQ_CODE = 0x1;
    private static final int LOC_ENABLE_REQ_CODE = 0x2;
    private static final String LOC_PERM =
            Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final long CONNECT_TIMEOUT_MS = 30000;
    private static final long SCAN_PERIOD = 30000;
    /**
     * Matches six two-hex-digit groups joined by colons, for example 0A:1B:2C:3D:4E:5F, with no
     * separator allowed at either end.
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    TextView temperatureTextView;
    TextView costPerKwhTextView;
    AlertDialog alert11;
    KProgressHUD progressHUD;

    /**
     * Two lines of asterisks placed around logged buffer contents so long multi-line replies stand
     * out in logcat.
     */
    String starlog = "\n****************************************************************\n" +
            "****************************************************************\n";


    private ZentriOSBLEService mService;
    /**
     * Taken from the singleton in onCreateView and onResume, then replaced by the bound service's
     * manager in onServiceConnected. AMS writes and the timer task's disconnect go through
     * whichever instance was assigned last.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private Handler mHandler;
    private Dialog mPermissionRationaleDialog;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    private Runnable startScanningRunnable;
    private boolean mBound = false;
    /**
     * Connection flags are changed only by the local broadcast receiver; nothing in this class
     * reads them to decide what to send.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    String name = "";
    /**
     * Shared accumulator for regulator replies. Both receivers append to it, and every command
     * sender clears it first, so each reply is matched on its own. Chunks without a ">" prompt
     * build up here until a later chunk completes the reply.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Assigned inside getBroadcastReceiver and again by its caller in onResume. A new instance is
     * registered on each resume and unregistered on pause.
     */
    private BroadcastReceiver bgxReceiver;

    long startTime,endTime;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fourth_frag_legionthree, container, false);

        // One non-cancellable spinner is reused by every regulator operation. Mode 5 changes its
        // label, and replies showing progress, success or failure decide when it is dismissed.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false).setAnimationSpeed(2)
                .setDimAmount(0.5f);

        temperatureTextView = view.findViewById(R.id.temperature_units_text_legionthree);
        // The unit text comes from the shared Constants singleton, not from preferences.
        temperatureTextView.setText(Constants.getInstance().getTemperatureUnits());


        costPerKwhTextView = view.findViewById(R.id.cost_per_kwh_text_legionthree);
        // Reads the "costperkwh" key from the private file of the same name. "0.30" is shown when
        // nothing has been saved yet.
        SharedPreferences prefs = this.getActivity().getSharedPreferences("costperkwh", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("costperkwh", "0.30");
        costPerKwhTextView.setText(restoredText);

        final TableRow temperatureUnitsRow = view.findViewById(R.id.temperature_units_row_legionthree);
        // Opens the unit picker. The new value appears when onStart runs again after returning to
        // this screen.
        temperatureUnitsRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent temperatureUnitsIntent = new Intent(getActivity(), TemperatureUnitsPickerActivity.class);
                startActivity(temperatureUnitsIntent);
            }
        });


        final TableRow costPerKwhRow = view.findViewById(R.id.cost_per_kwh_row_legionthree);
        costPerKwhRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent costPerKwhIntent = new Intent(getActivity(), CostPerKwhLegionThreeActivity.class);
                startActivity(costPerKwhIntent);
            }
        });

        // The view bound here is the inverter-control row. Confirming opens
        // SetupInvertersLegionThree directly, without sending anything to the regulator.
        final TableRow calibrateSolarregulatorRow = view.findViewById(R.id.inverter_control_row_legionthree);
        calibrateSolarregulatorRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Inverter/Battery Commander control functions are used to test and troubleshoot your system. Each Inverter can be manually controlled to be on (generate power) or off. Each Battery Commander can be manually controlled to switch between Sleep, Battery to Inverter, Solar to Inverter, Solar to Batteries modes. Solar regulation services will be temporary disabled while in control mode. Are you sure you want to proceed?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent calibrateSolarregulatorIntent = new Intent(getActivity(), SetupInvertersLegionThree.class);
                                startActivity(calibrateSolarregulatorIntent);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });

                alert11 = builder.create();
                alert11.show();
            }
        });

        // The setup-system row starts mode 1. The activity it leads to is chosen only after the
        // regulator replies to "$".
        final TableRow setupInverterRow = view.findViewById(R.id.setup_inverters_row_legionthree);
        setupInverterRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Setup System allows you to make hardware changes to your Brightgrid setup. Solar regulation services will be temporarily disabled while in Setup System mode. Do you wish to proceed?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Mode 1 tells processDataThroughPLXBluetoothLib to open the
                                // passcode screen when the regulator reports CONFIGURATION MODE.
                                oneToResetInverterTwoToRecalibrate = 1;
                                Constants.getInstance().utilityOrTune = 3;
                                // The buffer is cleared before sending so that leftover text
                                // cannot be mistaken for the reply to "$".
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
                                // Stored so the retry branch can resend "$" if the reply does not
                                // match any known text.
                                currentCommands = "$";

                                progressHUD.show();
                                progressHUD.setCancellable(false);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });

                alert11 = builder.create();
                alert11.show();



            }
        });

        // The view bound here is the calibrate row. It starts mode 2, which ends on the
        // calibration-method screen.
        final TableRow historicalDataSyncOptionsRow = view.findViewById(R.id.calibrate_solarregulator_row_legionthree);
        historicalDataSyncOptionsRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Calibrate Solar Regulator will delete and replace all previously saved calibration data. Use this function to relearn the electrical system. Are you sure you want to proceed?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                oneToResetInverterTwoToRecalibrate = 2;
                                // Inverter counting is reset to one pass and zero inverters before
                                // recalibration starts. This dialog does not show the progress
                                // HUD.
                                Constants.getInstance().countNumberOfInverter = 1;
                                Constants.getInstance().numberOfInverter = 0;
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
                                currentCommands = "$";
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });

                alert11 = builder.create();
                alert11.show();
            }
        });

        final TableRow utilityRow = view.findViewById(R.id.utility_row_legionthree);
        utilityRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Utility mode is used for troubleshooting your setup. Solar regulation services will be temporarily disabled while in utility mode. Are you sure you want to proceed?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                oneToResetInverterTwoToRecalibrate = 3;
                                // Mode 3 uses utilityOrTune value 1. Mode 1 stores 3 and mode 4
                                // stores 2, so the passcode screen shared by modes 1 and 3 gets a
                                // different value for each.
                                Constants.getInstance().utilityOrTune = 1;
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
                                currentCommands = "$";

                                progressHUD.show();
                                progressHUD.setCancellable(false);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });

                alert11 = builder.create();
                alert11.show();
            }
        });

        final TableRow ragulationTuneRow = view.findViewById(R.id.ragulation_tune_row_legionthree);
        ragulationTuneRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Solar Regulation Tune is an advanced feature. We recommend that you do not attempt to make any changes unless instructed by technical support. Solar regulation services will be temporary disabled while in solar regulation tune mode. Are you sure you want to proceed?")
                      .setCancelable(false)
                      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                            // Mode 4 opens the tuning activity directly once configuration mode is
                            // confirmed, without going through the passcode screen.
                            oneToResetInverterTwoToRecalibrate = 4;
                            Constants.getInstance().utilityOrTune = 2;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
                            currentCommands = "$";

                            progressHUD.show();
                            progressHUD.setCancellable(false);
                            dialog.cancel();
                         }
                      })
                      .setNegativeButton("No", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                         //  Action for 'NO' Button
                            dialog.cancel();
                         }
                      });

                alert11 = builder.create();
                alert11.show();
            }
        });

        final TableRow HistoricalDataSyncOptionsRow = view.findViewById(R.id.refresh_historical_data_row_legionthree);
        HistoricalDataSyncOptionsRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Resync historical data cleans all downloaded data from Solar Regulator on this device ONLY. It does NOT delete ANY historical data stored on Solar Regulator. Once this operation is complete this app will resync the historical data stored on Solar Regulator to this device for viewing on the Production Screen. Proceed?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Mode 5 keeps the HUD on screen after configuration mode is
                                // reached, because the flash day, month and year downloads follow
                                // in the same session.
                                oneToResetInverterTwoToRecalibrate = 5;
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
                                currentCommands = "$";

                                progressHUD.setLabel("Resyncing historical data...");
                                progressHUD.show();
                                progressHUD.setCancellable(false);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });

                alert11 = builder.create();
                alert11.show();
            }
        });

        // True means a later "save done" reply is followed by "exit". Only the DONE branch in
        // processDataThroughPLXBluetoothLib sets it to false.
        saveForExitOrNot = true;
        // getInstance is invoked before the static zentriOSBLEManager field is read; its return
        // value is not used.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both labels are reloaded on every start so values changed in the picker or cost
        // activities show up after returning.
        temperatureTextView.setText(Constants.getInstance().getTemperatureUnits());

        SharedPreferences prefs = this.getActivity().getSharedPreferences("costperkwh", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("costperkwh", "0.30");
        costPerKwhTextView.setText(restoredText);
    }

    @Override
    public void onResume() {
        super.onResume();
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        // The address is re-read on each resume. It is passed with every BGX write and logged by
        // the BGX receiver.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // The BGX receiver is registered as not exported, so only broadcasts sent from inside this
        // app reach it.
        ContextCompat.registerReceiver(getActivity(), bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Setting 4 puts the counter above 3, so the status-report branch in
        // processDataThroughPLXBluetoothLib skips its increment while this value stands.
        Constants.getInstance().connectedsignall = 4;

        // These four calls must come before the bind and register calls below, because they create
        // the connection, receiver and filter objects those calls use.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Any partial reply from before the pause is dropped so it cannot merge with new data.
        tempStringLongString.setLength(0);
        // The service is started as well as bound, so it keeps running after onPause unbinds.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));
        mHandler = new Handler();
        saveForExitOrNot = true;
        getActivity().bindService(new Intent(getActivity(), ZentriOSBLEService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // This undoes each registration made in onResume. Because onResume always creates the
        // connection first, mConnection is non-null here after the first resume.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        // Unregister the BroadcastReceiver when the fragment is paused
        if(bgxReceiver != null){
            getActivity().unregisterReceiver(bgxReceiver);
        }

        if(mConnection != null){
            getActivity().unbindService(mConnection);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }
    /**
     * These action strings must match the ones ZentriOSBLEService broadcasts; only the last four
     * are handled in onReceive.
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
                // The cast works only when the service returns its LocalBinder, which is the case
                // for a service bound inside the same process.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;

                mZentriOSBLEManager = mService.getManager();
                // After binding, the fragment takes the service's manager in place of the
                // singleton's, and all AMS writes go through it from then on.
                mZentriOSBLEManager.setMode(1);

                // String receive mode matches the ACTION_STRING_DATA_READ handling below, which
                // reads the incoming data as text.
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

                switch (action) {
                    case "ACTION_CONNECTED":
                        // The returned data is not used here; this case only updates state and
                        // calls initCallbacks on the bound service.
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // If no timeout task was ever posted, this removal does nothing.
                        mHandler.removeCallbacks(mConnectTimeoutTask);

                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        // Any disconnect sends the user to the connect page, whatever operation
                        // was running at the time.
                        Intent disconnectedIntent = new Intent(getActivity(), ConnectPageActivity.class);
                        startActivity(disconnectedIntent);

                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED errors are acted on. The flag cleared depends on
                        // whether a connection was already made or was still being attempted.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else if (mConnected) {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer dataBuffer = new StringBuffer();
                        dataBuffer.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are removed so matching on text such as "exit done"
                        // does not depend on line endings. Newlines stay.
                        String dataString = dataBuffer.toString().replaceAll("\r","");
                        tempStringLongString.append(dataString);

                        Log.d("", starlog+"in FFFFourth Fragment tempStringLongString: " + tempStringLongString);
                        // dataBuffer is handed along, but the parser works only on the accumulated
                        // tempStringLongString.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, dataBuffer);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    private BroadcastReceiver getBroadcastReceiver(){
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions that reach a break, or run on into one, go on to the connection-status
                // logging below. Any other action returns early.
                switch (intent.getAction()){
                    case "com.silabs.bgx.intent.data-received":
                        final StringBuffer dataBuffer = new StringBuffer();
                        // The BGX service puts the received text in the "data" extra. It is
                        // stripped of carriage returns and accumulated exactly like Zentri data.
                        dataBuffer.append(intent.getStringExtra("data"));
                        String dataString = dataBuffer.toString().replaceAll("\r","");
                        // Every received chunk is appended to the buffer.
                        tempStringLongString.append(dataString);
                        Log.d("before assign string","BGX received string ------ " + dataString);
                        Log.d("before assign string","BGX before received string device address ------ " + deviceAddress);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, dataBuffer);

                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode","device address -------- " + deviceAddress);
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    default:
                        return;
                }
                // The status extra is present only on some broadcasts. A null value just skips the
                // logging.
                BGX_CONNECTION_STATUS connection_status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if(connection_status != null){
                    switch(connection_status){
                        case DISCONNECTED:
                            Log.d("BGX Disconnected","successful");
                            break;
                        case DISCONNECTING:
                            Log.d("BGX Disconnecting","successful");
                            break;
                        case CONNECTING:
                            Log.d("BGX Connecting","successful");
                            break;
                        case CONNECTED:
                            Log.d("BGX Connected","successful");
                            break;
                        case INTERROGATING:
                            Log.d("BGX Interrogating","successful");
                            break;
                        default:
                            Log.d("BGX unknow state","unknow connection state");
                            break;
                    }
                }
            }
        };
    }
    /**
     * The filter covers more BGX actions than the receiver handles. Unhandled ones reach the
     * default case and return.
     */
    private IntentFilter getIntentFilter(){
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

    /**
     * The route is chosen by Constants.solarRegulatorVersion: "AMS" writes through the Zentri
     * manager and "BGX" through the BGXpress service. Any other value sends nothing, with no
     * error.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context,sendingString,deviceAddress);
        }
    }
    /**
     * Parses the accumulated reply. A complete status report updates the connection indicator and
     * clears the buffer. If the buffer then holds a ">" prompt, the first matching reply text in
     * the chain below picks the next command or screen, and the buffer is cleared at the end.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer dataBuffer) {
        // A status report counts only when END and every label are present and each label with its
        // colon appears exactly once. Two interleaved reports would repeat a label and are
        // ignored. The colons keep "Today Energy Produced:" from matching inside "Today Energy
        // Produced Hour:".
        if(tempStringLongString.toString().contains("END")
                && tempStringLongString.toString().contains("Current Production")
                && checkSubstringOnlyAppearOnce("Current Production:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Current Consumption")
                && checkSubstringOnlyAppearOnce("Current Consumption:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Current Charging:")
                && checkSubstringOnlyAppearOnce("Current Charging:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Today Peak Power:")
                && checkSubstringOnlyAppearOnce("Today Peak Power:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Today Energy Produced:")
                && checkSubstringOnlyAppearOnce("Today Energy Produced:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Today Energy Produced Hour:")
                && checkSubstringOnlyAppearOnce("Today Energy Produced Hour:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Month Energy Produced:")
                && checkSubstringOnlyAppearOnce("Month Energy Produced:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Month Energy Produced Day:")
                && checkSubstringOnlyAppearOnce("Month Energy Produced Day:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Year Energy Produced:")
                && checkSubstringOnlyAppearOnce("Year Energy Produced:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Year Energy Produced Month:")
                && checkSubstringOnlyAppearOnce("Year Energy Produced Month:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Number of Inverters:")
                && checkSubstringOnlyAppearOnce("Number of Inverters:", tempStringLongString.toString())){

            // The increment and the checks that follow raise the value by two steps, capped at 3.
            // Example: 0 becomes 1 after ++, then matches ==1 and becomes 2. 1 becomes 2 and then
            // 3. 2 becomes 3 and stays 3.
            if(Constants.getInstance().connectedsignall < 3){
                Constants.getInstance().connectedsignall++;
                if (Constants.getInstance().connectedsignall == 2) {
                    Constants.getInstance().connectedsignall = 3;
                } else if (Constants.getInstance().connectedsignall == 1) {
                    Constants.getInstance().connectedsignall = 2;
                } else if (Constants.getInstance().connectedsignall == 0) {
                    Constants.getInstance().connectedsignall = 1;
                }

                // Writes to a static TextView held by MainLegionThreeActivity, so that activity
                // must already have set the field.
                MainLegionThreeActivity.connectedornottext.setText("Connected ");
            }

            Log.d("", starlog+"in Fourth Fragment tempStringLongString: " + tempStringLongString + starlog);
            tempStringLongString.setLength(0);
        }
        // Only replies ending in the ">" prompt are acted on. Text without it stays buffered for
        // the next chunk.
        if(tempStringLongString.toString().contains(">")) {
            // The order of this chain matters, because a reply can match several tests.
            // Configuration mode is checked first, and the DONE test excludes inverter on and off
            // messages.
            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {
                if(oneToResetInverterTwoToRecalibrate != 5) {
                    progressHUD.dismiss();
                }
                // java.util.Timer cannot be scheduled again after cancel, so this shared timer is
                // unusable for the rest of the fragment's life.
                timer.cancel();
                // Modes 1 and 3 open the passcode screen, mode 2 the calibration-method screen,
                // mode 4 the tuning screen, and mode 5 starts the download here. Mode 0 does
                // nothing.
                if(oneToResetInverterTwoToRecalibrate == 1){
                    Intent cIntent = new Intent(getActivity(), SecurityUtilityEnterPasscodeActivity.class);
                    startActivity(cIntent);
                }else if(oneToResetInverterTwoToRecalibrate == 2){
                    Intent cIntent = new Intent(getActivity(), ChooseCalibrationMethodActivity.class);
                    startActivity(cIntent);
                }else if(oneToResetInverterTwoToRecalibrate == 3){
                    Intent cIntent = new Intent(getActivity(), SecurityUtilityEnterPasscodeActivity.class);
                    startActivity(cIntent);
                }else if(oneToResetInverterTwoToRecalibrate == 4){
                    Intent cIntent = new Intent(getActivity(), SolarRegulatorTuneLegionThreeActivity.class);
                    startActivity(cIntent);
                }else if(oneToResetInverterTwoToRecalibrate == 5){
                    Constants.getInstance().historicalDataAlertShowedOnce = true;

                    progressHUD.setLabel("Resyncing historical data...");
                    // Today's date is stored as the download date for this resync. The edit is
                    // applied after the first flash request is sent.
                    SharedPreferences historicalDataDownloadDateSharedPrefs = getActivity().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = historicalDataDownloadDateSharedPrefs.edit();
                    String currentDate = getCurrentTimeStampyymmdd();
                    editor.putString("historicalDataDownloadDate", currentDate);
                    syncHistoricalData();
                    editor.apply();
                }

            }else if(tempStringLongString.toString().contains("Locked: Invalid command")){
                // A locked regulator is unlocked with the passcode saved in default preferences,
                // or "1234" if none has been saved. The original command is not resent after
                // unlocking.
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String passcode = preferences.getString("passcode", "1234");
                tempStringLongString.setLength(0);;
                sendingStringThroughPLXBluetoothLib(context, String.format("unlock %s\r", passcode),deviceAddress);
            }else if(tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")){
                if(oneToResetInverterTwoToRecalibrate == 1) {
                    Intent cIntent = new Intent(getActivity(), SetupSystemLegionThreeActivity.class);
                    startActivity(cIntent);
                }else if(oneToResetInverterTwoToRecalibrate == 5){
                    Constants.getInstance().historicalDataAlertShowedOnce = true;

                    progressHUD.setLabel("Resyncing historical data...");
                    SharedPreferences historicalDataDownloadDateSharedPrefs = getActivity().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = historicalDataDownloadDateSharedPrefs.edit();
                    String currentDate = getCurrentTimeStampyymmdd();
                    editor.putString("historicalDataDownloadDate", currentDate);
                    syncHistoricalData();
                    editor.apply();
                }
            }else if(tempStringLongString.toString().contains("System Test:") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
            }else if(tempStringLongString.toString().contains("Percent Complete")){
                int p;

                // The lazy group captures the text between the label and the next ">". For
                // example, "Percent Complete: 40>" sets progress to 40. With several matches the
                // last one wins, and non-numeric text throws NumberFormatException.
                Pattern d = Pattern.compile(Pattern.quote("Percent Complete: ") + "(.*?)" + Pattern.quote(">"));
                Matcher m = d.matcher(tempStringLongString);
                while (m.find()){
                    p = Integer.valueOf(m.group(1));
                    progressHUD.setProgress(p);
                }
            }else if(tempStringLongString.toString().contains("DONE") && !tempStringLongString.toString().contains("Turning On Inverter") && !tempStringLongString.toString().contains("Turning Off Inverter")){
                saveForExitOrNot = false;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set srconfigured 0\r", deviceAddress);
                currentCommands = "set srconfigured 0";
            }else if(tempStringLongString.toString().contains("solar regulator configured set to: 0")){
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 0\r", deviceAddress);
                currentCommands = "set phaseslearned 0";
            }else if(tempStringLongString.toString().contains("phases learned set to: 0")){
                tempStringLongString.setLength(0);;
                sendingStringThroughPLXBluetoothLib(context, "save\r", deviceAddress);
                currentCommands = "save";
            }else if(tempStringLongString.toString().contains("System Test:") && tempStringLongString.toString().contains("Failed")){
                // The HUD stays up until the user taps Ok on this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("System test failed. Please check the following:");
                builder.setMessage("\n1) Ensure that your all you Micro Inverters have sufficient sunlight from Solar Panels.\n\n2) Ensure that all your batteries for Battery Commander have sufficient charge.\n\n3) Ensure all Micro Inverters and Battery Commanders are within wireless range of Solar Regulator.\n\n4) Check all your connections. Troubleshoot your setup by navigating to Settings>Utility>Test System. Do this during daylight only.\n\nOnce all currently setup Micro Inverters and Battery Commanders pass the System Test, retry this option.\n\nIf you need Technical Assistance please call 1-555-010-0100 M-F 8am-5pm PST.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressHUD.dismiss();
                    }
                });
                alert11 = builder.create();
                alert11.show();
            }else if (tempStringLongString.toString().contains("Flash Day")){
                int dayIndex, monthIndex, yearIndex, hourIndex, dayWithDollar;
                String dayString,monthString,yearString,hourString;

                // Offsets assume the form "Flash Day 5, Month 3, Year 24:data>". Here +4 skips
                // "Day " and -2 drops ", ", giving day "5". Month uses +6, year runs from +5 to
                // the first colon, and the stored value is the text between the first colon and
                // the first ">".
                dayIndex = tempStringLongString.indexOf("Day");
                monthIndex = tempStringLongString.indexOf("Month");
                dayString = tempStringLongString.substring(dayIndex+4,monthIndex-2);

                monthIndex = tempStringLongString.indexOf("Month");
                yearIndex = tempStringLongString.indexOf("Year");
                monthString = tempStringLongString.substring(monthIndex+6,yearIndex-2);

                yearIndex = tempStringLongString.indexOf("Year");
                // The first colon in the buffer ends the year field, so no colon may appear
                // earlier in the reply.
                hourIndex = tempStringLongString.indexOf(":");
                yearString = tempStringLongString.substring(yearIndex+5,hourIndex);


                dayWithDollar = tempStringLongString.indexOf(":");
                hourIndex = tempStringLongString.indexOf(">");
                hourString = tempStringLongString.substring(dayWithDollar+1,hourIndex);

                // Builds the storage key as month, day, then "20" and the year. For example, month
                // 3, day 5, year 24 gives "03052024".
                String queryString = String.format("%02d%02d20%02d",Integer.valueOf(monthString),Integer.valueOf(dayString),Integer.valueOf(yearString));

                // A day value of 255 marks the end of the daily records. Otherwise the record is
                // saved and the next day index is requested. At 255 the month download starts from
                // the current month index.
                if(Integer.valueOf(dayString)!= 255){
                    SharedPreferences historicalDataSharedPrefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = historicalDataSharedPrefs.edit();
                    editor.putString(queryString, hourString);
                    editor.apply();

                    day++;
                    tempStringLongString.setLength(0);;
                    // day is padded to five digits, so index 2 is sent as "get flashday 00002".
                    sendingStringThroughPLXBluetoothLib(context, String.format("get flashday %05d\r", day),deviceAddress);
                }else {
                    tempStringLongString.setLength(0);;
                    sendingStringThroughPLXBluetoothLib(context, String.format("get flashmonth %03d\r", month),deviceAddress);
                }
            }else if (tempStringLongString.toString().contains("Flash Month")){
                int monthIndex, yearIndex, dayIndex, monthWithDollar;
                String monthString,yearString,hourString;

                monthIndex = tempStringLongString.indexOf("Month");
                yearIndex = tempStringLongString.indexOf("Year");
                monthString = tempStringLongString.substring(monthIndex+6,yearIndex-2);

                yearIndex = tempStringLongString.indexOf("Year");
                dayIndex = tempStringLongString.indexOf(":");
                yearString = tempStringLongString.substring(yearIndex+5,dayIndex);

                monthWithDollar = tempStringLongString.indexOf(":");
                dayIndex = tempStringLongString.indexOf(">");
                hourString = tempStringLongString.substring(monthWithDollar+1,dayIndex);

                // The monthly key is the month followed by "20" and the year. For example, month 3
                // and year 24 give "032024".
                String queryString = String.format("%02d20%02d", Integer.valueOf(monthString), Integer.valueOf(yearString));

                // A month value of 255 ends the monthly records and moves on to "get flashyear"
                // with a two-digit index.
                if(Integer.valueOf(monthString)!= 255){
                    SharedPreferences historicalDataSharedPrefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = historicalDataSharedPrefs.edit();
                    editor.putString(queryString, hourString);
                    editor.apply();

                    month++;
                    tempStringLongString.setLength(0);;
                    sendingStringThroughPLXBluetoothLib(context, String.format("get flashmonth %03d\r", month),deviceAddress);
                }else {
                    tempStringLongString.setLength(0);;
                    sendingStringThroughPLXBluetoothLib(context, String.format("get flashyear %02d\r", year),deviceAddress);
                }
            }else if (tempStringLongString.toString().contains("Flash Year")){

                int yearIndex, dayIndex, monthWithDollar;
                String yearString,hourString;

                yearIndex = tempStringLongString.indexOf("Year");
                dayIndex = tempStringLongString.indexOf(":");
                yearString = tempStringLongString.substring(yearIndex+5,dayIndex);

                monthWithDollar = tempStringLongString.indexOf(":");
                dayIndex = tempStringLongString.indexOf(">");
                hourString = tempStringLongString.substring(monthWithDollar+1,dayIndex);

                // The yearly key is "20" plus the year with two digits. For example, 24 gives
                // "2024".
                String queryString = String.format("20%02d", Integer.valueOf(yearString));

                // A year value of 255 ends the download, and "exit" is sent to leave configuration
                // mode. "exit done" then reports completion in mode 5.
                if(Integer.valueOf(yearString)!= 255){
                    SharedPreferences historicalDataSharedPrefs = getActivity().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = historicalDataSharedPrefs.edit();
                    editor.putString(queryString, hourString);
                    editor.apply();

                    year++;
                    tempStringLongString.setLength(0);;
                    sendingStringThroughPLXBluetoothLib(context, String.format("get flashyear %02d\r", year),deviceAddress);
                }else {
                    tempStringLongString.setLength(0);;
                    sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
                }
            }else if(tempStringLongString.toString().contains("save done")){
                // True means normal flow, so the session is closed with exit. False means the
                // reset sequence started by DONE has finished, so the HUD is simply dismissed.
                if(saveForExitOrNot){
                    tempStringLongString.setLength(0);;
                    sendingStringThroughPLXBluetoothLib(context, "exit\r",deviceAddress);
                    currentCommands = "exit";
                }else{
                    progressHUD.dismiss();
                }
            }else if(tempStringLongString.toString().contains("exit done")){
                // Only a resync (mode 5) reacts to the exit confirmation. In other modes the reply
                // is just cleared.
                if(oneToResetInverterTwoToRecalibrate == 5){
                    if(tempStringLongString.toString().contains("exit done")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Resync historical data complete.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The indexes go back to 1 only when the user taps the button, so
                                // the next resync starts again from the first record.
                                day = 1;
                                month = 1;
                                year = 1;
                                dialog.cancel();
                            }
                        });
                        alert11 = builder.create();
                        alert11.show();
                        progressHUD.dismiss();
                    }
                }
            }else{
                // Resend the last command, up to three times
                if(retry < 3){
                    // Resends the command saved in currentCommands. An empty or unlisted value
                    // sends nothing but still uses up a retry.
                    switch (currentCommands){
                        case "$":
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, "$\r", deviceAddress);
                            break;
                        case "unlock":
                            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String passcode = preferences.getString("passcode", "1234");
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, String.format("unlock %s\r", passcode),deviceAddress);
                            break;
                        case "set allinvbcchdefault":
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, "set allinvbcchdefault\r", deviceAddress);
                            break;
                        case "set srconfigured 0":
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, "set srconfigured 0\r", deviceAddress);
                            break;
                        case "set phaseslearned 0":
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, "set phaseslearned 0\r", deviceAddress);
                            break;
                        case "save":
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, "save\r",deviceAddress);
                            break;
                        case "exit":
                            tempStringLongString.setLength(0);;
                            sendingStringThroughPLXBluetoothLib(context, "exit\r", deviceAddress);
                            break;
                        default:
                            break;
                    }
                    retry++;
                }else{
                    // After three resends, the counter and the remembered command are cleared.
                    // Later unmatched replies then cycle through retries that send nothing.
                    retry = 0;
                    currentCommands = "";
                }
            }
            // The buffer is emptied after every reply that contains a prompt, whichever branch
            // handled it.
            tempStringLongString.setLength(0);;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recently built dialog is held in alert11, so only that one is dismissed
        // here.
        if(alert11 != null){
            alert11.dismiss();
        }
    }
    /**
     * Stores the message in the arguments bundle under "msg", which keeps it across re-creation of
     * the fragment.
     */
    public static FourthFragmentLegionThree newInstance(String message) {
        FourthFragmentLegionThree threeFragment = new FourthFragmentLegionThree();
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        threeFragment.setArguments(bundle);
        return threeFragment;
    }
    /**
     * Returns true only when sub occurs at least once and does not occur again after its first
     * occurrence. For "A: 1 A: 2" with sub "A:", the text after the first match still contains
     * "A:", so it returns false.
     */
    public Boolean checkSubstringOnlyAppearOnce(String sub, String main){
        if(!main.contains(sub)){
            return false;
        }
        String subString = main.substring(main.indexOf(sub)+sub.length());
        if(subString.contains(sub)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Formats the current time in the device's default time zone as a four-digit year followed by
     * a two-digit month and a two-digit day.
     */
    private String getCurrentTimeStampyymmdd() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMdd");

        String currentDate = simpleDateFormat.format(new Date());

        return currentDate;
    }
    /**
     * Mode set by the confirmation dialogs: 1 setup system, 2 calibrate, 3 utility, 4 tune, 5
     * resync history. It selects the branch taken on CONFIGURATION MODE, on unlock and on exit.
     */
    int oneToResetInverterTwoToRecalibrate = 0;
    Boolean saveForExitOrNot = true;
    /**
     * The last command sent in a form the retry switch recognises. Only "$" and the steps of the
     * reset sequence are stored here.
     */
    String currentCommands = "";
    /**
     * Counts resends of currentCommands for unmatched prompt replies. It is reset only after the
     * third resend.
     */
    int retry = 0;
    String deviceAddress = "";
    Timer timer = new Timer();
    /**
     * When run, resends "$" and counts the attempt. On exactly the fifth run it disconnects the
     * manager, unregisters the local receiver and unbinds through the service.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            tempStringLongString.setLength(0);
            sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
            currentCommands = "$";
            counter++;
            if(counter==5) {
                mZentriOSBLEManager.disconnect(true);
                mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
                mService.unbindService(mConnection);
            }
        }
    };
    /**
     * Next record indexes for the flash day, month and year downloads. Each advances after a
     * stored record and starts at 1 until the completion dialog resets it.
     */
    int day=1, month=1, year=1, counter=0;

    /**
     * Starts the history download by asking for the day record at the current index, padded to
     * five digits, for example "get flashday 00001". The Flash Day branch then continues the
     * chain.
     */
    public void syncHistoricalData(){
        String f1 = String.format("%05d", day);
        tempStringLongString.setLength(0);;
        sendingStringThroughPLXBluetoothLib(getContext(), String.format("get flashday %s\r", f1),deviceAddress);
    }
}
