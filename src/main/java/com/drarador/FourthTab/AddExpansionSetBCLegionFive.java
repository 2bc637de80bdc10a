/*
 * Walks a Battery Commander ID through a chain of serial commands to the regulator. Submit checks
 * the ID and sends the first query, and each reply ending in the ">" prompt makes
 * processDataThroughPLXBluetoothLib send the next command for the same two-digit slot. Replies
 * come through two receivers, one for BGX system broadcasts and one for local broadcasts from
 * ZentriOSBLEService, and both append to one buffer. onResume registers both receivers and binds
 * the service, and onPause undoes all three, so the chain only advances while this screen is in
 * front.
 */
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
import android.text.Html;
import android.util.Log;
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
    private static final String TAG = AddExpansionSetBCLegionFive.class.getSimpleName();

    /**
     * Holds the last dialog built, whether the invalid-ID notice, the 32-set notice or the failure
     * dialog; only the newest is referenced.
     */
    AlertDialog alertDialog;
    /**
     * A wrapper view; the typed text is read through its getEditText().
     */
    FloatLabeledEditText editText;
    Button submitButton;
    /**
     * Built once in onCreate and not cancellable, so it stays until a reply branch dismisses it; a
     * prompt reply that matches no branch leaves it showing.
     */
    KProgressHUD progressHUD;

    /**
     * Sets in the system before this one, as the regulator reports it. The new set's slot is this
     * number padded to two digits.
     */
    int numberOfSets = 0;
    /**
     * Two-digit slot used in every per-slot command, set when the count reply arrives: 5 becomes
     * "05", 12 stays "12".
     */
    String numberOfInverterStringFinal = "";
    /**
     * The ID as typed in upper case; it is lowered only when it is put into the bcid command.
     */
    String batteryCommanderId = "";

    /**
     * Gathers reply text from both receivers until a ">" appears; it is emptied before each
     * Submit, each Retry and each parsed reply.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Read from Constants on every resume and passed to every BGX write.
     */
    String deviceAddress = "";

    /**
     * Taken from the singleton in onCreate and replaced by the service's manager once the binding
     * connects.
     */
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
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_battery_commander_id_type1_legionthree);

        // Keeps the keyboard closed when the page opens, even though the ID field is the page's
        // main input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressHUD = KProgressHUD.create(AddExpansionSetBCLegionFive.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f);

        editText = findViewById(R.id.enter_battery_commander_type1_edittext_legionthree);
        editText.setHint("Enter your Battery Commander ID:");
        submitButton = findViewById(R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used as typed, with no trimming: a trailing space makes the text seven
                // characters, and the length test fails.
                String tempString = editText.getEditText().getText().toString();
                // Six characters of 0-9 and A-F, the first one 8 - F.
                if (tempString.length() != 6 || checkInputStringIsZeroToF(tempString) == false || tempString.charAt(0) < '8') {
                    Log.d(TAG, "onClick: invalid battery commander id " + tempString);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddExpansionSetBCLegionFive.this);
                    alertDialogBuilder.setTitle("Invalid Input");

                    alertDialogBuilder.setMessage("Battery Commander ID is 6 characters that contain 0-9 & A-F, Start with 8 - F.");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only closes the notice; the field keeps the rejected text
                                    // for correction.
                                    dialog.cancel();
                                }
                            });
                    alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else {
                    // Stored only after the checks pass, so the bcid command always carries a
                    // six-character ID that passed them.
                    batteryCommanderId = tempString;
                    // Emptied before the first command so that text left from an earlier attempt
                    // cannot satisfy a reply check.
                    tempStringLongString.setLength(0);
                    progressHUD.show();
                    // Opens the chain; the count in its reply picks the slot for every later
                    // command.
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get number inverters\r", deviceAddress);
                }
            }
        });

        ZentriOSBLEManagerSingleton.getInstance();
        // The static field read after getInstance(); it is used until onServiceConnected supplies
        // the service's manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a device change in Constants reaches the next BGX write.
        deviceAddress = Constants.getInstance().deviceAddress;

        // A new receiver on each resume, matching the unregister in onPause.
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.silabs.bgx.intent.data-received".equals(intent.getAction())) {
                    String tempDataString = intent.getStringExtra("data").replaceAll("\r", "");
                    tempStringLongString.append(tempDataString);
                    Log.d("before assign string" , "BGX received string ------ " + tempDataString);
                    // Called after every fragment of text; it does nothing until the buffer holds
                    // a ">".
                    processDataThroughPLXBluetoothLib(context, deviceAddress);
                }
            }
        };
        registerReceiver(bgxReceiver, getIntentFilter());

        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast relies on the service returning its LocalBinder to this bind.
                mService = ((ZentriOSBLEService.LocalBinder) service).getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // The local receiver reads data as strings, which this receive mode provides.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_STRING_DATA_READ".equals(intent.getAction())) {
                    // Same accumulation as the BGX receiver, with carriage returns removed so that
                    // a reply split over several fragments still matches.
                    tempStringLongString.append(ZentriOSBLEService.getData(intent).replaceAll("\r", ""));
                    processDataThroughPLXBluetoothLib(context, deviceAddress);
                }
            }
        };
        // Starting the service as well as binding it keeps it alive after onPause unbinds.
        startService(new Intent(this, ZentriOSBLEService.class));
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Only the string-data action is listened for; connection changes are not tracked on this
        // page.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_STRING_DATA_READ"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All three registrations made in onResume are undone here, so while the page is paused no
        // reply reaches processDataThroughPLXBluetoothLib and the chain waits.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(bgxReceiver);
        unbindService(mConnection);
    }

    //setup filter for Broadcast.
    private IntentFilter getIntentFilter() {
        // Of these actions only data-received is acted on by bgxReceiver; the rest are received
        // and ignored.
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

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        // An AMS regulator gets the text through ZentriOSBLEManager, and a BGX one through
        // BGXpressService with the device address; any other version sends nothing.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Replies pile up until the ">" prompt. Each recognised reply sends the next command:
     * get number inverters, set settype NN 1, set bcid NN, set modemidbc NN, test bc NN and
     * set number inverters (count + 1). Success is looked for first; a failed BC test or a third
     * modemidbc timeout stops the chain before the count is raised, and offers Retry (that step
     * again) or Re-enter ID.
     */
    private void processDataThroughPLXBluetoothLib(final Context context, final String deviceAddress) {
        // Partial replies wait here; the next fragment calls this method again with more text.
        if (!tempStringLongString.toString().contains(">")) {
            return;
        }
        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
        // A copy is taken so that the buffer can be emptied before any command is sent, and the
        // next reply then starts clean.
        String reply = tempStringLongString.toString();
        // Counts how often "Timeout" occurs: each removal shortens the text by 7 characters, so a
        // reply that is 21 characters shorter without them holds 3.
        Integer timeoutCount = (reply.length() - reply.replaceAll("Timeout", "").length()) / 7;
        tempStringLongString.setLength(0);

        // The branches are tested in order and only the first match runs; the success texts come
        // before the failure test.
        if (reply.contains("number inverters is:")) {
            // Reads the number between "is: " and the prompt: for a reply ending "number inverters
            // is: 5>" the slice is "5", giving 5 existing sets.
            numberOfSets = Integer.parseInt(reply.substring(reply.indexOf("is: ") + 4, reply.indexOf(">")).trim());
            Log.d(TAG, "onReceive: originalNumber of inverter is ======= " + numberOfSets);
            // At 32 or more sets the notice takes the place of the next command, so nothing is
            // written.
            if (numberOfSets >= 32) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCLegionFive.this);
                builder.setTitle("Notice");
                builder.setMessage("Unable to add more Expansion Sets. Maximum allowable Sets of 32 has been reached.");
                builder.setCancelable(false);
                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>OK</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertDialog = builder.create();
                progressHUD.dismiss();
                alertDialog.show();
            } else {
                // Pads to two digits: 5 sets give slot "05", and 31 give "31".
                if (numberOfSets < 10) {
                    numberOfInverterStringFinal = "0" + String.format("%d", numberOfSets);
                } else {
                    numberOfInverterStringFinal = String.format("%d", numberOfSets);
                }
                // The first per-slot command; its "type set to: 1" reply leads to the bcid step.
                sendingStringThroughPLXBluetoothLib(context, String.format("set settype %s 1\r", numberOfInverterStringFinal), deviceAddress);
            }
        } else if (reply.contains("number inverters set to:")) {
            // The inverter page sends its ID to slot count - 1 while count <= number, then moves
            // on once count passes number.
            Constants.getInstance().countNumberOfInverterLegionThree = numberOfSets + 1;
            // Both counts become the new total, for example 6 after 5 existing sets; the inverter
            // page reads them from Constants.
            Constants.getInstance().numberOfInverterLegionThree = numberOfSets + 1;
            progressHUD.dismiss();
            // The next page starts only once the regulator confirms the new count.
            startActivity(new Intent(this, AddExpansionSetBCWithInverterAddInverterLegionThree.class));
        } else if (reply.contains("type set to: 1")) {
            // The ID is sent in lower case: "8A3F01" for slot 05 gives "set bcid 05 8a3f01".
            sendingStringThroughPLXBluetoothLib(context, String.format("set bcid %s %s\r", numberOfInverterStringFinal, batteryCommanderId.toLowerCase()), deviceAddress);
        } else if (reply.contains("id set to")) {
            sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r", numberOfInverterStringFinal), deviceAddress);
        } else if (reply.contains("mid set:") && reply.contains("Success")) {
            // Needs both "mid set:" and "Success". A "mid set:" reply with neither Success nor
            // exactly three Timeouts matches no branch, so it is dropped, nothing further is sent
            // and the HUD stays up.
            sendingStringThroughPLXBluetoothLib(context, String.format("test bc %s\r", numberOfInverterStringFinal), deviceAddress);
        } else if (reply.contains("BV") && reply.contains("BC")) {
            // The new total is padded like the slot: 5 existing sets send "06", and 9 send "10".
            String numberOfSetsString;
            if (numberOfSets + 1 < 10) {
                numberOfSetsString = "0" + String.format("%d", numberOfSets + 1);
            } else {
                numberOfSetsString = String.format("%d", numberOfSets + 1);
            }
            sendingStringThroughPLXBluetoothLib(context, String.format("set number inverters %s\r", numberOfSetsString), deviceAddress);
        } else if ((reply.contains("Reading BC Data") && reply.contains("Failed"))
                || (reply.contains("mid set:") && reply.contains("Timeout") && timeoutCount == 3)) {
            // The HUD is removed before the dialog appears, since the chain now waits for the
            // user.
            progressHUD.dismiss();
            // Retry sends the step that failed again: the BC test, or set modemidbc.
            final String retryString;
            // A reply holding "Reading BC Data" picks the test step even when it also contains
            // "mid set:".
            if (reply.contains("Reading BC Data")) {
                retryString = String.format("test bc %s\r", numberOfInverterStringFinal);
            } else {
                retryString = String.format("set modemidbc %s\r", numberOfInverterStringFinal);
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Battery commander ID set Failed");

            alertDialogBuilder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source.");

            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry brings back the HUD and empties the buffer, then sends the
                            // same step again, and its reply re-enters the chain at that step.
                            progressHUD.show();
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, retryString, deviceAddress);
                            dialog.cancel();
                        }
                    });
            // Re-enter ID only closes the dialog; the count was not raised, so Submit starts over.
            alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The ID field still holds the last text, which Submit checks again
                            // from the start.
                            dialog.cancel();
                        }
                    });

            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns true only when the input is at most 6 characters, each 0-9 or upper-case A-F.
     */
    private Boolean checkInputStringIsZeroToF (String input) {
        Boolean valid;
        // Longer input is rejected before the loop; the caller has already required exactly six
        // characters.
        if (input.length() > 6) {
            valid = false;
        } else {
            valid = true;
            for (int i = 0; i < input.length(); i++) {
                // Compares character codes: ':' to '@' lie between '9' and 'A' and fail, and
                // lower-case letters lie above 'F', so "8a3f01" is rejected while "8A3F01" passes.
                if ((input.charAt(i) < '0') || ((input.charAt(i) > '9') && (input.charAt(i) < 'A')) || (input.charAt(i)) > 'F') {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }
}
