/*
 * Walks the user through entering each inverter's ID, up to four characters of 0-9 or A-F, and
 * programs it into a BLE-connected regulator through a text command exchange. The submit handler
 * checks the ID and picks a calibration table by looking the ID up in five shipment maps on the
 * Constants singleton. It then writes a "set inverterid" command. Replies arrive as
 * ACTION_STRING_DATA_READ local broadcasts and collect in tempStringLongString until a ">" prompt
 * appears; each recognised reply sends the next command in the chain: id, slope, intercept, then
 * an optional test. The click handler and the receiver share numberOfInverterStringFinal,
 * inverterTableId and the singleton's countNumberOfInverter, so later replies act on the values
 * set by the latest submit. onResume binds the service and registers the receiver, and onPause
 * undoes both, so replies are processed only while the screen is in the foreground.
 */
package com.drarador.SetupPages;

import android.app.AlertDialog;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class EnterInverterIdActivity extends AppCompatActivity {

    private static final String TAG = "EnterInverterIdActivity";
    /**
     * Set only in onServiceConnected; the ACTION_CONNECTED branch calls initCallbacks on it, so
     * the service must be bound before that broadcast is handled.
     */
    private ZentriOSBLEService mService;
    /**
     * Delay in milliseconds (30 seconds) after which startScan posts mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    FloatLabeledEditText editText;
    /**
     * Read from the singleton in onCreate and onResume, then replaced with the bound service's
     * manager in onServiceConnected; every command this screen sends goes through it.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * Two-digit, zero-based slot index, for example "00" for the first inverter, computed at
     * submit time and reused by every later command in the chain, including test retries.
     */
    String numberOfInverterStringFinal = "";
    private Handler mHandler;
    /**
     * Updated only by ACTION_CONNECTED, ACTION_DISCONNECTED and ACTION_ERROR broadcasts.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Chooses the slope and intercept values sent after the ID is accepted: 1 to 5 match the five
     * shipment maps in lookup order, and any other value gets the same values as 3.
     */
    int inverterTableId = 0;
    /**
     * Holds only the most recently created dialog, so onDestroy can dismiss it; a dialog whose
     * reference has been replaced is no longer tracked here.
     */
    AlertDialog alert11;

    Button submitButton;

    /**
     * Non-cancellable spinner shown while an inverter test runs; it is dismissed at the end of
     * every prompt-terminated reply and on disconnect.
     */
    KProgressHUD progressHUD;

    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;

    /**
     * Collects reply fragments until the ">" prompt arrives; it is cleared before each command
     * write so the next reply is matched on its own text.
     */
    StringBuffer tempStringLongString = new StringBuffer("");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar for the whole setup step, so a long test
        // reply is not interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_inverter_id);
        // Keeps the soft keyboard hidden when the screen opens; it appears only once the user taps
        // the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressHUD = KProgressHUD.create(EnterInverterIdActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        editText = findViewById(R.id.enter_inverter_id_edittext);
        // Shows the 1-based position and the total, for example count 2 of total 5 gives "Enter
        // your 2 of 5 inverter ID:".
        editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverter,Constants.getInstance().numberOfInverter));

        submitButton = findViewById(R.id.setup_page_step3_submit_button);


        submitButton = findViewById(R.id.setup_page_step3_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a total of zero no ID can be assigned, so only an explanatory dialog is
                // shown and nothing is written to the device.
                if(Constants.getInstance().numberOfInverter == 0 ) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                    builder.setMessage("Cause you don't have any inverter, you cannot input anything here.");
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

                }else {

                    // The empty case must be caught here, because checkInputStringIsZeroToF
                    // returns true for an empty string.
                    if (editText.getEditText().getText().toString().length() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                        builder.setTitle("Invalid Input");
                        builder.setMessage("Inverter ID is 4 characters that contain 0-9 & A-F");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alert11 = builder.create();
                        alert11.show();

                    } else {

                        // Accepts at most four characters, each a digit or an uppercase A-F; a
                        // lowercase letter such as "a" fails and shows the invalid-input dialog
                        // below.
                        if (checkInputStringIsZeroToF(editText.getEditText().getText().toString())) {

                            // The lookup uses the text exactly as typed, so an ID is unrecognised
                            // only when none of the five maps has that exact key.
                            if (Constants.getInstance().firstShipment120v.get(editText.getEditText().getText().toString()) == null &&
                                    Constants.getInstance().firstShipment220v.get(editText.getEditText().getText().toString()) == null &&
                                    Constants.getInstance().secondShipment120v.get(editText.getEditText().getText().toString()) == null &&
                                    Constants.getInstance().secondShipment220v.get(editText.getEditText().getText().toString()) == null &&
                                    Constants.getInstance().thirdShipment120v.get(editText.getEditText().getText().toString()) == null) {

                                AlertDialog.Builder builder;

                                builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                                builder.setTitle("Inverter ID not recognized");
                                builder.setMessage("Please double check Inverter ID located on your Inverter.");
                                builder.setCancelable(false);
                                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Re-enter</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.cancel();

                                            }
                                        });

                                // Lets an unrecognised ID be programmed anyway; it goes through
                                // the same counter and command steps as a recognised one, using
                                // table 3.
                                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Continue Anyway</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The ID is stored uppercase in inverterArray but
                                                // sent to the device in lowercase.
                                                Constants.getInstance().inverterArray.add(editText.getEditText().getText().toString().toUpperCase());

                                                // Slot index is count minus one, padded to two
                                                // digits: count 1 gives "00", and count 11 with a
                                                // total of 12 gives "10". This branch tests the
                                                // counter against 11, while the recognised-ID branch
                                                // tests the total.
                                                if(Constants.getInstance().countNumberOfInverter <= Constants.getInstance().numberOfInverter){
                                                    if (Constants.getInstance().countNumberOfInverter < 11){
                                                        numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverter - 1);
                                                    }else{
                                                        if ((Constants.getInstance().countNumberOfInverter - 1) < 10){
                                                            numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverter - 1);
                                                        }else{
                                                            numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverter - 1);
                                                        }
                                                    }
                                                }




                                                String inputString = editText.getEditText().getText().toString();

                                                // Unrecognised IDs take the third table's slope and
                                                // intercept values when the "id set to" reply
                                                // arrives.
                                                inverterTableId = 3;

                                                // Both branches write the same command and advance
                                                // the counter; when the counter is already past the
                                                // total, neither runs and nothing is sent.
                                                if(Constants.getInstance().countNumberOfInverter < Constants.getInstance().numberOfInverter) {

                                                    tempStringLongString.setLength(0);
                                                    // For slot "02" and input "A1F3" this sends "set
                                                    // inverterid 02 a1f3\r"; the device's reply is
                                                    // handled in the broadcast receiver.
                                                    mZentriOSBLEManager.writeData(String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inputString.toLowerCase()));

                                                    Constants.getInstance().countNumberOfInverter += 1;

                                                }else if(Constants.getInstance().countNumberOfInverter == Constants.getInstance().numberOfInverter){

                                                    tempStringLongString.setLength(0);
                                                    mZentriOSBLEManager.writeData(String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inputString.toLowerCase()));

                                                    Constants.getInstance().countNumberOfInverter += 1;
                                                }

                                                dialog.cancel();

                                            }
                                        });

                                alert11 = builder.create();
                                alert11.show();

                            } else {

                                // The first map containing the ID wins, checked in the same order
                                // as the unrecognised test above, so an ID present in two maps
                                // gets the lower table number.
                                if (Constants.getInstance().firstShipment120v.get(editText.getEditText().getText().toString()) != null) {

                                    inverterTableId = 1;

                                } else if (Constants.getInstance().firstShipment220v.get(editText.getEditText().getText().toString()) != null) {

                                    inverterTableId = 2;

                                } else if (Constants.getInstance().secondShipment120v.get(editText.getEditText().getText().toString()) != null) {

                                    inverterTableId = 3;

                                } else if (Constants.getInstance().secondShipment220v.get(editText.getEditText().getText().toString()) != null) {

                                    inverterTableId = 4;

                                } else if (Constants.getInstance().thirdShipment120v.get(editText.getEditText().getText().toString()) != null) {

                                    inverterTableId = 5;

                                }


                                // The uppercase ID is recorded before the command is written,
                                // whether or not the device later confirms it.
                                Constants.getInstance().inverterArray.add(editText.getEditText().getText().toString().toUpperCase());


                                // With at most 10 inverters, count minus one is at most 9, so
                                // prefixing "0" always gives two digits; with more, for example a
                                // total of 12, count 10 gives "09" and count 12 gives "11".
                                if (Constants.getInstance().countNumberOfInverter <= Constants.getInstance().numberOfInverter) {
                                    if (Constants.getInstance().numberOfInverter < 11) {
                                        numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverter - 1);
                                    } else {
                                        if ((Constants.getInstance().countNumberOfInverter - 1) < 10) {
                                            numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverter - 1);
                                        } else {
                                            numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverter - 1);
                                        }
                                    }
                                }

                                Log.d(TAG, "onClick: count number of inverter final  ============ " + Constants.getInstance().countNumberOfInverter);
                                Log.d(TAG, "onClick: number of inverter string final ============ " + numberOfInverterStringFinal);

                                String inputString = editText.getEditText().getText().toString();

                                // The counter is advanced right after the write, so by the time
                                // the reply dialogs run, countNumberOfInverter already points at
                                // the next inverter.
                                if (Constants.getInstance().countNumberOfInverter < Constants.getInstance().numberOfInverter) {

                                    tempStringLongString.setLength(0);
                                    // The buffer is cleared first so the "id set to" reply is not
                                    // matched against leftovers of an earlier exchange.
                                    mZentriOSBLEManager.writeData(String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inputString.toLowerCase()));
                                    Log.d(TAG, "onClick: set inverterrrrrrrid  ============ " + String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inputString.toLowerCase()));

                                    Constants.getInstance().countNumberOfInverter += 1;

                                } else if (Constants.getInstance().countNumberOfInverter == Constants.getInstance().numberOfInverter) {

                                    tempStringLongString.setLength(0);
                                    mZentriOSBLEManager.writeData(String.format("set inverterid %s %s\r", numberOfInverterStringFinal, inputString.toLowerCase()));

                                    Constants.getInstance().countNumberOfInverter += 1;
                                }


                            }

                        } else {
                            // Reached for IDs longer than four characters or containing anything
                            // other than 0-9 and uppercase A-F.
                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                            builder.setTitle("Invalid Input");
                            builder.setMessage("Inverter ID is 4 characters that contain 0-9 & A-F");
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            alert11 = builder.create();
                            alert11.show();
                        }


                    }

                }


            }
        });

        // getInstance is called first and its result discarded; the manager is then read from the
        // static field.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }

    @Override
    protected void onResume(){
        super.onResume();

        // Re-read on every resume so the field is set even before the service binding completes.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;



        // Each resume builds a fresh broadcast manager, service connection, receiver and filter;
        // onPause releases the ones created here, keeping register and unregister, bind and unbind
        // in pairs.
        initBroadcastManager();
        initServiceConnection();

        initBroadcastReceiver();
        initReceiverIntentFilter();
        Intent zentriOSBLEServiceIntent = new Intent(this, ZentriOSBLEService.class);
        // Starting the service before binding keeps it running after onPause unbinds, so the BLE
        // link can outlive this screen's binding.
        startService(zentriOSBLEServiceIntent);

        // Created here because the ACTION_CONNECTED branch and startScan post to it.
        mHandler = new Handler();

        Intent bindIntent = new Intent(this, ZentriOSBLEService.class);
        // Binding is asynchronous; mService and the service's manager become available only when
        // onServiceConnected runs.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);




        // Registered last, after the receiver and filter exist; replies arriving while paused are
        // not delivered here.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    protected void onPause(){
        super.onPause();
        // Undoes the registration and binding made in onResume, so each pause and resume cycle
        // leaves one active receiver and one binding.
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (mConnection != null) {
            unbindService(mConnection);
        }

    }

    //Broadcast Manager Setup
    public void initBroadcastManager() {
        // Uses the application context so the broadcast manager is not tied to this activity
        // instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }


    //Receiver IntentFilter
    public void initReceiverIntentFilter() {
        // Only these five actions reach onReceive; ACTION_SCAN_RESULT has no case in the switch
        // and falls through to default.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    //ServiceConnection Setup
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // The cast works only for a service running in this process that returns its
                // LocalBinder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // Replaces the singleton's manager with the service's, so later writes go through
                // the bound service.
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);

                // String receive mode matches the ACTION_STRING_DATA_READ handling in the
                // receiver, which expects text replies.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
    }

    @SuppressWarnings("PointlessBooleanExpression")
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // A null action would make the string switch throw NullPointerException.
                assert action != null;

                switch (action) {
                    case "ACTION_CONNECTED":
                        final String device = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Cancels any pending connect-timeout task once the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + device);
                        // Needs mService, which is set only after onServiceConnected has run.
                        mService.initCallbacks();

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // Dismisses the spinner so a test in progress does not leave the screen
                        // blocked after the link drops.
                        progressHUD.dismiss();

                        break;
                    case "ACTION_ERROR":

                        // A failed connect while a connection attempt is pending only clears the
                        // connecting flag; otherwise it marks the link as down.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (mConnected == false && mConnecting == true) {

                                mConnecting = false;
                            }else{

                                mConnected = false;
                            }
                        }


                        break;
                    case "ACTION_STRING_DATA_READ":

                        // Carriage returns are stripped so they never reach the buffer; a null
                        // payload would be appended by StringBuffer as the text "null".
                        String stringData = new StringBuffer().append(ZentriOSBLEService.getData(intent)).toString().replaceAll("\r","");

                        Log.d("before assign string", "onReceive: " + stringData);

                        // Single characters are always appended; longer chunks only if not already buffered
                        if (stringData.length() == 1){


                            tempStringLongString.append(stringData);


                        }else{
                            // A chunk already present anywhere in the buffer is dropped, so if the
                            // buffer holds "slope set to", a later chunk "set" is not appended
                            // again.
                            if(tempStringLongString.toString().equals(stringData) || tempStringLongString.toString().contains(stringData)){


                            }else{

                                tempStringLongString.append(stringData);

                            }

                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);


                        // The device prompt ">" marks the end of a response
                        if (tempStringLongString.toString().contains(">")){


                            // When the reply contains the regulator's banner text, the buffer is
                            // reset and a status query is sent.
                            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")){

                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("get sr status\r");

                            }


                            // First confirmation in the chain: once the device accepts the ID, the
                            // slope for the chosen table is sent for the same slot.
                            if (tempStringLongString.toString().contains("id set to")){

                                tempStringLongString.setLength(0);


                                // Each table number maps to a fixed slope value; any value other
                                // than 1 to 5 falls to the last branch, which sends the same value
                                // as table 3.
                                if (inverterTableId == 1){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentslope %s 225\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 2){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentslope %s 141\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 3){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentslope %s 242\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 4){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentslope %s 152\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 5){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentslope %s 244\r", numberOfInverterStringFinal));

                                }else {

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentslope %s 242\r", numberOfInverterStringFinal));

                                }

                            }


                            // Second confirmation: after the slope is accepted, the matching
                            // intercept value is sent for the same slot.
                            if (tempStringLongString.toString().contains("slope set to")){

                                tempStringLongString.setLength(0);


                                // Intercepts follow the same table selection as the slopes above,
                                // again with the last branch sending the same value as table 3.
                                if (inverterTableId == 1){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentinterc %s 028\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 2){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentinterc %s 044\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 3){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentinterc %s 076\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 4){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentinterc %s 025\r", numberOfInverterStringFinal));

                                }else if (inverterTableId == 5){

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentinterc %s 030\r", numberOfInverterStringFinal));

                                }else {

                                    mZentriOSBLEManager.writeData(String.format("set invcurrentinterc %s 076\r", numberOfInverterStringFinal));

                                }

                            }


                            // Final confirmation: asks whether to test. The buffer is not cleared
                            // here, but the cleanup after all checks clears it.
                            if (tempStringLongString.toString().contains("intercept set to")){

                                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                                builder.setTitle("Inverter ID set successfully");
                                builder.setMessage("Do you want to test this inverter? Test must be performed during daylight.");
                                builder.setCancelable(false);
                                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Yes</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                                tempStringLongString.setLength(0);
                                                // Sends the test for the slot just programmed; its
                                                // result arrives as a later reply and is matched by
                                                // the Failed, Timeout or PVV checks.
                                                mZentriOSBLEManager.writeData(String.format("test inverter %s\r", numberOfInverterStringFinal));
                                                progressHUD.show();


                                                dialog.cancel();


                                            }
                                        });

                                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>No</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // The counter was already advanced at submit time,
                                                // so count at or below the total means more IDs
                                                // remain and the field is reset for the next one;
                                                // otherwise setup moves on to the completion screen.
                                                if (Constants.getInstance().countNumberOfInverter <= Constants.getInstance().numberOfInverter){
                                                    editText.refreshDrawableState();
                                                    editText.getEditText().getText().clear();
                                                    editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverter,Constants.getInstance().numberOfInverter));
                                                }else if (Constants.getInstance().countNumberOfInverter > Constants.getInstance().numberOfInverter){

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }else{

                                                    // Route to congratulations page

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }

                                                dialog.cancel();


                                            }
                                        });
                                alert11 = builder.create();
                                alert11.show();

                            }


                            // Both substrings must appear in the same prompt-terminated reply for
                            // the test to count as failed.
                            if (tempStringLongString.toString().contains("Reading Inverter Data") && tempStringLongString.toString().contains("Failed")){


                                AlertDialog.Builder builder;

                                builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                                builder.setTitle("Inverter test: Failed");
                                builder.setMessage("Unknown Error");
                                builder.setCancelable(false);
                                builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Test Again</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // A retry reuses the same slot index, since
                                                // numberOfInverterStringFinal is unchanged until the
                                                // next submit.
                                                progressHUD.show();
                                                tempStringLongString.setLength(0);
                                                mZentriOSBLEManager.writeData(String.format("test inverter %s\r", numberOfInverterStringFinal));

                                                dialog.cancel();

                                            }
                                        });

                                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Continue Anyway</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Same branching as the "No" choice: either reset
                                                // the field for the next inverter or move to the
                                                // completion screen.
                                                if (Constants.getInstance().countNumberOfInverter <= Constants.getInstance().numberOfInverter){
                                                    editText.refreshDrawableState();
                                                    editText.getEditText().getText().clear();
                                                    editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverter,Constants.getInstance().numberOfInverter));
                                                }else if (Constants.getInstance().countNumberOfInverter > Constants.getInstance().numberOfInverter){

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }else{

                                                    // Route to congratulations page

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }

                                                dialog.cancel();

                                            }
                                        });
                                alert11 = builder.create();

                                // The spinner started by the test is dismissed before the result
                                // dialog appears.
                                progressHUD.dismiss();
                                alert11.show();


                            }

                            // Number of "Timeout" occurrences in the response
                            String contentOfString = tempStringLongString.toString();
                            // Counts occurrences by length difference: a 30-character reply
                            // holding "Timeout" twice shrinks to 16 characters, so (30 - 16) / 7 =
                            // 2.
                            Integer count = (contentOfString.length() - contentOfString.replaceAll("Timeout", "").length()) / "Timeout".length();

                            // A test reply with at least one Timeout offers three choices:
                            // re-enter the ID, test again, or continue.
                            if (tempStringLongString.toString().contains("Reading Inverter Data") && count >= 1){

                                AlertDialog.Builder builder;

                                builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                                builder.setTitle("Inverter test: Failed (Timeout)");
                                builder.setMessage("Please check your connections according to the operating manual. Test must be performed during daylight.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Re-enter ID",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.cancel();
                                                // Steps the counter back so the next submit reuses
                                                // the same slot; for example, after submitting
                                                // inverter 2 of 3 the counter is 3, and this returns
                                                // it to 2, so slot "01" is written again.
                                                Constants.getInstance().countNumberOfInverter = Constants.getInstance().countNumberOfInverter - 1;

                                            }
                                        });

                                builder.setNeutralButton(Html.fromHtml("<font color='#5f9e6b'>Test Again</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                progressHUD.show();
                                                tempStringLongString.setLength(0);
                                                // Resends the test for the same slot, clearing the
                                                // buffer first so the old Timeout text is not
                                                // counted again.
                                                mZentriOSBLEManager.writeData(String.format("test inverter %s\r", numberOfInverterStringFinal));

                                                dialog.cancel();

                                            }
                                        });

                                builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Continue Anyway</font>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Continuing keeps the advanced counter, so the
                                                // failed inverter's slot is not revisited.
                                                if (Constants.getInstance().countNumberOfInverter <= Constants.getInstance().numberOfInverter){
                                                    editText.refreshDrawableState();
                                                    editText.getEditText().getText().clear();
                                                    editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverter,Constants.getInstance().numberOfInverter));
                                                }else if (Constants.getInstance().countNumberOfInverter > Constants.getInstance().numberOfInverter){

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }else{

                                                    // Route to congratulations page

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }



                                                dialog.cancel();

                                            }
                                        });
                                alert11 = builder.create();
                                progressHUD.dismiss();
                                alert11.show();

                            }



                            // A reply containing "PVV" is treated as a passed test.
                            if (tempStringLongString.toString().contains("PVV")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(EnterInverterIdActivity.this);
                                builder.setMessage("Inverter test : Passed");
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Uses the same next-inverter or completion logic as
                                                // the other result dialogs.
                                                if (Constants.getInstance().countNumberOfInverter <= Constants.getInstance().numberOfInverter){
                                                    editText.refreshDrawableState();
                                                    editText.getEditText().getText().clear();
                                                    editText.setHint(String.format("Enter your %d of %d inverter ID:", Constants.getInstance().countNumberOfInverter,Constants.getInstance().numberOfInverter));
                                                }else if (Constants.getInstance().countNumberOfInverter > Constants.getInstance().numberOfInverter){

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }else{

                                                    // Route to congratulations page

                                                    Intent intent = new Intent(EnterInverterIdActivity.this, CongratulationsInverterSetupCompleteActivity.class);
                                                    startActivity(intent);

                                                }

                                                dialog.cancel();
                                            }
                                        });
                                alert11 = builder.create();
                                progressHUD.dismiss();
                                alert11.show();

                            }


                            // Runs after every prompt-terminated reply, whichever check matched,
                            // so unmatched replies are discarded and the next reply starts with an
                            // empty buffer.
                            progressHUD.dismiss();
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
    public void onBackPressed() {


    }

    @Override
    protected void onDestroy() {
        // Dismisses the last dialog so it does not outlive the activity's window.
        super.onDestroy();

        if (alert11 != null){
            alert11.dismiss();
        }

    }

    /**
     * Starts a scan on the UI thread and schedules mStopScanTask after SCAN_PERIOD; it needs
     * mHandler, which is created in onResume.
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

    /**
     * Returns true for 0 to 4 characters that are all digits or uppercase A-F; only uppercase is
     * accepted, and anything longer fails at once.
     */
    private Boolean checkInputStringIsZeroToF(String inputString) {
        //Reject inputs longer than 4 characters
        if(inputString.length() > 4)
            return false;

        //Allow only 0-9 and A-F
        for( int i=0;i< inputString.length();i++) {
            // Because && binds tighter than ||, this reads as a digit check or an A-F check;
            // "1a2b" fails at the lowercase 'a'.
            if(inputString.charAt(i) >='0' && inputString.charAt(i) <='9' || (inputString.charAt(i) >='A' && inputString.charAt(i) <='F'))
                continue;
            else
                return false;
        }
        // Also reached for an empty string, which the caller has already rejected before calling.
        return true;
    }

}
