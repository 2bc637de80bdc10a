/*
 * Runs the inverter setup screen: a single-tab pager that cannot be swiped, with a modal progress
 * overlay shown while the activity talks to a BLE module through a bound service. Each onResume
 * builds a new local broadcast manager, service connection, receiver and filter, then starts and
 * binds the service and registers the receiver; onPause unregisters and unbinds them. Once bound,
 * the service's manager is set to string receive mode. Incoming text collects in a shared buffer
 * until a ">" prompt arrives, and each complete response is checked for lock-state phrases that
 * send an unlock command or show or hide the overlay.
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
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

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
import com.drarador.MainActivity;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;
import java.util.List;

public class SetupInverters extends AppCompatActivity {

    private static final String TAG = SetupInverters.class.getSimpleName();

    CustomViewPager viewPager;
    TabLayout tabLayout;
    KProgressHUD progressHUD;

    /**
     * Matches six pairs of hex digits joined by colons, such as "00:1A:2B:3C:4D:5E"; five "xx:"
     * groups are followed by one final pair.
     */
    private static final String PATTERN_MAC_ADDRESS = ("(\\p{XDigit}{2}:){5}\\p{XDigit}{2}");

    /**
     * Both periods are in milliseconds, so 30000 is thirty seconds; startScan uses SCAN_PERIOD as
     * the delay before mStopScanTask runs.
     */
    private static final long SCAN_PERIOD = 30000;
    private static final long CONNECT_TIMEOUT_MS = 30000;

    //BLE
    private ZentriOSBLEService mService;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;

    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private Dialog mPermissionRationaleDialog;
    /**
     * Set to true in onServiceConnected and back to false in onServiceDisconnected.
     */
    private boolean mBound = false;
    private ServiceConnection mConnection;
    /**
     * The receiver updates these two flags on connect, disconnect and CONNECT_FAILED errors.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Handler mHandler;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    /**
     * Read first from the singleton's static field, then replaced by the service's own manager
     * once the binding completes.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    Toolbar myToolBar;

    //int variables
    int inverterTableId = 0;

    //strings
    String name = "";
    /**
     * Holds text fragments across several ACTION_STRING_DATA_READ broadcasts, because one response
     * can arrive in pieces; it is emptied after each response that contains ">".
     */
    StringBuffer tempStringLongString = new StringBuffer("");

    int numberOfInverters = 0;

    public List<List<String>> multiInverterArray = new ArrayList<List<String>>();
    public List<String> inverterIdArray = new ArrayList<String>();
    public List<String> inverterStatusArray = new ArrayList<String>();
    public List<String> pvVoltageArray = new ArrayList<String>();
    public List<String> pvCurrentArray = new ArrayList<String>();
    public List<String> pvPowerArray = new ArrayList<String>();
    public List<String> acVoltageArray = new ArrayList<String>();
    public List<String> acCurrentArray = new ArrayList<String>();
    public List<String> acPowerArray = new ArrayList<String>();
    public List<String> temperatureArray = new ArrayList<String>();
    public List<String> inverterPowerGenerationArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_inverters);

        setupToolbar(savedInstanceState);

        //Progress Bar
        progressHUD = KProgressHUD.create(SetupInverters.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Processing")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        //TabPages Adapter
        viewPager = findViewById(R.id.setupInvertersViewPager);
        // With paging disabled, the page changes only through setCurrentItem, which is driven here
        // by the tab listener.
        viewPager.setAdapter(new CustomAdapter(getSupportFragmentManager(), this));
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPagingEnabled(false);

        tabLayout = findViewById(R.id.tabLayoutSetupInverters);
        tabLayout.setupWithViewPager(viewPager);

        // TabLayout reports the tab being left before the newly selected one, so the last
        // setCurrentItem call lands on the selected tab.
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


        //Bluetooth
        ZentriOSBLEManagerSingleton.getInstance();
        // The value returned by getInstance is discarded; the manager is taken from the
        // singleton's static field afterwards.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        progressHUD.setCancellable(false);
        // The overlay cannot be cancelled and stays up until the receiver sees "CONFIGURATION
        // MODE" or an unlock confirmation.
        progressHUD.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These must run first: bindService needs mConnection and registerReceiver needs both the
        // receiver and the filter. New instances are built on every resume, replacing the ones
        // released in onPause.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();

        // The service is both started and bound, so it keeps running after onPause calls
        // unbindService.
        startService(new Intent(this, ZentriOSBLEService.class));
        // Created on the main thread; the receiver's removeCallbacks and startScan's postDelayed
        // both use it, so they depend on onResume having run.
        mHandler = new Handler();

        bindService(new Intent(this, ZentriOSBLEService.class), mConnection, BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBroadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        if (mConnection != null)
            unbindService(mConnection);
    }

    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(
                getApplicationContext());
    }

    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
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
                                           IBinder service) {
                // The cast holds only while the service returns its LocalBinder from onBind in
                // this process.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                mZentriOSBLEManager = mService.getManager();

                mZentriOSBLEManager.setMode(1);
                // String receive mode makes the manager deliver incoming data as text, which the
                // ACTION_STRING_DATA_READ branch appends to the buffer.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mBound = false;
            }
        };
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // ACTION_SCAN_RESULT passes the filter but matches no case, so those broadcasts
                // are ignored here.
                switch (intent.getAction()) {
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Cancels any pending connect-timeout task now that the link is up.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        // Any disconnect sends the user to the connect page.
                        Intent i = new Intent(SetupInverters.this, ConnectPageActivity.class);
                        startActivity(i);
                        break;

                    case "ACTION_ERROR":
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        // Only CONNECT_FAILED is handled. If an attempt was still pending and no
                        // link existed, the attempt is cleared; otherwise the connected flag is
                        // dropped.
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":
                        String stringData = String.valueOf(ZentriOSBLEService.getData(intent));
                        // Removing carriage returns means "Unlocking: Done\r\n>" becomes
                        // "Unlocking: Done\n>" before it joins the buffer.
                        stringData = stringData.replaceAll("\r", "");

                        tempStringLongString.append(stringData);
                        // a complete response ends with the ">" prompt
                        if (tempStringLongString.toString().contains(">")) {

                            // Each branch empties the buffer before writing, so the later contains
                            // checks see an empty string and only one branch acts per response.
                            if (tempStringLongString.toString().contains("CONFIGURATION MODE")) {

                                // The passcode comes from the default shared preferences under
                                // "passcode", with a fallback when none is stored; the command
                                // sent is "unlock " plus that value and a carriage return.
                                String unlockCommand = (PreferenceManager.getDefaultSharedPreferences(context)).getString("passcode", "1111");
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData(String.format("unlock %s\r", unlockCommand));
                                progressHUD.dismiss();
                            }
                            // A locked reply resends the unlock command and shows the overlay
                            // again until a confirmation arrives.
                            if (tempStringLongString.toString().contains("Locked: Invalid command")) {

                                String unlockCommand = (PreferenceManager.getDefaultSharedPreferences(context)).getString("passcode", "1111");
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData(String.format("unlock %s\r", unlockCommand));
                                progressHUD.show();
                            }
                            // Either phrase means the device now accepts commands, so the overlay
                            // is hidden.
                            if (tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked")) {
                                progressHUD.dismiss();
                            }
                            // Emptied whatever matched, so a response containing none of the
                            // phrases is dropped.
                            tempStringLongString.setLength(0);
                        }
                        break;

                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startBLEEnableIntent() {
        // Asks the system to turn Bluetooth on; the result comes back under BLE_ENABLE_REQ_CODE.
        Intent enableBLEIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBLEIntent, BLE_ENABLE_REQ_CODE);
    }

    /**
     * The scan starts on the UI thread, and mStopScanTask is posted to run SCAN_PERIOD later;
     * mHandler must already exist, which onResume ensures.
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

    /**
     * Returns true only when the manager is initialised and location permission is already
     * granted. Otherwise it starts the Bluetooth enable request or a permission request and
     * returns false, so the caller has to check again after the user responds.
     */
    private boolean requirementsMet() {
        if (!mZentriOSBLEManager.isInitialised()) {
            startBLEEnableIntent();
        } else if (requestPermissions()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only if the coarse-location permission is already granted. If not, it shows
     * either the rationale dialog or the system prompt and returns false, even if the user grants
     * the permission afterwards.
     */
    private boolean requestPermissions() {
        boolean requestRequired = false;
        if (ContextCompat.checkSelfPermission(this, LOC_PERM) != PackageManager.PERMISSION_GRANTED) {
            requestRequired = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    LOC_PERM)) {
                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{LOC_PERM},
                        LOC_ENABLE_REQ_CODE);
            }
        }
        return !requestRequired;
    }

    /**
     * Enable repeats the system permission request with the same request code; Cancel only closes
     * the dialog, so the permission stays missing.
     */
    private void showPermissionsRationaleDialog() {
        mPermissionRationaleDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_msg)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(SetupInverters.this,
                                new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        mPermissionRationaleDialog.show();
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);


        // The title is set only when the activity is recreated from saved state; on a first launch
        // the toolbar keeps its default title.
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle("Legion Solar");
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity instead of calling super, so this activity is not finished by
        // the back key.
        Intent previousPage = new Intent(SetupInverters.this, MainActivity.class);
        startActivity(previousPage);
    }

    /**
     * The page count comes from the titles array, which has one entry, so getItem is asked only
     * for position 0 and the context argument is not kept.
     */
    private class CustomAdapter extends FragmentPagerAdapter {

        private String fragments[] = {"SOLAR  PANEL  ARRAY"};

        public CustomAdapter(FragmentManager supportFragmentManager, Context applicationContext) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new setupInverterFragment1();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same array as getCount, so each valid position has a title.
            return fragments[position];
        }
    }
}
