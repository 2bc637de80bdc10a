/*
 * Lets the user pick one of eleven slider positions, each tied to an inverter current margin, and
 * writes that margin to a connected solar regulator over Bluetooth. The transport is chosen per
 * command from Constants: "AMS" writes through the Zentri manager held by the bound
 * ZentriOSBLEService, and "BGX" goes through BGXpressService. Replies from either transport are
 * broadcast back and appended to one shared buffer, tempStringLongString.
 * processDataThroughPLXBluetoothLib inspects that buffer and answers certain replies with the next
 * command, so one submit becomes a chain: set phase A, then set phase B, then read phase B back.
 * When the service binds, the activity reads the current phase A margin, moves the slider to match
 * and sends a matching acsumpercentmargin value.
 */
package com.drarador.SetupPages;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.etiennelawlor.discreteslider.library.ui.DiscreteSlider;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.FourthTab.UtilityActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEService;
import com.silabs.bgxpress.BGX_CONNECTION_STATUS;
import com.silabs.bgxpress.BGXpressService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * Registers both receivers and binds the service in onResume and undoes all three in onPause, so
 * replies are handled only while the activity is in the foreground.
 */
public class SolarRegulatorTuneLegionThreeActivity extends AppCompatActivity {

    private static final String TAG = UtilityActivity.class.getSimpleName();
    Button submitButton;

    private BroadcastReceiver bgxReceiver;


    KProgressHUD progressHUD;

    /**
     * Delay in milliseconds, 30 seconds, that startScan waits before posting mStopScanTask.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * Only ever set back to false, in the ACTION_ERROR branch, where it is checked together with
     * mConnected to tell a failed connect attempt apart from a dropped link.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;

    /**
     * Reply accumulator shared by both receivers and by processDataThroughPLXBluetoothLib. Every
     * command send is preceded, directly or through a match, by clearing it, because matching is
     * done with contains and leftover text from an earlier reply could trigger the wrong follow-up
     * command.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    Toolbar myToolBar;
    /**
     * Empty until onResume copies it from Constants; passed to every BGXpressService write.
     */
    String deviceAddress = "";


