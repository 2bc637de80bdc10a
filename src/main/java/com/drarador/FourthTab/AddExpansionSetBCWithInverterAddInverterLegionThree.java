/*
 * Collects one six-character hex inverter ID and drives a text command exchange with the solar
 * regulator over Bluetooth to register that inverter in a numbered slot. A valid submit sends "set
 * inverterid". After that, each reply that ends in a ">" prompt is matched against known phrases
 * to pick the next command: "set bcrm1", then "test inverter" after four seconds, "set
 * modemidinv", and "set inverteroff". Failures and timeouts raise Retry / Re-enter ID dialogs,
 * which can escalate to lost-inverter searches shown on a progress ring. Replies from the Zentri
 * service and from BGXpress flow into one shared buffer, and the slot counter lives in the
 * Constants singleton.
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
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.BatteryDischargeLimitLegionThreeActivity;
import com.drarador.SetupPages.WhichSetTypeDoYouHaveActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The exchange state is kept in fields: the reply buffer, the slot index string, the retry
 * counters and the two search flags. Dialog callbacks and the delayed test command run after
 * processDataThroughPLXBluetoothLib has returned, and they read these same fields. Changing any of
 * them to a local variable would break those later steps.
 */
public class AddExpansionSetBCWithInverterAddInverterLegionThree extends AppCompatActivity {

    private static final String TAG = AddExpansionSetBCWithInverterAddInverterLegionThree.class.getSimpleName();

    /**
     * Holds the most recently built dialog. Each new dialog overwrites it, so onDestroy can only
     * dismiss the one it still refers to.
     */
    AlertDialog alert11;

    FloatLabeledEditText editText;
    Button submitButton;
    /**
     * Two-digit slot index, computed from the Constants slot counter on each valid submit. It is
     * sent in every command of the exchange, including every Retry and the delayed test command,
     * until the next valid submit replaces it.
     */
    String numberOfInverterStringFinal = "";
    /**
     * Upper-cased ID that the last valid submit added to Constants.inverterArray. It is kept so
     * that a submit after Re-enter ID can remove it again.
     */
    private String lastSubmittedId = "";
    /**
     * Slot counter value that the last submit expected to leave behind: the counter before
     * sending, plus one. It starts at -1, so the first submit compares the counter against -2.
     */
    private int countAfterLastSubmit = -1;

    /**
     * Created anew in each onResume. The ACTION_CONNECTED case removes pending callbacks through
     * it.
     */
    private Handler mHandler;
    private Runnable startScanningRunnable;
    /**
     * Rebuilt by initServiceConnection on every onResume, bound right after, and unbound in
     * onPause.
     */
    private ServiceConnection mConnection;
    /**
     * Set only in onServiceConnected. The ACTION_CONNECTED case calls initCallbacks on it.
     */
    private ZentriOSBLEService mService;
    /**
     * Receiver for the local broadcasts from ZentriOSBLEService. It is registered with
     * LocalBroadcastManager in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Receiver for the BGXpress broadcasts. It is registered with registerReceiver in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver bgxReceiver;

    private IntentFilter mReceiverIntentFilter;

    /**
     * First taken from ZentriOSBLEManagerSingleton in onCreate and onResume. Once the binding
     * completes, the bound service's manager replaces it. "AMS" writes go through whichever
     * manager is current.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Connection flags kept by the local receiver. ACTION_CONNECTED and ACTION_DISCONNECTED set
     * mConnected, and a CONNECT_FAILED error clears one of the two flags.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    /**
     * Reply accumulator shared by both receivers. Incoming chunks are appended with carriage
     * returns removed. The buffer is parsed only once it holds a ">" prompt, and each parse clears
     * it at the end. Most sends also clear it first, so text from an old reply cannot match the
     * next step.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * A single HUD is reused for the whole screen. It starts as a spinner, and the lost-inverter
     * search switches it to a 0-100 determinate ring.
     */
    KProgressHUD progressHUD;
    /**
     * Counts plain resends of the test or modem-ID command made from a Retry dialog. After three,
     * the next Retry starts a channel search and resets it to 0. The search-finished reply
     * increments it, and a new submit does not reset it.
     */
    int setModemIdInvTimes = 0;

    /**
     * Number of failure dialogs shown so far. Every failure branch compares it with 5: below that,
     * it increments the count and offers Retry / Re-enter ID; otherwise it shows only the
     * unsuccessful dialog. It is reset in onCreate and in every onResume.
     */
    int counterForAddingFailed = 0;

