/*
 * Runs a text command exchange with a solar regulator over Bluetooth to set a new BC id for the
 * switch held in Constants.modifingWhichSwitchForReplaceBC, and lists the stored inverter ids in a
 * RecyclerView. Replies arrive as local broadcasts from ZentriOSBLEService or as BGX data-received
 * broadcasts. Each receiver appends the reply text to tempStringLongString and calls
 * processDataThroughPLXBluetoothLib. That method waits for a ">" prompt, matches the reply against
 * a fixed chain of cases and sends the next command through sendingStringThroughPLXBluetoothLib.
 * Counters and flags in fields carry the position in the chain and the retry state between
 * replies, and dialog buttons resume the chain by sending a command. Receivers and the service
 * binding are set up in onResume and released in onPause.
 */
package com.drarador.FourthTab;

import android.Manifest;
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
 * Reply buffer, counters and flags are read and written from receiver callbacks and dialog click
 * handlers. Android runs all of these on the main thread when receivers are registered without a
 * Handler, so the fields need no locking as long as that stays true.
 */
public class ConvertInverterActivity extends AppCompatActivity {

    /**
     * Matches six colon-separated pairs of hex digits, for example "00:1A:2B:3C:4D:5E".
     */
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    /**
     * Both periods are 30000 ms, that is 30 seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 30000;
    private static final long SCAN_PERIOD = 30000;
    private static final int BLE_ENABLE_REQ_CODE = 1;
    /**
     * Holds only the most recently created dialog; each new dialog overwrites it, and onDestroy
     * dismisses whichever one it holds then.
     */
    AlertDialog alert11;
    private boolean mBound = false;
    /**
     * Updated by the ACTION_CONNECTED, ACTION_DISCONNECTED and ACTION_ERROR cases of
     * mBroadcastReceiver.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    String name = "";
    /**
     * Collects reply text with carriage returns removed until a ">" prompt arrives. It is emptied
     * before each command is sent and after every reply that contained a prompt.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Static so the static writeData can reach it; refreshed from Constants on every onResume.
     */
    static String deviceAddress = "";
    int numberOfInverters = 0;
    public List<List<String>> multiInverterArray = new ArrayList<>();
    public List<String> inverterIdArray = new ArrayList<>();
    List<ConvertInvObjWithBCLegionThree> convertInvObjLegionThreeList;
    Toolbar myToolBar;


    /**
     * Counts failure dialogs in the BC id chain against a limit of 5; every dismiss button of
     * those dialogs sets it back to 0.
     */
    int counterForConvertFailed = 0;
    /**
     * Retries of "set modemidbc"; the retry dialog allows it while below 3, and the radio-channel
     * reply branch also increments it.
     */
    int setModemIdBCTimes = 0;
    /**
     * Number of "set findlostbcsetchq" passes sent, allowed while below 3; reset to 0 when the
     * "set findlostbcsetcha" pass starts.
     */
    int findlostqTimes = 0;
    int findlostaTimes = 0;
    /**
     * Set true when "set findlostbcsetcha" is sent and back to false when the chain is reset.
     */
    boolean findlostaUsed = false;
    /**
     * Set to 1 when the old id is written back; the next late "modem channel set to:" reply then
     * only resets it to 0 and sends nothing.
     */
    int restoremodemchandbcid = 0;
    /**
     * systemChannel starts at "-1" and is replaced by the value parsed from the "system channel
     * is:" reply; it selects the bcrfc value. oldBCIdString keeps the id read from the device so
     * failure paths can write it back.
     */
    String systemChannel, settype, oldBCIdString;
    /**
     * Stays empty until the user enters a valid new id. While it is empty, a "modem channel set
     * to:" reply opens the id dialog instead of continuing the chain.
     */
    String newBCIdString;
    /**
     * When true, a later "modem channel set to:" reply leads to "set settype"; when false it leads
     * to another "set modemidbc".
     */
    Boolean setbcmodem040secondtime;