    DiscreteSlider discreteSlider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solar_regulation_tune_page_legionthree);

        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Not cancellable, so the dialog stays until code dismisses it, which happens only on the
        // phase B confirmation or the "Locked" reply in processDataThroughPLXBluetoothLib.
        progressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Processing").setCancellable(false)
                .setAnimationSpeed(2).setDimAmount(0.5f);

        discreteSlider = findViewById(R.id.regulation_tune_slider_legionthree);

        submitButton = findViewById(R.id.regulation_tune_submit_button_legionthree);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears old reply text first so the parsing of this command's reply starts from
                // an empty buffer.
                tempStringLongString.setLength(0);
                progressHUD.show();
                // Position p sends the phase A margin 140 - 5p, zero-padded to three digits:
                // position 0 sends 140, position 3 sends 125, position 9 sends 095 and position 10
                // sends 090. A position outside 0..10 sends nothing and leaves the progress dialog
                // showing.
                if (discreteSlider.getPosition() == 0) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 140\r", deviceAddress);


                } else if (discreteSlider.getPosition() == 1) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 135\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 2) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 130\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 3) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 125\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 4) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 120\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 5) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 115\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 6) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 110\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 7) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 105\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 8) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 100\r", deviceAddress);

                } else if (discreteSlider.getPosition() == 9) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 095\r", deviceAddress);
                } else if (discreteSlider.getPosition() == 10) {

                    sendingStringThroughPLXBluetoothLib(getApplicationContext(), "set invertercurrentmargina 090\r", deviceAddress);

                }
            }
        });


        // Draws the tick marks with a radius of 20.
        discreteSlider.setTickMarkRadius(20);

        discreteSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {

            @Override
            public void onPositionChanged(int position) {
                // Only logs; the chosen position is read and sent when the submit button is
                // pressed.
                Log.d(TAG, "onPositionChanged: posssssssition ==== " + position);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a device chosen on another screen is used the next time this
        // activity returns to the foreground.
        deviceAddress = Constants.getInstance().deviceAddress;
        bgxReceiver = getBroadcastReceiver();
        // This receiver takes the BGXpress broadcasts system-wide, while mBroadcastReceiver below
        // takes the Zentri service broadcasts through LocalBroadcastManager.
        registerReceiver(bgxReceiver, getIntentFilter());

        // These four setup calls must run before startService, bindService and registerReceiver
        // below, which use the manager, connection, receiver and filter they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding it keeps it running after onPause unbinds.
        startService(new Intent(this, ZentriOSBLEService.class));
        // Created here rather than in onCreate, so mHandler is null before the first onResume and
        // startScan or ACTION_CONNECTED must not run earlier.
        mHandler = new Handler();
        // Binding completes asynchronously in onServiceConnected, which sends the first command.
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    protected void onPause() {
        // Each receiver and the connection are rebuilt in every onResume, so these calls release
        // the same instances that were registered in the last onResume.
        super.onPause();
        if (mBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }
        if (mConnection != null)
            unbindService(mConnection);

    }

    /**
     * Uses the application context so the manager instance is the same one the Zentri service
     * broadcasts through.
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Lists the five local actions mBroadcastReceiver handles; ACTION_SCAN_RESULT has no case in
     * its switch and is ignored.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    private ZentriOSBLEService mService;

    public ZentriOSBLEManager mZentriOSBLEManager;

    private ServiceConnection mConnection;

    /**
     * The connection callback fetches the Zentri manager, puts it into mode 1 with string receive
     * mode and then asks for the current phase A margin. That reply is parsed in
     * processDataThroughPLXBluetoothLib, which moves the slider to the stored value.
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

                tempStringLongString.setLength(0);

                // For an "AMS" regulator this write needs mZentriOSBLEManager, which is assigned
                // just above, so it is sent only after binding.
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), "get invertercurrentmargina" + "\r", deviceAddress);

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {

                // When the service goes away, control returns to the connect page.
                Intent intent = new Intent(SolarRegulatorTuneLegionThreeActivity.this, ConnectPageActivity.class);
                startActivity(intent);
            }
        };
    }

    private LocalBroadcastManager mLocalBroadcastManager;

    private IntentFilter mReceiverIntentFilter;

    private BroadcastReceiver mBroadcastReceiver;

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                final String action = intent.getAction();
                switch (action) {

                    // On connect, the pending connect timeout is cancelled, the service callbacks
                    // are set up and the version is requested; the version reply is answered with
                    // "get sr status".
                    case "ACTION_CONNECTED":
                        // When the connection has opened, call the init callbacks routine in zentriOSBLEService

                        String device = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + device);
                        mService.initCallbacks();
                        tempStringLongString.setLength(0);

                        sendingStringThroughPLXBluetoothLib(context, "get ver"
                                + "\r", deviceAddress);

                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        Intent intent1 = new Intent(SolarRegulatorTuneLegionThreeActivity.this, ConnectPageActivity.class);
                        startActivity(intent1);

                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED changes state. While a connect attempt is pending
                        // and no link is up it just clears mConnecting; otherwise it marks the
                        // link as down. Other error codes are ignored.
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                                break;
                            }
                            mConnected = false;
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        final StringBuffer sb = new StringBuffer();
                        sb.append(ZentriOSBLEService.getData(intent));
                        // Carriage returns are stripped so replies match the plain strings checked
                        // in processDataThroughPLXBluetoothLib.
                        String stringTemp = sb.toString().replaceAll("\r", "");
                        Log.d("before assign string", "onReceive: " + stringTemp);


                        // Single characters, such as a ">" prompt, are always appended. A longer
                        // chunk is appended only if the buffer does not already contain it, so a
                        // repeated delivery of the same text is dropped: with "is 125" in the
                        // buffer, a second "is 125" is skipped.
                        if (stringTemp.length() == 1) {
                            tempStringLongString.append(stringTemp);
                        } else {
                            if (!tempStringLongString.toString().equals(stringTemp) &&
                                    !tempStringLongString.toString().contains(stringTemp)) {

                                tempStringLongString.append(stringTemp);
                            }
                        }

                        Log.d("tempstringlongstring", "onReceive: " + tempStringLongString);



                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);

                        break;
                }
            }
        };
    }

    /**
     * Maps each BGXpress action to a number and then switches on it; unlisted actions keep -1 and
     * fall to default.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                int actionNumber = -1;
                switch (action) {
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        actionNumber = 0;
                        break;
                    case "com.silabs.bgx.intent.data-received":
                        actionNumber = 1;
                        break;
                    case "com.silabs.bgx.intent.mode-state-change":
                        actionNumber = 2;
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":
                        actionNumber = 3;
                        break;
                    case "com.silabs.bgx.intent.scan-mode-change":
                        actionNumber = 4;
                        break;
                }


                switch (actionNumber) {
                    case 0:
                        break;

                    // Data chunks fall through into the bus-mode and connection-status cases, so
                    // each received chunk also logs those lines and checks for a status extra.
                    case 1:
                        final StringBuffer sb = new StringBuffer();

                        sb.append(intent.getStringExtra("data"));

                        String stringTemp = sb.toString().replaceAll("\r", "");
                        // Unlike the Zentri path, every BGX chunk is appended, including repeats.
                        tempStringLongString.append(stringTemp);

                        Log.d("before assign string", "BGX received string ------ " + stringTemp);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);


                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, sb);
                        // fall through
                    case 2:
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        // fall through
                    case 3:
                        // The status extra is read for data and mode events too; it is null there,
                        // so the null check skips the status switch.
                        BGX_CONNECTION_STATUS status = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                        if (status != null) {
                            switch (status) {
                                case INTERROGATING:
                                    Log.d("BGX Interrogating", "successful");

                                    break;
                                case CONNECTING:
                                    Log.d("BGX Connecting", "successful");

                                    break;
                                case CONNECTED:
                                    Log.d("BGX Connected", "successful");

                                    break;
                                case DISCONNECTING:
                                    Log.d("BGX Disconnecting", "successful");


                                    break;
                                case DISCONNECTED:
                                    Log.d("BGX Disconnected", "successful");

                                    break;
                                default:
                                    Log.d("BGX unknow state", "unknow connection state");

                                    break;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

        };
        return bgxReceiver;

    }

    /**
     * Lists the BGXpress intent and action strings the BGX receiver is registered for; only five
     * of them have cases in its switch.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        intentFilter.addAction("com.silabs.bgx.intent.connection-status-change");
        intentFilter.addAction("com.silabs.bgx.intent.scan-mode-change");
        intentFilter.addAction("com.silabs.bgx.intent.data-received");

        //Connect States for the BGXpress Intent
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
     * Routes a command by Constants.solarRegulatorVersion; any value other than "AMS" or "BGX"
     * sends nothing. Every command string is terminated with "\r" by its caller.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress) {


        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(sendingString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {


            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }

    }

    /**
     * Acts only once the buffer holds a ">" prompt, and always clears the buffer at the end of
     * that block, whether or not a reply matched. The checks run in order and each match clears
     * the buffer first, so once one check matches, the later checks see an empty buffer.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer sb) {

        if(tempStringLongString.toString().contains(">")){

        // The version reply triggers a status request.
        if (tempStringLongString.toString().contains("Legion Solar Regulator V2.2")) {

            tempStringLongString.setLength(0);

            sendingStringThroughPLXBluetoothLib(context, "get sr status" + "\r", deviceAddress);


        }




           // Each phase A confirmation is answered by setting phase B to the same value: "set to
           // 90" sends "set invertercurrentmarginb 090" and "set to 125" sends "... 125". Together
           // with the submit button, this makes one slider choice set both phases.
           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 90")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 090\r",deviceAddress);
           }


           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 95")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 095\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 100")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 100\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 105")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 105\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 110")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 110\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 115")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 115\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 120")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 120\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 125")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 125\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 130")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 130\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 135")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 135\r",deviceAddress);

           }

           if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent set to 140")){
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"set invertercurrentmarginb 140\r",deviceAddress);

           }


           // The phase B confirmation ends the write chain: the dialog is dismissed and phase B is
           // read back.
           if (tempStringLongString.toString().contains("invphasebtotalproducingmarginpercent set to")){

               progressHUD.dismiss();
               tempStringLongString.setLength(0);
               sendingStringThroughPLXBluetoothLib(context,"get invertercurrentmarginb\r",deviceAddress);

           }

           // A "Locked" reply sets utilityOrTune to 2 and opens the passcode screen.
           if(tempStringLongString.toString().contains("Locked: Invalid command")){

               tempStringLongString.setLength(0);
               progressHUD.dismiss();
               Constants.getInstance().utilityOrTune = 2;
               Intent i = new Intent(SolarRegulatorTuneLegionThreeActivity.this, SecurityUtilityEnterPasscodeActivity.class);
               startActivity(i);

           }


        if (tempStringLongString.toString().contains("invphaseatotalproducingmarginpercent is")) {



            // Takes the three characters before the last one, assuming one trailing character such
            // as the prompt. For "...percent is 125>" of length L, substring(L - 4, L - 1) gives
            // "125"; for 90 it gives " 90" with the leading space, which is why that case compares
            // against " 90".
            int longStringLength = tempStringLongString.length();

            String currentMarginValuePrint = tempStringLongString.substring(longStringLength - 4, longStringLength - 1);

            Log.d(TAG, "onReceive: current margin value print value is =======" + currentMarginValuePrint);

            tempStringLongString.setLength(0);

            // The slider position is the inverse of the submit mapping, (140 - value) / 5, and the
            // acsumpercentmargin sent is 215 minus the phase margin: 90 gives position 10 and 125,
            // and 140 gives position 0 and 075. A value not in the list leaves the slider
            // unchanged and sends nothing.
            if (currentMarginValuePrint.equals(" 90")) {

                discreteSlider.setPosition(10);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 125" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals(" 95")) {

                discreteSlider.setPosition(9);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 120" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("100")) {

                discreteSlider.setPosition(8);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 115" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("105")) {

                discreteSlider.setPosition(7);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 110" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("110")) {

                discreteSlider.setPosition(6);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 105" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("115")) {

                discreteSlider.setPosition(5);


                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 100" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("120")) {

                discreteSlider.setPosition(4);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 095" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("125")) {

                discreteSlider.setPosition(3);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 090" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("130")) {

                discreteSlider.setPosition(2);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 085" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("135")) {

                discreteSlider.setPosition(1);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 080" + "\r", deviceAddress);

            } else if (currentMarginValuePrint.equals("140")) {

                discreteSlider.setPosition(0);

                sendingStringThroughPLXBluetoothLib(context, "set acsumpercentmargin 075" + "\r", deviceAddress);

            }


        }


            // Cleared even when no reply matched, so partial text from before the prompt is
            // discarded.
            tempStringLongString.setLength(0);

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private Handler mHandler;

    /**
     * Starts a scan only once the Zentri manager exists, and schedules mStopScanTask after
     * SCAN_PERIOD on mHandler.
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

    private Runnable startScanningRunnable;

    private Runnable mStopScanTask;


    private Runnable mConnectTimeoutTask;

    /**
     * Sets the toolbar's title and white title text.
     */
    private void setupToolbar(final Bundle savedInstanceState){
        myToolBar =findViewById(R.id.toolbar_regulationtune_legionthree);
        myToolBar.setTitle("Regulator Fine Tune");
        myToolBar.setTitleTextColor(Color.WHITE);
    }


    /**
     * super.onBackPressed is not called, so back starts MainLegionThreeActivity instead of
     * finishing this activity.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(SolarRegulatorTuneLegionThreeActivity.this, MainLegionThreeActivity.class));


    }

}