    /**
     * These two flags choose which search command the next escalation sends. With findlostq true,
     * set findlostinvsetchq is sent and the flags flip to findlosta; with findlosta true, set
     * findlostinvsetcha is sent and they flip back. Repeated escalations therefore alternate,
     * starting with the q form.
     */
    Boolean findlostq = true;
    Boolean findlosta = false;

    /**
     * Refreshed from Constants in every onResume and passed to every BGX write.
     */
    String deviceAddress = "";

    /**
     * Sets up a full-screen, keep-awake layout with the soft keyboard hidden, builds the HUD and
     * wires the submit button. Receivers and the service binding are left to onResume, so they
     * exist only while the screen is in front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addexpansionsetbcwithinverteraddinverter_legionthree);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The HUD is not cancellable, so the back key cannot remove it. The user waits until a
        // reply branch dismisses it or shows a dialog.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        counterForAddingFailed = 0;

        editText = findViewById(R.id.addexpansionsetbcwithinverteraddinverter_edittext_legionthree);
        editText.setHint(String.format("Enter your inverter ID:"));
        submitButton = findViewById(R.id.addexpansionsetbcwithinverteraddinverter_submit_button_legionthree);
        // Validates the entry, records the ID, works out the slot index, sends set inverterid and
        // advances the slot counter. Every later step of the exchange is driven by replies
        // arriving in processDataThroughPLXBluetoothLib, not by this listener.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Length is checked first, so every later branch sees exactly six characters; an
                // empty entry is rejected here as well.
                if (editText.getEditText().getText().toString().length() != 6) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Invalid Input");
                    builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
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

                } else if (editText.getEditText().getText().toString().length() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Invalid Input");
                    builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F");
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
                } else if (checkInputStringIsZeroToF(editText.getEditText().getText().toString()) && editText.getEditText().getText().toString().charAt(0) <= '7') {

                        // If Re-enter ID has stepped the counter back to where it stood before the
                        // last submit, that submit's ID is dropped from inverterArray, so the new
                        // ID replaces it instead of adding a second entry. Example: at counter 2,
                        // submitting "0A1B2C" sets countAfterLastSubmit to 3, and the send raises
                        // the counter to 3. Re-enter ID lowers it to 2, so the next submit sees 2
                        // == 3 - 1 and removes "0A1B2C".
                        if (Constants.getInstance().countNumberOfInverterLegionThree == countAfterLastSubmit - 1) {
                            Constants.getInstance().inverterArray.remove(lastSubmittedId);
                        }
                        // Stored upper-case, while the command below sends the same ID
                        // lower-cased.
                        lastSubmittedId = editText.getEditText().getText().toString().toUpperCase();
                        // Taken before the send below increments the counter, so it equals the
                        // counter's value once that send has run.
                        countAfterLastSubmit = Constants.getInstance().countNumberOfInverterLegionThree + 1;
                        Constants.getInstance().inverterArray.add(lastSubmittedId);


                    // The slot index is the counter minus one, zero-padded to two digits. With
                    // fewer than 11 inverters the counter here is at most 10, so the "0" prefix
                    // always yields two digits. Example: counter 3 gives "02"; counter 12 with
                    // twelve inverters gives "11". If the counter already exceeds the total, the
                    // index keeps its previous value.
                    if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                        if (Constants.getInstance().numberOfInverterLegionThree < 11){
                            numberOfInverterStringFinal = "0"+ String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                        }
                        else {
                            if (Constants.getInstance().countNumberOfInverterLegionThree -1 < 10) {
                                numberOfInverterStringFinal = "0" + String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                            } else {
                                numberOfInverterStringFinal = String.format("%d", Constants.getInstance().countNumberOfInverterLegionThree - 1);
                            }
                        }
                    }

                    Log.d(TAG, "onClick type 1 inverter id: count number of inverter final  ============ " + Constants.getInstance().countNumberOfInverter);
                    Log.d(TAG, "onClick type 1 inverter id: number of inverter string final ============ " + numberOfInverterStringFinal);

                    // Raw text as typed; the command below lower-cases it.
                    String tempString = editText.getEditText().getText().toString();

                    // The two branches below do the same work, so together they send whenever the
                    // counter is at most the total. Once the counter is past the total, nothing is
                    // sent and the counter stays where it is.
                    if (Constants.getInstance().countNumberOfInverterLegionThree < Constants.getInstance().numberOfInverterLegionThree) {

                        // Cleared before sending, so the reply to set inverterid starts with an
                        // empty buffer.
                        tempStringLongString.setLength(0);

                        // The command is "set inverterid <slot> <id>" followed by a carriage
                        // return. Example: slot "02" and "0A1B2C" give "set inverterid 02
                        // 0a1b2c\r".
                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set inverterid %s %s\r", numberOfInverterStringFinal, tempString.toLowerCase()), deviceAddress);

                        // The counter advances now, before any reply arrives. Among the code
                        // shown, only the Re-enter ID buttons move it back.
                        Constants.getInstance().countNumberOfInverterLegionThree++;

                        // The spinner stays up through the reply-driven steps until a failure
                        // branch dismisses it.
                        progressHUD.show();

                    } else if (Constants.getInstance().countNumberOfInverterLegionThree == Constants.getInstance().numberOfInverterLegionThree) {


                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("set inverterid %s %s\r", numberOfInverterStringFinal, tempString.toLowerCase()), deviceAddress);

                        Constants.getInstance().countNumberOfInverterLegionThree++;

                        progressHUD.show();
                    }

                } else {

                    // Reached for six characters that include anything outside 0-9 and A-F, or
                    // that start above '7'.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Invalid Input");
                    builder.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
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
        });

        // Takes the singleton's manager for now. onResume takes it again, and the service binding
        // can replace it later.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;



    }

    /**
     * Wires both Bluetooth reply paths each time the screen comes to the front, and onPause undoes
     * each of them. It registers the BGX receiver, the local receiver for the Zentri service, and
     * both starts and binds ZentriOSBLEService.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Read again on every resume, so BGX writes go to the address currently held in Constants.
        deviceAddress = Constants.getInstance().deviceAddress;

        // A new receiver object is built on every resume, because onPause unregistered the
        // previous one.
        bgxReceiver = getBroadcastReceiver();
        registerReceiver(bgxReceiver, getIntentFilter());


        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


        // Each return to this screen restarts the allowance of five failure dialogs.
        counterForAddingFailed = 0;


        // These four calls must come before the bind and registerReceiver calls below, because
        // those use the manager, connection, receiver and filter that these calls create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        final Intent bluttoothServiceIntent = new Intent(this, ZentriOSBLEService.class);
        // Started as well as bound, so unbinding in onPause alone does not stop the service.
        this.startService(bluttoothServiceIntent);

        // Created on the main thread in onResume, so posted work runs on the UI thread.
        mHandler = new Handler();

        final Intent intent6 = new Intent(this, ZentriOSBLEService.class);
        bindService(intent6, mConnection, Context.BIND_AUTO_CREATE);

        // The local receiver only hears broadcasts sent through the same application-wide
        // LocalBroadcastManager instance.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    };

    /**
     * Undoes onResume. The null checks skip any receiver or connection that was never created.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        if (mConnection != null) {
            unbindService(mConnection);
        }

    };

    public void initBroadcastManager() {

        // Uses the application context, so every screen that does the same shares one
        // LocalBroadcastManager instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());

    }

    public void initReceiverIntentFilter() {

        // The action names must match the five cases in the local receiver's switch; an action
        // missing here never reaches it.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");

    }

    /**
     * When the binding completes, it swaps in the bound service's manager, puts it in mode 1 and
     * selects string reception, so data arrives as text for the ACTION_STRING_DATA_READ case. A
     * disconnect leaves mService and the manager as they were.
     */
    private void initServiceConnection() {

        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

    }


