/*
 * Runs a text command dialogue over Bluetooth that replaces the inverter ID stored on a solar
 * regulator, and lists the known inverters in a RecyclerView. Replies arrive through two
 * receivers: one for local broadcasts from the bound ZentriOSBLEService, one for BGX intents. Both
 * append text to tempStringLongString and call processDataThroughPLXBluetoothLib, which waits for
 * a '>' prompt, matches the reply against markers and sends the next command. Commands go out
 * through sendingStringThroughPLXBluetoothLib, which picks the transport from Constants. Counters
 * and restoremodemchandinvid carry retry and restore state between replies, and onResume must bind
 * and register before any reply can be handled.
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity holding all dialogue state in instance fields, except the manager and device address.
 * Those two are static so that the static writeData can reach them without an activity instance.
 */
public class ReplaceInverterActivity extends AppCompatActivity {

    /**
     * Starts as the singleton's manager and is swapped for the bound service's manager in
     * onServiceConnected. It is used to send only when Constants.solarRegulatorVersion is "AMS".
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * BGX intent receiver. It is registered on the context in onResume and unregistered in
     * onPause, and a new instance is built on every resume.
     */
    private BroadcastReceiver bgxReceiver;
    /**
     * Receiver for the Zentri service actions listed in initReceiverIntentFilter. It is registered
     * on mLocalBroadcastManager rather than on the context, so it must be unregistered there too.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private ZentriOSBLEService mService;
    private ServiceConnection mConnection;
    /**
     * Created on each resume before the service is bound. The connected handler removes the
     * connect timeout task from it.
     */
    private Handler mHandler;
    /**
     * mConnecting is cleared on a failed connect and mConnected is set or cleared by the connect,
     * disconnect and error actions. Neither flag gates any command sent from this page.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Static so writeData can use it. It is refreshed from Constants on every resume and passed as
     * the target address for BGX writes.
     */
    static String deviceAddress = "";
    /**
     * Gathers reply text across packets until a '>' prompt arrives. Each command send clears it
     * first so the next reply is matched on its own. processDataThroughPLXBluetoothLib clears it
     * again after handling any prompt, matched or not.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    int numberOfInverters = 0;

    Toolbar myToolBar;
    KProgressHUD progressHUD;
    /**
     * oldInverterIdString is parsed from the device and written back on every give-up path.
     * newInverterIdString holds the validated user input. systemChannel and settype hold text
     * parsed from replies and are only ever tested with contains for single digits.
     */
    String oldInverterIdString, newInverterIdString, systemChannel, settype;
    /**
     * Holds the most recently created dialog so onDestroy can dismiss it. Each new dialog
     * overwrites it, so only the last one is tracked.
     */
    AlertDialog alert11;
    /**
     * Rebuilt on each resume from Constants.inverterIDArray and shown through adapter1.
     */
    List<ReplaceInverterObjWithBCLegionThree> replaceInverterObjLegionThreeList;
    public ReplaceInverterRVAdapterLegionThree adapter1;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set true once a PVV reply is handled, which makes the next 'modem channel set to:' reply
     * send save instead of set modemidinv. It is cleared when a search ends with DONE and on every
     * give-up path.
     */
    Boolean setinvmodem040secondtime;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private Runnable startScanningRunnable;


    public List<List<String>> multiInverterArray = new ArrayList<>();
    public List<String> inverterIdArray = new ArrayList<>();

    /**
     * Counts failure dialogs from 'ch set to:' and 'Reading Inverter Data' failures. Below 5 a
     * plain dialog is shown; at 5 the give-up dialog writes the old ID back.
     */
    int counterForReplaceFailed = 0;
    /**
     * Counts Retry taps that resend the failed command. Once it reaches three, Retry moves on to
     * the findlostinvsetchq search and this count goes back to 0.
     */
    int setModemIdInvTimes = 0;
    /**
     * Counts findlostinvsetchq searches started from Retry. Once it reaches three, Retry shows the
     * hardware error dialog instead.
     */
    int findlostqTimes = 0;
    /**
     * When this is non-zero, each failure branch shows the hardware error dialog straight away.
     * Every Retry step also requires it to be zero.
     */
    int findlostaTimes = 0;
    /**
     * 0 runs the forward replace sequence. 1 marks a restore of the old ID, which changes how the
     * 'id set to' and 'modem channel set to:' replies are handled. The restore ends at the modem
     * channel reply, where this goes back to 0.
     */
    int restoremodemchandinvid = 0;
    boolean findlostaUsed = false;

