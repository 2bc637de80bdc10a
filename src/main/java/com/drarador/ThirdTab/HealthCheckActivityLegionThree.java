/*
 * Runs a system check over a Bluetooth link and prints the raw replies into a scrolling text view.
 * onResume registers two receivers and binds ZentriOSBLEService. One receiver takes global BGX
 * broadcasts, the other local broadcasts from that service, and onPause undoes all three. Outgoing
 * commands go through sendingStringThroughPLXBluetoothLib, which picks a transport from Constants.
 * Incoming text from either transport has carriage returns stripped, is appended to the view and
 * to tempStringLongString, and that buffer is emptied once it contains a ">". A connect event
 * sends "get ver\r", and the submit button sends "test system1\r".
 */
package com.drarador.ThirdTab;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.FourthTab.UtilityActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.reginald.editspinner.EditSpinner;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class HealthCheckActivityLegionThree extends AppCompatActivity {
    TextView centerTextView;
    private static final String TAG = UtilityActivity.class.getSimpleName();
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private Handler mHandler;
    private Runnable startScanningRunnable;
    private Runnable mConnectTimeoutTask;
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    private BroadcastReceiver bgxReceiver;
    /**
     * These flags are changed only by the local receiver's connect, disconnect and error branches.
     * The CONNECT_FAILED handling uses them to decide which one to clear.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;

    /**
     * Holds the text received since the last command or the last ">". The submit button, the
     * connect event and both receivers all write to it on the main thread.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    /**
     * Stays empty until onResume copies it from Constants, so commands only reach the right BGX
     * device after a resume.
     */
    String deviceAddress = "";

    KProgressHUD progressHUD;

    Button submitButton;
    public ZentriOSBLEManager mZentriOSBLEManager;
    EditSpinner editSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthcheck_legionthree);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressHUD = KProgressHUD.create(HealthCheckActivityLegionThree.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Checking your system.")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        centerTextView = findViewById(R.id.healthcheck_page_center_text_view_legionthree);
        // The scrolling movement method lets the view scroll as updateReceivedTextBox keeps
        // appending replies.
        centerTextView.setMovementMethod(new ScrollingMovementMethod());

        editSpinner = findViewById(R.id.healthcheck_edit_spinner_legionthree);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(HealthCheckActivityLegionThree.this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.healthcheck_type_legionthree_array));
        editSpinner.setAdapter(adapter);
        // The spinner is made read-only so that its text can only be one of the array entries,
        // which the exact string match in the click handler depends on.
        editSpinner.setEditable(false);


        submitButton = findViewById(R.id.healthcheck_page_submit_button_legionthree);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact entry "Test system" does anything. The buffer is cleared first so
                // that the collected reply starts from this command.
                if (editSpinner.getText().toString().equals("Test system")) {
                    tempStringLongString.setLength(0);
                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "test system1\r", deviceAddress);

                }
            }
        });


        ZentriOSBLEManagerSingleton.getInstance();
        // This manager is used until the service binds, when onServiceConnected replaces it with
        // the service's own manager.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


    }

    @Override
    protected void onResume() {
        super.onResume();


        // The address is read again on every resume, so a change made elsewhere while this screen
        // was paused is picked up before any command is sent.
        deviceAddress = Constants.getInstance().deviceAddress;

        bgxReceiver = getBroadcastReceiver();
        // This receiver is registered on the activity context, so it sees system-wide broadcasts.
        // mBroadcastReceiver, by contrast, only sees LocalBroadcastManager traffic.
        registerReceiver(bgxReceiver, getIntentFilter());

        // These four builders must run before the bind and the local registration below, which use
        // the manager, connection, receiver and filter they create. Each resume builds fresh
        // objects.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // The service is started as well as bound, so it keeps running after onPause unbinds it.
        startService(new Intent(HealthCheckActivityLegionThree.this, ZentriOSBLEService.class));

        // The handler is created before the local receiver is registered, because the
        // ACTION_CONNECTED branch calls removeCallbacks on it.
        mHandler = new Handler();

        bindService(new Intent(HealthCheckActivityLegionThree.this, ZentriOSBLEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes everything onResume set up. The next resume registers and binds fresh objects, so
        // every registration is matched by exactly one removal.
        if (null != mBroadcastReceiver)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);

        }
        if (mConnection != null)
            unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // ACTION_SCAN_RESULT passes the filter, but the receiver's switch has no case for it, so
        // such broadcasts are ignored.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder serviceBinder) {
                // The cast works because the binder comes from ZentriOSBLEService running in this
                // process and returning its LocalBinder.
                ZentriOSBLEService.LocalBinder mLocalBinder = (ZentriOSBLEService.LocalBinder) serviceBinder;
                mService = mLocalBinder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode makes the service report data as text, which the
                // ACTION_STRING_DATA_READ branch reads with getData.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // If the service connection is lost, the user is sent back to the connect page
                // instead of staying on a dead screen.
                Intent navigateToConnectPageIntent = new Intent(HealthCheckActivityLegionThree.this, ConnectPageActivity.class);
                startActivity(navigateToConnectPageIntent);
            }
        };
    }


    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                switch (intent.getAction()) {
                    case "ACTION_CONNECTED":
                        String deviceName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + deviceName);
                        mService.initCallbacks();

                        // On connect the buffer is emptied before the version query is sent, so
                        // the first reply collected belongs to that query.
                        tempStringLongString.setLength(0);
                        sendingStringThroughPLXBluetoothLib(context, "get ver\r", deviceAddress);


                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        Intent navigateToConnectPage = new Intent(HealthCheckActivityLegionThree.this, ConnectPageActivity.class);
                        startActivity(navigateToConnectPage);

                        break;
                    case "ACTION_ERROR":
                        ErrorCode error = ZentriOSBLEService.getErrorCode(intent);

                        // Only CONNECT_FAILED is handled. A failure while mConnecting is true and
                        // mConnected is false clears mConnecting. Any other state, including while
                        // connected, clears mConnected. Other error codes change nothing.
                        if (error == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting)
                                mConnecting = false;
                            else
                                mConnected = false;

                        }

                        break;
                    case "ACTION_STRING_DATA_READ":

                        // Carriage returns are stripped before display and buffering, so "OK\r\n>"
                        // becomes "OK\n>". The untouched copy in stringBuild2 is what gets passed
                        // on.
                        StringBuffer stringBuild2 = new StringBuffer();
                        stringBuild2.append(ZentriOSBLEService.getData(intent));
                        String readString = stringBuild2.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + readString);
                        updateReceivedTextBox(readString);
                        tempStringLongString.append(readString);
                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);
                        // This runs after the append, so a ">" arriving in this chunk empties the
                        // whole buffer, this chunk included.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuild2);


                        break;
                }


            }
        };
    }

    private BroadcastReceiver getBroadcastReceiver() {
        // Define a new BroadcastReceiver
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The action is mapped to a small code so that the second switch can share
                // handling between kinds of broadcast.
                int commands = -1; // -1 will mean unknown command is
                // received
                String action = intent.getAction();
                switch (action) {
                    case "com.silabs.bgx.intent.scan-mode-change":
                        commands = 4;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        commands = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        commands = 3;
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        commands = 1;
                        StringBuffer stringBuild = new StringBuffer();
                        // getStringExtra gives null when there is no "data" extra, and
                        // StringBuffer.append(null) then adds the text "null". That text is
                        // displayed and buffered.
                        String stringForm = intent.getStringExtra("data");

                        stringBuild.append(stringForm);
                        // convert data to string value
                        String CompleteInquiryResultsString = stringBuild.toString();
                        // replace "\r" with ""
                        CompleteInquiryResultsString = CompleteInquiryResultsString.replaceAll("\r", "");
                        updateReceivedTextBox(CompleteInquiryResultsString);
                        tempStringLongString.append(CompleteInquiryResultsString);
                        Log.d("before assign string", "BGX received string ------ " + CompleteInquiryResultsString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        // Same order as the local path: display, buffer, then the ">" check clears
                        // the buffer if the reply has ended.
                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuild);

                        break;

                    case "com.silabs.bgx.intent.scan-device-discovered":
                        commands = 0;
                        break;

                }


                // data received and bus mode changes fall through to the connection status check
                switch (commands) {

                    // Cases 1, 2 and 3 have no break between them, so data and bus-mode intents
                    // also run the status check. A data intent with no status extra gives null and
                    // skips it. Codes 0, 4 and -1 match no case here.
                    case 1: // data received
                        // Bus Mode
                    case 2:
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);

                    case 3: // connection status change

                        // getSerializableExtra returns null when the extra is absent, and that is
                        // why the null check guards the enum switch.
                        BGX_CONNECTION_STATUS state = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (state != null) {

                            switch (state) {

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
                }

            }

        };
        return bgxReceiver;
    }


    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Every action added to this filter gets through. Those with no case in the receiver's
        // first switch leave commands at -1 and so do nothing, for example the cancel-connection
        // action or the bus-mode password request.
        intentFilter
                .addAction("com.silabs.bgx.intent.scan-device-discovered");
        intentFilter
                .addAction("com.silabs.bgx.intent.connection-status-change");
        intentFilter
                .addAction("com.silabs.bgx.intent.scan-mode-change");
        intentFilter
                .addAction("com.silabs.bgx.intent.data-received");

        intentFilter
                .addAction("com.silabs.bgx.action.CancelConnection");
        intentFilter
                .addAction("com.silabs.bgx.action.Connect");
        intentFilter
                .addAction("com.silabs.bgx.action.Disconnect");
        intentFilter
                .addAction("com.silabs.bgx.action.ReadBusMode");
        intentFilter
                .addAction("com.silabs.bgx.action.StartScan");
        intentFilter
                .addAction("com.silabs.bgx.action.WriteBusMode");
        intentFilter.addAction("com.silabs.bgx.intent.mode-state-change");
        intentFilter.addAction("com.silabs.bgx.busmode.password.required");
        intentFilter.addAction("com.silabs.bgx.action.WriteSerialData");


        return intentFilter;
    }

    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {
        // The transport is chosen by the version string. "AMS" writes through the Zentri manager,
        // and "BGX" writes through BGXpressService to deviceAddress. Any other value sends
        // nothing. The value must be non-null, because equals is called on it.
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress_, Intent intent_, StringBuffer stringBuild_) {

        // A ">" anywhere in the buffer counts as the end of a reply, and the whole buffer is then
        // cleared. For example, "ver 1.0\n" followed by the chunk "> x" contains ">", so
        // everything, including "x", is dropped.
        if (tempStringLongString.toString().contains(">")) {
            tempStringLongString.setLength(0);

        }


    }


    @Override
    public void onBackPressed() {
        // Back opens MainLegionThreeActivity instead of the default behaviour. Because super is
        // not called, this activity is not finished and stays in the back stack.
        Intent navigateToConnectPage = new Intent(HealthCheckActivityLegionThree.this, MainLegionThreeActivity.class);
        startActivity(navigateToConnectPage);

    }


    /**
     * Text is appended without adding separators, so line breaks come only from the received data.
     * Both receivers call this on the main thread, where touching the view is allowed.
     */
    private void updateReceivedTextBox(String text) {
        // update TextView used to display received data


        centerTextView.append(text);
    }


}
