/*
 * Runs the screen that turns an inverter-plus-battery-commander set into an inverter-only set over
 * Bluetooth, talking either to the local ZentriOSBLEService (AMS) or to BGXpressService (BGX).
 * onResume lists the stored IDs, starts and binds the service, and registers two receivers: a
 * local one for AMS broadcasts and a system one for BGX intents. Text from either source is
 * appended to the shared buffer tempStringLongString, and processDataThroughPLXBluetoothLib acts
 * only once a ">" prompt has arrived. It matches the reply text to send the next command: after
 * the user confirms, set bcrfc, then set settype, then save, then exit, and finally a success
 * dialog. onPause undoes the registrations and the binding so the next onResume can set them up
 * again.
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
import android.util.Log;
import android.view.WindowManager;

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

public class ConvertInvBCActivity extends AppCompatActivity {
    /**
     * Static so the static writeData can reach it; it starts as the singleton's manager and is
     * replaced by the bound service's manager in onServiceConnected.
     */
    public static ZentriOSBLEManager mZentriOSBLEManager;
    /*declare progress view */
    KProgressHUD progressHUD;
    /* Key Elements */
    private ZentriOSBLEService      mService;
    /**
     * Created in each onResume before binding and used by the connect handler to remove pending
     * callbacks.
     */
    private Handler mHandler;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver bgxReceiver;
    private IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    private Runnable startScanningRunnable;

    /* Service Connection Values */
    private boolean                 mConnecting = false;
    /**
     * Set true on ACTION_CONNECTED and cleared on disconnect or on a CONNECT_FAILED error outside
     * a connect attempt.
     */
    private boolean	                mConnected  = false;

    /* Local Broadcast Manager */
    private LocalBroadcastManager	mLocalBroadcastManager;

    /* BLE Device Details */
    static String	deviceAddress = "";
    /*
    collects the received response text
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    Toolbar myToolBar;
    //recycle view
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Recreated on every onResume over the freshly built row list.
     */
    public ConvertInvBCRVAdapterLegionThree adapter1;
    List<ConvertInvBCObjWithBCLegionThree> convertInvBCObjLegionThreeList;

    //for alert dialog
    AlertDialog alert11;
    // modem id and separately id
    String oldInverterIdString, newInverterIdString;
    // inventer number and modem array
    int numberOfInverters = 0;
    public List<List<String>> multiInverterArray = new ArrayList<List<String>>();
    public  List<String> inverterIdArray = new ArrayList<String>();
    Boolean setinvmodem040secondtime;
    // counter for failed replace inv modem id
    int counterForReplaceFailed = 0;
    // setModemIdInv and findlost Q A time value.
    // for set ModemId inv
    int setModemIdInvTimes = 0;
    int findlostqTimes = 0;
    int findlostaTimes = 0;
    int restoremodemchandinvid = 0;
    // this string is receive settype status string
    String settype;
    String systemChannel;
    boolean findlostaUsed = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Sets the window flags, toolbar, progress view and recycler layout; rows and the adapter
        // are built later, in onResume.
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the command exchange runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.convert_invbc_legionthree);
        setupToolbar(savedInstanceState);
        // intilize the value
        systemChannel = "-1";
        settype = "-1";
        newInverterIdString = "";
        setinvmodem040secondtime = false;
        counterForReplaceFailed = 0;
        // we use KProgressHUD library to show the processing view
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // initial the RecycleView
        convertInvBCObjLegionThreeList = new ArrayList<>();
        //Using RecyclerView,Layout Manager
        mRecyclerView = findViewById(R.id.convert_invbc_recycler_view_legionthree);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Gives the static manager a value before the service binds, so writes issued early have a
        // target.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    public void onResume() {
        // Everything registered or bound here is released in onPause, so it is rebuilt on each
        // resume.
        super.onResume();
        // Refreshed on each resume because the BGX send path addresses this device.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        registerReceiver( bgxReceiver, getIntentFilter());

        //re-initialize the data
        systemChannel = "-1";
        settype = "-1";
        newInverterIdString = "";
        setinvmodem040secondtime = false;
        counterForReplaceFailed = 0;
        // Drops any partial reply left over from before the pause so it cannot complete a later
        // match.
        tempStringLongString.setLength(0);
        //-----------------------------
        convertInvBCObjLegionThreeList = new ArrayList<>();
        initializeAdapter();
        // get all inverter id and separate it
        Log.d("Replace inverter", "onResume:  load constants inv and bc id array === " + Constants.getInstance().inverterIDArray);
        for(int i=0;i<Constants.getInstance().inverterIDArray.size();i++)
        {
            // Entries longer than six characters are split: the first six are the BC id and the
            // rest is the inverter id, e.g. "ABCDEF1234" gives BC "ABCDEF" and inverter "1234";
            // shorter entries get an empty BC id, which the row shows as "N/A".
            if(Constants.getInstance().inverterIDArray.get(i).length() > 6){
                convertInvBCObjLegionThreeList.add(new ConvertInvBCObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i).substring(6),Constants.getInstance().inverterIDArray.get(i).substring(0,6)));
            }else{
                convertInvBCObjLegionThreeList.add(new ConvertInvBCObjWithBCLegionThree(Constants.getInstance().inverterIDArray.get(i),""));
            }
        }
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding keeps it running after onPause unbinds.
        startService(new Intent(this, ZentriOSBLEService.class));
        mHandler           = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    public void onPause() {
        // Each resume registers the receivers and binds again, so releasing them here prevents
        // duplicate registrations.
        super.onPause();

        if(mBroadcastReceiver != null) { mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver); }
        if(bgxReceiver != null) { unregisterReceiver(bgxReceiver); }
        if(mConnection != null) { unbindService(mConnection);; }
    }

    /**
     * Attaches a new adapter over the current row list and the current manager.
     */
    private void initializeAdapter(){
        adapter1 = new ConvertInvBCRVAdapterLegionThree(convertInvBCObjLegionThreeList, mZentriOSBLEManager);
        mRecyclerView.setAdapter(adapter1);
    }

    public void initBroadcastManager(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter(){
        // Only these five actions reach mBroadcastReceiver; other local broadcasts are filtered
        // out.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection(){
        mConnection  = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast works because the service runs in this process and returns its own
                // LocalBinder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String mode makes the service deliver replies as text, which the
                // ACTION_STRING_DATA_READ branch reads.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {}
        };
    }

    private void initBroadcastReceiver() {
        // Handles the AMS path: connection state changes and incoming text from
        // ZentriOSBLEService.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context c, final Intent intent) {
                String action      = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED":
                        /* Parse data from Intent */
                        final String deviceName = ZentriOSBLEService.getData(intent);

                        /* Clean-up Connection */
                        mConnected  = true;

                        /* Disable Connection Timeout Task */
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: "+deviceName);
                        // Depends on mService already being set by onServiceConnected.
                        mService.initCallbacks();
                        //when user established connect then erase the containor
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(c,"get ver\r",deviceAddress);
                        break;
                    case "ACTION_DISCONNECTED":
                        /* check current state */
                        mConnected = false;
                        // Losing the link sends the user back to the connect screen.
                        Intent connectIntent = new Intent(ConvertInvBCActivity.this, ConnectPageActivity.class);
                        startActivity(connectIntent);
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state: during a connect attempt it just ends
                        // the attempt, otherwise it marks the link as down.
                        if(ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if(!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer getStringPart = new StringBuffer();
                        getStringPart.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped before buffering; a reply may arrive over
                        // several broadcasts, so chunks accumulate until a ">" shows up.
                        String buildString = getStringPart.toString().replaceAll("\r", "");
                        //need to compare the string
                        Log.d("before assign string", "onReceive: "+buildString);
                        tempStringLongString.append(buildString);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString.toString());
                        processDataThroughPLXBluetoothLib(c,deviceAddress,intent,getStringPart);
                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver(){
        // Handles the BGX path; it is registered with the system, not the local manager, because
        // BGXpressService sends these intents globally.
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // This case has no break, so after processing data it continues through the
                    // next two cases; with no connection-status extra on the intent, cs is null
                    // and nothing more happens.
                    case "com.silabs.bgx.intent.data-received": {
                        StringBuffer getStringPart = new StringBuffer();
                        getStringPart.append(intent.getStringExtra("data"));
                        String buildString = getStringPart.toString().replaceAll("\r", "");
                        //need to compare the string
                        tempStringLongString.append(buildString);
                        Log.d("before assign string", "BGX received string ------ "+buildString);
                        Log.d("before assign string", "BGX before received string device address ------ "+ deviceAddress);
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,getStringPart);
                    }
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- "+ deviceAddress);
                    case "com.silabs.bgx.intent.connection-status-change":
                        // Null when the intent lacks the extra, as in the fall-through from the
                        // data case.
                        BGX_CONNECTION_STATUS cs = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (cs != null)
                        {
                            switch (cs) {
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
                        break;
                    default:
                    //Do Nothing
                }
            }
        };
        return bgxReceiver;
    }
    private IntentFilter   getIntentFilter()          {
        // Lists more actions than the receiver handles; any action other than data-received,
        // mode-state-change or connection-status-change reaches the empty default.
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

    private void sendingStringThroughPLXBluetoothLib(Context sentContext, String processingStringStatus,String accessDeviceAddress){
        // Picks the transport from solarRegulatorVersion: "AMS" writes through the Zentri manager,
        // "BGX" asks BGXpressService to write to the given address, and any other value sends
        // nothing.
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")){
            mZentriOSBLEManager.writeData(processingStringStatus);
        } else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(sentContext, processingStringStatus, accessDeviceAddress);
        }
    }
    /*
        once a full response (ending in the prompt ">") is collected, send the next command of the conversion
     */
    private void processDataThroughPLXBluetoothLib(final Context dataContext, final String accessDeviceAddress, Intent dataIntent, StringBuffer dataStringBuffer)
    {
        // A ">" prompt marks a complete reply; until then the buffer just grows.
        if(tempStringLongString.toString().contains(">"))
        {
            String countCharInResponseString = tempStringLongString.toString();
            //if find the substring "timeout",count it times
            Integer countTimeoutTimes = (countCharInResponseString.length() - countCharInResponseString.replaceAll("Timeout","").length())/7;
            // The branches are tested in order against the whole buffer and the first match wins,
            // so each reply advances the exchange by exactly one command.
            if (tempStringLongString.toString().contains("inverter")&&tempStringLongString.toString().contains("id is:")){
                // The buffer is cleared before the dialog opens, so the Yes handler starts from an
                // empty buffer.
                tempStringLongString.setLength(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to convert this Inv+BC set to Inv set?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The switch id comes from Constants; the next step waits for a reply
                        // containing "bcrfc" and "set to".
                        sendingStringThroughPLXBluetoothLib(dataContext,String.format("set bcrfc %s 42\r",Constants.getInstance().modifingWhichSwitchForReplaceInverter),accessDeviceAddress);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining sends nothing, so the exchange stops here.
                        dialog.cancel();
                    }
                });
                alert11 = builder.create();
                alert11.show();
            }else if(tempStringLongString.toString().contains("bcrfc")&&tempStringLongString.toString().contains("set to")){
                tempStringLongString.setLength(0);
                // Sets the type of the same switch, then waits for "type set to:".
                sendingStringThroughPLXBluetoothLib(dataContext,String.format("set settype %s 0\r",Constants.getInstance().modifingWhichSwitchForReplaceInverter),accessDeviceAddress);
            }else if(tempStringLongString.toString().contains("type set to:")){
                tempStringLongString.setLength(0);
                // Persists the changes before leaving command mode.
                sendingStringThroughPLXBluetoothLib(dataContext,"save\r",accessDeviceAddress);
            }else if(tempStringLongString.toString().contains("save done")){
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(dataContext,"exit\r",accessDeviceAddress);
            }else if(tempStringLongString.toString().contains("exit done")){
                // Last step of the chain; the success dialog follows.
                tempStringLongString.setLength(0);
                //process done
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Set Conversion Successful. Please disconnect all wires from Battery Commander from this Set and connect the Solar Panel wires to the Micro Inverter.");
                builder.setCancelable(false);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        // Returns to the main screen once the user acknowledges success.
                        intent.setClass(ConvertInvBCActivity.this, MainLegionThreeActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                alert11 = builder.create();
                alert11.show();
            }
            // Runs after any prompt, matched or not, so a reply that matches no branch is
            // discarded.
            tempStringLongString.setLength(0);
        }
    }
    //write data
    static void writeData(Context writeContext, String writeData) {
        if(Constants.getInstance().solarRegulatorVersion.equals("AMS")){
            mZentriOSBLEManager.writeData(writeData);
        } else if(Constants.getInstance().solarRegulatorVersion.equals("BGX")){
            BGXpressService.startActionBGXWriteMessage(writeContext, writeData, deviceAddress);
        }
    }
    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps it from outliving the activity's window.
        super.onDestroy();
        if (alert11 != null) {
            alert11.dismiss();
        }
    }
    /**
     * The "Utility" title is set only when the activity is recreated from saved state.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle("Utility");
        }
    }
    //hex counter format
    private Boolean checkInputStringIsZeroToF(String inputString){
        Boolean resultBoolean = false;
        if(inputString.length()>6){
            return resultBoolean;
        }
        for(int i=0; i < inputString.length(); i++) {
            Character oneCharInString = inputString.charAt(i);
            // Characters between '9' and 'A' fail the middle test, and lowercase letters fail the
            // final <= 'F' test.
            if(oneCharInString >= '0' && (oneCharInString<= '9' || oneCharInString>= 'A') && oneCharInString <= 'F'){
                continue;
            }else{
                return resultBoolean;
            }
        }
        resultBoolean = true;
        return resultBoolean;
    }
}
