/*
 * Runs a battery-commander replacement over a Bluetooth serial link by sending text commands and
 * choosing each next command from the device's reply. Reply chunks come in through two receivers,
 * local broadcasts from ZentriOSBLEService and system broadcasts from the BGX service, and both
 * append to one shared buffer. processDataThroughPLXBluetoothLib acts only once that buffer holds
 * a ">" prompt; it matches reply text, sends the next command and clears the buffer. The normal
 * order is get ver on connect, get systemchannel, a user-entered ID, set bcid, bcmodemch and
 * modemidbc steps, test bc, bcrfc steps, save and exit, ending in a success dialog. Failures show
 * dialogs that retry, search, or write the old ID back, tracked by counters and flags that each
 * dialog resets; onResume registers, binds and rebuilds the list, and onPause unregisters and
 * unbinds.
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
 * Screen that replaces a battery commander ID; its whole protocol state lives in instance fields
 * that the reply handler reads and changes, so only one replacement runs at a time per activity.
 */
public class ReplaceBCActivity extends AppCompatActivity {

    Toolbar myToolBar;


    /**
     * Rows for the RecyclerView, rebuilt on every onResume from Constants.inverterIDArray and
     * passed to the adapter.
     */
    List<ReplaceBCObjWithBCLegionThree> replaceBCObjLegionThreeList;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the adapter most recently installed by initializeAdapter, so other code can reach the
     * one now on screen.
     */
    public ReplaceBCRVAdapterLegionThree adapter1;

    /**
     * Static so the static writeData can address the BGX device; refreshed from Constants on every
     * onResume.
     */
    static String deviceAddress = "";
    /**
     * Static spinner built once in onCreate; it is shown while set commands run and dismissed on
     * failures and on the BV/BC/Radio Channel reply. Retry switches it between spinner and
     * progress styles.
     */
    static KProgressHUD progressHUD;

    private static final int BLE_ENABLE_REQ_CODE = 1;

    private static final int LOC_ENABLE_REQ_CODE = 2;

    private static final String LOC_PERM = "android.permission.ACCESS_COARSE_LOCATION";

    private static final long SCAN_PERIOD = 30000; // scan for 30 seconds

    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";

    //----- values for starting and binding ZentriOSBLEService
    private boolean mBound = false;
    private ZentriOSBLEService mService;

    /**
     * Static so writeData can reach it without an instance; it is taken from the singleton in
     * onCreate and onResume, then replaced by the bound service's manager in onServiceConnected.
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;

    //----- values for BroadcastManager/Receiver to listen for callbacks from ZentriOSBLEService
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;

    private ServiceConnection mConnection;

    private Handler mHandler;

    private static final long CONNECT_TIMEOUT_MS = 30 * 1000; // connect timeout, 30 seconds

    private boolean mConnecting = false;
    private boolean mConnected = false;

    private Runnable startScanningRunnable;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;


    /**
     * systemChannel stays "-1" until a "system channel is:" reply is parsed, and it picks the
     * bcrfc and bcmodemch numbers later. oldBCIdString keeps the ID read at the start so every
     * failure path can write it back.
     */
    String systemChannel, newBCIdString, oldBCIdString, settype;

    /**
     * When true, the next "modem channel set to:" reply sends save; when false, it sends set
     * modemidbc. The BV replies and the bcrfc 42 reply set it, and every reset clears it.
     */
    Boolean setbcmodem040secondtime;

    String name = "";