    /**
     * Static so the same HUD instance is shown and dismissed from every branch and dialog
     * callback.
     */
    static KProgressHUD progressHUD;
    /**
     * Static and public so the static writeData can write through it; replaced by the service's
     * manager once the binding completes.
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private ServiceConnection mConnection;
    private Handler mHandler;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;


    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Runnable startScanningRunnable;
    private RecyclerView mRecyclerView;
    public ConvertInvRVAdapterLegionThree adapter1;
    /**
     * Only builds views, the HUD and the first chain state; the inverter list and all connections
     * are built in onResume instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is shown, and hides the status bar.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.convert_inv_legionthree);
        setupToolbar(savedInstanceState);
        // With systemChannel at "-1", a bcrfc choice made before the channel is read falls to the
        // default value 42.
        systemChannel = "-1";
        settype = "-1";
        newBCIdString = "";
        setbcmodem040secondtime = false;
        counterForConvertFailed = 0;
        // Built once as a non-cancellable spinner; the find-lost retry paths later change its
        // style and label on this same instance.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        convertInvObjLegionThreeList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.convert_inv_recycler_view_legionthree);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ConvertInverterActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // getInstance is called only for its effect; the manager is then read from the singleton's
        // static field.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


    }

    /**
     * Order matters here: the BGX receiver is registered first, then the list is rebuilt, then the
     * service is started and bound, and finally the local receiver is registered with the filter
     * built just before.
     */
    @Override
    public void onResume() {
        super.onResume();

        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Resetting the failure count and buffer on every resume means a reply fragment left from
        // before a pause cannot be matched against new replies.
        counterForConvertFailed = 0;
        tempStringLongString.setLength(0);
        convertInvObjLegionThreeList = new ArrayList<>();
        // The adapter is built on the fresh, still empty list before the loop below fills it.
        initializeAdapter();

        // An id longer than six characters is split: the first six characters become the second
        // constructor argument and the rest the first, so "A1B2C3XYZ" gives ("XYZ", "A1B2C3"). An
        // id of six characters or fewer goes in whole with "" as the second argument.
        for (int i=0; i< Constants.getInstance().inverterIDArray.size(); i++) {
            if (Constants.getInstance().inverterIDArray.get(i).length() > 6) {
                convertInvObjLegionThreeList.add(new ConvertInvObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i).substring(6),
                        Constants.getInstance().inverterIDArray.get(i).substring(0, 6)));
            } else {
                convertInvObjLegionThreeList.add(new ConvertInvObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i), ""));
            }
        }

        // Read again because onServiceConnected may have swapped the static manager for the
        // service's one since onCreate.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        // These must run before bindService and registerReceiver below, which use mConnection,
        // mBroadcastReceiver and mReceiverIntentFilter.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        Intent startIntent = new Intent(this, ZentriOSBLEService.class);
        // The service is started as well as bound, so it keeps running after onPause unbinds it.
        startService(startIntent);
        mHandler = new Handler();
        Intent intent = new Intent(this, ZentriOSBLEService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        // Only actions added in initReceiverIntentFilter reach mBroadcastReceiver.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    /**
     * Undoes each registration made in onResume; since onResume always registers new receivers,
     * skipping this would leave duplicate receivers that each process every reply.
     */
    @Override
    public void onPause() {
        super.onPause();

        //unregister broadcast receivers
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
     * Hands the current manager to the adapter together with the list, so it must run after the
     * manager field is set.
     */
    private void initializeAdapter() {

        adapter1 = new ConvertInvRVAdapterLegionThree(convertInvObjLegionThreeList, mZentriOSBLEManager);
        mRecyclerView.setAdapter(adapter1);
    }

    //initialize broadcast manager
    public void initBroadcastManager() {
        // Uses the application context so the manager is the same instance for the whole process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    //initialize intent filter for receiving broadcasts
    public void initReceiverIntentFilter() {
        // Each action added here matches a case in mBroadcastReceiver's switch.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * The binder is cast to ZentriOSBLEService.LocalBinder, so this connection only works with
     * that service's own binder.
     */
    private void initServiceConnection() {
        // callbacks for service binding, passed to bindService()
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                // Replaces the static manager with the service's one, so writes from this point go
                // through the bound service.
                mZentriOSBLEManager = mService.getManager();

                // Sets mode 1 and the STRING receive mode; the receiver below reads incoming data
                // as text with ZentriOSBLEService.getData.
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            // Losing the service sends the user back to ConnectPageActivity.
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;

                Intent intent = new Intent(ConvertInverterActivity.this, ConnectPageActivity.class);
                startActivity(intent);
            }
        };
    }

    //initialize broadcast receiver and implement on receive callback method
    private void initBroadcastReceiver() {
        // Every case reads state set up in onResume: mService is used on connect and mHandler when
        // clearing the timeout task.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                switch (intent.getAction()) {
                    case "ACTION_SCAN_RESULT":
                        break;
                    // On connect the buffer is cleared and "get ver" is sent; that command starts
                    // the reply chain handled in processDataThroughPLXBluetoothLib.
                    case "ACTION_CONNECTED":
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        // Callbacks are initialised on the service before the first write goes
                        // out.
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);

                        break;
                    // Any disconnect opens ConnectPageActivity again.
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Intent intent1 = new Intent(ConvertInverterActivity.this, ConnectPageActivity.class);
                        startActivity(intent1);
                        break;
                    // Only CONNECT_FAILED changes state. While a connect is still pending it just
                    // clears mConnecting; otherwise it marks the link as lost. Other error codes
                    // are ignored.
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    // receiving string Data read for PLX devices
                    case "ACTION_STRING_DATA_READ":
                        // Carriage returns are stripped before appending, so "save done\r\n>" is
                        // stored as "save done\n>". The unstripped sb is what gets passed on.
                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        String stempData1 = sb.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + stempData1);
                        tempStringLongString.append(stempData1);
                        Log.d("tempstringlongstring", "onReceive: "+tempStringLongString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                    default:
                        // Nothing to do
                }
            }

        };
    }
    /**
     * Assigns the new receiver to bgxReceiver as well as returning it, so onPause can unregister
     * the same object.
     */
    private BroadcastReceiver getBroadcastReceiver() {

        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent intent) {
                String str = intent.getAction();
                switch (str) {

                    // The data text is read from the "data" extra.
                    case "com.silabs.bgx.intent.data-received": {
                            StringBuffer sb = new StringBuffer();
                            sb.append(intent.getStringExtra("data"));

                            String stempData = sb.toString().replaceAll("\r", "");
                            // Every chunk is appended, also one equal to text already buffered,
                            // so repeated lines are counted, as on the AMS path above.
                            tempStringLongString.append(stempData);
                            Log.d("before assign string", "BGX received string ------ " + stempData);
                            Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                            processDataThroughPLXBluetoothLib(paramContext, deviceAddress, intent, sb);

                    }
                    // falls through to the bus mode logging
                    case "com.silabs.bgx.intent.mode-state-change": {
                        // Reached for mode changes and, by fall-through, after every data-received
                        // chunk; it only logs.
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    }
                    case "com.silabs.bgx.intent.connection-status-change": {
                        break;
                    }
                    default:
                        return;
                }
                // Reached only for the three actions above, because every other action returns in
                // the default case. An intent without the "bgx-connection-status" extra yields
                // null and skips the switch, and each status only logs.
                final BGX_CONNECTION_STATUS connstatus = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (connstatus != null)
                    switch (connstatus) {
                        case CONNECTED: {
                            Log.d("BGX Connected","successful");
                            break;
                        }
                        case CONNECTING:{
                            Log.d("BGX Connecting","successful");
                            break;
                        }
                        case DISCONNECTING:{
                            Log.d("BGX Disconnecting","successful");
                            break;
                        }
                        case DISCONNECTED:{
                            Log.d("BGX Disconnected","successful");
                            break;
                        }
                        case INTERROGATING:{
                            Log.d("BGX Interrogating","successful");
                            break;
                        }
                        default:
                            Log.d("BGX unknow state", "unknow connection state");
                            break;
                    }

            }

        };

        return bgxReceiver;
    }
    /**
     * Lists more actions than the receiver handles; any action without a case in
     * getBroadcastReceiver hits its default and returns.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter();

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
    /**
     * Routes by Constants solarRegulatorVersion: "AMS" writes through the Zentri manager, "BGX"
     * through BGXpressService with the device address, and any other value sends nothing. Every
     * command in this class ends in "\r".
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String string, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(string);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {

            BGXpressService.startActionBGXWriteMessage(context, string, deviceAddress);

        }

    }
    /**
     * Nothing happens until the buffer holds a ">" prompt, so replies split over several chunks
     * are joined first. The cases are then tested in order and only the first match acts. Because
     * several checks are plain substring tests, the order decides which case wins. The buffer is
     * cleared at the end whether or not any case matched.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {
        if (tempStringLongString.toString().contains(">")) {
            String occurStr = "Timeout";
            String totalStr = tempStringLongString.toString();
            // Counts "Timeout" occurrences by how much the text shrinks when they are removed. For
            // example, three occurrences remove 21 characters, and 21 / 7 gives 3. Only the
            // three-timeout case below uses it.
            Integer count = Integer.valueOf(totalStr.length() - totalStr.replaceAll(occurStr,"").length()) / occurStr.length();
            if (tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("id is:")) {
                // Takes the text from just after "is: 0x" up to the first ">", so "bc1 id is:
                // 0x12AB34>" gives "12AB34".
                oldBCIdString = tempStringLongString.toString().substring(
                        tempStringLongString.toString().indexOf("is: 0x") +
                                6,
                        tempStringLongString.toString().indexOf(">"));
                Log.i("", "onRecesive: oldbcid after process is ===== " + oldBCIdString);
                // Clearing the new id here keeps the following "modem channel set to:" reply
                // routed to the id-entry dialog.
                newBCIdString = "";
                tempStringLongString.setLength(0);
                // Next step: ask for the system channel.
                sendingStringThroughPLXBluetoothLib(context,"get systemchannel\r", deviceAddress);

            } else if (tempStringLongString.toString().contains("system channel is:")){
                // Takes the text between "is: " and the first ">", so "system channel is: 3>"
                // gives "3"; the bcrfc case later reads this value.
                systemChannel = tempStringLongString.toString().substring(tempStringLongString.toString().indexOf("is: ") + 4, tempStringLongString.toString().indexOf(">"));
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, "set bcmodemch 042\r", deviceAddress);
            }
            else if (tempStringLongString.toString().contains("modem channel set to:") && newBCIdString.isEmpty()) {
                // Only the first channel reply, before a new id has been entered, asks for the id.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The field has no input restrictions; length and first character are checked only
                // when Ok is pressed.
                final EditText editText = new EditText(this);

                builder.setMessage("Please enter your new Battery Commander ID");
                builder.setView(editText);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared first, so an invalid entry leaves the id empty and a
                                // later "modem channel set to:" reply opens this dialog again.
                                newBCIdString = "";
                                // Only exactly six characters pass; anything else gets the
                                // invalid-input dialog and no command is sent.
                                if (editText.getText().toString().length() > 0 && editText.getText().toString().length() == 6) {
                                    // ensure the inputting string is valid
                                    if (checkInputStringFirstCharIsBetween8andF(editText.getText().toString())) {

                                        progressHUD.show();
                                        newBCIdString = editText.getText().toString();
                                        tempStringLongString.setLength(0);
                                        // With the switch value 2 and input "9ABCDE", this sends
                                        // "set bcid 2 9ABCDE\r".
                                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                                Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                                editText.getText().toString()), deviceAddress);
                                    } else {
                                        //show that the BC ID is invalid
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ConvertInverterActivity.this);
                                        builder.setTitle("Invalid Input");
                                        builder.setMessage("BC ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                }

                                        );
                                        alert11 = builder.create();
                                        alert11.show();
                                    }
                                } else {
                                    //show that the BC ID is invalid
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ConvertInverterActivity.this);
                                    builder.setTitle("Invalid Input");
                                    builder.setMessage("BC ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }

                                    );
                                    alert11 = builder.create();
                                    alert11.show();
                                }
                                // The entry dialog closes in every case; the invalid-input dialog
                                // only informs and sends nothing.
                                dialog.cancel();
                            }
                        });
                // Dismiss closes the dialog without sending anything, so the chain waits for
                // another reply.
                builder.setNegativeButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                alert11 = builder.create();
                alert11.show();
            } else if (tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("id set to")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("set modemidbc %s\r",
                        Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);


            } else if (tempStringLongString.toString().contains("modem channel set to:")) {
                if (restoremodemchandbcid == 0) {
                    tempStringLongString.setLength(0);
                    if (setbcmodem040secondtime) {
                        sendingStringThroughPLXBluetoothLib(context,String.format("set settype %s 1\r",
                                Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);

                    } else {
                        sendingStringThroughPLXBluetoothLib(context,String.format("set modemidbc %s\r",
                                Constants.getInstance().modifingWhichSwitchForReplaceBC),deviceAddress);
                    }
                } else {
                    restoremodemchandbcid = 0;
                }
            } else if (tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set")
                    && tempStringLongString.toString().contains("Success")){
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("test bc %s\r",
                        Constants.getInstance().modifingWhichSwitchForReplaceBC),deviceAddress);
            }
            else if ((tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set:") &&
                    tempStringLongString.toString().contains("Timeout")) && count == 3) {

                // Runs only for "mid set:" replies with exactly three "Timeout"s; other timeout
                // counts fall through to the generic "mid set" failure case further down. If a
                // findlostbcsetcha pass has already been sent, a hardware error dialog opens;
                // otherwise the retry dialog does.
                progressHUD.dismiss();
                if (findlostaTimes != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Hardware Error:");
                    TextView tv = new TextView(this);
                    tv.setText(R.string.hardwareissue);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setTextSize(15);
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv.setPaddingRelative(5, 10, 5, 5);
                    builder.setView(tv);
                    builder.setCancelable(false);
                    // Ok resets every counter and flag, sets restoremodemchandbcid to 1, and
                    // writes oldBCIdString back with "set bcid".
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                            Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                            oldBCIdString), deviceAddress);
                                }
                            }

                    );
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source.");
                    builder.setCancelable(false);
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Dismiss</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    // Retry escalates in stages, read at click time. First come up to three "set
                    // modemidbc" retries while no find-lost pass has run. Next come up to three
                    // "set findlostbcsetchq <switch> 42" passes, each resetting the modemidbc
                    // count. Last comes one "set findlostbcsetcha <switch> 42" pass. For example,
                    // with the modemidbc count at 3 and both find-lost counts at 0, Retry sends
                    // the first chq pass and sets findlostqTimes to 1.
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Retry </font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (setModemIdBCTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0) {
                                        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                        progressHUD.setLabel("Processing");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        setModemIdBCTimes++;
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context,String.format("set modemidbc %s\r",
                                                Constants.getInstance().modifingWhichSwitchForReplaceBC),deviceAddress);
                                        dialog.cancel();
                                    } else if (findlostqTimes < 3 && findlostaTimes == 0) {
                                        tempStringLongString.setLength(0);
                                        sendingStringThroughPLXBluetoothLib(context,String.format("set findlostbcsetchq %s 42\r",
                                                Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                                        setModemIdBCTimes = 0;
                                        findlostqTimes++;
                                        // Switches the shared HUD to the annular style with a
                                        // maximum of 100 and a longer label for the find-lost
                                        // passes.
                                        progressHUD.setMaxProgress(100);
                                        progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                        progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                                        progressHUD.setCancellable(false);
                                        progressHUD.show();
                                        dialog.cancel();
                                    } else {
                                        if (findlostaTimes == 0) {
                                            tempStringLongString.setLength(0);
                                            sendingStringThroughPLXBluetoothLib(context,String.format("set findlostbcsetcha %s 42\r",
                                                    Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                                            setModemIdBCTimes = 0;
                                            // Once findlostaTimes is non-zero, the next
                                            // three-timeout reply goes straight to the hardware
                                            // error dialog above, without offering Retry.
                                            findlostaTimes++;
                                            findlostqTimes = 0;
                                            progressHUD.setMaxProgress(100);
                                            progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                            progressHUD.setLabel("Attempting to locate Battery Commander, this may take 10-20 minutes.");
                                            progressHUD.setCancellable(false);
                                            progressHUD.show();
                                            dialog.cancel();
                                            findlostaUsed = true;
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ConvertInverterActivity.this);
                                            builder.setTitle("Hardware Error:");
                                            TextView tv = new TextView(ConvertInverterActivity.this);
                                            tv.setText(R.string.hardwareissue);
                                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                                            tv.setTextSize(15);
                                            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            tv.setPaddingRelative(5, 10, 5, 5);
                                            builder.setView(tv);
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Same reset and write-back of the old id as the
                                                            // other hardware error dialog.
                                                            counterForConvertFailed = 0;
                                                            setModemIdBCTimes = 0;
                                                            findlostqTimes = 0;
                                                            findlostaTimes = 0;
                                                            setbcmodem040secondtime = false;
                                                            findlostaUsed = false;
                                                            restoremodemchandbcid = 1;
                                                            tempStringLongString.setLength(0);
                                                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                                                    Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                                                    oldBCIdString), deviceAddress);
                                                        }
                                                    }

                                            );
                                            alert11 = builder.create();
                                            alert11.show();
                                        }
                                    }
                                }
                            }
                    );
                    alert11 = builder.create();
                    alert11.show();
                }
            } else if (tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel")
                    && tempStringLongString.toString().contains("DONE") && !tempStringLongString.toString().contains("BV")){
                setbcmodem040secondtime = false;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddress);
                setModemIdBCTimes++;
            } else if (tempStringLongString.toString().contains("BV") && tempStringLongString.toString().contains("BC") &&
                    tempStringLongString.toString().contains("Radio Channel")) {
                tempStringLongString.setLength(0);
                setbcmodem040secondtime = true;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddress);
                setModemIdBCTimes = 0;
                progressHUD.dismiss();
            } else if (tempStringLongString.toString().contains("type set to:")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,"save\r", deviceAddress);
            } else if (tempStringLongString.toString().contains("save done")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,"exit\r", deviceAddress);
            } else if (tempStringLongString.toString().contains("exit done")) {
                tempStringLongString.setLength(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Set Conversion Successful. Battery Commander has been successfully added.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ok moves on to MainLegionThreeActivity.
                                Intent intent = new Intent(ConvertInverterActivity.this, MainLegionThreeActivity.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        });
                alert11 = builder.create();
                alert11.show();
            } else if (tempStringLongString.toString().contains("BV") && tempStringLongString.toString().contains("BC") &&
                    !tempStringLongString.toString().contains("Radio Channel")) {
                // Set before the send so that, once the bcrfc and modem-channel replies return,
                // the chain goes on to settype.
                setbcmodem040secondtime = true;
                tempStringLongString.setLength(0);
                if (systemChannel.equals("0")) {
                    sendingStringThroughPLXBluetoothLib(context,
                            String.format("set bcrfc %s 46\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("1")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 52\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("2")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 56\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("3")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 60\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("4")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 68\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("5")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 72\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("6")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 76\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else if (systemChannel.equals("7")) {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 80\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                } else {
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 42\r",
                            Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddress);
                }
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 46")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,
                        String.format("set bcmodemch 046\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 52")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 052\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 56")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 056\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 60")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 060\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 68")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 068\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 72")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 072\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 76")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 076\r"), deviceAddress);
            } else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 80")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 080\r"), deviceAddress);
            }else if (tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 42")
                    && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")) {
                tempStringLongString.setLength(0);
                // The 42 case sets the flag again here, since it can be reached without the
                // "BV"/"BC" case having run.
                setbcmodem040secondtime = true;
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddress);
            } else if ((tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to"))
                    && (tempStringLongString.toString().contains("Timeout") || tempStringLongString.toString().contains("Failed"))) {
                // A bcrfc reply that failed or timed out shows a failure dialog. Below 5 the count
                // goes up and the "ID set failed" text is shown; otherwise a shorter
                // "unsuccessful" dialog appears. Both dismiss buttons reset all state and write
                // oldBCIdString back.
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                if (counterForConvertFailed < 5) {
                    counterForConvertFailed++;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source. Check all connections on the Battery Commander for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                            Constants.getInstance().modifingWhichSwitchForReplaceBC, oldBCIdString),
                                            deviceAddress);
                                }
                            }
                    );
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Convert Inverter unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                            Constants.getInstance().modifingWhichSwitchForReplaceBC, oldBCIdString), deviceAddress);
                                }
                            }

                    );
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            }
            else if ((tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set")) &&
                    (tempStringLongString.toString().contains("Timeout") || tempStringLongString.toString().contains("Failed"))) {

                // The same failure handling for "mid set" replies that failed or timed out, other
                // than the exactly-three-timeout "mid set:" case handled earlier.
                progressHUD.dismiss();
                tempStringLongString.setLength(0);

                if (counterForConvertFailed < 5) {
                    counterForConvertFailed++;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source. Check all connections on the Battery Commander for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sets restoremodemchandbcid to 1 and sends the old id, as
                                    // every other failure dismiss does.
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                            Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                            oldBCIdString), deviceAddress);
            }
                            }
                    );
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Convert Inverter unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                            Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                            oldBCIdString), deviceAddress);
        }
                            }

                    );
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            }
            else if (tempStringLongString.toString().contains("Reading BC Data") && (tempStringLongString.toString().contains("Failed")
                    || tempStringLongString.toString().contains("Timeout"))){
                    // The same failure handling for "Reading BC Data" replies that failed or timed
                    // out.
                    progressHUD.dismiss();
                    tempStringLongString.setLength(0);
                if (counterForConvertFailed < 5) {
                    counterForConvertFailed++;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source. Check all connections on the Battery Commander for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",
                                            Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                            oldBCIdString), deviceAddress);
                                }
                            }
                    );
                    alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Convert Inverter unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    counterForConvertFailed = 0;
                                    setModemIdBCTimes = 0;
                                    findlostqTimes = 0;
                                    findlostaTimes = 0;
                                    setbcmodem040secondtime = false;
                                    findlostaUsed = false;
                                    restoremodemchandbcid = 1;
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r",Constants.getInstance().modifingWhichSwitchForReplaceBC,
                                            oldBCIdString), deviceAddress);
                                }
                            }

                    );
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }
            // Clears the buffer after every reply that held a prompt, so an unmatched reply does
            // not build up in it.
            tempStringLongString.setLength(0);
        }


    }

    /**
     * Same routing as sendingStringThroughPLXBluetoothLib, but static, so it uses the static
     * manager and deviceAddress and can be called without an instance.
     */
    static void writeData(Context context, String string) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(string);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {

            BGXpressService.startActionBGXWriteMessage(context, string, deviceAddress);

        }

    }

    /**
     * Dismissing the last dialog keeps its window from staying attached to the destroyed activity;
     * dialogs created earlier are not reached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alert11 != null) {
            alert11.dismiss();
        }

    }
    /**
     * The "Utility" title is set only when the activity is recreated from saved state.
     */
    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle("Utility");

        }

    }
    /**
     * Returns true only when the first character is an uppercase 8, 9 or A–F, so "9ABCDE" passes
     * while "7ABCDE" and "aBCDEF" fail. Input longer than six characters returns false. The caller
     * passes only six-character strings, so charAt(0) always has a character to read.
     */
    private boolean checkInputStringFirstCharIsBetween8andF(String input) {
        if(input.length() < 0 || input.length() > 6) {
            return false;

        }
        String firstChar = String.valueOf(input.charAt(0));
        if(firstChar.equals("8") || firstChar.equals("9") || firstChar.equals("A") ||
                firstChar.equals("B") || firstChar.equals("C") || firstChar.equals("D") ||
                firstChar.equals("E") || firstChar.equals("F")) {
            return true;
        } else {
            return false;
        }
    }
}