    /**
     * Handles the local broadcasts: it tracks connection state and feeds received text into the
     * shared buffer.
     */
    private void initBroadcastReceiver() {

        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, Intent intent) {


                String action = intent.getAction();

                switch (action) {

                    case "ACTION_CONNECTED":

                        final String deviceName = ZentriOSBLEService.getData(intent);

                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);

                        mService.initCallbacks();
                        break;

                    case "ACTION_DISCONNECTED":

                        mConnected = false;
                        break;

                    case "ACTION_ERROR":

                        // Only CONNECT_FAILED is handled. A failure while a connect was pending
                        // and nothing was connected clears mConnecting; any other CONNECT_FAILED
                        // clears mConnected.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {

                            if (mConnected == false && mConnecting) {

                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;




                    case "ACTION_STRING_DATA_READ":

                        // Carriage returns are removed before appending, so a reply split over
                        // several chunks joins into one string for the phrase checks. The
                        // unmodified chunk is still passed on.
                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(ZentriOSBLEService.getData(intent));

                        String tempString2 = sb1.toString();
                        String tempString3 = tempString2.replaceAll("\r","");

                        tempStringLongString.append(tempString3);

                        // Parses the buffer, but only once it holds a ">" prompt. Until then the
                        // text waits for more chunks.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb1);

                        break;

                    case "ACTION_SCAN_RESULT":

                        break;


                }
            }

        };
    }

    /**
     * Assigns the new receiver to bgxReceiver as well as returning it, so onPause can unregister
     * it.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                String action = i.getAction();

                switch (action) {
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    // Same handling as the local data case: strip carriage returns, append to the
                    // shared buffer, then parse.
                    case "com.silabs.bgx.intent.data-received": {

                        StringBuffer sb2 = new StringBuffer();
                        sb2.append(i.getStringExtra("data"));

                        String tempString2 = sb2.toString();
                        String tempString3 = tempString2.replaceAll("\r","");

                        tempStringLongString.append(tempString3);

                        Log.d("before assign string", "BGX received string ------ " + tempString3 + "");
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);


                        processDataThroughPLXBluetoothLib(context, deviceAddress, i, sb2);

                        Log.d("bgx_dbg", "BGX Bus Mode Change");

                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    }
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");

                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;

                    default:
                        // Scan results and other actions are ignored
                        return;
                }

                // Reached only for the three handled actions. Only intents that carry the
                // bgx-connection-status extra reach the switch, and each state is only logged.
                BGX_CONNECTION_STATUS status = (BGX_CONNECTION_STATUS)
                        i.getSerializableExtra("bgx-connection-status");

                if (status != null) {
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
                            break;
                    }
                }
            }
        };
    }

    private IntentFilter getIntentFilter() {
        // Registers for all these BGXpress intents, but the receiver acts only on data-received,
        // connection-status-change and mode-state-change and returns early for the rest.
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
     * Chooses the transport from Constants.solarRegulatorVersion. "AMS" writes through the Zentri
     * manager, "BGX" asks BGXpressService to write to deviceAddress, and any other value sends
     * nothing. The equals calls need the version to be non-null.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context,String stringForSending, String deviceAddress) {


        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(stringForSending);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, stringForSending, deviceAddress);
        }


    }

    /**
     * Parses the accumulated reply once a ">" prompt has arrived; otherwise it returns and keeps
     * the partial text. Each check below is a separate if, not an else-if, so one reply can
     * trigger several branches. Branches that clear the buffer hide that text from the checks
     * after them, while times is counted once up front and stays in force. The buffer is always
     * cleared at the end.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb1) {


        if (tempStringLongString.toString().contains(">")) {

            Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

            if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {

            }


            // Reply to set inverterid. The next step is set bcrm1 for the same slot with argument
            // 2. Example: slot "02" sends "set bcrm1 02 2\r".
            if (tempStringLongString.toString().contains("id set to")) {


                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, String.format("set bcrm1 %s 2\r", numberOfInverterStringFinal), deviceAddress);


            }

              // Number of "Timeout" occurrences in the response
              String contains = tempStringLongString.toString();
              // Removing every "Timeout" and dividing the lost length by 7, the length of that
              // word, gives the count. Example: "mid set: Timeout Timeout Timeout>" loses 21
              // characters, so times is 3. The timeout branches below fire only on exactly three;
              // with one or two, none of them match and the text is dropped at the end.
              int lengthString = contains.length();
              String replaceString = contains.replaceAll("Timeout", "");
              int lengthString_1 = replaceString.length();
              Integer integerReturn = lengthString - lengthString_1;
              Integer times = integerReturn.intValue() / 7;




            // Set Single Legion Inverter Id
            if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Timeout") && times == 3) {

                // Cleared first, so the broader bcrm timeout check further down finds no text and
                // does not raise a second dialog for the same reply.
                tempStringLongString.setLength(0);
                progressHUD.dismiss();

                // Up to five failure dialogs offer Retry. Example: with the counter at 4, this
                // shows Retry and raises it to 5, and the next failure goes to the else with only
                // a Dismiss button.
                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    progressHUD.show();

                                    tempStringLongString.setLength(0);


                                    // Retry resends set bcrm1 for the same slot into an emptied
                                    // buffer, with the spinner back up.
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set bcrm1 %s 2\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                    progressHUD.show();
                                }
                            });

                    // Re-enter ID only steps the slot counter back, and the dialog closes on the
                    // button press. The next submit then reuses the slot and replaces the last ID
                    // in inverterArray.
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    // The HUD is dismissed before the dialog shows, so the dialog is not left
                    // behind the dimmed spinner.
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    // The limit has been reached: the dialog's only button closes it, and no
                    // further command is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            }

            // Set Single Legion Inverter Id
            if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Failed")) {

                // The buffer is not cleared here, so later checks in this pass can still see the
                // "Failed" text before the final clear.
                progressHUD.dismiss();

                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    progressHUD.show();

                                    tempStringLongString.setLength(0);


                                    sendingStringThroughPLXBluetoothLib(context, String.format("set bcrm1 %s 2\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                    progressHUD.show();
                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }

            // Set Single Legion Inverter Id
            if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Success")) {

            //send test inverter
                final Context  finalContext = context;

                // Copies captured by the delayed runnable, which runs after this method has
                // returned.
                final String finalDeviceAddress = deviceAddress;
                Handler handler = new Handler();
                // Posted through a new Handler created on the receiving thread. Nothing here
                // removes it, so it still runs if the screen is paused within the four seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(finalContext, String.format("test inverter %s\r", numberOfInverterStringFinal), finalDeviceAddress);

                    }
                }, 4000);
            }



            // Test Inverter
            if (tempStringLongString.toString().contains("Reading Inverter Data") && times == 3) {

                progressHUD.dismiss();

                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The first three Retries resend the test. The fourth starts a
                                    // search with the q command, the next escalation uses the a
                                    // command, and so on. Each search resets setModemIdInvTimes to
                                    // 0, so three more plain resends are allowed after it.
                                    // Example: with the count at 0, 1 or 2 the test is resent; at
                                    // 3 the q search runs and the count returns to 0.
                                    if (setModemIdInvTimes < 3) {

                                        progressHUD.show();
                                        setModemIdInvTimes++;

                                        tempStringLongString.setLength(0);

                                        sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);

                                        dialog.cancel();
                                        progressHUD.show();

                                    } else if(findlostq) {

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                        setModemIdInvTimes = 0;

                                        // Switches the HUD to a 0-100 ring, so the Percent
                                        // Complete replies below can move it.
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD.setCancellable(false);


                                        progressHUD.show();

                                        dialog.cancel();

                                        // Flips the flags, so the next escalation sends the other
                                        // search command.
                                        findlostq= false;
                                        findlosta = true;

                                    } else if(findlosta){

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                        setModemIdInvTimes = 0;

                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                        progressHUD.setCancellable(false);


                                        progressHUD.show();

                                        dialog.cancel();

                                        findlostq= true;
                                        findlosta = false;

                                    }


                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Same Re-enter ID handling as the bcrm1 dialogs: only the
                                    // slot counter steps back.
                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }


            //sending set modemid inv
            if (tempStringLongString.toString().contains("PVV")) {


                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);

            }


            // Test Inverter
            if (tempStringLongString.toString().contains("Reading Inverter Data") && tempStringLongString.toString().contains("Failed")) {

                progressHUD.dismiss();

                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Shares setModemIdInvTimes and the search flags with every
                                    // other escalating dialog, so resends made from different
                                    // dialogs count toward the same limit of three.
                                    if(setModemIdInvTimes<3) {

                                        progressHUD.show();
                                        setModemIdInvTimes++;

                                        tempStringLongString.setLength(0);

                                        sendingStringThroughPLXBluetoothLib(context, String.format("test inverter %s\r", numberOfInverterStringFinal), deviceAddress);

                                        dialog.cancel();
                                        progressHUD.show();
                                    }
                                    else if(findlostq) {

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                        setModemIdInvTimes = 0;

                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                        progressHUD.setCancellable(false);


                                        progressHUD.show();

                                        dialog.cancel();

                                        findlostq= false;
                                        findlosta = true;

                                    } else if(findlosta){

                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                        setModemIdInvTimes = 0;

                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                        progressHUD.setCancellable(false);


                                        progressHUD.show();

                                        dialog.cancel();

                                        findlostq= true;
                                        findlosta = false;

                                    }




                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }


            }



            // Modem id set on inverter, turn it off next
            if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("Success") && tempStringLongString.toString().contains("mid set")) {


                tempStringLongString.setLength(0);


                sendingStringThroughPLXBluetoothLib(context, String.format("set inverteroff %s\r", numberOfInverterStringFinal), deviceAddress);


            }

            // Setting modem id on inverter failed
            if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Failed")) {


                tempStringLongString.setLength(0);
                progressHUD.dismiss();

                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                // Unlike the test dialogs, a plain resend here does not show the
                                // spinner again. It only clears the buffer and sends.
                                if(setModemIdInvTimes<3) {

                                    progressHUD.show();
                                    setModemIdInvTimes++;

                                    tempStringLongString.setLength(0);

                                    sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                }
                                else if(findlostq) {

                                    tempStringLongString.setLength(0);

                                    sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                    setModemIdInvTimes = 0;

                                    progressHUD.setMaxProgress(100);
                                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                    progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                    progressHUD.setCancellable(false);


                                    progressHUD.show();

                                    dialog.cancel();

                                    findlostq= false;
                                    findlosta = true;

                                } else if(findlosta){

                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                    setModemIdInvTimes = 0;

                                    progressHUD.setMaxProgress(100);
                                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                    progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                    progressHUD.setCancellable(false);


                                    progressHUD.show();

                                    dialog.cancel();

                                    findlostq= true;
                                    findlosta = false;

                                }


                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }


            }

            // Setting modem id on inverter timed out
            if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Timeout") && times == 3) {


                tempStringLongString.setLength(0);
                progressHUD.dismiss();

                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                if(setModemIdInvTimes<3) {

                                    progressHUD.show();
                                    setModemIdInvTimes++;

                                    tempStringLongString.setLength(0);

                                    sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                }
                                else if(findlostq) {

                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                    setModemIdInvTimes = 0;

                                    progressHUD.setMaxProgress(100);
                                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                    progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                    progressHUD.setCancellable(false);


                                    progressHUD.show();

                                    dialog.cancel();

                                    findlostq= false;
                                    findlosta = true;


                                } else if(findlosta){

                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                    setModemIdInvTimes = 0;

                                    progressHUD.setMaxProgress(100);
                                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                    progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                    progressHUD.setCancellable(false);


                                    progressHUD.show();

                                    dialog.cancel();

                                    findlostq= true;
                                    findlosta = false;

                                }


                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }


            }

            // bcrm setting timed out
            if (tempStringLongString.toString().contains("bcrm") && tempStringLongString.toString().contains("set to") && times == 3) {

                tempStringLongString.setLength(0);
                progressHUD.dismiss();

                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                            if(setModemIdInvTimes<3) {

                                progressHUD.show();
                                setModemIdInvTimes++;

                                tempStringLongString.setLength(0);

                                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);

                                dialog.cancel();
                            }
                            else if(findlostq) {

                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetchq %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                setModemIdInvTimes = 0;

                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                progressHUD.setCancellable(false);


                                progressHUD.show();

                                dialog.cancel();

                                findlostq= false;
                                findlosta = true;

                            } else if(findlosta){

                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context, String.format("set findlostinvsetcha %s 40\r", numberOfInverterStringFinal), deviceAddress);

                                setModemIdInvTimes = 0;

                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                                progressHUD.setCancellable(false);


                                progressHUD.show();

                                dialog.cancel();

                                findlostq= true;
                                findlosta = false;

                            }


                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }

            // Progress of the lost inverter search
            if (tempStringLongString.toString().contains("Percent Complete")) {

                // Each "Percent Complete: N>" in the buffer sets the ring, and the loop leaves it
                // at the last value found. The text between the colon and ">" must be a plain
                // integer, or Integer.valueOf throws NumberFormatException.
                Pattern regex = Pattern.compile(Pattern.quote("Percent Complete: ") + "(.*?)" + Pattern.quote(">"));
                Matcher matcher = regex.matcher(tempStringLongString);
                while(matcher.find()) {
                    int i = Integer.valueOf(matcher.group(1));
                    progressHUD.setProgress(i);
                    progressHUD.setMaxProgress(100);
                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                    // The label follows the flags as the escalation left them. After the q search
                    // findlosta is true, which keeps the several-minutes label that search started
                    // with. After the a search findlostq is true, which keeps the 10-20 minutes
                    // label.
                    if (findlosta)
                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                    else if (findlostq)
                        progressHUD.setLabel("Attempting to locate Inverter, this may take 10-20 minutes.");
                    else
                        progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");

                    progressHUD.setCancellable(false);
                    progressHUD.show();
                }




            }


            // Lost inverter search finished, set modem id again
            if (tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel") && tempStringLongString.toString().contains("DONE") ) {


                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidinv %s\r", numberOfInverterStringFinal), deviceAddress);
                setModemIdInvTimes++;

                progressHUD.show();

            }



            // Set Inverter Off
            if (tempStringLongString.toString().contains("Turning Off") && tempStringLongString.toString().contains("DONE")) {


                // Success
                if (Constants.getInstance().countNumberOfInverterLegionThree <= Constants.getInstance().numberOfInverterLegionThree) {
                    startActivity(new Intent(AddExpansionSetBCWithInverterAddInverterLegionThree.this, WhichSetTypeDoYouHaveActivity.class));
                } else if (Constants.getInstance().countNumberOfInverterLegionThree > Constants.getInstance().numberOfInverterLegionThree) {
                    // The set is complete. A set on the same circuit breaker as an existing one
                    // copies its phase; any other goes on to the discharge limit and calibration.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setMessage("Is this Set connected to the same circuit breaker as any existing Set? If this Set is connected to the same branch circuit (on the same circuit breaker) to any existing Set, a system re-calibration is not required.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(AddExpansionSetBCWithInverterAddInverterLegionThree.this, AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree.class));
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(AddExpansionSetBCWithInverterAddInverterLegionThree.this, BatteryDischargeLimitLegionThreeActivity.class));
                        }
                    });
                    alert11 = builder.create();
                    // The spinner is dismissed only on this branch; the
                    // WhichSetTypeDoYouHaveActivity branch starts the next activity with the
                    // spinner still showing.
                    progressHUD.dismiss();
                    alert11.show();
                } else
                    startActivity(new Intent(AddExpansionSetBCWithInverterAddInverterLegionThree.this, BatteryDischargeLimitLegionThreeActivity.class));


            }

            // Set Inverter Off
            if (tempStringLongString.toString().contains("Turning Off Inverter") && tempStringLongString.toString().contains("Timeout") && times == 3) {


                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    progressHUD.show();

                                    tempStringLongString.setLength(0);


                                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverteroff %s\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                    progressHUD.show();
                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }

            // Set Inverter Off
            if (tempStringLongString.toString().contains("Turning Off Inverter") && tempStringLongString.toString().contains("Failed")) {


                if (counterForAddingFailed < 5) {

                    counterForAddingFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Inverter ID set Failed");
                    builder.setMessage("Please check your Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter, and Inverter is properly connected to Battery Commander.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            Html.fromHtml("<font color='#5f9e6b'>Retry</font>"),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    progressHUD.show();

                                    tempStringLongString.setLength(0);


                                    sendingStringThroughPLXBluetoothLib(context, String.format("set inverteroff %s\r", numberOfInverterStringFinal), deviceAddress);

                                    dialog.cancel();
                                    progressHUD.show();
                                }
                            });

                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Constants.getInstance().countNumberOfInverterLegionThree -= 1;


                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddExpansionSetBCWithInverterAddInverterLegionThree.this);
                    builder.setTitle("Add Expansion Set unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }


            // Always clears after a reply that ended in a prompt, so text that matched no phrase
            // is dropped rather than carried into the next reply.
            tempStringLongString.setLength(0);

        }

    }



    /**
     * Dismisses the last dialog so it is not left attached to a destroyed activity. Earlier
     * dialogs that alert11 no longer refers to are not reached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alert11 != null){
            alert11.dismiss();
        }

    }

    /**
     * Returns true when the string is at most six characters and each character is 0-9 or
     * upper-case A-F. An empty string also returns true. Example: "0A1B2C" is true, and "0a1b2c"
     * fails at the 'a'.
     */
    private Boolean checkInputStringIsZeroToF(String incomingString) {

        if (incomingString.length() > 6) {

            return false;

        }

        for (int i = 0; i < incomingString.length(); i++) {

            if (!((incomingString.charAt(i) >= '0' && incomingString.charAt(i) <= '9') || (incomingString.charAt(i) >= 'A' && incomingString.charAt(i) <= 'F'))) {

                return false;
            }
        }

        return true;

    }



    /**
     * The Up button returns to the parent activity declared for this activity. Other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
