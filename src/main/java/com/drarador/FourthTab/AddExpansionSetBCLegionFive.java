package com.drarador.FourthTab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.silabs.bgxpress.BGXpressService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * First step of "Add Expansion Set (Inverter + Battery Commander)" from the Setup System menu.
 * The Battery Commander of the new set goes to the next free slot, the regulator's set count is
 * raised by one, and the inverter of the same set is then entered on
 * AddExpansionSetBCWithInverterAddInverterLegionThree, which works on that slot.
 */
public class AddExpansionSetBCLegionFive extends AppCompatActivity {

    AlertDialog alert11;
    FloatLabeledEditText editText;
    Button submitButton;
    KProgressHUD progressHUD;

    /**
     * Sets in the system before this one, as the regulator reports it. The new set's slot is this
     * number padded to two digits.
     */
    int numberOfSets = 0;
    String numberOfInverterStringFinal = "";
    String batteryCommanderId = "";

    StringBuffer tempStringLongString = new StringBuffer("");
    String deviceAddress = "";

    public ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_enter_battery_commander_id_type1_legionthree);

        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        editText = findViewById(R.id.enter_battery_commander_type1_edittext_legionthree);
        editText.setHint("Enter your Battery Commander ID:");
        submitButton = findViewById(R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getEditText().getText().toString();
                if (!input.matches("[0-9A-F]{6}")) {
                    showMessage("Invalid Input", "Battery Commander ID is 6 characters that contain 0-9 & A-F, Start with 8 - F.");
                } else {
                    batteryCommanderId = input;
                    tempStringLongString.setLength(0);
                    progressHUD.show();
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get number inverters\r", deviceAddress);
                }
            }
        });

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.silabs.bgx.intent.data-received".equals(intent.getAction())) {
                    tempStringLongString.append(intent.getStringExtra("data").replaceAll("\r", ""));
                    processDataThroughPLXBluetoothLib(context, deviceAddress);
                }
            }
        };
        registerReceiver(bgxReceiver, new IntentFilter("com.silabs.bgx.intent.data-received"));

        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                mService = ((ZentriOSBLEService.LocalBinder) service).getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_STRING_DATA_READ".equals(intent.getAction())) {
                    tempStringLongString.append(ZentriOSBLEService.getData(intent).replaceAll("\r", ""));
                    processDataThroughPLXBluetoothLib(context, deviceAddress);
                }
            }
        };
        startService(new Intent(this, ZentriOSBLEService.class));
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_STRING_DATA_READ"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(bgxReceiver);
        unbindService(mConnection);
    }

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Replies pile up until the ">" prompt. Each recognised reply sends the next command:
     * get number inverters, set settype NN 1, set bcid NN, set modemidbc NN, test bc NN and
     * set number inverters (count + 1). A failed or timed-out step stops the chain before the
     * count is raised, so the ID can be submitted again.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress) {
        String reply = tempStringLongString.toString();
        if (!reply.contains(">")) {
            return;
        }
        tempStringLongString.setLength(0);

        if (reply.contains("number inverters is:")) {
            numberOfSets = Integer.parseInt(reply.substring(reply.indexOf("is: ") + 4, reply.indexOf(">")).trim());
            if (numberOfSets >= 32) {
                progressHUD.dismiss();
                showMessage(null, "Maximum allowable Sets of 32 has been reached.");
            } else {
                numberOfInverterStringFinal = String.format("%02d", numberOfSets);
                sendingStringThroughPLXBluetoothLib(context, String.format("set settype %s 1\r", numberOfInverterStringFinal), deviceAddress);
            }
        } else if (reply.contains("number inverters set to:")) {
            // The inverter page sends its ID to slot count - 1 while count <= number, then moves
            // on once count passes number.
            Constants.getInstance().countNumberOfInverterLegionThree = numberOfSets + 1;
            Constants.getInstance().numberOfInverterLegionThree = numberOfSets + 1;
            Constants.getInstance().containsBatteryCommander = true;
            progressHUD.dismiss();
            startActivity(new Intent(this, AddExpansionSetBCWithInverterAddInverterLegionThree.class));
        } else if (reply.contains("Failed") || reply.contains("Timeout")) {
            progressHUD.dismiss();
            showMessage(null, "Battery Commander ID set failed.");
        } else if (reply.contains("type set to: 1")) {
            sendingStringThroughPLXBluetoothLib(context, String.format("set bcid %s %s\r", numberOfInverterStringFinal, batteryCommanderId.toLowerCase()), deviceAddress);
        } else if (reply.contains("id set to")) {
            sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);
        } else if (reply.contains("mid set:") && reply.contains("Success")) {
            sendingStringThroughPLXBluetoothLib(context, String.format("test bc %s\r", numberOfInverterStringFinal), deviceAddress);
        } else if (reply.contains("BV") && reply.contains("BC")) {
            sendingStringThroughPLXBluetoothLib(context, String.format("set number inverters %02d\r", numberOfSets + 1), deviceAddress);
        }
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert11 = builder.create();
        alert11.show();
    }
}
