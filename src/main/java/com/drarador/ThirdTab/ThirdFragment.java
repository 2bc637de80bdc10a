/*
 * Shows a tab strip over a pager holding one "SOLAR PANEL ARRAY" page, and keeps a link to
 * ZentriOSBLEService while the fragment is resumed. Each onResume rebuilds the broadcast manager,
 * service connection, receiver and intent filter, starts and binds the service, then registers the
 * receiver; onPause undoes the registration and the binding. Once bound, the service's manager
 * replaces the one taken from ZentriOSBLEManagerSingleton and is put into string receive mode.
 * Local broadcasts update the connection flags, open ConnectPageActivity on disconnect, and
 * collect string reads in a buffer until a ">" prompt arrives.
 */
package com.drarador.ThirdTab;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.R;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class ThirdFragment extends Fragment {
    private final static String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    private final static long CONNECT_TIMEOUT_MS = 30000;
    /**
     * Matches six colon-separated pairs of hex digits, such as "0A:1B:2C:3D:4E:5F".
     */
    private final static String PATTERN_MAC_ADDRESS = "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    /**
     * Delay in milliseconds after which startScan posts mStopScanTask on mHandler.
     */
    private static final long SCAN_PERIOD = 30000;
    /**
     * First taken from the singleton, then replaced by the bound service's manager in
     * onServiceConnected.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ServiceConnection mConnection;
    private ZentriOSBLEService mService;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mReceiverIntentFilter;
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Dialog mPermissionRationaleDialog;
    private Handler mHandler;
    /**
     * Removed from mHandler when ACTION_CONNECTED arrives, so a pending task of this kind cannot
     * run after the link is up.
     */
    private Runnable mConnectTimeoutTask;
    private Runnable mStopScanTask;
    KProgressHUD progressHUD;
    ViewPager viewPager;
    TabLayout tabLayout;
    int inverterTableId=0;
    String name="";
    /**
     * Outlives single broadcasts so that a reply split across several ACTION_STRING_DATA_READ
     * chunks is joined before it is checked.
     */
    StringBuffer tempStringLongString=new StringBuffer("");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.third_frag, container, false);
        setHasOptionsMenu(true);

        viewPager=view.findViewById(R.id.healthViewPager);
        // The adapter takes the application context but does not keep it.
        viewPager.setAdapter(new CustomAdapter(getChildFragmentManager(),getActivity().getApplicationContext()));
        // Pages up to 400 positions away from the current one stay attached instead of being
        // destroyed when off-screen.
        viewPager.setOffscreenPageLimit(400);

        tabLayout=view.findViewById(R.id.tabLayout);
        // Tab labels come from CustomAdapter.getPageTitle, so the tab count follows getCount.
        tabLayout.setupWithViewPager(viewPager);
        // Each of the three callbacks moves the pager to the position of the tab it is given.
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
        // getInstance is called before the static zentriOSBLEManager field is read; its return
        // value is discarded.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager= ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, because the previous resume may have left the service's manager
        // in the field.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager= ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // These four init calls must run before bindService and registerReceiver below, which use
        // the objects they create.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Starting the service as well as binding it keeps it running after onPause unbinds, since
        // a started service lasts until it is stopped.
        getActivity().startService(new Intent(getActivity(),
                ZentriOSBLEService.class));
        // A new Handler is made each resume on the main thread; the connect and scan tasks are
        // posted to and removed from it.
        mHandler=new Handler();

        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Registered last, so broadcasts are only handled once mHandler and the connection exist.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
                mReceiverIntentFilter);
    }
    @Override
    public void onPause() {
        super.onPause();

        // Both fields are set in onResume, so a pause that follows a resume always unregisters and
        // unbinds.
        if (mBroadcastReceiver!=null)
        {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        }
        if (mConnection !=null) {
            getActivity().unbindService(mConnection);
        }
    }
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().
                getApplicationContext());
    }
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        // These action strings must match the ones the service broadcasts and the case labels in
        // onReceive.
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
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

                // The cast relies on the service returning its LocalBinder from onBind.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();

                mBound = true;

                // From here on every BLE call in this fragment goes through the service's manager.
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);


            }
            @Override
            public void onServiceDisconnected(ComponentName arg0) {

                // Losing the service sends the user back to ConnectPageActivity.
                mBound = false;
                Intent intent=new Intent(getActivity(),ConnectPageActivity.class);
                startActivity(intent);

            }
        };
    }
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                switch (intent.getAction()) {
                    case "ACTION_CONNECTED":


                        // The data carried by the connect broadcast is read and discarded.
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        // mService is set in onServiceConnected; this line assumes the binding
                        // finished before the connect broadcast.
                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":


                        mConnected = false;
                        Intent redisIntent=new Intent(getActivity(),ConnectPageActivity.class);
                        startActivity(redisIntent);
                        break;
                    case "ACTION_ERROR":

                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {

                            // mConnecting starts false, so a CONNECT_FAILED error takes the first
                            // branch and clears mConnected; only a failure during an attempt
                            // marked as connecting clears mConnecting instead.
                            if (mConnected || !mConnecting) {

                                mConnected = false;

                            } else {

                                mConnecting = false;
                            }
                        }
                        break;
                    case "ACTION_STRING_DATA_READ":

                        // Carriage returns are stripped, so "OK\r\n" is stored as "OK\n".
                        String tempread = new StringBuffer().append(ZentriOSBLEService.getData(intent)).toString().replaceAll("\r", "");

                        // Example: chunks "save do" and "ne\r\n>" build "save done\n>", which
                        // contains ">" and so is cleared below.
                        tempStringLongString.append(tempread);

                        // A prompt marks the end of a response; clear the buffer for the next one
                        if(tempStringLongString.toString().contains(">")){
                            if (tempStringLongString.toString().contains("save done")) { }
                            if (tempStringLongString.toString().contains("exit done")) {  }
                            // Clearing only after the prompt keeps a partial reply in the buffer
                            // until the next chunk completes it.
                            tempStringLongString.setLength(0);

                        }
                        break;

                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* ******************* BLE related *********************************/

    private void startBLEEnableIntent() {
        // The user's answer comes back to onActivityResult with request code BLE_ENABLE_REQ_CODE.
        Intent enableBLTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBLTIntent, BLE_ENABLE_REQ_CODE);
    }

    private void startScan() {
        if (mZentriOSBLEManager != null) {

            // The manager's scan calls are made on the UI thread, whatever thread calls startScan
            // or stopScan.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mZentriOSBLEManager.startScan();
                }
            });

            // Scanning is stopped by mStopScanTask after SCAN_PERIOD, 30000 ms.
            mHandler.postDelayed(mStopScanTask, SCAN_PERIOD);
        }
    }

    private void stopScan() {
        if (mZentriOSBLEManager != null) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mZentriOSBLEManager.stopScan();
                }
            });
        }
    }

    /**
     * Returns true only when the manager is initialised and location permission is granted;
     * otherwise it starts a prompt and returns false, so the caller must try again after the user
     * answers.
     */
    private boolean requirementsMet() {

        if (!mZentriOSBLEManager.isInitialised()) {

            startBLEEnableIntent();
        } else if (requestPermissions()) {

            return true;
        }
        return false;
    }

    private boolean requestPermissions() {
        /* Checks the location permission and asks for it when missing */
        boolean hasPerms = true;
        int perm = ContextCompat.checkSelfPermission(getActivity(), LOC_PERM);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            hasPerms = false;
            // True when the user has denied the permission before, so the reason is explained
            // before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), LOC_PERM)) {

                showPermissionsRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);
            }
        }
        return hasPerms;
    }

    private void showPermissionsRationaleDialog() {
        // "Enable" repeats the same request with LOC_ENABLE_REQ_CODE; "Cancel" only closes the
        // dialog, leaving the permission missing.
        mPermissionRationaleDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_rationale_title).setMessage(R.string.permission_rationale_msg).setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                ActivityCompat.requestPermissions(getActivity(), new String[]{LOC_PERM}, LOC_ENABLE_REQ_CODE);

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        mPermissionRationaleDialog.show();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The preferences object is fetched and not used.
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every menu item is reported as handled, so the activity's own handling for these items
        // is skipped.
        return true;

    }

    private class CustomAdapter extends FragmentPagerAdapter {

        /**
         * getCount returns the length of this array, so the pager asks for position 0 only.
         */
        private String fragments[] = {"SOLAR PANEL ARRAY"};

        public CustomAdapter(FragmentManager supportFragmentManager, Context applicationContext) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HealthFragment1();
                // Any position other than 0 yields null.
                default:return  null;
            }

        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return fragments[position];
        }
    }
    public static ThirdFragment newInstance(String message) {
        ThirdFragment fragment=new ThirdFragment();
        Bundle args = new Bundle();
        // The message is stored in the arguments bundle under "msg", which the system keeps when
        // it recreates the fragment.
        args.putString("msg",message);
        fragment.setArguments(args);
        return fragment;
    }



}