    /**
     * Builds the window, toolbar, HUD and RecyclerView layout once. The replace state set here is
     * set again in onResume, which also fills the list and attaches the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the dialogue runs, since the inverter search label warns that
        // it can take several minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.replace_inverter_legionthree);
        setupToolbar(savedInstanceState);
        systemChannel = "-1";
        settype = "-1";
        newInverterIdString = "";
        setinvmodem040secondtime = false;
        counterForReplaceFailed = 0;
        // One HUD instance is reused throughout. The search branches restyle it to a determinate
        // ring and the Retry and DONE branches set it back to a spinner, so its style depends on
        // the last branch that touched it.
        progressHUD = KProgressHUD.create(ReplaceInverterActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        replaceInverterObjLegionThreeList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.replace_inverter_recycler_view_legionthree);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Initial manager from the singleton, replaced once the service binds.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Taken from Constants so that the device chosen on another page is the target of BGX
        // writes here.
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();
        // Not exported, so only broadcasts from within this app reach the BGX receiver. This
        // registration is paired with unregisterReceiver in onPause.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // reset the replace state every time the page comes back
        systemChannel = "-1";
        settype = "-1";
        newInverterIdString = "";
        setinvmodem040secondtime = false;
        counterForReplaceFailed = 0;
        // Drops any partial reply left from before the pause, so the first prompt after resuming
        // is not matched against stale text.
        tempStringLongString.setLength(0);
        // A fresh list is handed to the adapter before the loop below fills it from
        // Constants.inverterIDArray.
        replaceInverterObjLegionThreeList = new ArrayList<>();
        initializeAdapter();
        Log.d("Replace inverter", "onResume:  load constants inv and bc id array === " + Constants.getInstance().inverterIDArray);
        for (int i = 0; i < Constants.getInstance().inverterIDArray.size(); i++) {
            // Entries longer than six characters are split at index 6. The tail goes as the first
            // argument and the first six characters as the second, so "ABCDEF123456" gives
            // ("123456", "ABCDEF"). Entries of six or fewer characters go whole, with an empty
            // second argument.
            if (Constants.getInstance().inverterIDArray.get(i).length() > 6) {
                replaceInverterObjLegionThreeList.add(new ReplaceInverterObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i).substring(6), Constants.getInstance().inverterIDArray.get(i).substring(0, 6)));
            } else {
                replaceInverterObjLegionThreeList.add(new ReplaceInverterObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i), ""));
            }
        }
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        // Order matters: the manager, connection, receiver and filter must exist before
        // bindService and registerReceiver below use them.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Started as well as bound, so the service outlives the unbind in onPause.
        startService(new Intent(this, ZentriOSBLEService.class));

        // A new Handler is made on every resume, on the main thread where onResume runs.
        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    public void onPause() {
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
    }

    /**
     * Called from onResume with the new list and the current manager, so a new adapter replaces
     * the old one on every resume.
     */
    private void initializeAdapter() {
        adapter1 = new ReplaceInverterRVAdapterLegionThree(replaceInverterObjLegionThreeList, mZentriOSBLEManager);
        mRecyclerView.setAdapter(adapter1);
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * These five action names are what onReceive switches on. An action added here without a
     * matching case would be delivered but ignored.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * A new connection is made on each resume. That same instance goes to bindService here and to
     * unbindService in onPause.
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName className,
                                           final IBinder service) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                // From here on, sends through mZentriOSBLEManager use the service's manager rather
                // than the singleton's.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode makes replies arrive as text through
                // ACTION_STRING_DATA_READ, which is what the reply parser reads.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    /**
     * Handles the Zentri service actions. A connect starts the dialogue with get ver, data packets
     * feed the shared reply buffer, and a disconnect sends the user to the connect page.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Scan results are delivered but ignored on this page.
                switch (intent.getAction()) {
                    case "ACTION_SCAN_RESULT":
                        break;

                    case "ACTION_CONNECTED":
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // removeCallbacks only removes posts of this same Runnable from mHandler.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        // Callbacks are set up before the first command goes out, so that its
                        // reply can be delivered.
                        mService.initCallbacks();

                        // Cleared before get ver, so the next prompt is matched only against its
                        // reply. A reply holding 'inverter' and 'id is:' starts the replace chain
                        // in processDataThroughPLXBluetoothLib.
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver" + "\r", deviceAddress);

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // Any disconnect leaves this page for the connect page, whatever step the
                        // dialogue had reached.
                        Intent a = new Intent(ReplaceInverterActivity.this, ConnectPageActivity.class);
                        startActivity(a);
                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED changes state. It clears mConnecting if a connect
                        // was pending and not yet made, and otherwise marks the link as down;
                        // other error codes are ignored.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        StringBuffer sb = new StringBuffer();

                        sb.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped before appending, so markers and
                        // substrings never contain them. For example, a packet "0x1A2B3C\r" is
                        // added as "0x1A2B3C".
                        String buffer = sb.toString().replaceAll("\r", "");

                        Log.d("before assign string", "onReceive: " + buffer);
                        tempStringLongString.append(buffer);

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);