    private BroadcastReceiver bgxReceiver;
    //------ declare dialog
    AlertDialog alert11;
    /**
     * Reply buffer shared by both receivers. Chunks pile up until a ">" prompt arrives, and it is
     * cleared on connect, in onResume, inside most branches and after every prompt is handled.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    int numberOfInverters = 0;
    public List<List<String>> multiInverterArray = new ArrayList<List<String>>();
    public List<String> inverterIdArray = new ArrayList<String>();
    /**
     * Counts failed bcrfc, mid set and Reading BC Data replies while below 5; once it reaches 5,
     * the "unsuccessful" dialog is shown instead.
     */
    int counterForReplaceFailed = 0;
    /**
     * Counts resends of set modemidbc from the Retry button (and the Inverter Radio Channel
     * reply); the Retry ladder moves on to findlostbcsetchq once it reaches 3.
     */
    int setModemIdBCTimes = 0;
    /**
     * Counts findlostbcsetchq attempts; the ladder moves on to findlostbcsetcha once it reaches 3.
     */
    int findlostqTimes = 0;
    /**
     * Becomes non-zero after findlostbcsetcha is sent; after that, a third-Timeout reply goes
     * straight to the hardware-error dialog.
     */
    int findlostaTimes = 0;
    boolean findlostaUsed = false;
    /**
     * 1 means the old ID is being written back. The "id set to" reply then restores the modem
     * channel instead of sending bcmodemch 042, and the next "modem channel set to:" reply sets
     * this back to 0 and sends nothing.
     */
    int restoremodemchandbcid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on and full screen, because the replacement can take many minutes with
        // no user input.
        super.onCreate(savedInstanceState);
        //to keep the screen on for entire application
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.replace_bc_legionthree);
        setupToolbar(savedInstanceState);

        // Sentinel values; systemChannel "-1" matches none of the channel branches, so 42 is used
        // if no channel was ever read.
        systemChannel = "-1";
        settype = "-1";
        newBCIdString ="";
        setbcmodem040secondtime = false;
        counterForReplaceFailed = 0;

        // Not cancellable, so the user cannot dismiss the spinner while a command is waiting for
        // its reply.
        progressHUD = KProgressHUD.create(ReplaceBCActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


        replaceBCObjLegionThreeList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.replace_bc_recycler_view_legionthree);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The singleton's manager is copied into the static field so writeData can use it before
        // the service is bound.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


    }

    public void onResume(){
        super.onResume();
        // Read on every resume so a device picked on another screen is used for BGX writes.
        deviceAddress = Constants.getInstance().deviceAddress;

        // A new BGX receiver is made and registered on every resume, matching the unregister in
        // onPause.
        bgxReceiver = getBroadcastReceiver();
        registerReceiver(bgxReceiver, getIntentFilter());

        // Clears the protocol buffer and failure count so leftover reply text from before the
        // pause cannot match a branch.
        counterForReplaceFailed = 0;
        tempStringLongString.setLength(0);
        replaceBCObjLegionThreeList = new ArrayList<>();
        // Installs the adapter before the loop below fills the list; the same list object is
        // passed to the adapter.
        initializeAdapter();
        Log.d("Replace battery commander", "onResume:  load constants inv and bc id array === "+Constants.getInstance().inverterIDArray);
        // Splits each stored ID. Longer than 6 characters: the text after the sixth character is
        // passed first and the first six characters second, so "8A1B2C07" gives ("07", "8A1B2C").
        // Otherwise the whole string is passed first with "" second.
        for(int i = 0; i< Constants.getInstance().inverterIDArray.size(); i++){
            if(Constants.getInstance().inverterIDArray.get(i).length()>6){
                replaceBCObjLegionThreeList.add(new ReplaceBCObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i).substring(6), Constants.getInstance().inverterIDArray.get(i).substring(0,6)));
            }else{
                replaceBCObjLegionThreeList.add(new ReplaceBCObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i),""));
            }
        }


        // Picks up the singleton's manager again, since onServiceConnected may have replaced the
        // static field.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // The manager, connection, receiver and filter must all exist before the bindService and
        // registerReceiver calls below, which use them.
        initBroadcastManager();

        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // Started as well as bound, so the service outlives the unbind in onPause.
        startService(new Intent(this, ZentriOSBLEService.class));
        // Created before the bind so the ACTION_CONNECTED handler has a Handler to remove
        // callbacks from.
        mHandler = new Handler();

        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);



    }

    public void onPause() {
        super.onPause();
        // Each register and bind in onResume has its own undo here, so a pause and resume cycle
        // never leaves two receivers or two bindings.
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
     * Creates a new adapter over the current list and manager on every call, and keeps it in
     * adapter1 as well as installing it.
     */
    private void initializeAdapter(){
        ReplaceBCRVAdapterLegionThree adapter = new ReplaceBCRVAdapterLegionThree(replaceBCObjLegionThreeList,mZentriOSBLEManager);
        adapter1 = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    //---------- initialize IntentFilter for BroadcastReceiver
    public void initReceiverIntentFilter() {
        // ACTION_SCAN_RESULT is subscribed but has no case in the receiver, so it falls to default
        // and does nothing.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");


    }



    //---------- set up serviceConnection for binding the Service


    private void initServiceConnection() {
        // The callbacks run on the main thread after bindService in onResume succeeds.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // We've bound to LocalService, cast the IBinder and get
                // LocalService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;

                // From here on, the static manager and writeData use the service's manager.
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);
                // String receive mode matches the ACTION_STRING_DATA_READ case, which reads the
                // payload as text.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Losing the service sends the user back to the connect screen, because no
                // commands can be sent without it.
                mBound = false;
                Intent intent = new Intent(ReplaceBCActivity.this, ConnectPageActivity.class);
                startActivity(intent);
            }
        };

    }



    //---------- BroadcastReceiver related
    private void initBroadcastReceiver() {
        // Handles the Zentri service's local broadcasts; the actions it gets are limited by
        // mReceiverIntentFilter.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {

                    // A new connection starts the sequence: the buffer is cleared so the get ver
                    // reply is read on its own.
                    case "ACTION_CONNECTED":
                        String device = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Cancels any pending connect timeout now that the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + device);
                        // Callbacks are set up before the first write so the reply to get ver is
                        // delivered.
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context,"get ver\r",deviceAddress);

                        break;
                    // A dropped link ends the procedure and returns to the connect screen,
                    // whatever step was running.
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Intent intent1 = new Intent(ReplaceBCActivity.this, ConnectPageActivity.class);
                        startActivity(intent1);
                        break;
                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED changes state. During an attempt that has not
                        // connected yet it just ends the attempt; otherwise it marks the link
                        // down. Other error codes are ignored.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;

                    // Carriage returns are removed before appending, so reply matching sees only
                    // "\n" line breaks.
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        String stringS = sb.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + stringS);
                        tempStringLongString.append(stringS);

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // Called for every chunk; the handler itself does nothing until the buffer
                        // holds ">".
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent, sb);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Assigns bgxReceiver as well as returning it, and onResume assigns the result to the same
     * field again.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // BGX data arrives in the "data" extra and goes through the same buffer and
                    // handler as Zentri data.
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer sb = new StringBuffer();
                        sb.append(intent.getStringExtra("data"));
                        String stringS = sb.toString().replaceAll("\r", "");
                        // Every chunk is appended, also one equal to text already buffered, so
                        // repeated lines are counted.
                        tempStringLongString.append(stringS);

                        Log.d("before assign string", "BGX received string ------ " + stringS);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                        // falls through to the bus mode logging
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    // Connection-status changes skip the data logic and go straight to reading the
                    // status extra below.
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;
                    default:
                        // Any other subscribed BGX action returns here and never reaches the
                        // status read.
                        return;
                }

                // Getting data from BGX extra
                BGX_CONNECTION_STATUS connection_type = (BGX_CONNECTION_STATUS)
                        intent.getSerializableExtra("bgx-connection-status");

                if(connection_type!=null) {
                    // Each connection state is only logged; none of them changes the replacement
                    // state.
                    switch (connection_type) {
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
                    }
                }


            }
        };

    }

    /**
     * Registered with the system-wide registerReceiver in onResume, unlike the Zentri filter,
     * which goes to LocalBroadcastManager.
     */
    private IntentFilter getIntentFilter() {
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

    //Function to communicate with device - write to connected device
    static void writeData(Context context, String stringToWrite){
        // Picks the transport from Constants.solarRegulatorVersion: "AMS" writes through the
        // Zentri manager, "BGX" through BGXpressService to the static deviceAddress. Any other
        // value sends nothing.
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(stringToWrite);
        }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context, stringToWrite, deviceAddress);
        }

    }

    private void sendingStringThroughPLXBluetoothLib(Context context,String stringToSend, String deviceAdd){
        // Same routing as writeData, but the BGX path uses the address passed in rather than the
        // static field.
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(stringToSend);
        }else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(context, stringToSend, deviceAdd);
        }
    }

    //This function is used to communicate with connected device
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddressInput, Intent intentextra, StringBuffer mstringextra){
        // check if the buffer contains the ">"
        if (tempStringLongString.toString().contains(">")) {
            // Counts occurrences of "Timeout" by length difference: each removed "Timeout" is 7
            // characters, so a buffer with three of them is 21 characters shorter and gives
            // timeout = 3.
            Integer timeout = 0;
            String checktimeout = tempStringLongString.toString();
            int newlen = checktimeout.length() - checktimeout.replaceAll("Timeout", "").length();

            timeout = newlen / 7;

            // Branches are tried top to bottom and the first match wins, so a reply that fits
            // several patterns is handled only by the earliest one.
            if(tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("id is:")){
                String tempstringrep = tempStringLongString.toString();
                // Takes the text between "is: 0x" and the first ">". For a buffer like "bc id is:
                // 0x8A1B2C>" this gives "8A1B2C". The prefix must come before the first ">" for
                // substring to work.
                oldBCIdString = tempstringrep.substring(tempstringrep.indexOf("is: 0x") + 6, tempstringrep.indexOf(">"));
                Log.i("", "onRecesive: oldbcid after process is ===== " + oldBCIdString);
                tempStringLongString.setLength(0);
                //get system channel
                sendingStringThroughPLXBluetoothLib(context,"get systemchannel\r",deviceAddressInput);

            }else if(tempStringLongString.toString().contains("system channel is:")){
                String tempstringrep = tempStringLongString.toString();
                // Same slicing as the ID: "system channel is: 3>" gives "3".
                systemChannel = tempstringrep.substring(tempstringrep.indexOf("is: ") + 4, tempstringrep.indexOf(">"));

                // The user is asked for the new ID only after the channel is known; no further
                // command is sent until they answer.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final EditText editText = new EditText(this);
                builder.setMessage("Please enter your new BC ID");
                builder.setView(editText);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        newBCIdString = "";
                        // Only exactly six characters get past this test; any other length shows
                        // the invalid-input dialog and sends nothing.
                        if(editText.getText().toString().length()>0 && editText.getText().toString().length() ==6){
                            if(checkInputStringFirstCharIsBetween8andF(editText.getText().toString())){
                                // The spinner stays up until a later failure branch or the
                                // BV/BC/Radio Channel reply dismisses it.
                                progressHUD.show();
                                newBCIdString = editText.getText().toString();
                                tempStringLongString.setLength(0);
                                // Builds "set bcid <switch> <new ID>", using the switch chosen
                                // elsewhere in Constants.modifingWhichSwitchForReplaceBC.
                                sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,editText.getText().toString()), deviceAddressInput);
                            }else{
                                // show the dialog of incorrect BC ID
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceBCActivity.this);
                                builder.setTitle("Invalid Input");
                                builder.setMessage("BC ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                alert11 = builder.create();
                                alert11.show();
                            }
                        }else{
                            // show the dialog of incorrect BC ID
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceBCActivity.this);
                            builder.setTitle("Invalid Input");
                            builder.setMessage("BC ID is 6 characters that contain 0-9 & A-F, Start with 0-7.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            alert11 = builder.create();
                            alert11.show();
                        }

                        // Closes the entry dialog whether or not the ID was accepted.
                        dialog.cancel();
                    }
                });
                // Dismissing sends nothing, so the old ID stays on the device and the procedure
                // stops.
                builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                alert11 = builder.create();
                alert11.show();
            }else if(tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("id set to")){

                // On the normal path, a confirmed ID change moves the modem to channel 042 next.
                if(restoremodemchandbcid ==0){
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(context,"set bcmodemch 042\r", deviceAddressInput);

                }else{
                    tempStringLongString.setLength(0);
                    // restore the modem channel that matches the system channel
                    if(systemChannel.contains("0")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 046\r"), deviceAddressInput);

                    }else if(systemChannel.contains("1")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 052\r"), deviceAddressInput);

                    }else if(systemChannel.contains("2")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 056\r"), deviceAddressInput);

                    }else if(systemChannel.contains("3")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 060\r"), deviceAddressInput);

                    }else if(systemChannel.contains("4")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 068\r"), deviceAddressInput);

                    }else if(systemChannel.contains("5")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 072\r"), deviceAddressInput);

                    }else if(systemChannel.contains("6")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 076\r"), deviceAddressInput);

                    }else if(systemChannel.contains("7")){
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 080\r"), deviceAddressInput);

                    }else{
                        sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddressInput);

                    }
                }

            }else if(tempStringLongString.toString().contains("modem channel set to:")){
                // On the normal path, the flag decides between finishing with save and registering
                // the battery commander with set modemidbc.
                if(restoremodemchandbcid ==0){
                    tempStringLongString.setLength(0);
                    if(setbcmodem040secondtime){
                        //send save
                        sendingStringThroughPLXBluetoothLib(context,String.format("save\r"), deviceAddressInput);

                    }else{
                        //send set modemidbc ID to register replaceBC
                        sendingStringThroughPLXBluetoothLib(context,String.format("set modemidbc %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                    }
                }else{
                    // Ends the restore path: the ID and channel are back, restoremodemchandbcid
                    // returns to 0, and nothing more is sent.
                    restoremodemchandbcid = 0;
                }
            }
            else if(tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set")&& tempStringLongString.toString().contains("Success")){
                //then send testbc
                tempStringLongString.setLength(0);
                // A successful "mid set" reply leads to test bc for the same switch.
                sendingStringThroughPLXBluetoothLib(context,String.format("test bc %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);

            }else if(tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set:")&& tempStringLongString.toString().contains("Timeout") && timeout == 3){
                progressHUD.dismiss();
                // Once findlostbcsetcha has been sent, a further third timeout goes straight to
                // the hardware-error dialog.
                if(findlostaTimes != 0){

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Hardware Error:");
                    final TextView tx = new TextView(this);
                    tx.setText(R.string.hardwareissue);
                    tx.setMovementMethod(LinkMovementMethod.getInstance());
                    tx.setTextSize(15);
                    tx.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tx.setPaddingRelative(5,10,5,5);
                    builder.setView(tx);
                    builder.setCancelable(false);
                    // Resets every counter and flag, enters the restore path and writes the saved
                    // old ID back.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);


                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);

                        }
                    });

                    alert11 = builder.create();
                    alert11.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source.");
                    builder.setCancelable(false);
                    // This button writes the saved old ID back with restoremodemchandbcid = 1, the
                    // same as the failure dialogs.
                    builder.setNegativeButton (Html.fromHtml("<font color='#FF0000'>Re-enter ID </font>"),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);

                        }
                    });
                    builder.setPositiveButton (Html.fromHtml("<font color='#5f9e6b'>Retry </font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry ladder. The first three Retries resend set modemidbc
                            // (setModemIdBCTimes 0 to 3). The next sends findlostbcsetchq and
                            // resets that count, after which the first test fails because
                            // findlostqTimes is not 0. Three chq attempts lead to
                            // findlostbcsetcha.
                            if(setModemIdBCTimes < 3 && findlostqTimes == 0 && findlostaTimes == 0){
                                progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                progressHUD.setLabel("Processing");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                setModemIdBCTimes++;
                                tempStringLongString.setLength(0);
                                sendingStringThroughPLXBluetoothLib(context,String.format("set modemidbc %s\r",Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                                dialog.cancel();
                            }else if(findlostqTimes <3 && findlostaTimes == 0){
                                tempStringLongString.setLength(0);
                                // A progress-style HUD is shown because the search can take
                                // minutes; the command's second argument is fixed at 42.
                                sendingStringThroughPLXBluetoothLib(context,String.format("set findlostbcsetchq %s 42\r",Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                                setModemIdBCTimes = 0;
                                findlostqTimes++;
                                progressHUD.setMaxProgress(100);
                                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                progressHUD.setLabel("Attempting to locate Battery Commander, this may take several minutes.");
                                progressHUD.setCancellable(false);
                                progressHUD.show();
                                dialog.cancel();
                            }else{
                                // findlostbcsetcha is sent only once; findlostaTimes becomes 1 and
                                // findlostqTimes goes back to 0.
                                if(findlostaTimes == 0){
                                    tempStringLongString.setLength(0);
                                    sendingStringThroughPLXBluetoothLib(context,String.format("set findlostbcsetcha %s 42\r",Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                                    setModemIdBCTimes = 0;
                                    findlostaTimes++;
                                    findlostqTimes = 0;
                                    progressHUD.setMaxProgress(100);
                                    progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                                    progressHUD.setLabel("Attempting to locate Battery Commander, this may take 10-20 minutes.");
                                    progressHUD.setCancellable(false);
                                    progressHUD.show();
                                    dialog.cancel();
                                    findlostaUsed = true;
                                }else{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReplaceBCActivity.this);
                                    final TextView tx = new TextView(ReplaceBCActivity.this);
                                    builder.setTitle("Hardware Error:");
                                    tx.setText(R.string.hardwareissue);
                                    tx.setMovementMethod(LinkMovementMethod.getInstance());
                                    tx.setTextSize(15);
                                    tx.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    tx.setPaddingRelative(5,10,5,5);
                                    builder.setView(tx);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            counterForReplaceFailed = 0;
                                            setModemIdBCTimes = 0;
                                            findlostqTimes = 0;
                                            findlostaTimes = 0;
                                            setbcmodem040secondtime = false;
                                            findlostaUsed = false;
                                            restoremodemchandbcid = 1;
                                            tempStringLongString.setLength(0);

                                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);
                                        }
                                    });
                                    alert11 = builder.create();
                                    alert11.show();
                                }

                            }

                        }
                    });

                    alert11 = builder.create();
                    alert11.show();
                }



            }else if(tempStringLongString.toString().contains("Inverter Radio Channel") && tempStringLongString.toString().contains("BC Radio Channel") && tempStringLongString.toString().contains("DONE") && !tempStringLongString.toString().contains("BV")){
                // Clearing the flag means the coming "modem channel set to:" reply sends set
                // modemidbc, not save.
                setbcmodem040secondtime = false;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddressInput);

                // This counts toward the three set modemidbc tries used by the Retry ladder.
                setModemIdBCTimes++;
            }
            else if(tempStringLongString.toString().contains("BV") && tempStringLongString.toString().contains("BC") && tempStringLongString.toString().contains("Radio Channel")){
                tempStringLongString.setLength(0);
                // Setting the flag makes the coming "modem channel set to:" reply send save, which
                // leads on to exit.
                setbcmodem040secondtime = true;
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddressInput);

                setModemIdBCTimes = 0;
                // The spinner is closed here, since the remaining steps finish without further
                // waits.
                progressHUD.dismiss();
            }else if(tempStringLongString.toString().contains("save done")){
                tempStringLongString.setLength(0);
                // After save is confirmed, exit is sent; its reply opens the success dialog.
                sendingStringThroughPLXBluetoothLib(context,"exit\r", deviceAddressInput);

            }else if(tempStringLongString.toString().contains("exit done")){
                tempStringLongString.setLength(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Success leaves this screen for MainLegionThreeActivity when the user taps Ok.
                builder.setMessage("Battery Commander has been successfully replaced.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ReplaceBCActivity.this, MainLegionThreeActivity.class);
                        startActivity(intent);
                        dialog.cancel();

                    }
                });
                alert11 = builder.create();
                alert11.show();
            }else if(tempStringLongString.toString().contains("BV") && tempStringLongString.toString().contains("BC") && !tempStringLongString.toString().contains("Radio Channel")){
                setbcmodem040secondtime = true;
                tempStringLongString.setLength(0);
                // Maps the exact channel text to an RF channel: "0"→46, "1"→52, "2"→56, "3"→60,
                // "4"→68, "5"→72, "6"→76, "7"→80, anything else (including "-1")→42.
                if(systemChannel.equals("0")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 46\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("1")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 52\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("2")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 56\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("3")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 60\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("4")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 68\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("5")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 72\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("6")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 76\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else if(systemChannel.equals("7")){
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 80\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }else{
                    sendingStringThroughPLXBluetoothLib(context,String.format("set bcrfc %s 42\r", Constants.getInstance().modifingWhichSwitchForReplaceBC), deviceAddressInput);
                }

            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 46") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 046
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 046\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 52") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 052
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 052\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 56") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 056
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 056\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 60") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 060
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 060\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 68") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 068
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 068\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 72") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 072
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 072\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 76") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 076
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 076\r"), deviceAddressInput);
            }else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 80") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 080
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 080\r"), deviceAddressInput);
            }
            else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to 42") && !tempStringLongString.toString().contains("Timeout") && !tempStringLongString.toString().contains("Failed")){
                tempStringLongString.setLength(0);
                //set bcmodemch 042
                setbcmodem040secondtime = true;
                sendingStringThroughPLXBluetoothLib(context,String.format("set bcmodemch 042\r"), deviceAddressInput);
            }
            else if(tempStringLongString.toString().contains("bcrfc") && tempStringLongString.toString().contains("set to") && (tempStringLongString.toString().contains("Timeout") || tempStringLongString.toString().contains("Failed"))){
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                // Below five failures, a check-your-hardware dialog; at five or more, the
                // "unsuccessful" dialog. Both dismiss buttons restore the old ID.
                if(counterForReplaceFailed < 5){
                    counterForReplaceFailed++;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source. Check all connections on the Battery Commander for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);


                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);
                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Replace Battery Commander unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);
                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);

                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }else if(tempStringLongString.toString().contains("bc") && tempStringLongString.toString().contains("mid set") && (tempStringLongString.toString().contains("Timeout") || tempStringLongString.toString().contains("Failed"))){
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                if(counterForReplaceFailed < 5){
                    counterForReplaceFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source. Check all connections on the Battery Commander for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);


                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);
                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Replace Battery Commander unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);
                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }

            }
            else if(tempStringLongString.toString().contains("Reading BC Data") && (tempStringLongString.toString().contains("Failed") || tempStringLongString.toString().contains("Timeout"))){
                progressHUD.dismiss();
                tempStringLongString.setLength(0);
                if(counterForReplaceFailed < 5){
                    counterForReplaceFailed++;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Battery Commander ID set failed");
                    builder.setMessage("Please check your Battery Commander ID for correctness, ensure Solar Regulator is within wireless range of Battery Commander, and Battery Commander is powered by a 24V source. Check all connections on the Battery Commander for correctness.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);


                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);
                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Replace Battery Commander unsuccessful.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            counterForReplaceFailed = 0;
                            setModemIdBCTimes = 0;
                            findlostqTimes = 0;
                            findlostaTimes = 0;
                            setbcmodem040secondtime = false;
                            findlostaUsed = false;
                            restoremodemchandbcid = 1;
                            tempStringLongString.setLength(0);

                            sendingStringThroughPLXBluetoothLib(context,String.format("set bcid %s %s\r", Constants.getInstance().modifingWhichSwitchForReplaceBC,oldBCIdString), deviceAddressInput);
                        }
                    });
                    alert11 = builder.create();
                    progressHUD.dismiss();
                    alert11.show();
                }
            }

            // Cleared after every prompt whether or not a branch matched, so a reply no branch
            // recognises is dropped rather than left to mix with the next one.
            tempStringLongString.setLength(0);
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last dialog so it is not left attached to a destroyed window; earlier
        // dialogs are not tracked.
        if (alert11 != null) {
            alert11.dismiss();
        }

    }

    private void setupToolbar(final Bundle Options) {

        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        // The title is set only when the activity is being recreated from saved state.
        if(Options != null){
            getSupportActionBar().setTitle("Utility");
        }

    }

    /**
     * Returns true only when the first character is an uppercase 8, 9 or A to F, so "8A1B2C"
     * passes while "7A1B2C" and lowercase "a1b2c3" fail. Its caller passes only six-character
     * text, so charAt(0) always has a character.
     */
    private boolean checkInputStringFirstCharIsBetween8andF(String  modifingbcidString){
        if(modifingbcidString.length()>=0 && modifingbcidString.length() <=6){
            String firstcharofes = String.valueOf(modifingbcidString.charAt(0));
            if(firstcharofes.equals("8")||firstcharofes.equals("9")||firstcharofes.equals("A")||firstcharofes.equals("B")||firstcharofes.equals("C")||firstcharofes.equals("D")||firstcharofes.equals("E")||firstcharofes.equals("F")) {
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }

    }


}
