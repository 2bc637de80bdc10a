/*
 * Collects a passcode, sends it to a Bluetooth-connected device as an unlock command, and opens
 * the next setup screen when the device confirms. Constants.solarRegulatorVersion picks the
 * transport: "AMS" writes through the Zentri manager and "BGX" through BGXpressService. Replies
 * arrive through two receivers, a local one fed by ZentriOSBLEService and a system-registered BGX
 * one, and both append to the shared buffer tempStringLongString.
 * processDataThroughPLXBluetoothLib waits until a ">" is in that buffer, acts on the reply text,
 * then clears it. onResume sets up the receivers and the service binding and onPause tears them
 * down, so replies are handled only while this screen is in the foreground.
 */
package com.drarador.SetupPages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class SecurityEnterPasscodeHowManyInvertersLegionThreeActivity extends AppCompatActivity {

    Button submitButton;
    private Runnable mConnectTimeoutTask;
    private ZentriOSBLEService mService;
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Handler mHandler;
    /**
     * Delay in milliseconds (30 seconds) before startScan posts mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;
    private Runnable startScanningRunnable,mStopScanTask;
    /**
     * Both flags are changed only by the local broadcast receiver, in response to connect,
     * disconnect and connect-failed broadcasts.
     */
    private boolean mConnecting=false,mConnected=false;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver,bgxReceiver;
    /**
     * Shared reply buffer written by both receivers. Both run on the main thread because neither
     * registration passes a handler. It is cleared before each unlock command and after each reply
     * that contains ">".
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    private static final String TAG = SecurityUtilityEnterPasscodeActivity.class.getSimpleName();
    FloatLabeledEditText passcodeEditText;
    /**
     * Stays empty until onResume copies the address from Constants. It is the target for BGX
     * writes.
     */
    String deviceAddress = "";
    /**
     * Holds the most recently built dialog so onDestroy can dismiss it. Each new dialog overwrites
     * the reference.
     */
    AlertDialog alert11;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the screen on, runs full screen and keeps the soft keyboard hidden when the screen
        // opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_security_utility_page);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passcodeEditText = findViewById(R.id.utility_page_enterpasscode_page_edittext);

        submitButton = findViewById(R.id.enterpasscode_uitility_page_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of five or more characters only shows the dialog and sends nothing. Text of
                // four or fewer characters, including empty, goes to the send branch.
                if(passcodeEditText.getEditText().getText().toString().length() > 4) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityEnterPasscodeHowManyInvertersLegionThreeActivity.this);

                    builder.setTitle("Invalid passcode");
                    builder.setMessage("Passcode should be four digit number.");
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
                }
                else{
                    // Clears leftovers from an earlier reply so they are not matched against the
                    // answer to this command.
                    tempStringLongString.setLength(0);

                    // The command is the word unlock, a space, the entered text and a carriage
                    // return, so 1234 is sent as "unlock 1234\r".
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(),String.format("unlock %s\r",passcodeEditText.getEditText().getText().toString()),deviceAddress);

                }
            }
        });

        // getInstance is called first so the singleton's static manager field is filled before it
        // is read. onServiceConnected later replaces this reference with the service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    //*******************************//
    //******* On resume method ******//
    @Override
    protected void onResume() {
        super.onResume();

        Constants constants = Constants.getInstance();
        // Re-read on every resume so the current device address is used for writes.
        deviceAddress = constants.deviceAddress;

        bgxReceiver = getBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, bgxReceiver, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // A started service keeps running after onPause unbinds it, so the BLE link can outlive
        // this screen.
        this.startService(new Intent(this, ZentriOSBLEService.class));
        // A new handler is made on each resume. The ACTION_CONNECTED branch uses it to cancel the
        // connect timeout.
        mHandler = new Handler();

        this.bindService(new Intent(this, ZentriOSBLEService.class), this.mConnection, Context.BIND_AUTO_CREATE);

        // This has to come after initBroadcastReceiver and initReceiverIntentFilter, because both
        // fields are null until those calls run.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,mReceiverIntentFilter);

    }

    //****************************//
    //****** On pause method *****//
    @Override
    protected void onPause() {
        super.onPause();

        // onResume assigns all three fields, so these checks only skip work if onPause runs before
        // the first onResume has finished.
        if(mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        if(bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }

        if(mConnection != null) {
            // mConnection is rebuilt on every resume, and the object unbound here is the one bound
            // in the same resume.
            unbindService(mConnection);
        }
    }

    //*****************************//
    //***** Get local instance ****//
    public void initBroadcastManager(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    //**********************************//
    //***** Initialize Intent Filter ****//
    public void initReceiverIntentFilter(){
        // These plain action strings must match the names ZentriOSBLEService broadcasts under, or
        // the receiver never fires.
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    //************************************//
    //******* Initialize BLE service *****//
    private void initServiceConnection(){
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName arg0, IBinder binder) {
                // The cast to LocalBinder requires a binder returned from inside this process.
                mService = ((ZentriOSBLEService.LocalBinder) binder).getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // STRING receive mode makes incoming data arrive as text, which the
                // ACTION_STRING_DATA_READ branch reads through getData.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, final Intent intent)
            {
                final String action = intent.getAction();
                // The filter matches on action, so every delivered intent carries one of the five
                // actions below.
                switch (action) {
                    case "ACTION_CONNECTED":
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();//for in service BLE connection
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_ERROR":
                        // On a failed connect, a live or idle link is marked disconnected. If an
                        // attempt was still in progress, only the connecting flag is cleared.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (mConnected || !mConnecting) {
                                mConnected = false;
                            } else {
                                mConnecting = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so the device's line endings do not break
                        // the substring checks later on.
                        String splitStringFromPLXBLE = sb.toString().replaceAll("\r","");

                            /*Single characters are always appended to tempStringLongString. A longer received string
                            * is appended only if tempStringLongString is not equal to it and does not already contain it.*/

                        Log.d("before assign string","onReceive: "+splitStringFromPLXBLE);

                        if(splitStringFromPLXBLE.length() == 1){
                            tempStringLongString.append(splitStringFromPLXBLE);
                        }
                        else{

                            // For example, if the buffer holds "Unlocking: " and the same text
                            // arrives again, it is dropped. A new fragment "Done" is appended.
                            if(!tempStringLongString.toString().equals(splitStringFromPLXBLE) && !tempStringLongString.toString().contains(splitStringFromPLXBLE)){
                                tempStringLongString.append(splitStringFromPLXBLE);
                            }
                        }

                        Log.d("tempstringlongstring","onReceive: "+tempStringLongString);

                        // Called after every fragment, so a reply is acted on as soon as its ">"
                        // has been added to the buffer.
                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,sb);

                        break;
                }
            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver(){

        // Assigns the field and returns the same receiver, which onResume then stores in the field
        // again.
        return bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                // Stays -1 for filter actions other than the five listed, so the second switch
                // ignores those intents.
                int actionType = -1;

                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        // called whenever serial data is received from BGX module
                        actionType = 1;
                        break;

                    case "com.silabs.bgx.intent.mode-state-change":
                        // called whenever ApplicationBusMode change notification is received from BGX module
                        actionType = 2;

                        break;

                    case "com.silabs.bgx.intent.connection-status-change":
                        // called whenever ApplicationConnectionStatus change notification is received from BGX module
                        actionType = 3;

                        break;

                    case "com.silabs.bgx.intent.scan-mode-change":
                        // called whenever ApplicationScanMode change notification is received from BGX module
                        actionType = 4;

                        break;


                    case "com.silabs.bgx.intent.scan-device-discovered":
                        // called whenever ApplicationScanResult result notification is received from BGX module
                        actionType = 0;

                        break;
                }

                // cases 1 and 2 fall through to the following cases
                switch (actionType) {
                    case 0:
                        // BGX Scan Result
                        break;
                    case 1:
                        // BGX Data Received

                        StringBuffer sb = new StringBuffer();

                        sb.append(intent.getStringExtra("data"));

                        // The carriage return is stripped so the BGX path produces the same text
                        // as the Zentri path.
                        String splitStringFromBGX = sb.toString().replaceAll("\r","");

                        // Unlike the Zentri path, BGX fragments are appended with no duplicate
                        // check.
                        tempStringLongString.append(splitStringFromBGX);

                        Log.d("before assign string","BGX received string ------ "+splitStringFromBGX);
                        Log.d("before assign string","BGX before received string device address ------ "+deviceAddress);

                        processDataThroughPLXBluetoothLib(context,deviceAddress,intent,sb);

                    case 2:
                        // BGX Bus Mode Change
                        Log.d("bgx_dbg", "BGX Bus Mode Change");

                        Log.d("before set bus mode","device address -------- "+deviceAddress);

                    case 3:
                        // BGX Connection Status Change

                        BGX_CONNECTION_STATUS connectionState = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");

                        // The null check is required because a switch on a null enum throws.
                        // Intents that arrive here by fall-through may have no status extra.
                        if(connectionState != null) {
                            switch (connectionState) {
                                case CONNECTING:
                                    Log.d("BGX Connecting","successful");
                                    break;

                                case CONNECTED:
                                    Log.d("BGX Connected","successful");
                                    break;

                                case INTERROGATING:
                                    Log.d("BGX Interrogating","successful");
                                    break;

                                case DISCONNECTING:
                                    Log.d("BGX Disconnecting","successful");
                                    break;

                                case DISCONNECTED:
                                    Log.d("BGX Disconnected","successful");
                                    break;

                                default:
                                    Log.d("BGX unknow state","unknow connection state");
                            }
                        }

                        break;

                    case 4:
                        // BGX Scan Mode Change
                        break;
                }
            }
        };

    }

    /**
     * Lists five notification actions handled by the receiver plus several BGX command and
     * password actions. Those others map to actionType -1 and are ignored.
     */
    private IntentFilter getIntentFilter() {

        IntentFilter bgxIntentFilter = new IntentFilter();

        bgxIntentFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        bgxIntentFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        bgxIntentFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        bgxIntentFilter.addAction("com.silabs.bgx.intent.data-received");
        bgxIntentFilter.addAction("com.silabs.bgx.action.CancelConnection");
        bgxIntentFilter.addAction("com.silabs.bgx.action.Connect");
        bgxIntentFilter.addAction("com.silabs.bgx.action.Disconnect");
        bgxIntentFilter.addAction("com.silabs.bgx.action.ReadBusMode");
        bgxIntentFilter.addAction("com.silabs.bgx.action.StartScan");
        bgxIntentFilter.addAction("com.silabs.bgx.action.WriteBusMode");
        bgxIntentFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        bgxIntentFilter.addAction("com.silabs.bgx.busmode.password.required");
        bgxIntentFilter.addAction("com.silabs.bgx.action.WriteSerialData");


        return bgxIntentFilter;
    }

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress){

        // The version string chooses the transport. Any value other than "AMS" or "BGX" means the
        // command is not sent at all.
        if( Constants.getInstance().solarRegulatorVersion.equals("AMS")){
            mZentriOSBLEManager.writeData(sendingString);

        }else  if(Constants. getInstance().solarRegulatorVersion.equals("BGX")){

            BGXpressService.startActionBGXWriteMessage(context,sendingString,deviceAddress);
        }

    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb ){

        // ">" marks the end of a reply, so partial text builds up untouched. For example, the
        // fragments "Unlocking: Do", "ne" and ">" trigger handling only on the third fragment.
        if(tempStringLongString.toString().contains(">")){
            if(tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")){
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The entered passcode is stored under "passcode" in the default preferences
                // before the next screen opens. This activity is not finished, so it stays on the
                // back stack.
                pref.edit().putString("passcode", passcodeEditText.getEditText().getText().toString()).apply();

                Intent intentJumpNext = new Intent(this,HowManySetsDoYouHaveLegionThreeActivity.class);
                startActivity(intentJumpNext);
            }

            // The three checks are independent, so one buffer can trigger more than one of these
            // actions.
            if(tempStringLongString.toString().contains("Unlocking: Failed")){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Unlock Failed");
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

            }

            // Any reply containing the substring "Exceeded" shows the retry-limit dialog.
            if(tempStringLongString.toString().contains("Exceeded")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Exceeded maximum number of retry attempts. Try 5min later.");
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

            }

            // The buffer is cleared after any reply that ends in ">", even one that matches none
            // of the checks, so the next command starts from empty.
            tempStringLongString.setLength(0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here stops it from outliving its window when the activity is
        // destroyed while the dialog is showing.
        if(alert11 != null) {
            alert11.dismiss();
        }
    }

    /**
     * The empty override makes the back button do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Scanning starts on the UI thread and mStopScanTask is posted for SCAN_PERIOD later. mHandler
     * exists only after onResume, so this needs to run after resume.
     */
    private void startScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

}