                        // Parsing waits for the '>' prompt, so a packet without one only grows the
                        // buffer.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                }
            }
        };
    }

    /**
     * Builds the BGX receiver, stores it in bgxReceiver and also returns it. Actions are first
     * mapped to numbers, and data packets feed the same reply buffer as the Zentri path.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();

                int actionNo = -1;

                // Actions not listed here, including the action names in the filter, keep -1 and
                // reach the default return.
                switch (action) {
                    case "com.silabs.bgx.intent.scan-device-discovered": {
                        actionNo = 0;
                        break;
                    }
                    case "com.silabs.bgx.intent.data-received": {
                        actionNo = 1;
                        break;
                    }
                    case "com.silabs.bgx.intent.mode-state-change": {
                        actionNo = 2;
                        break;
                    }
                    case "com.silabs.bgx.intent.connection-status-change": {
                        actionNo = 3;
                        break;
                    }
                    case "com.silabs.bgx.intent.scan-mode-change": {
                        actionNo = 4;
                        break;
                    }
                }
                switch (actionNo) {
                    // There is no break here. After the data is handled, control runs into case
                    // 2's logging and then on to the connection-status check below.
                    case 1: {
                        StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));
                        // Strips carriage returns as the Zentri path does, so both transports
                        // leave the buffer in the same form.
                        String buffer = sb.toString().replaceAll("\r", "");
                        tempStringLongString.append(buffer);
                        Log.d("before assign string", "BGX received string ------ " + buffer);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                    }
                    case 2: {
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    }
                    case 3: {
                        break;
                    }
                    default: {
                        // only data, bus mode and connection status changes go on to the status check
                        return;
                    }

                }


                // Read from every intent that gets past the switch. It is only logged, and a
                // missing extra skips the switch entirely.
                BGX_CONNECTION_STATUS connection_status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (connection_status != null) {

                    switch (connection_status) {
                        case CONNECTED: {
                            Log.d("BGX Connected", "successful");
                            break;
                        }
                        case CONNECTING: {
                            Log.d("BGX Connecting", "successful");
                            break;
                        }
                        case DISCONNECTING: {
                            Log.d("BGX Disconnecting", "successful");
                            break;
                        }
                        case DISCONNECTED: {
                            Log.d("BGX Disconnected", "successful");
                            break;
                        }
                        case INTERROGATING: {
                            Log.d("BGX Interrogating", "successful");
                            break;
                        }
                        default:
                            Log.d("BGX unknow state",
                                    "unknow connection state");
                            break;
                    }
                }

            }

        };
    }

    /**
     * Thirteen actions are registered, but the receiver acts only on data-received,
     * mode-state-change and connection-status-change. Every other action returns at the default
     * case.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        mIntentFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        mIntentFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        mIntentFilter.addAction("com.silabs.bgx.intent.data-received");
        mIntentFilter.addAction("com.silabs.bgx.action.CancelConnection");
        mIntentFilter.addAction("com.silabs.bgx.action.Connect");
        mIntentFilter.addAction("com.silabs.bgx.action.Disconnect");
        mIntentFilter.addAction("com.silabs.bgx.action.ReadBusMode");
        mIntentFilter.addAction("com.silabs.bgx.action.StartScan");
        mIntentFilter.addAction("com.silabs.bgx.action.WriteBusMode");
        mIntentFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        mIntentFilter.addAction("com.silabs.bgx.busmode.password.required");
        mIntentFilter.addAction("com.silabs.bgx.action.WriteSerialData");
        return mIntentFilter;
    }

    /**
     * Routes one command by Constants.solarRegulatorVersion. "AMS" writes through the Zentri
     * manager, "BGX" asks BGXpressService to write to the given address, and any other value sends
     * nothing. Each call site ends its command with "\r".
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String string, String deviceAddressConnected) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(string);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, string, deviceAddressConnected);
        }
    }

    /**
     * Runs only once the buffer holds a '>' prompt, then tests the whole buffer against a chain of
     * markers; the first match decides the next command, so branch order matters. The forward
     * path: 'id is:' → get systemchannel → 'system channel is:' → get settype → 'type is' → ID
     * dialog → set inverterid (or set bcrm1 first) → set invmodemch 040 → set modemidinv → test
     * inverter → PVV → channel commands → save → exit → success dialog.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddressBefore, Intent intent, StringBuffer buffer) {
        if (tempStringLongString.toString().contains(">")) {
            //error counter
            String test = tempStringLongString.toString();
            // Counts 'Timeout' occurrences by removing them all and dividing the lost length by 7.
            // For example, a buffer with three timeouts is 21 characters shorter after replaceAll,
            // which gives 3. Only the 'mid set: Timeout' branch reads this count.
            Integer count = Integer.valueOf(test.length() - test.replaceAll("Timeout", "").length()) / "Timeout".length();
            if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("id is:")) {
                String start = "is: 0x";
                String end = ">";
                // Takes the text between 'is: 0x' and the first '>' as the old ID. For example,
                // 'inverter 2 id is: 0x1A2B3C>' gives '1A2B3C'.
                oldInverterIdString = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf(start) + start.length(), tempStringLongString.toString().indexOf(end));
                Log.i("", "onRecesive: oldinverterid after process is ===== " + oldInverterIdString);
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "get systemchannel" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("system channel is:")) {
                String start = "is: ";
                String end = ">";
                // For example, 'system channel is: 3>' gives '3'. That digit later picks the
                // invmodemch and inverterch values on the restore and PVV paths.
                systemChannel = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf(start) + start.length(), tempStringLongString.toString().indexOf(end));
                Log.i("", "onRecesive: systemchannel after process is ===== " + systemChannel);
                tempStringLongString.setLength(0);
                // Asks for the set type of the switch chosen on an earlier page. For example,
                // switch '2' sends 'get settype 2\r'.
                String string = String.format("get settype %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("set") && tempStringLongString.toString().contains("type is")) {
                String start = "is: ";
                String end = ">";
                settype = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf(start) + 1, tempStringLongString.toString().indexOf(end));
                Log.d("", "onRecesive: settype after process is ===== " + settype);
                // The ID dialog is built each time a settype reply arrives. Its Dismiss button
                // cancels it and sends nothing, so the dialogue waits until another reply arrives.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final EditText edittext = new EditText(this);
                builder.setMessage("Please enter your new Inverter ID");
                builder.setView(edittext);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        newInverterIdString = "";
                        // The new ID must be exactly six characters from 0-9 and A-F, starting with
                        // 0-7. The progress HUD is shown only when the input passes both checks.
                        if ((edittext.getText().toString().length() > 0) && edittext.getText().toString().length() == 6) {
                            // For example, '8A0000' is valid hex but fails the first-character
                            // test here.
                            if (checkInputStringIsZeroToF(edittext.getText().toString()) && edittext.getText().toString().charAt(0) <= '7') {
                                progressHUD.show();
                                newInverterIdString = edittext.getText().toString();
                                Log.d("", "onClick: settype is ===== " + settype);
                                // settype is tested for '0' before '1', so a value holding both
                                // takes the '0' path. Any other settype shows the HUD but sends
                                // nothing.
                                if (settype.contains("0")) {
                                    tempStringLongString.setLength(0);
                                    // For example, switch '2' with input '1A2B3C' sends 'set
                                    // inverterid 2 1A2B3C\r'.
                                    String string = String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, edittext.getText().toString());
                                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                } else if (settype.contains("1")) {
                                    tempStringLongString.setLength(0);
                                    // Type '1' does not write the ID yet. The ID goes out four
                                    // seconds after this command's Success reply, in the bcrm1
                                    // Success branch below.
                                    String string = String.format("set bcrm1 %s 2" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                }


                            } else {
                                AlertDialog.Builder builder6 = new AlertDialog.Builder(ReplaceInverterActivity.this);
                                builder6.setTitle("Invalid Input");
                                builder6.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                                builder6.setCancelable(false);
                                builder6.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                alert11 = builder6.create();
                                alert11.show();
                            }
                        } else {
                            // Reached for any length other than six, including empty input.
                            AlertDialog.Builder builder6 = new AlertDialog.Builder(ReplaceInverterActivity.this);
                            builder6.setTitle("Invalid Input");
                            builder6.setMessage("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                            builder6.setCancelable(false);
                            builder6.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    progressHUD.dismiss();
                                    dialog.cancel();
                                }
                            });
                            alert11 = builder6.create();
                            alert11.show();
                        }
                        // Closes the input dialog whatever the outcome. After an invalid entry
                        // nothing is resent from here, so only the error dialog remains.
                        dialog.cancel();
                    }
                });

                builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });

                alert11 = builder.create();
                alert11.show();
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("id set to")) {
                if (restoremodemchandinvid == 0) {
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context, "set invmodemch 040" + "\r", deviceAddressBefore);
                } else {
                    tempStringLongString.setLength(0);
                    // The digits are tested '0' to '7' in order and the first found wins. For
                    // example, '3' sends 058, '10' takes the 044 branch, and text with none of
                    // these digits sends 040.
                    if (systemChannel.contains("0")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 044" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("1")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 050" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("2")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 054" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("3")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 058" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("4")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 066" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("5")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 070" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("6")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 074" + "\r", deviceAddressBefore);
                    } else if (systemChannel.contains("7")) {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 078" + "\r", deviceAddressBefore);
                    } else {
                        sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 040" + "\r", deviceAddressBefore);
                    }
                }
            } else if (tempStringLongString.toString().contains("modem channel set to:")) {

                if (restoremodemchandinvid == 0) {
                    tempStringLongString.setLength(0);
                    if (setinvmodem040secondtime) {
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "save" + "\r", deviceAddressBefore);
                    } else {
                        tempStringLongString.setLength(0);
                        // For example, switch '2' sends 'set modemidinv 2\r'. Its 'mid set' reply
                        // is handled by the next three branches.
                        String string = String.format("set modemidinv %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                        sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                    }
                } else {
                    restoremodemchandinvid = 0;
                }
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Success")) {
                tempStringLongString.setLength(0);
                String string = String.format("test inverter %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Failed")) {
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Hardware Error:");

                    final TextView textView = new TextView(ReplaceInverterActivity.this);
                    textView.setText(R.string.hardwareissue);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setTextSize(15);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    //start,top,end,bottom
                    textView.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(textView);

                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {


                            // Clears every retry counter, marks a restore and writes the old ID
                            // back. The device then walks the restore path through the 'id set to'
                            // and 'modem channel set to:' branches.
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Escalates on each Retry tap, provided every attempt fails again.
                            // Taps 1 to 3 resend set modemidinv. Taps 4 to 6 start a
                            // findlostinvsetchq search, with setModemIdInvTimes reset to 0. Tap 7
                            // shows the hardware error dialog. Each tap only sends a command; the
                            // next failure reply reopens this dialog.
                            if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                setModemIdInvTimes = setModemIdInvTimes + 1;
                                tempStringLongString.setLength(0);
                                String string = String.format("set modemidinv %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                dialog.cancel();
                            } else if (findlostqTimes < 3 && findlostaTimes == 0) {
                                tempStringLongString.setLength(0);
                                String string = String.format("set findlostinvsetchq %s 40" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                // Resetting the resend count does not reopen the first step,
                                // because findlostqTimes is now non-zero.
                                setModemIdInvTimes = 0;
                                findlostqTimes = findlostqTimes + 1;

                                // The search label and a determinate ring replace the spinner. The
                                // DONE reply or a later first-step Retry sets the spinner back.
                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                dialog.cancel();
                            } else {
                                //something error at hardware
                                AlertDialog.Builder builder6 = new AlertDialog.Builder(ReplaceInverterActivity.this);
                                builder6.setTitle("Hardware Error:");


                                final TextView textView = new TextView(ReplaceInverterActivity.this);
                                textView.setText(R.string.hardwareissue);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());

                                textView.setTextSize(15);
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                //start,top,end,bottom
                                textView.setPaddingRelative(5, 10, 5, 5);
                                builder6.setView(textView);

                                builder6.setCancelable(false);
                                builder6.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        counterForReplaceFailed = 0;
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = 0;
                                        findlostaTimes = 0;
                                        setinvmodem040secondtime = false;
                                        findlostaUsed = false;
                                        restoremodemchandinvid = 1;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                                    }
                                });
                                alert11 = builder6.create();
                                alert11.show();
                            }

                        }
                    });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Does not reopen the ID dialog. It clears the counters, marks a
                            // restore and writes the old ID back.
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);
                        }
                    });

                    alert11 = builder.create();
                    // The HUD is dismissed before the dialog shows, so the Retry branches must
                    // show it again themselves.
                    progressHUD.dismiss();
                    alert11.show();
                }

            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("mid set: Timeout") && count == 3) {
                tempStringLongString.setLength(0);
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Hardware Error:");


                    final TextView textView = new TextView(ReplaceInverterActivity.this);
                    textView.setText(R.string.hardwareissue);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setTextSize(15);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    //start,top,end,bottom
                    textView.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(textView);

                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    // Same escalation as the modem ID failure dialog: three resends of set
                    // modemidinv, then three searches, then the hardware error dialog.
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                setModemIdInvTimes = setModemIdInvTimes + 1;
                                tempStringLongString.setLength(0);
                                String string = String.format("set modemidinv %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                dialog.cancel();
                            } else if (findlostqTimes < 3 && findlostaTimes == 0) {
                                tempStringLongString.setLength(0);
                                String string = String.format("set findlostinvsetchq %s 40" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                setModemIdInvTimes = 0;
                                findlostqTimes = findlostqTimes + 1;
                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                dialog.cancel();
                            } else {
                                //something error at hardware
                                AlertDialog.Builder builder6 = new AlertDialog.Builder(ReplaceInverterActivity.this);
                                builder6.setTitle("Hardware Error:");


                                final TextView textView = new TextView(ReplaceInverterActivity.this);
                                textView.setText(R.string.hardwareissue);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());

                                textView.setTextSize(15);
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                //start,top,end,bottom
                                textView.setPaddingRelative(5, 10, 5, 5);
                                builder6.setView(textView);

                                builder6.setCancelable(false);
                                builder6.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        counterForReplaceFailed = 0;
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = 0;
                                        findlostaTimes = 0;
                                        setinvmodem040secondtime = false;
                                        findlostaUsed = false;
                                        restoremodemchandinvid = 1;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                                    }
                                });
                                alert11 = builder6.create();
                                alert11.show();
                            }


                        }
                    });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Also lowers Constants.countNumberOfInverterLegionThree by one before
                            // writing the old ID back.
                            Constants.getInstance().countNumberOfInverterLegionThree--;
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);
                        }
                    });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            } else if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && (tempStringLongString.toString().contains("Failed") || tempStringLongString.toString().contains("Timeout"))) {

                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Hardware Error:");


                    final TextView textView = new TextView(ReplaceInverterActivity.this);
                    textView.setText(R.string.hardwareissue);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setTextSize(15);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    //start,top,end,bottom
                    textView.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(textView);

                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                setModemIdInvTimes = setModemIdInvTimes + 1;
                                tempStringLongString.setLength(0);
                                // Retry here resends 'set bcrm1 <switch> 2' instead of set
                                // modemidinv. A Success reply then schedules the delayed ID write.
                                String string = String.format("set bcrm1 %s 2" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                dialog.cancel();
                            } else if (findlostqTimes < 3 && findlostaTimes == 0) {
                                tempStringLongString.setLength(0);
                                String string = String.format("set findlostinvsetchq %s 40" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                setModemIdInvTimes = 0;
                                findlostqTimes = findlostqTimes + 1;
                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                dialog.cancel();
                            } else {
                                //something error at hardware
                                AlertDialog.Builder builder6 = new AlertDialog.Builder(ReplaceInverterActivity.this);
                                builder6.setTitle("Hardware Error:");


                                final TextView textView = new TextView(ReplaceInverterActivity.this);
                                textView.setText(R.string.hardwareissue);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());

                                textView.setTextSize(15);
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                //start,top,end,bottom
                                textView.setPaddingRelative(5, 10, 5, 5);
                                builder6.setView(textView);

                                builder6.setCancelable(false);
                                builder6.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        counterForReplaceFailed = 0;
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = 0;
                                        findlostaTimes = 0;
                                        setinvmodem040secondtime = false;
                                        findlostaUsed = false;
                                        restoremodemchandinvid = 1;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                                    }
                                });
                                alert11 = builder6.create();
                                alert11.show();
                            }

                        }
                    });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Like the other Re-enter ID handlers in the timeout branches, this
                            // lowers the shared inverter count before restoring.
                            Constants.getInstance().countNumberOfInverterLegionThree--;
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);
                        }
                    });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }


            } else if (tempStringLongString.toString().contains("bcrm1") && tempStringLongString.toString().contains("set to") && tempStringLongString.toString().contains("Success") && tempStringLongString.toString().contains("2")) {

                // bcrm1 accepted, so the new ID is sent after 4000 ms on a new Handler bound to
                // the current thread's looper. newInverterIdString is read when the task runs, not
                // when it is posted.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        tempStringLongString.setLength(0);
                        String string = String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, newInverterIdString);
                        sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                        // Set only when the delayed task runs, so the following 'id set to' reply
                        // takes the forward path and sends set invmodemch 040.
                        restoremodemchandinvid = 0;
                    }
                }, 4000);


            } else if (tempStringLongString.toString().contains("save done")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "exit" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("exit done")) {
                tempStringLongString.setLength(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                builder.setMessage("Inverter has been successfully replaced.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the main page without finishing this activity, so this
                                // page stays on the back stack.
                                Intent a = new Intent(ReplaceInverterActivity.this, MainLegionThreeActivity.class);
                                startActivity(a);
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();
            } else if (tempStringLongString.toString().contains("PVV") && tempStringLongString.toString().contains("Inverter Radio Channel")) {
                tempStringLongString.setLength(0);
                setinvmodem040secondtime = true;
                setModemIdInvTimes = 0;
                sendingStringThroughPLXBluetoothLib(context, "set invmodemch 040" + "\r", deviceAddressBefore);
                progressHUD.dismiss();
            } else if (tempStringLongString.toString().contains("PVV") && !tempStringLongString.toString().contains("Inverter Radio Channel")) {
                tempStringLongString.setLength(0);
                setinvmodem040secondtime = true;
                setModemIdInvTimes = 0;

                if (systemChannel.contains("0")) {
                    // Same digit order as the restore path, but without the leading 0. For
                    // example, systemChannel '3' with switch '2' sends 'set inverterch 2 58\r'.
                    String string = String.format("set inverterch %s 44" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("1")) {
                    String string = String.format("set inverterch %s 50" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("2")) {
                    String string = String.format("set inverterch %s 54" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("3")) {
                    String string = String.format("set inverterch %s 58" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("4")) {
                    String string = String.format("set inverterch %s 66" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("5")) {
                    String string = String.format("set inverterch %s 70" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("6")) {
                    String string = String.format("set inverterch %s 74" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else if (systemChannel.contains("7")) {
                    String string = String.format("set inverterch %s 78" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                } else {
                    String string = String.format("set inverterch %s 40" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                    sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                }
                progressHUD.dismiss();

            } else if (tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel") && tempStringLongString.toString().contains("DONE")) {
                setinvmodem040secondtime = false;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 040" + "\r", deviceAddressBefore);
                setModemIdInvTimes = setModemIdInvTimes + 1;
                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progressHUD.setLabel("Processing");
                progressHUD.setCancellable(false);
                progressHUD.show();
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("40")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 040" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("44")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 044" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("50")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 050" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("54")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 054" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("58")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 058" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("66")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 066" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("70")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 070" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("74")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 074" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed") && tempStringLongString.toString().contains("78")) {

                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context.getApplicationContext(), "set invmodemch 078" + "\r", deviceAddressBefore);
            } else if (tempStringLongString.toString().contains("inverter") && tempStringLongString.toString().contains("ch set to:") && (tempStringLongString.toString().contains("Timeout") || tempStringLongString.toString().contains("Failed"))) {
                tempStringLongString.setLength(0);
                if (counterForReplaceFailed < 5) {
                    counterForReplaceFailed = counterForReplaceFailed + 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Inverter ID set failed");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Replace Inverter unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            // Give-up path: clears the counters, marks a restore and writes the
                            // old ID back. It runs only when the user taps Dismiss.
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }


            } else if ((tempStringLongString.toString().contains("Reading Inverter Data")) && tempStringLongString.toString().contains("Failed") && !tempStringLongString.toString().contains("Percent")) {
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                if (counterForReplaceFailed < 5) {
                    counterForReplaceFailed = counterForReplaceFailed + 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Inverter ID set failed");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Replace Inverter unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);
                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            } else if ((tempStringLongString.toString().contains("Reading Inverter Data")) && tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Percent")) {
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Hardware Error:");


                    final TextView textView = new TextView(ReplaceInverterActivity.this);
                    textView.setText(R.string.hardwareissue);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setTextSize(15);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    //start,top,end,bottom
                    textView.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(textView);

                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceInverterActivity.this);
                    builder.setTitle("Inverter ID set failed.");
                    builder.setMessage("Please check Inverter ID for correctness, ensure Solar Regulator is within wireless range of Inverter. Check all connections on the Inverter for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (setModemIdInvTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                setModemIdInvTimes = setModemIdInvTimes + 1;
                                tempStringLongString.setLength(0);
                                String string = String.format("test inverter %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                dialog.cancel();
                            } else if (findlostqTimes < 3 && findlostaTimes == 0) {
                                tempStringLongString.setLength(0);
                                String string = String.format("set findlostinvsetchq %s 40" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter);
                                sendingStringThroughPLXBluetoothLib(context, string, deviceAddressBefore);
                                setModemIdInvTimes = 0;
                                findlostqTimes = findlostqTimes + 1;
                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Inverter, this may take several minutes.");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                dialog.cancel();
                            } else {
                                //something error at hardware
                                AlertDialog.Builder builder6 = new AlertDialog.Builder(ReplaceInverterActivity.this);
                                builder6.setTitle("Hardware Error:");


                                final TextView textView = new TextView(ReplaceInverterActivity.this);
                                textView.setText(R.string.hardwareissue);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());

                                textView.setTextSize(15);
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                //start,top,end,bottom
                                textView.setPaddingRelative(5, 10, 5, 5);
                                builder6.setView(textView);

                                builder6.setCancelable(false);
                                builder6.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        counterForReplaceFailed = 0;
                                        setModemIdInvTimes = 0;
                                        findlostqTimes = 0;
                                        findlostaTimes = 0;
                                        setinvmodem040secondtime = false;
                                        findlostaUsed = false;
                                        restoremodemchandinvid = 1;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);

                                    }
                                });
                                alert11 = builder6.create();
                                alert11.show();
                            }
                        }
                    });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Re-enter ID</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Constants.getInstance().countNumberOfInverterLegionThree--;
                            counterForReplaceFailed = 0;
                            setModemIdInvTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setinvmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandinvid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context, String.format("set inverterid %s %s" + "\r", Constants.getInstance().modifingWhichSwitchForReplaceInverter, oldInverterIdString), deviceAddressBefore);
                        }
                    });

                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            }
            // Cleared after every prompt, matched or not, so unmatched text never carries over
            // into the next reply.
            tempStringLongString.setLength(0);
        }

    }

    /**
     * Static copy of the send routing that uses the static manager and deviceAddress, so it can be
     * called without an activity instance. Like the instance version, it sends nothing for any
     * other version string.
     */
    static void writeData(Context context, String string) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(string);

        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, string, deviceAddress);
        }

    }

    /**
     * Dismisses only the dialog last stored in alert11; earlier dialogs are not tracked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * The title is set only when the activity is recreated with saved state. On a first launch the
     * action bar keeps its default title.
     */
    private void setupToolbar(final Bundle mysavedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        if (mysavedInstanceState != null) {
            getSupportActionBar().setTitle("Utility");
        }
    }

    /**
     * Accepts only '0' to '9' and uppercase 'A' to 'F'. Because && binds tighter than ||, the test
     * reads c < '0', or '9' < c < 'A', or c > 'F'. For example, '1A2B3C' passes and '1a2b3c' fails
     * on 'a'. An empty string returns true, so the caller checks the length first.
     */
    private Boolean checkInputStringIsZeroToF(String input) {
        if (input.length() > 6) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) < '0' || input.charAt(i) > '9' && input.charAt(i) < 'A' || input.charAt(i) > 'F') {
                return false;
            }
        }
        return true;
    }
}
