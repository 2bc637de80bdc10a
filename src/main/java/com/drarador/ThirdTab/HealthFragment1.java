/*
 * Shows a health list of inverters in a RecyclerView, built from a text status dump that a
 * connected BLE device sends through a bound service as local broadcasts. Each resume starts and
 * binds the service and registers the receiver, then redraws the list from the last parsed rows
 * kept in the Constants singleton; onPause unregisters the receiver and unbinds. Incoming string
 * chunks pile up in tempStringLongString until "END" appears, and the lines between the last
 * "BEGIN" and "END" are then cut into per-inverter columns. Those columns are stored back in
 * Constants by reference. Both paths turn each row into a HealthInverter through the same table
 * lookups and unit conversions, then notify adapter1.
 */
package com.drarador.ThirdTab;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HealthFragment1 extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final String LOC_PERM = "android.permission.ACCESS_COARSE_LOCATION";

    private static final long SCAN_PERIOD = 30000;
    private static final long CONNECT_TIMEOUT_MS = 30000;

    private List<String> inverterIDs = new ArrayList<>();
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;

    /**
     * Only the broadcast receiver changes these flags. ACTION_CONNECTED sets mConnected and
     * ACTION_DISCONNECTED clears it. A CONNECT_FAILED error clears mConnecting if no connection
     * was up, or otherwise clears mConnected.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;


    /**
     * Created in onResume before the receiver is registered, so the ACTION_CONNECTED case always
     * finds a handler to call removeCallbacks on.
     */
    private Handler mHandler;
    private IntentFilter mReceiverIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;
    private ServiceConnection mConnection;


    /**
     * Public and assigned in three places: onCreateView and onResume take it from the singleton,
     * and onServiceConnected replaces it with the bound service's manager before its first write.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private ZentriOSBLEService mService;

    private Dialog mPermissionRationaleDialog;
    private LocalBroadcastManager mLocalBroadcastManager;

    private static String TAG = "HealthFragment1";

    int inverterTableId = 0;
    String name = "";
    /**
     * Holds the text received so far across ACTION_STRING_DATA_READ broadcasts. It is emptied when
     * the service connects, after each dump that reaches "END", and whenever a '>' has arrived.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    /**
     * Set to the number of parsed rows each time the column lists are rebuilt, in onResume as well
     * as in onReceive.
     */
    int numberOfInverters = 0;

        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.health_fragment_one, container, false);

        mRecyclerView = rootView.findViewById(R.id.health_one_recycler_view);

        // this is a fixed size
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The returned instance is ignored; only the static manager field is read afterwards, and
        // onServiceConnected later swaps in the service's manager.
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

            return rootView;
    }

    /**
     * mRecyclerView is set in onCreateView, which runs before this callback, so initializeAdapter
     * can attach the first empty adapter here; onResume builds a new list and adapter again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeData();
        initializeAdapter();
       }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   }


    @Override
    public void onResume() {
        super.onResume();

        // initializeData and initializeAdapter run before and again after the service setup. Each
        // call pair swaps in a new empty list and a new adapter, and the last pair is the one that
        // the rows below are added to and that gets notified.
        initializeData();
        initializeAdapter();
        ZentriOSBLEManagerSingleton.getInstance();
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        // The connection and receiver must exist before bindService and registerReceiver use them
        // further down. They are rebuilt on every resume because onPause unregisters and unbinds
        // the previous ones.
        initBroadcastManager();
        initServiceConnection();
        initBroadcastReceiver();
        initReceiverIntentFilter();
        // Started as well as bound, so the service's lifetime does not depend only on this
        // fragment's binding, which onPause drops.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));
        mHandler = new Handler();

        Intent bindIntent = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs later and
        // asynchronously, so nothing below may rely on mService being set yet.
        getActivity().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
        initializeData();
        initializeAdapter();

        healthInverters.clear();

        // These lists can be the same objects that Constants holds from an earlier parse. Clearing
        // them here therefore also empties the Constants copies, and the loop below refills both
        // at once.
        inverterStatusArray.clear();
        pvVoltageArray.clear();
        pvCurrentArray.clear();
        pvPowerArray.clear();
        acVoltageArray.clear();
        acCurrentArray.clear();
        acPowerArray.clear();
        temperatureArray.clear();
        inverterPowerGenerationArray.clear();

        // Skipped until a first dump has been parsed and stored in Constants. The two fields then
        // alias the Constants lists rather than copying them.
        if(Constants.getInstance().thirdPageAndFourthPageMultiInverterArray.size() > 0){

            multiInverterArray = Constants.getInstance().thirdPageAndFourthPageMultiInverterArray;
            inverterIdArray = Constants.getInstance().inverterIDArray;


            // Each row is a list of comma-split columns: 0 status, 1 to 3 the PV voltage, PV
            // current and AC voltage keys, 5 AC current, 6 the temperature key and 7 power
            // generation. Column 4 is not read. A row with fewer than eight columns makes get
            // throw IndexOutOfBoundsException.
            for(int y = 0; y<multiInverterArray.size(); y++){
                inverterStatusArray.add(multiInverterArray.get(y).get(0));
                pvVoltageArray.add(multiInverterArray.get(y).get(1));
                pvCurrentArray.add(multiInverterArray.get(y).get(2));
                acVoltageArray.add(multiInverterArray.get(y).get(3));
                acCurrentArray.add(multiInverterArray.get(y).get(5));
                temperatureArray.add(multiInverterArray.get(y).get(6));
                inverterPowerGenerationArray.add(multiInverterArray.get(y).get(7));

                numberOfInverters = inverterStatusArray.size();

            }

            // Here the count is the number of rows. onReceive instead caps the count by the value
            // printed in the dump header.
            howManyNumberOfInverters = inverterStatusArray.size();
            Log.d(TAG, "onResume: how many number of inverters in health fragment 1 ====== " + howManyNumberOfInverters);


            for(int x = 0; x < howManyNumberOfInverters; x++){

                // Celsius branch: the temperature table value is read as an int and converted from
                // Fahrenheit. The subtraction works on a Double, so the division is floating
                // point, e.g. 77 gives (77 - 32) * 5 / 9 = 25.0. The other branch passes the table
                // value unchanged.
                if(Constants.getInstance().getTemperatureUnits() == "˚C"){
                    Log.d(TAG, "onReceive: temperature units1 ========= " + Constants.getInstance().getTemperatureUnits());

                    // a trailing '*' on the power generation value is stripped before parsing
                    if(inverterPowerGenerationArray.get(x).toString().contains("*")){

                        // Arguments in order: id; power generation with its last character cut off
                        // ("12.5*" becomes 12.5); PV voltage, PV current and AC voltage looked up
                        // by their raw strings in VDCTable, ADCTable and VACTable; AC current
                        // divided by 1000 ("2500" becomes 2.5); the status string; and the
                        // temperature.
                        healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                Double.valueOf(inverterPowerGenerationArray.get(x).toString().substring(0, inverterPowerGenerationArray.get(x).toString().length() - 1)),
                                Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                inverterStatusArray.get(x).toString(),
                                Double.valueOf((Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue()) - 32) * 5 / 9)));

                    }else{

                        // Same as above, except that the power generation string is parsed whole,
                        // so Double.valueOf must accept it as it stands.
                        healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                Double.valueOf(inverterPowerGenerationArray.get(x).toString()),
                                Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                inverterStatusArray.get(x).toString(),
                                Double.valueOf((Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue()) - 32) * 5 / 9)));

                    }

                }else{

                    // The two constructor calls below differ from the Celsius ones only in passing
                    // the temperature table value without the Fahrenheit-to-Celsius step.
                    Log.d(TAG, "onReceive: temperature units2 ========= " + Constants.getInstance().getTemperatureUnits());

                    if(inverterPowerGenerationArray.get(x).toString().contains("*")){

                        healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                Double.valueOf(inverterPowerGenerationArray.get(x).toString().substring(0, inverterPowerGenerationArray.get(x).toString().length() - 1)),
                                Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                inverterStatusArray.get(x).toString(),
                                Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue())));

                    }else{

                        healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                Double.valueOf(inverterPowerGenerationArray.get(x).toString()),
                                Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                inverterStatusArray.get(x).toString(),
                                Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue())));

                    }

                }
            }

            // adapter1 was built on the last healthInverters list created above, so notifying it
            // shows the rows just added.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter1.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // After any onResume the receiver and connection are non-null, so these calls undo exactly
        // the registration and binding made there.
        if (mBroadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        if (mConnection != null)
            getActivity().unbindService(mConnection);
    }


    /**
     * this is used to create an empty 'healthInverters' list
     */
    private void initializeData(){
        // Replaces the list object rather than clearing it, so an adapter built earlier keeps the
        // old list; initializeAdapter must follow every call.
        healthInverters = new ArrayList<HealthInverter>();
    }


    public void initBroadcastManager() {
        // Receivers registered on this manager get only broadcasts sent inside this process
        // through LocalBroadcastManager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }


    public void initReceiverIntentFilter() {
        // Only actions listed here reach onReceive. ACTION_SCAN_RESULT is registered but has no
        // case in the switch, so it is ignored.
        mReceiverIntentFilter = new IntentFilter();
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
            public void onServiceConnected(ComponentName className, IBinder service) {
                // cast the IBinder and get the service instance
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                // The binder comes from the service running in this process, so casting it to
                // LocalBinder gives direct access to the service object and its manager.
                mService = binder.getService();
                mZentriOSBLEManager = mService.getManager();

                // The mode and string receive mode are set before the write, and the buffer is
                // emptied, so replies start a fresh accumulation as ACTION_STRING_DATA_READ text.
                mZentriOSBLEManager.setMode(1);

                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
                tempStringLongString.setLength(0);

                // Writes the exit command, ended by a carriage return, as soon as the service is
                // bound.
                mZentriOSBLEManager.writeData("exit\r");
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }


    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED":
                        // The device name is read only for the log. The case marks the link up,
                        // cancels any pending connect timeout on mHandler and asks the service to
                        // set up its callbacks.
                        String DevName = ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        Log.d("Main Activity ", "device name test in action_connected onReceive: " + DevName);
                        mService.initCallbacks();

                        break;

                    case "ACTION_DISCONNECTED":
                        mConnected = false;

                        break;

                    case "ACTION_ERROR":

                        // Only CONNECT_FAILED changes state here. Other error codes fall through
                        // to break without effect.
                        if (ZentriOSBLEService.getErrorCode(intent) == ErrorCode.CONNECT_FAILED) {
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else if (mConnected) {
                                mConnected = false;
                            }
                        }

                        break;

                    case "ACTION_STRING_DATA_READ":

                        String tempString;

                        // Carriage returns are dropped from every chunk before appending. The
                        // buffer then holds only \n breaks, and the split below yields one entry
                        // per line.
                        tempString = new StringBuffer().append(ZentriOSBLEService.getData(intent)).toString().replaceAll("\r","");

                        Log.d("", "fragment 1 before assign string: " + tempString);
                        tempStringLongString.append(tempString);
                        Log.d("tempstringlongstring",": " + tempStringLongString);

                        // the status dump is complete once "END" has arrived
                        if(tempStringLongString.toString().contains("END")){

                            String [] parsingArray = tempStringLongString.toString().replaceAll("\r\n","\n").replaceAll("\r","\n").split("\n");

                            // split returns a fixed-size array, so the lines are copied into an
                            // ArrayList that supports the remove calls below.
                            List<String> parsingArraryMutable = new ArrayList<>();
                            Collections.addAll(parsingArraryMutable, parsingArray);

                            // Lines are compared whole, so "BEGIN" counts only when it stands
                            // alone on a line. lastIndexOf picks the newest one if several dumps
                            // are buffered. Its result is -1 when none exists, and then the parse
                            // is skipped, though the buffer is still emptied afterwards. Example:
                            // BEGIN at index 2 removes three lines.
                            Integer startIndex = parsingArraryMutable.lastIndexOf("BEGIN");

                            // Emptied even when the checks below stop the parse. adapter1 is
                            // notified only at the end of a successful one.
                            healthInverters.clear();

                            if((startIndex < 1000) && (startIndex >= 0)) {
                                // drop everything up to and including the last "BEGIN"
                                for (int p = 0; p <= startIndex; p++) {

                                    // Guards remove(0) from throwing if the list runs out before
                                    // the header is gone.
                                    if (parsingArraryMutable.size() != 0) {
                                        parsingArraryMutable.remove(0);
                                    }
                                }

                                if (parsingArraryMutable.size() != 0) {


                                    // endIndex is the first line that is exactly "END" after the
                                    // header cut, and the loop removes count minus endIndex lines
                                    // from the tail. Example: 15 lines with END at index 13 remove
                                    // 2, leaving indices 0 to 12. With no such line endIndex is -1
                                    // and nothing is removed.
                                    Integer endIndex = parsingArraryMutable.indexOf("END");

                                    Integer parsingArraryMuteableCount = parsingArraryMutable.size();

                                    // drop "END" and everything after it
                                    for (int k = 0; endIndex >= 0 && k < (parsingArraryMuteableCount - endIndex); k++) {
                                        parsingArraryMutable.remove(parsingArraryMutable.size() - 1);
                                    }

                                    // If these are the lists Constants already holds, clearing
                                    // them empties those too; both are stored there again below.
                                    multiInverterArray.clear();
                                    inverterIdArray.clear();

                                    Log.d(TAG, "onReceive: parsingarraymutablecopy ====== " + parsingArraryMutable);

                                    // inverter rows start at line 10; from line 20 on the id and values sit one column further right
                                    for (int k = 10; k < parsingArraryMutable.size(); k++) {
                                        // Example: for a 60-character row at k = 12 the id is
                                        // characters 17 to 21 and the values are characters 23 to
                                        // 58, dropping the last one. At k = 25 the id is
                                        // characters 18 to 21 and the values run from 24 to the
                                        // end. A row shorter than these offsets makes substring
                                        // throw StringIndexOutOfBoundsException.
                                        if(k > 19){
                                            inverterIdArray.add(parsingArraryMutable.get(k).toString().substring(18, 22));
                                            multiInverterArray.add(Arrays.asList(parsingArraryMutable.get(k).toString().substring(24, parsingArraryMutable.get(k).toString().length()).split(",")));

                                        }else{
                                            inverterIdArray.add(parsingArraryMutable.get(k).toString().substring(17, 22));
                                            multiInverterArray.add(Arrays.asList(parsingArraryMutable.get(k).toString().substring(23, parsingArraryMutable.get(k).toString().length()-1).split(",")));

                                        }
                                    }

                                    // Stored by reference, so this fragment and any reader of
                                    // Constants share these list objects until the next parse
                                    // clears and refills them.
                                    Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                                    Constants.getInstance().inverterIDArray = inverterIdArray;

                                    inverterStatusArray.clear();
                                    pvVoltageArray.clear();
                                    pvCurrentArray.clear();
                                    pvPowerArray.clear();
                                    acVoltageArray.clear();
                                    acCurrentArray.clear();
                                    acPowerArray.clear();
                                    temperatureArray.clear();
                                    inverterPowerGenerationArray.clear();

                                    for(int y = 0; y<multiInverterArray.size(); y++){
                                        inverterStatusArray.add(multiInverterArray.get(y).get(0));
                                        pvVoltageArray.add(multiInverterArray.get(y).get(1));
                                        pvCurrentArray.add(multiInverterArray.get(y).get(2));
                                        acVoltageArray.add(multiInverterArray.get(y).get(3));
                                        acCurrentArray.add(multiInverterArray.get(y).get(5));
                                        temperatureArray.add(multiInverterArray.get(y).get(6));
                                        inverterPowerGenerationArray.add(multiInverterArray.get(y).get(7));

                                        numberOfInverters = inverterStatusArray.size();

                                    }

                                    // Published the same way, by reference, so the next onResume
                                    // reads and clears these very objects.
                                    Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;
                                    Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;
                                    Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;
                                    Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;




                                    // Entry 9 of the trimmed list holds the header count.
                                    // Characters from 20 up to but not including the last are
                                    // parsed, so a 23-character entry yields characters 20 and 21.
                                    // Non-numeric text there makes Integer.valueOf throw
                                    // NumberFormatException.
                                    howManyNumberOfInverters = Integer.valueOf(parsingArraryMutable.get(9).substring(20, parsingArraryMutable.get(9).length() - 1));


                                    Log.d(TAG, "onReceive: inverter power generation array ======= " + inverterPowerGenerationArray);


                                    // The bound is the smaller of the header count and the parsed
                                    // rows, e.g. a header of 3 with only 2 rows builds 2 items.
                                    // This keeps get(x) within every column list.
                                    for(int x = 0; x < Math.min(howManyNumberOfInverters, inverterStatusArray.size()); x++){

                                        // Same conversion and constructor arguments as in
                                        // onResume. Celsius converts the table value from
                                        // Fahrenheit; the other branch uses it as is.
                                        if(Constants.getInstance().getTemperatureUnits() == "˚C"){
                                            Log.d(TAG, "onReceive: temperature units1 ========= " + Constants.getInstance().getTemperatureUnits());

                                            if(inverterPowerGenerationArray.get(x).toString().contains("*")){

                                                healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                                        Double.valueOf(inverterPowerGenerationArray.get(x).toString().substring(0, inverterPowerGenerationArray.get(x).toString().length() - 1)),
                                                        Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                                        inverterStatusArray.get(x).toString(),
                                                        Double.valueOf((Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue()) - 32) * 5 / 9)));

                                            }else{

                                                healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                                        Double.valueOf(inverterPowerGenerationArray.get(x).toString()),
                                                        Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                                        inverterStatusArray.get(x).toString(),
                                                        Double.valueOf((Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue()) - 32) * 5 / 9)));

                                            }

                                        }else{

                                            Log.d(TAG, "onReceive: temperature units2 ========= " + Constants.getInstance().getTemperatureUnits());

                                            if(inverterPowerGenerationArray.get(x).toString().contains("*")){

                                                healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                                        Double.valueOf(inverterPowerGenerationArray.get(x).toString().substring(0, inverterPowerGenerationArray.get(x).toString().length() - 1)),
                                                        Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                                        inverterStatusArray.get(x).toString(),
                                                        Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue())));

                                            }else{

                                                healthInverters.add(new HealthInverter(inverterIdArray.get(x).toString(),
                                                        Double.valueOf(inverterPowerGenerationArray.get(x).toString()),
                                                        Double.valueOf(Constants.getInstance().VDCTable.get(pvVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().ADCTable.get(pvCurrentArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Constants.getInstance().VACTable.get(acVoltageArray.get(x).toString()).doubleValue()),
                                                        Double.valueOf(Double.valueOf(acCurrentArray.get(x).toString()) / 1000.0),
                                                        inverterStatusArray.get(x).toString(),
                                                        Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(x).toString()).intValue())));

                                            }

                                        }
                                    }

                                    // LocalBroadcastManager delivers onReceive on the main thread,
                                    // and runOnUiThread keeps the notify on that thread as well.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter1.notifyDataSetChanged();
                                        }
                                    });

                                }
                            }

                            // Reached after every "END", parsed or not, so a malformed dump is
                            // discarded instead of being re-parsed with the next chunk.
                            parsingArraryMutable.clear();
                            tempStringLongString.setLength(0);
                        }

                        // Once the buffer holds a '>', it is wiped after the checks below. A dump
                        // therefore has to reach "END" in the buffer before a '>' arrives, or its
                        // text is lost.
                        if(tempStringLongString.toString().contains(">")){
                            // After "save done" the buffer is emptied and the exit command is
                            // written again. "exit done" sends nothing.
                            if(tempStringLongString.toString().contains("save done")){
                                tempStringLongString.setLength(0);
                                mZentriOSBLEManager.writeData("exit\r");
                            }

                            if(tempStringLongString.toString().contains("exit done")){
                                tempStringLongString.setLength(0);
                            }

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




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

    }


    /**
     * this is used to initiate the adapter and assign to the 'mRecyclerView'
     */

    public RVAdapter1 adapter1;

    private void initializeAdapter(){
        // Built on whatever list initializeData last created. Every caller in this class runs
        // initializeData right before it, so the adapter and the list that onResume and onReceive
        // fill are always the same pair.
        adapter1 = new RVAdapter1(healthInverters);
        mRecyclerView.setAdapter(adapter1);
    }

    /**
     * Null until initializeData first runs in onActivityCreated; each later call swaps in a new
     * list.
     */
    private List<HealthInverter> healthInverters;

    /**
     * Number of rows turned into HealthInverter items: the row count in onResume, or the header
     * count in onReceive.
     */
    int howManyNumberOfInverters;
    /**
     * These column lists are shared with Constants by reference. onResume points
     * multiInverterArray and inverterIdArray at the Constants lists, and onReceive stores all of
     * them back there, so clearing one in this fragment clears what Constants exposes too.
     */
    public List<List<String>> multiInverterArray = new ArrayList<>();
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


    protected Activity mActivity;

    KProgressHUD progressHUD;

}
