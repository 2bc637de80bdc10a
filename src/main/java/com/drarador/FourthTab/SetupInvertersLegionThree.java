/*
 * Shows the one-page inverter setup screen and keeps a Bluetooth serial link to the regulator
 * while the screen is visible. Two receivers listen: a local broadcast receiver for events from
 * ZentriOSBLEService, and a global receiver for the BGXpress library. Both append incoming text to
 * the shared buffer tempStringLongString and pass it to processDataThroughPLXBluetoothLib. That
 * method waits for a '>' prompt and answers a configuration-mode or locked reply with an unlock
 * command, sent over the transport that Constants names. Receivers and the service binding are
 * built and registered in onResume and released in onPause, so each resume starts with fresh
 * instances.
 */
package com.drarador.FourthTab;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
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

public class SetupInvertersLegionThree extends AppCompatActivity {

    private static final String TAG = SetupInverters.class.getSimpleName();
    private static final long CONNECT_TIMEOUT_MS = 30000;
    private static final long SCAN_PERIOD = 30000;
    private static final String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;

    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;

    private boolean mBound = false;
    /**
     * mConnecting is cleared when a connect attempt fails before ACTION_CONNECTED arrives.
     * mConnected is set on ACTION_CONNECTED and cleared on ACTION_DISCONNECTED or on a
     * CONNECT_FAILED error after the link was up.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Runnable mStartScanningRunnable;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private Handler mHandler;
    private BroadcastReceiver mBroadcastReceiver;
    private ServiceConnection mConnection;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mReceiverIntentFilter;
    private Dialog mPermissionRationaleDialog;
    private ZentriOSBLEService mService;
    /**
     * First read from the singleton in onCreate and onResume, then replaced by the bound service's
     * manager in onServiceConnected. AMS writes in sendingStringThroughPLXBluetoothLib go through
     * whichever instance is current at that moment.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;

    TabLayout tabLayout;
    CustomViewPager viewPager;
    Toolbar myToolBar;

    KProgressHUD progressHUD;

    int inverterTableId = 0;
    String name = "";

    private BroadcastReceiver bgxReceiver;
    /**
     * Collects text from both transports across many broadcasts, because one reply can arrive
     * split over several packets. Carriage returns are stripped before appending. The buffer is
     * only emptied in processDataThroughPLXBluetoothLib, once a '>' prompt has been seen.
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    int numberOfInverters = 0;

    //2D array for the multiple inverter check
    public List<List<String>> multiInverterArray = new ArrayList<>();

    public List<String> inverterIdArray = new ArrayList<>();
    public List<String> inverterStatusArray = new ArrayList<>();
    public List<String> pvVoltageArray = new ArrayList<>();
    public List<String> pvCurrentArray = new ArrayList<>();
    public List<String> pvPowerArray = new ArrayList<>();
    public List<String> acVoltageArray = new ArrayList<>();
    public List<String> acCurrentArray = new ArrayList<>();
    public List<String> acPowerArray = new ArrayList<>();
    public List<String> temperatureArray = new ArrayList<>();
    public List<String> inverterPowerGenerationArray = new ArrayList<>();

    /**
     * Refreshed from Constants on every resume and passed to BGX writes, so replies go to the
     * device currently selected there.
     */
    String deviceAddress = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_inverters_legionthree);


        setupToolbar(savedInstanceState);

        // The overlay cannot be cancelled by the user. It is shown at the end of onCreate and only
        // goes away when a configuration-mode reply is handled in
        // processDataThroughPLXBluetoothLib.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


        //setup the tabs
        //attach the adapter to the view page layout
        viewPager = findViewById(R.id.setupInvertersViewPager_legionthree);
        viewPager.setAdapter(new SetupInvertersLegionThree.CustomAdapter(getSupportFragmentManager(), this));
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPagingEnabled(false);


        //attached the tab layout to view pager adapter
        tabLayout = findViewById(R.id.tabLayoutSetupInverters_legionthree);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });


        // getInstance is called before the static field zentriOSBLEManager is read; its return
        // value is not used.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;


        progressHUD.setCancellable(false);
        progressHUD.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on each resume rather than once in onCreate, so an address chosen elsewhere while
        // this screen was paused is picked up.
        deviceAddress = Constants.getInstance().deviceAddress;
        //register the bgx ble library receiver
        bgxReceiver = getBroadcastReceiver();
        registerReceiver(bgxReceiver, getIntentFilter());


        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These init calls must run before bindService and the registration below, because both
        // use the connection, receiver and filter created here.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding keeps it running after onPause unbinds, so the
        // link can outlive this screen's pause.
        startService(new Intent(this, ZentriOSBLEService.class));
        // The handler is created before binding, so the ACTION_CONNECTED case, which calls
        // mHandler.removeCallbacks, has a handler once broadcasts can arrive.
        mHandler = new Handler();
        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mBroadcastReceiver) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null) {
            unregisterReceiver(bgxReceiver);
        }
        if (null != mConnection) {
            unbindService(mConnection);
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
    }

    //initialize the receiver with intent
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * Once bound, the service's own manager replaces the singleton copy. The manager is put into
     * STRING receive mode, the form that the ACTION_STRING_DATA_READ case reads back through
     * getData.
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is reset; mService and mZentriOSBLEManager keep their last values.
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // mService.initCallbacks depends on onServiceConnected having already set
                    // mService.
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        break;
                    case "ACTION_ERROR":
                        // Only CONNECT_FAILED is acted on; other error codes fall through to break
                        // with no change. Before a link exists the error ends the connect attempt;
                        // after one exists it is treated as the end of a disconnect.
                        ErrorCode error = ZentriOSBLEService.getErrorCode(intent);
                        if (error == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected) {// if connect failed before connection was established
                                if (mConnecting) {
                                    mConnecting = false;
                                }
                            } else {// if disconnect was called
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        // Only the stripped copy goes into the shared buffer. The raw stringBuffer
                        // is passed on, but processDataThroughPLXBluetoothLib reads only
                        // tempStringLongString.
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(ZentriOSBLEService.getData(intent));

                        String inputString = stringBuffer.toString().replaceAll("\r", "");
                        tempStringLongString.append(inputString);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuffer);
                        break;
                    case "ACTION_DISCONNECTED":
                        // The connect page is started on top of this one; this activity is not
                        // finished here.
                        mConnected = false;
                        Intent connectIntent = new Intent(SetupInvertersLegionThree.this, ConnectPageActivity.class);
                        startActivity(connectIntent);
                        break;
                }
            }
        };
    }

    //create the bgx ble library receiver
    private BroadcastReceiver getBroadcastReceiver() {
        BroadcastReceiver myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(intent.getStringExtra("data"));
                        String inputString = stringBuffer.toString().replaceAll("\r", "");

                        tempStringLongString.append(inputString);

                        Log.d("before assign string", "BGX received string ------ " + inputString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);

                        processDataThroughPLXBluetoothLib(context, deviceAddress, intent, stringBuffer);
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg", "BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    case "com.silabs.bgx.intent.connection-status-change":

                        break;
                    default:
                        // other actions don't carry a connection status
                        return;
                }


                // Only actions matched above reach this point, because the default case returns
                // first. An intent without the bgx-connection-status extra gives null and is
                // skipped. Each status is only logged.
                BGX_CONNECTION_STATUS cs = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (cs != null) {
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
            }
        };
        bgxReceiver = myReceiver;
        return myReceiver;
    }

    /**
     * More actions are registered than the receiver handles. Any action outside the three cases
     * above hits the default branch and returns without effect.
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

    /**
     * The transport is chosen from Constants.solarRegulatorVersion. "AMS" writes through the
     * Zentri manager and ignores deviceAddress; "BGX" sends through BGXpressService to
     * deviceAddress. Any other value sends nothing.
     */
    private void sendingStringThroughPLXBluetoothLib(Context context, String inputString, String deviceAddress) {
        if (Constants.getInstance().solarRegulatorVersion.equals("AMS")) {
            mZentriOSBLEManager.writeData(inputString);
        } else if (Constants.getInstance().solarRegulatorVersion.equals("BGX")) {
            BGXpressService.startActionBGXWriteMessage(context, inputString, deviceAddress);
        }
    }

    /**
     * Nothing happens until the accumulated text contains '>', so a partial reply waits in the
     * buffer. For example, the chunks "CONFIGURATION" and then " MODE\n>" arrive. The first call
     * finds no '>' and returns. The second sees "CONFIGURATION MODE\n>", sends "unlock" plus the
     * passcode and "\r", and dismisses the overlay.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringBuffer) {
        if (tempStringLongString.toString().contains(">")) {


            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The passcode comes from the default shared preferences under "passcode"; the
                // built-in default is used when none is saved.
                String passcode = prefs.getString("passcode", "1111");
                // The buffer is emptied before sending, so the locked check below cannot match the
                // same reply in this call.
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r", passcode), deviceAddress);
                progressHUD.dismiss();
            }

            // A locked reply sends the unlock command again and shows the overlay again, which
            // stays up until the next configuration-mode reply dismisses it.
            if (tempStringLongString.toString().contains("Locked: Invalid command")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String passcode = prefs.getString("passcode", "1111");
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(getApplicationContext(), String.format("unlock %s\r", passcode), deviceAddress);

                progressHUD.show();
            }

            // Any prompt clears the buffer even when neither marker matched, so unrelated replies
            // are dropped rather than piling up.
            tempStringLongString.setLength(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startBLEEnableIntent() {
        Intent bleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(bleEnableIntent, BLE_ENABLE_REQ_CODE);
    }


    private void startScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });
            // timeout scanning
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    private void stopScan() {
        if (mZentriOSBLEManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });
        }
    }

    private boolean requirementsMet() {
        boolean ret = false;
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else {
            if (requestPermissions()) {
                ret = true;
            }
        }
        return ret;
    }


    private boolean requestPermissions() {
        boolean ret = true;
        int rc = ContextCompat.checkSelfPermission(this, LOC_PERM);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOC_PERM)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        }
        return ret;
    }

    private void showPermissionsRationaleDialog() {
        mPermissionRationaleDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title).setMessage(R.string.permission_rationale_msg).setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(SetupInvertersLegionThree.this, new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        mPermissionRationaleDialog.show();
    }

    /**
     * The title is set only when the activity is being recreated from saved state. On a first
     * launch the toolbar keeps whatever title the layout and theme give it.
     */
    private void setupToolbar(final Bundle savedInstanceState) {
        //setup the toolbar
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle("Legion Solar");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity stays on the stack. connectedOrNot
        // is set in Constants before the main screen is started.
        Intent intent = new Intent(this, MainLegionThreeActivity.class);
        Constants.getInstance().connectedOrNot = true;
        startActivity(intent);
    }

    /**
     * The tab titles array sets the page count, so the pager has exactly one page, the solar panel
     * array fragment.
     */
    private class CustomAdapter extends FragmentPagerAdapter {

        //array of tab titles
        private String[] fragments = new String[]{"SOLAR  PANEL  ARRAY"};

        public CustomAdapter(FragmentManager supportFragmentManager, Context applicationContext) {
            super(supportFragmentManager);
        }

        //return the fragment for the tab at the given index
        @Override
        public Fragment getItem(int i) {
            // Only index 0 builds a fragment. Other indexes return null, but getCount limits the
            // pager to index 0.
            switch (i) {
                case 0:
                    return new setupInverterFragment1LegionThree();
            }
            return null;
        }

        //return the number of tabs
        @Override
        public int getCount() {
            return fragments.length;
        }

        //get the selected tab using the index
        @Override
        public CharSequence getPageTitle(int position) {
            // Safe to index directly only because the pager never asks for a position of getCount
            // or above.
            return fragments[position];
        }

    }

}
