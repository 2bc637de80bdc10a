/*
 * Runs a health check on a solar regulator over Bluetooth and shows per-inverter readings parsed
 * from its text replies. Confirming the button's dialog sends "$" through the transport that the
 * regulator version selects, then repeats it every 10 seconds on a Timer. Replies from the Zentri
 * service's local broadcasts and from BGX system broadcasts are appended to one shared buffer and
 * passed to processDataThroughPLXBluetoothLib. That method decodes a complete BEGIN…END report
 * into parallel field lists, publishes them to Constants, rebuilds the rows, and answers '>'
 * prompts with unlock, exit or a resend. onResume restores rows, registers and binds everything,
 * and onPause releases it.
 */
package com.drarador.ThirdTab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Two threads touch the same state here. The broadcast receivers run on the main thread, while the
 * Timer task runs on the Timer's own thread and clears tempStringLongString and sends commands
 * from there. After a decode, the parsed field lists are the same list objects as those assigned
 * into the Constants singleton, so clearing one here also empties the copy held in Constants.
 */
public class HealthFragment1LegionThree extends Fragment {

    Button healthcheckbutton;
    private static String TAG = HealthFragment1LegionThree.class.getSimpleName();
    private RecyclerView mRecyclerView;
    public RVAdapterLegionThree adapterLegionThree;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ZentriOSBLEService mService;
    private AlertDialog alert11;
    private BroadcastReceiver bgxReceiver;
    private Handler mHandler;
    private static final long SCAN_PERIOD = 30000;
    private Runnable startScanningRunnable;
    private Runnable mStopScanTask;
    private Runnable mConnectTimeoutTask;
    private static final String PATTERN_MAC_ADDRESS =
            "(\\p{XDigit}{2}:){5}\\p{XDigit}{2}";
    private static final int BLE_ENABLE_REQ_CODE = 1;
    private static final int LOC_ENABLE_REQ_CODE = 2;
    private static final String LOC_PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final long CONNECT_TIMEOUT_MS = 30000;
    private List<HealthInverter> healthInverters;
    private List<HealthInverterWithBCLegionThree> healthInverterWithBCLegionThree;
    private List<HealthInverterWithoutBCLegionThree> healthInverterWithoutBCLegionThree;
    /**
     * Holds the rows shown by the list and is passed to the adapter in initializeAdapter. The code
     * here adds rows only to this third list and then asks the adapter to refresh; the other two
     * lists stay empty.
     */
    private List<HealthInverterWithOrWithoutBCLegionThree> healthInverterWithOrWithoutBCLegionThree;
    private List<String> inverterIDs = new ArrayList<>();
    private boolean mBound = false;
    private boolean mConnecting = false;
    private boolean mConnected  = false;
    int inverterTableId = 0;
    String name = "";
    /**
     * Accumulates reply text from both Bluetooth paths until a full report or a prompt is
     * recognised. It is emptied before each command is sent, after a report in range is handled,
     * and after any prompt containing '>' is handled. When a report is not yet usable, it is cut
     * back to its last BEGIN.
     */
    StringBuffer tempStringLongString = new StringBuffer("");
    int numberOfInverters = 0;
    private IntentFilter mReceiverIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Holds raw decoded entries in report order, one list of field strings per entry. An entry
     * built from a single Inv line has nine values. An entry built from a BC line joined with the
     * Inv line after it has eighteen, with BC fields at 0–8 and inverter fields at 9–17.
     */
    public List<List<String>> multiInverterArray = new ArrayList<List<String>>();
    /**
     * Runs parallel to multiInverterArray. A plain inverter entry has a six-character id; a BC
     * entry has twelve characters, the BC line's six first and the following Inv line's six after
     * them. Row building splits on that length.
     */
    public List<String> inverterIdArray = new ArrayList<String>();
    /**
     * These per-field lists are filled in step, one element per entry, so index i in every list
     * and in inverterIdArray refers to the same entry. Row building relies on that alignment.
     */
    public List<String> inverterStatusArray = new ArrayList<String>();
    public List<String> inverterSignalArray = new ArrayList<String>();
    public List<String> pvVoltageArray = new ArrayList<String>();
    public List<String> pvCurrentArray = new ArrayList<String>();
    public List<String> pvPowerArray = new ArrayList<String>();
    public List<String> acVoltageArray = new ArrayList<String>();
    public List<String> acCurrentArray = new ArrayList<String>();
    public List<String> acPowerArray = new ArrayList<String>();
    public List<String> temperatureArray = new ArrayList<String>();
    public List<String> inverterPowerGenerationArray = new ArrayList<String>();
    /**
     * For entries without a BC line, each BC list gets "-1" so the BC lists stay the same length
     * as the inverter lists.
     */
    public List<String> bcModeArray = new ArrayList<String>();
    public List<String> bcSignalArray = new ArrayList<String>();
    public List<String> bcPotentialArray = new ArrayList<String>();
    public List<String> bcCurrentArray = new ArrayList<String>();
    public List<String> bcCurrentSignalArray = new ArrayList<String>();
    public List<String> bcChargeLevelArray = new ArrayList<String>();
    public List<String> bcChargingArray = new ArrayList<String>();
    public List<String> bcTemperatureArray = new ArrayList<String>();
    public List<String> bcChargeWatt = new ArrayList<String>();
    /**
     * Holds the last command sent ("$", "unlock" or "exit"). An unrecognised prompt resends it.
     */
    String currentCommands = "";
    /**
     * Counts resends for unrecognised prompts. It rises to 3 and goes back to 0 only on the fourth
     * unrecognised prompt, which also clears currentCommands.
     */
    int retry = 0;
    /**
     * Holds the regulator address, read from Constants on each resume. Only the BGX send path uses
     * it.
     */
    String deviceAddress = "";
    protected Activity mActivity;
    /**
     * Counts runs of task since the last Yes; the fifth run drops the Zentri link.
     */
    int counter = 0;
    /**
     * A cancelled Timer can't take new tasks, so the Yes handler replaces it with a new one before
     * scheduling. Both the CONFIGURATION MODE reply and onDestroy cancel it.
     */
    Timer timer = new Timer();
    /**
     * Polls the regulator by resending "$". On its fifth run after Yes it disconnects the Zentri
     * manager, stops local broadcasts and unbinds the service; that is about 40 seconds in, since
     * the first run is immediate and runs are 10 seconds apart. Runs after the fifth keep sending
     * "$" until the timer is cancelled.
     */
    TimerTask task = new TimerTask()
    {
        @Override
        public void run()
        {
            // Clearing first means the next report or prompt is parsed without text left from an
            // earlier reply.
            tempStringLongString.setLength(0);
            sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
            currentCommands = "$";
            counter++;

            // Only the fifth run matches, so the teardown happens once per Yes; counter keeps
            // rising after it.
            if(counter == 5)
            {
                // Only the Zentri link is closed here; the BGX path gets no disconnect call.
                mZentriOSBLEManager.disconnect(true);
                mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
                // mConnection is nulled after unbinding so onPause does not unbind a second time,
                // which would throw.
                if (mConnection != null)
                {
                    getActivity().unbindService(mConnection);
                    mConnection = null;
                }
            }
        }
    };

    /**
     * Set by initServiceConnection on each resume and nulled after unbinding; a null value means
     * no binding is held.
     */
    private ServiceConnection mConnection;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Taken from the singleton when the view is made and on resume, then replaced by the service's
     * manager once the bind completes. The AMS send path writes through it.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    private Dialog mPermissionRationaleDialog;
    KProgressHUD progressHUD;
    /**
     * Holds the inverter count used to limit rows. It comes from the report's count line when that
     * parses and otherwise from the number of decoded status entries; onResume sets it to the
     * status count.
     */
    int howManyNumberOfInverters;
    /**
     * Printed before and after the buffer dump in the log so the block stands out.
     */
    String starlog = "\n" +
            "****************************************************************\n" +
            "****************************************************************\n";

    long startTime;
    long endTime;

    /**
     * Inflates the layout, wires the health-check button and sets up the list with a vertical
     * LinearLayoutManager. The adapter itself is attached later in onResume, once the row lists
     * exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.health_fragment_one_legionthree, container, false);
        healthcheckbutton = view.findViewById(R.id.third_page_testsystem_button_legionthree);
        healthcheckbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The check only starts when Constants marks the regulator as connected; otherwise
                // a dialog asks the user to connect and nothing is sent.
                if(Constants.getInstance().connectedOrNot)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("System Heath Check will temporarily disable Solar Regulation services. Please stay within 20ft of Solar Regulator for best wireless performance until the test is complete. Are you sure you want to proceed?");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Yes</font>"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            tempStringLongString.setLength(0);

                            // This send, plus the timer's immediate first run below, means "$"
                            // goes out twice at the start.
                            sendingStringThroughPLXBluetoothLib(getContext(), "$\r", deviceAddress);
                            currentCommands = "$";
                            // Any earlier schedule is cancelled and a new Timer is created, since
                            // a cancelled Timer rejects new tasks. counter restarts so the
                            // teardown in task comes on the fifth run of this schedule.
                            timer.cancel();
                            timer = new Timer();
                            counter = 0;
                            // The wrapper delegates to the single task field, because a TimerTask
                            // can be scheduled only once and task itself could not go on a second
                            // Timer. The first run is at 0 ms, then one every 10 000 ms.
                            timer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    task.run();
                                }
                            }, 0, 10*1000);
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(Html.fromHtml("<font color='#FF0000'>No</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    // Kept in alert11 so onDestroy can dismiss whichever dialog was shown last.
                    alert11 = builder.create();
                    alert11.show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("This operation need a connection to your solar system, Please connect to your Solar Regulator.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Ok</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    alert11 = builder.create();
                    alert11.show();
                }
            }
        });
        // setHasFixedSize lets RecyclerView skip resizing itself when rows change, since its size
        // does not depend on the adapter's content.
        mRecyclerView = view.findViewById(R.id.health_one_recycler_view_legionthree);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starting with the singleton's manager gives a send made before the service binds a
        // manager to use.
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.getInstance().zentriOSBLEManager;
        return view;
    }

    /**
     * Creates fresh row lists before onResume; onResume replaces them again and builds the adapter
     * over those.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initializeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Restores the last report from Constants into rows, registers the BGX receiver, builds and
     * registers the local receiver, and starts and binds the Zentri service. Everything registered
     * here is undone in onPause, so each resume creates a new receiver and service connection.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Reading the address on every resume means a change made in Constants while paused is
        // used for the next send.
        deviceAddress = Constants.getInstance().deviceAddress;
        // getBroadcastReceiver also stores the receiver in bgxReceiver; the assignment here keeps
        // the same object.
        bgxReceiver = getBroadcastReceiver();
        getActivity().registerReceiver(bgxReceiver, getIntentFilter());
        // Starts the connection signal at 4. Decoding raises it only while it is below 3, so from
        // 4 it stays unchanged.
        Constants.getInstance().connectedsignall = 4;
        tempStringLongString.setLength(0);
        initializeData();

        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.getInstance().zentriOSBLEManager;

        initializeData();
        healthInverters.clear();
        healthInverterWithBCLegionThree.clear();
        healthInverterWithoutBCLegionThree.clear();
        healthInverterWithOrWithoutBCLegionThree.clear();

        // The adapter must be built after the lists are replaced, so that the lists it is given
        // are the ones rows are added to below.
        initializeAdapter();

        inverterStatusArray.clear();
        pvVoltageArray.clear();
        pvCurrentArray.clear();
        pvPowerArray.clear();
        acVoltageArray.clear();
        acCurrentArray.clear();
        acPowerArray.clear();
        inverterPowerGenerationArray.clear();

        // Rows are rebuilt only when an earlier decode stored inverter ids; otherwise the list
        // stays empty until a report is decoded.
        if (Constants.getInstance().inverterIDArray.size()>0)
        {
            // Both fields now refer to the Constants lists themselves, so the clear calls made
            // when the next report is decoded empty those shared lists too.
            multiInverterArray = Constants.getInstance().thirdPageAndFourthPageMultiInverterArray;
            inverterIdArray = Constants.getInstance().inverterIDArray;

            int size = multiInverterArray.size();

            for(int i = 0; i < size; i++)
            {
                // More than ten values marks a BC+Inv entry. Such an entry must have more than
                // seventeen values to be read up to index 17; an entry of eleven to seventeen
                // values adds nothing.
                if(multiInverterArray.get(i).size() > 10)
                {
                    if(multiInverterArray.get(i) != null && multiInverterArray.get(i).size() > 17)
                    {
                        // BC fields come from indices 0–5 in list order, then charge watt from 6,
                        // temperature from 7 and charging from 8.
                        bcModeArray.add(multiInverterArray.get(i).get(0));
                        bcSignalArray.add(multiInverterArray.get(i).get(1));
                        bcPotentialArray.add(multiInverterArray.get(i).get(2));
                        bcCurrentArray.add(multiInverterArray.get(i).get(3));
                        bcCurrentSignalArray.add(multiInverterArray.get(i).get(4));
                        bcChargeLevelArray.add(multiInverterArray.get(i).get(5));
                        bcChargingArray.add(multiInverterArray.get(i).get(8));
                        bcTemperatureArray.add(multiInverterArray.get(i).get(7));
                        bcChargeWatt.add(multiInverterArray.get(i).get(6));

                        // Inverter fields start at index 9. Index 14 is not read, and
                        // acCurrentArray takes index 15.
                        inverterStatusArray.add(multiInverterArray.get(i).get(9));
                        inverterSignalArray.add(multiInverterArray.get(i).get(10));
                        pvVoltageArray.add(multiInverterArray.get(i).get(11));
                        pvCurrentArray.add(multiInverterArray.get(i).get(12));
                        acVoltageArray.add(multiInverterArray.get(i).get(13));
                        acCurrentArray.add(multiInverterArray.get(i).get(15));
                        temperatureArray.add(multiInverterArray.get(i).get(16));
                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(17));
                        numberOfInverters = inverterStatusArray.size();
                    }
                }
                else
                {
                    // Reads a nine-value Inv entry: status 0, signal 1, PV voltage 2, PV current
                    // 3, AC voltage 4, AC current 6, temperature 7, generation 8. Index 5 is not
                    // read.
                    if(multiInverterArray.get(i) != null && multiInverterArray.get(i).size() > 0)
                    {
                        inverterStatusArray.add(multiInverterArray.get(i).get(0));
                        inverterSignalArray.add(multiInverterArray.get(i).get(1));
                        pvVoltageArray.add(multiInverterArray.get(i).get(2));
                        pvCurrentArray.add(multiInverterArray.get(i).get(3));
                        acVoltageArray.add(multiInverterArray.get(i).get(4));
                        acCurrentArray.add(multiInverterArray.get(i).get(6));
                        temperatureArray.add(multiInverterArray.get(i).get(7));
                        inverterPowerGenerationArray.add(multiInverterArray.get(i).get(8));
                        numberOfInverters = inverterStatusArray.size();

                        bcModeArray.add("-1");
                        bcSignalArray.add("-1");
                        bcPotentialArray.add("-1");
                        bcCurrentArray.add("-1");
                        bcCurrentSignalArray.add("-1");
                        bcChargeLevelArray.add("-1");
                        bcChargingArray.add("-1");
                        bcTemperatureArray.add("-1");
                        bcChargeWatt.add("-1");
                    }
                }
            }

            // Each field list is swapped for its Constants copy when that copy is non-empty, so
            // rows use the lists stored by the last decode rather than the values just rebuilt.
            if(Constants.getInstance().inverterIDArray.size() != 0)
                 inverterIdArray = Constants.getInstance().inverterIDArray;

            if(Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.size() != 0)
                inverterStatusArray = Constants.getInstance().thirdPageAndFourthPageInverterStatusArray;

            if(Constants.getInstance().thirdPageAndFourthPageInverterSignalArray.size() != 0)
                inverterSignalArray = Constants.getInstance().thirdPageAndFourthPageInverterSignalArray;

            if(Constants.getInstance().thirdPageAndFourthPagePvVoltageArray.size() != 0)
                pvVoltageArray = Constants.getInstance().thirdPageAndFourthPagePvVoltageArray;

            if(Constants.getInstance().thirdPageAndFourthPagePvCurrentArray.size() != 0)
                pvCurrentArray = Constants.getInstance().thirdPageAndFourthPagePvCurrentArray;

            if(Constants.getInstance().thirdPageAndFourthPageAcVoltageArray.size() != 0)
                acVoltageArray = Constants.getInstance().thirdPageAndFourthPageAcVoltageArray;

            if(Constants.getInstance().thirdPageAndFourthPageAcCurrentArray.size() != 0)
                acCurrentArray = Constants.getInstance().thirdPageAndFourthPageAcCurrentArray;

            if(Constants.getInstance().thirdPageAndFourthPageTemperatureArray.size() != 0)
                temperatureArray = Constants.getInstance().thirdPageAndFourthPageTemperatureArray;

            if(Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray.size() != 0)
                inverterPowerGenerationArray = Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcModeArray.size() != 0)
                bcModeArray = Constants.getInstance().thirdPageAndFourthPageBcModeArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcSignalArray.size() != 0)
                bcSignalArray = Constants.getInstance().thirdPageAndFourthPageBcSignalArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcPotentialArray.size() != 0)
                bcPotentialArray = Constants.getInstance().thirdPageAndFourthPageBcPotentialArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcCurrentArray.size() != 0)
                bcCurrentArray = Constants.getInstance().thirdPageAndFourthPageBcCurrentArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcCurrentSignArray.size() != 0)
                bcCurrentSignalArray = Constants.getInstance().thirdPageAndFourthPageBcCurrentSignArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcChargeLevelArray.size() != 0)
                bcChargeLevelArray = Constants.getInstance().thirdPageAndFourthPageBcChargeLevelArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcChargingArray.size() != 0)
                bcChargingArray = Constants.getInstance().thirdPageAndFourthPageBcChargingArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcTemperatureArray.size() != 0)
                bcTemperatureArray = Constants.getInstance().thirdPageAndFourthPageBcTemperatureArray;

            if(Constants.getInstance().thirdPageAndFourthPageBcChargeWattArray.size() != 0)
                bcChargeWatt = Constants.getInstance().thirdPageAndFourthPageBcChargeWattArray;

            // The row count follows the status list, so every other list read in the loop must be
            // at least this long.
            howManyNumberOfInverters = inverterStatusArray.size();

            for(int i = 0; i < howManyNumberOfInverters; i++)
            {
                // Both branches of this unit check pass the same arguments, so the unit setting
                // does not change the row. Temperature comes from temperatureTable in either case.
                if (Constants.getInstance().getTemperatureUnits().equals("˚C"))
                {
                    // An id longer than six characters is a combined BC id. substring(6) is the
                    // inverter part shown as the id, and the first six characters are the BC part.
                    if(inverterIdArray.get(i).length() > 6)
                    {
                        // Converts raw strings to display values. PV voltage, PV current and AC
                        // voltage go through the LegionThree lookup tables keyed by the raw
                        // string, AC current is divided by 1000, and temperature goes through
                        // temperatureTable truncated to an int. BC current is raw/255*15 (102
                        // gives 6.0), BC potential is raw/255*30 formatted to one decimal (170
                        // gives "20.0"), and BC temperature is raw minus 128 (153 gives 25.0).
                        healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                bcSignalArray.get(i).toString(),
                                inverterIdArray.get(i).toString().substring(6),
                                inverterIdArray.get(i).toString().substring(0, 6),
                                Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                Double.valueOf(bcChargingArray.get(i).toString()),
                                Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString())/1000.00),
                                Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                inverterStatusArray.get(i).toString(),
                                Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                //------------bc value
                                bcModeArray.get(i).toString(),
                                Double.valueOf(Double.valueOf(bcCurrentArray.get(i).toString())/255.000 * 15.000),
                                bcChargeLevelArray.get(i).toString(),
                                String.format("%.1f",Double.valueOf(Double.valueOf(bcPotentialArray.get(i))/255.000 * 30.00)),
                                Double.valueOf(Double.valueOf(bcTemperatureArray.get(i).toString()) - 128.0000)));
                    }
                    else
                    {
                        // For a plain inverter the id is used whole and the BC fields get empty
                        // strings and zeros, so the "-1" placeholders are never converted.
                        healthInverterWithOrWithoutBCLegionThree.add( new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                "",
                                inverterIdArray.get(i).toString(),
                                "",
                                Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                0.0000, // charging watt
                                Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString())/1000.00),
                                Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                inverterStatusArray.get(i).toString(),
                                Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                //-------------bc value
                                "",
                                0.0000,
                                "",
                                "",
                                0.0000));
                    }
                }
                else
                {
                    if (inverterIdArray.get(i).length() > 6)
                    {
                        healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                bcSignalArray.get(i).toString(),
                                inverterIdArray.get(i).toString().substring(6),
                                inverterIdArray.get(i).toString().substring(0, 6),
                                Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                Double.valueOf(bcChargingArray.get(i).toString()),
                                Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString())/1000.00),
                                Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                inverterStatusArray.get(i).toString(),
                                Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                //------------bc self
                                bcModeArray.get(i).toString(),
                                Double.valueOf(Double.valueOf(bcCurrentArray.get(i).toString())/255.000 * 15.000),
                                bcChargeLevelArray.get(i).toString(),
                                String.format("%.1f",Double.valueOf(Double.valueOf(bcPotentialArray.get(i))/255.000 * 30.00)),
                                Double.valueOf(Double.valueOf(bcTemperatureArray.get(i).toString()) - 128.0000)));
                    } else
                        {
                            healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                    "",
                                    inverterIdArray.get(i).toString(),
                                    "",
                                    Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                    0.0000,
                                    Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                    Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                    Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString())/1000.00),
                                    Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                    inverterStatusArray.get(i).toString(),
                                    Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                    "",
                                    0.0000,
                                    "",
                                    "",
                                    0.0000));
                        }
                }
            }

            // Rows were added to the list given to the adapter in initializeAdapter, so a data-set
            // refresh is what makes them appear.
            adapterLegionThree.notifyDataSetChanged();
            adapterLegionThree.notifyDataSetChanged();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapterLegionThree.notifyDataSetChanged();
                }
            });
        }

        // These four calls must run before the bind and registration below: bindService needs the
        // new mConnection, and registerReceiver needs the manager, receiver and filter.
        initBroadcastManager();

        initServiceConnection();

        initBroadcastReceiver();

        initReceiverIntentFilter();

        // Starting the service as well as binding it keeps it running after onPause unbinds.
        getActivity().startService(new Intent(getActivity(), ZentriOSBLEService.class));
        mHandler = new Handler();

        Intent intent = new Intent(getActivity(), ZentriOSBLEService.class);
        // BIND_AUTO_CREATE creates the service if needed. The manager is replaced in
        // onServiceConnected, which arrives later on the main thread, so a send made before that
        // uses the singleton's manager.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mReceiverIntentFilter);
    }

    /**
     * Undoes what onResume registered. mConnection is checked and nulled because task may already
     * have unbound the service after its fifth run.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBroadcastReceiver != null)
        {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (bgxReceiver != null)
        {
            getActivity().unregisterReceiver(bgxReceiver);
        }
        if (mConnection != null)
        {
            getActivity().unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * Replaces all four row lists with new empty ones; initializeAdapter must run afterwards so
     * the adapter is built over the new lists.
     */
    private void initializeData()
    {
        healthInverters = new ArrayList<>();
        healthInverterWithBCLegionThree = new ArrayList<>();
        healthInverterWithoutBCLegionThree = new ArrayList<>();
        healthInverterWithOrWithoutBCLegionThree = new ArrayList<>();
    }

    /**
     * Using the application context means the manager is not tied to this activity.
     */
    public void initBroadcastManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Lists the actions the Zentri service broadcasts locally. ACTION_SCAN_RESULT is registered
     * but has no case in the receiver, so it is ignored.
     */
    public void initReceiverIntentFilter() {
        mReceiverIntentFilter = new IntentFilter();
        mReceiverIntentFilter.addAction("ACTION_SCAN_RESULT");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_CONNECTED");
        mReceiverIntentFilter.addAction("ACTION_DISCONNECTED");
        mReceiverIntentFilter.addAction("ACTION_ERROR");
        mReceiverIntentFilter.addAction("ACTION_STRING_DATA_READ");
    }

    /**
     * A new connection object is made on each resume because onPause nulls the previous one after
     * unbinding.
     */
    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // The cast to LocalBinder works only because the service runs in this process and
                // returns that binder.
                ZentriOSBLEService.LocalBinder binder = (ZentriOSBLEService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;

                // call getManager on the service to get the ZentriOSBLEManager
                mZentriOSBLEManager = mService.getManager();
                mZentriOSBLEManager.setMode(1);
                // String receive mode delivers incoming data as ACTION_STRING_DATA_READ text,
                // which is what the buffer parsing expects.
                mZentriOSBLEManager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;
            }
        };
    }

    /**
     * Handles the Zentri service's local broadcasts: it sets connection flags, feeds text data to
     * the parser, and turns errors into a dialog that leads back to the connect screen.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override

            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_CONNECTED":
                        ZentriOSBLEService.getData(intent);
                        mConnected = true;
                        // Removing the connect timeout stops it firing once connected. mService
                        // must already be set by onServiceConnected before initCallbacks is
                        // called.
                        mHandler.removeCallbacks(mConnectTimeoutTask);
                        // Also good place to start initializing the ZentriOS callbacks!
                        mService.initCallbacks();
                        break;
                    case "ACTION_DISCONNECTED":
                        mConnected = false;
                        break;
                    case "ACTION_STRING_DATA_READ":
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(ZentriOSBLEService.getData(intent));
                        String myStringbf = stringBuffer.toString();
                        // Carriage returns are stripped before the chunk joins the buffer; the
                        // parser then checks the whole buffer, not just this chunk.
                        myStringbf = myStringbf.replaceAll("\r", "");
                        tempStringLongString.append(myStringbf);
                        processDataThroughPLXBluetoothLib(context,deviceAddress, intent, stringBuffer);
                        break;
                    case "ACTION_ERROR":
                        // Every error action shows the dropped-connection dialog; only
                        // CONNECT_FAILED also updates the connection flags.
                        ErrorCode errorCode = ZentriOSBLEService.getErrorCode(intent);
                        if (errorCode == ErrorCode.CONNECT_FAILED) {
                            // See if this error occurred during the BLE connection process.
                            if (!mConnected && mConnecting) {
                                mConnecting = false;
                            } else {
                                mConnected = false;
                            }
                        }

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Connection has dropped. Please ensure you’re within 20ft of Solar Regulator for best performance.");
                        builder1.setCancelable(false);
                        builder1.setNegativeButton(Html.fromHtml("<font color='#FF0000'>Ok</font>"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Ok starts ConnectPageActivity so the user can reconnect; this
                                // receiver stays registered until onPause.
                                Intent intent2 = new Intent(getActivity(), ConnectPageActivity.class);
                                startActivity(intent2);
                            }
                        });
                        alert11 = builder1.create();
                        alert11.show();
                        break;
                }
            }
        };
    }

    /**
     * Builds the receiver for BGXpressService's system broadcasts. Received data goes to the same
     * buffer and parser as the Zentri path, and connection status values are only logged. Scan
     * results and unlisted actions return early, before the status check.
     */
    private BroadcastReceiver getBroadcastReceiver()
    {
        bgxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action)
                {
                    // Discovery events end here and skip the status logging after the switch.
                    case "com.silabs.bgx.intent.scan-device-discovered":
                        return;

                    // Breaks out so the status extra is read and logged below.
                    case "com.silabs.bgx.intent.connection-status-change":
                        break;

                    case "com.silabs.bgx.intent.data-received":
                        StringBuffer stringBuffer1 = new StringBuffer();
                        stringBuffer1.append(intent.getStringExtra("data"));
                        String receivedString = stringBuffer1.toString();
                        receivedString = receivedString.replaceAll("\r", "");
                        // A one-character chunk, such as a prompt character, is always appended. A
                        // longer chunk is skipped only when it equals the whole buffer, so a
                        // repeated delivery of the first chunk is added once.
                        if( receivedString.length() == 1)
                        {
                            tempStringLongString.append(receivedString);
                        }
                        else if(!tempStringLongString.toString().equals(receivedString))
                        {
                            tempStringLongString.append(receivedString);
                        }
                        Log.d("before assign string", "BGX received string ------ " + receivedString);
                        Log.d("before assign string", "BGX before received string device address ------ " + deviceAddress);
                        // After the chunk is handed to the parser, control falls into the bus mode
                        // case, logs, and then reaches the status check.
                        processDataThroughPLXBluetoothLib(context,deviceAddress, intent, stringBuffer1);
                        // falls through to the bus mode logging
                    case "com.silabs.bgx.intent.mode-state-change":
                        Log.d("bgx_dbg","BGX Bus Mode Change");
                        Log.d("before set bus mode", "device address -------- " + deviceAddress);
                        break;
                    default:
                        return;
                }
                // This runs only for status-change, data and mode-change broadcasts. A missing
                // extra gives null and nothing is logged.
                BGX_CONNECTION_STATUS s = (BGX_CONNECTION_STATUS) intent.getSerializableExtra("bgx-connection-status");
                if (s != null) {
                    switch (s) {
                        case CONNECTED:
                            Log.d("BGX Connected", "successful");
                            break;
                        case CONNECTING:
                            Log.d("BGX Connecting","successful");
                            break;
                        case DISCONNECTING:
                            Log.d("BGX Disconnecting","successful");

                            break;
                        case DISCONNECTED:
                            Log.d("BGX Disconnected","successful");
                            break;
                        case INTERROGATING:
                            Log.d("BGX Interrogating","successful");

                            break;
                        default:
                            Log.d("BGX unknow state","unknow connection state");
                            // unknown bluetooth connection state received
                            break;
                    }
                }
            }};
        return  bgxReceiver;
    }
    /**
     * Lists every action this receiver is registered for. Actions without a case in the receiver
     * reach its default and return without effect.
     */
    private IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.silabs.bgx.intent.scan-device-discovered");
        filter.addAction("com.silabs.bgx.intent.connection-status-change");
        filter.addAction("com.silabs.bgx.intent.scan-mode-change");
        filter.addAction("com.silabs.bgx.intent.data-received");
        filter.addAction("com.silabs.bgx.action.CancelConnection");
        filter.addAction("com.silabs.bgx.action.Connect");
        filter.addAction("com.silabs.bgx.action.Disconnect");
        filter.addAction("com.silabs.bgx.action.ReadBusMode");
        filter.addAction("com.silabs.bgx.action.StartScan");
        filter.addAction("com.silabs.bgx.action.WriteBusMode");
        filter.addAction("com.silabs.bgx.intent.mode-state-change");
        filter.addAction("com.silabs.bgx.busmode.password.required");
        filter.addAction("com.silabs.bgx.action.WriteSerialData");
        return filter;
    }

        /**
         * Routes a command by Constants.solarRegulatorVersion: "AMS" writes through the Zentri
         * manager, "BGX" sends through BGXpressService with the given address, and any other value
         * sends nothing. Callers add the "\r" terminator themselves.
         */
        private void sendingStringThroughPLXBluetoothLib(Context context, String sendingString, String deviceAddress)
    {

        if(Constants.getInstance().solarRegulatorVersion.equals("AMS"))
        {
            mZentriOSBLEManager.writeData(sendingString);
        }
        else if(Constants.getInstance().solarRegulatorVersion.equals("BGX"))
        {
            BGXpressService.startActionBGXWriteMessage(context, sendingString, deviceAddress);
        }
    }

    /**
     * Runs after every received chunk, on the whole buffer so far. When the buffer holds END and
     * each report label exactly once, it cuts out the lines between the last BEGIN and the next
     * END, decodes the entries, publishes them to Constants and rebuilds the rows. Then,
     * separately, any '>' in what remains is treated as a prompt and answered according to its
     * text.
     */
    private void processDataThroughPLXBluetoothLib(Context context, String deviceAddress, Intent intent, StringBuffer stringBuffer)
    {
        // Each label must appear exactly once, so a buffer holding two reports, or a report with
        // repeated chunks, is not decoded. The colons keep labels apart: "Today Energy Produced:"
        // does not match inside "Today Energy Produced Hour:", so each counts once.
        if (tempStringLongString.toString().contains("END")
                && tempStringLongString.toString().contains("Current Production")
                && checkSubstringOnlyAppearOnce("Current Production:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Current Consumption")
                && checkSubstringOnlyAppearOnce("Current Consumption:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Current Charging:")
                && checkSubstringOnlyAppearOnce("Current Charging:", tempStringLongString.toString())
                && tempStringLongString.toString().contains("Today Peak Power:")
                && checkSubstringOnlyAppearOnce("Today Peak Power:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Today Energy Produced:")
                && checkSubstringOnlyAppearOnce("Today Energy Produced:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Today Energy Produced Hour:")
                && checkSubstringOnlyAppearOnce("Today Energy Produced Hour:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Month Energy Produced:")
                && checkSubstringOnlyAppearOnce("Month Energy Produced:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Month Energy Produced Day:")
                && checkSubstringOnlyAppearOnce("Month Energy Produced Day:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Year Energy Produced:")
                && checkSubstringOnlyAppearOnce("Year Energy Produced:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Year Energy Produced Month:")
                && checkSubstringOnlyAppearOnce("Year Energy Produced Month:" ,tempStringLongString.toString())
                && tempStringLongString.toString().contains("Number of Inverters:")
                && checkSubstringOnlyAppearOnce("Number of Inverters:" ,tempStringLongString.toString())
                )
        {
            // The connection signal climbs by one per decoded report and is capped at 3.
            if(Constants.getInstance().connectedsignall < 3)
            {
                int iWillBeIncrease = Constants.getInstance().connectedsignall;
                Constants.getInstance().connectedsignall++;
            }
            // Normalising \r\n and lone \r to \n lets a single split give one element per line.
            String[] arr = tempStringLongString.toString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");

            List<String> wordList = new ArrayList<String>();
            Collections.addAll(wordList, arr);


            // lastIndexOf matches whole lines equal to BEGIN or END, so the most recent report is
            // chosen. The bounds check below needs BEGIN to be found (not -1), within the first
            // 1000 lines, and before the last END.
            Integer whereBEGIN = wordList.lastIndexOf("BEGIN");

            Integer whereEND = wordList.lastIndexOf("END");

            healthInverters.clear();
            healthInverterWithBCLegionThree.clear();
            healthInverterWithoutBCLegionThree.clear();
            healthInverterWithOrWithoutBCLegionThree.clear();

            if(whereBEGIN < 1000 && whereBEGIN >= 0 && whereBEGIN < whereEND)
            {
                // Removes whereBEGIN + 1 lines, so the BEGIN line itself goes and the report
                // header starts at index 0.
                for(int i = 0; i <= whereBEGIN; i++)
                {
                    if(wordList.size() != 0)
                    {
                        wordList.remove(0);
                    }
                }

                Log.d("", starlog + "in Third Fragment tempStringLongString: " + tempStringLongString + starlog);

                // Lists of 100 lines or more are not decoded, but the buffer is still emptied
                // below.
                if(wordList.size() != 0 && wordList.size() < 100)
                {
                    Integer whereEND1 = wordList.indexOf("END");
                    Integer sizeOfwordList = wordList.size();
                    // Removes END and everything after it. With 30 lines left and END at index 25,
                    // offSet is 5 and 25 lines remain.
                    int offSet = sizeOfwordList - whereEND1;

                    for(int i = 0; i < offSet; i++)
                    {
                        wordList.remove(wordList.size() - 1);
                    }

                    // After an earlier decode both lists are also referenced by Constants, so
                    // clearing them empties those copies until they are reassigned below.
                    multiInverterArray.clear();
                    inverterIdArray.clear();

                    int wordListAfteroffSetRemoving = wordList.size();


                    // Indices 0–10 are the header, with the inverter count expected at index 10.
                    // Entry lines start at index 11, so twelve or more lines are needed.
                    if(wordListAfteroffSetRemoving > 11)
                    {
                        // ids and values sit at fixed columns; a two-digit index shifts them by one
                        for(int i = 11; i < wordListAfteroffSetRemoving; i++)
                        {
                            // Lines are classed by the first test that matches. Any line
                            // containing "Inv" is a single inverter entry; otherwise a line
                            // containing "BC" starts a pair with the next line.
                            if (wordList.get(i).contains("Inv"))
                            {

                                // Lines failing the punctuation count check are skipped, so
                                // partial or merged lines are not split into fields.
                                boolean checkTrue = checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(wordList.get(i));
                                if (checkTrue)
                                {
                                    // The bracket number picks the column offsets; numbers of 50
                                    // or above add nothing.
                                    if (Integer.valueOf(findStringBetweenBrackets("[", "]", wordList.get(i))) < 50
                                            && Integer.valueOf(findStringBetweenBrackets("[", "]", wordList.get(i))) >= 10)
                                    {
                                        // With 23 in the bracket, the id is characters 13–18 and
                                        // the values run from character 21 to just before the last
                                        // character. That last character is dropped before the
                                        // values are split on commas into nine.
                                        inverterIdArray.add(wordList.get(i).substring(13, 19));
                                        multiInverterArray.add(Arrays.asList(wordList.get(i).substring(21, wordList.get(i).length() - 1).split(",")));
                                    }
                                    else if (Integer.valueOf(findStringBetweenBrackets("[", "]", wordList.get(i))) < 10)
                                    {
                                        // With 7 in the bracket, the same ranges start one
                                        // character earlier: the id is characters 12–17 and the
                                        // values start at 20.
                                        inverterIdArray.add(wordList.get(i).substring(12, 18));
                                        multiInverterArray.add(Arrays.asList(wordList.get(i).substring(20, wordList.get(i).length() - 1).split(",")));

                                    }
                                }
                            }
                            else if (wordList.get(i).contains("BC"))
                            {
                                boolean checkTrue = checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(wordList.get(i));
                                if (checkTrue == true)
                                {
                                    if (Integer.valueOf(findStringBetweenBrackets("[", "]", wordList.get(i))) < 50
                                            && Integer.valueOf(findStringBetweenBrackets("[", "]", wordList.get(i))) >= 10)
                                    {
                                        // A BC line's columns sit one character left of an Inv
                                        // line's. The id joins the BC line's six characters with
                                        // the next line's six, and the values join both lines'
                                        // fields into eighteen. The BC line's bracket width
                                        // decides the offsets for both lines.
                                        inverterIdArray.add(String.format("%s%s", wordList.get(i).substring(12, 18), wordList.get(i + 1).substring(13, 19)));
                                        multiInverterArray.add(Arrays.asList(String.format("%s,%s", wordList.get(i).substring(20, wordList.get(i).length() - 1), wordList.get(i + 1).substring(21, wordList.get(i + 1).length() - 1)).split(",")));
                                        // Skips the Inv line just consumed, so it isn't read again
                                        // as a separate entry.
                                        i++;

                                    }
                                    else if (Integer.valueOf(findStringBetweenBrackets("[", "]", wordList.get(i))) < 10)
                                    {
                                        String status = wordList.get(i).substring(11, 17);
                                        String inverterId = wordList.get(i + 1).substring(12, 18);
                                        // In the single-digit form, the BC id is characters 11–16
                                        // and its values start at 19. The paired line uses the
                                        // single-digit Inv offsets, 12–17 and 20.
                                        inverterIdArray.add(String.format("%s%s", wordList.get(i).substring(11, 17), wordList.get(i + 1).substring(12, 18)));
                                        multiInverterArray.add(Arrays.asList(String.format("%s,%s", wordList.get(i).substring(19, wordList.get(i).length() - 1), wordList.get(i + 1).substring(20, wordList.get(i + 1).length() - 1)).split(",")));
                                        i++;
                                    }
                                }
                            }
                        }

                        // Assigned by reference, so Constants and these fields share the same list
                        // objects from here on.
                        Constants.getInstance().thirdPageAndFourthPageMultiInverterArray = multiInverterArray;
                        Constants.getInstance().inverterIDArray = inverterIdArray;


                        // The per-field lists are rebuilt from multiInverterArray with the same
                        // index layout that onResume uses.
                        inverterStatusArray.clear();
                        inverterSignalArray.clear();
                        pvVoltageArray.clear();
                        pvCurrentArray.clear();
                        pvPowerArray.clear();
                        acVoltageArray.clear();
                        acCurrentArray.clear();
                        acPowerArray.clear();
                        temperatureArray.clear();
                        inverterPowerGenerationArray.clear();

                        bcModeArray.clear();
                        bcSignalArray.clear();
                        bcPotentialArray.clear();
                        bcCurrentArray.clear();
                        bcCurrentSignalArray.clear();
                        bcChargeLevelArray.clear();
                        bcChargingArray.clear();
                        bcTemperatureArray.clear();
                        bcChargeWatt.clear();


                        int size = multiInverterArray.size();

                        for(int i = 0; i < size; i++)
                        {
                            // More than ten values marks a BC+Inv entry, which must have more than
                            // seventeen values to be read.
                            if(multiInverterArray.get(i).size() > 10)
                            {
                                if(multiInverterArray.get(i) != null && multiInverterArray.get(i).size() > 17)
                                {
                                    bcModeArray.add(multiInverterArray.get(i).get(0));
                                    bcSignalArray.add(multiInverterArray.get(i).get(1));
                                    bcPotentialArray.add(multiInverterArray.get(i).get(2));
                                    bcCurrentArray.add(multiInverterArray.get(i).get(3));
                                    bcCurrentSignalArray.add(multiInverterArray.get(i).get(4));
                                    bcChargeLevelArray.add(multiInverterArray.get(i).get(5));
                                    bcChargingArray.add(multiInverterArray.get(i).get(8));
                                    bcTemperatureArray.add(multiInverterArray.get(i).get(7));
                                    bcChargeWatt.add(multiInverterArray.get(i).get(6));

                                    inverterStatusArray.add(multiInverterArray.get(i).get(9));
                                    inverterSignalArray.add(multiInverterArray.get(i).get(10));
                                    pvVoltageArray.add(multiInverterArray.get(i).get(11));
                                    pvCurrentArray.add(multiInverterArray.get(i).get(12));
                                    acVoltageArray.add(multiInverterArray.get(i).get(13));
                                    acCurrentArray.add(multiInverterArray.get(i).get(15));
                                    temperatureArray.add(multiInverterArray.get(i).get(16));
                                    inverterPowerGenerationArray.add(multiInverterArray.get(i).get(17));
                                    numberOfInverters = inverterStatusArray.size();
                                }
                            }
                            else
                            {
                                if(multiInverterArray.get(i) != null && multiInverterArray.get(i).size() > 0)
                                {
                                    inverterStatusArray.add(multiInverterArray.get(i).get(0));
                                    inverterSignalArray.add(multiInverterArray.get(i).get(1));
                                    pvVoltageArray.add(multiInverterArray.get(i).get(2));
                                    pvCurrentArray.add(multiInverterArray.get(i).get(3));
                                    acVoltageArray.add(multiInverterArray.get(i).get(4));
                                    acCurrentArray.add(multiInverterArray.get(i).get(6));
                                    temperatureArray.add(multiInverterArray.get(i).get(7));
                                    inverterPowerGenerationArray.add(multiInverterArray.get(i).get(8));
                                    numberOfInverters = inverterStatusArray.size();

                                    bcModeArray.add("-1");
                                    bcSignalArray.add("-1");
                                    bcPotentialArray.add("-1");
                                    bcCurrentArray.add("-1");
                                    bcCurrentSignalArray.add("-1");
                                    bcChargeLevelArray.add("-1");
                                    bcChargingArray.add("-1");
                                    bcTemperatureArray.add("-1");
                                    bcChargeWatt.add("-1");
                                }
                            }
                        }

                        // From here on, only non-empty field lists replace the Constants copies.
                        // multiInverterArray and inverterIDArray were already assigned above, even
                        // when empty.
                        if(inverterIdArray.size() != 0)
                            Constants.getInstance().inverterIDArray = inverterIdArray;

                        if(inverterStatusArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageInverterStatusArray = inverterStatusArray;

                        if(inverterSignalArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageInverterSignalArray = inverterSignalArray;

                        if(pvVoltageArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPagePvVoltageArray = pvVoltageArray;

                        if(pvCurrentArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPagePvCurrentArray = pvCurrentArray;

                        if(acVoltageArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageAcVoltageArray = acVoltageArray;

                        if(acCurrentArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageAcCurrentArray = acCurrentArray;

                        if(temperatureArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageTemperatureArray = temperatureArray;

                        if(inverterPowerGenerationArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray = inverterPowerGenerationArray;

                        if(bcModeArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcModeArray = bcModeArray;

                        if(bcSignalArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcSignalArray = bcSignalArray;

                        if(bcPotentialArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcPotentialArray = bcPotentialArray;

                        if(bcCurrentArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcCurrentArray = bcCurrentArray;

                        if(bcCurrentSignalArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcCurrentSignArray = bcCurrentSignalArray;

                        if(bcChargeLevelArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcChargeLevelArray = bcChargeLevelArray;

                        if(bcChargingArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcChargingArray = bcChargingArray;

                        if(bcTemperatureArray.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcTemperatureArray = bcTemperatureArray;

                        if(bcChargeWatt.size() != 0)
                            Constants.getInstance().thirdPageAndFourthPageBcChargeWattArray = bcChargeWatt;

                        // Index 10 is read as the count line, whose "Number of Inverters:" label
                        // is 20 characters. The count is the text after the label with the last
                        // character dropped. If the line is 20 characters or fewer, the previous
                        // count is kept.
                        if (wordList.get(10) != null && wordList.get(10).length() > 20)
                        {
                            try
                            {
                                howManyNumberOfInverters = Integer.valueOf(wordList.get(10).substring(20, wordList.get(10).length() - 1));
                            }
                            catch (NumberFormatException e)
                            {
                                // A count that isn't a plain integer falls back to the number of
                                // decoded status entries.
                                howManyNumberOfInverters = inverterStatusArray.size();
                            }
                        }

                        // Rows are limited by the smallest of the stated count and the decoded
                        // lists. For example, a stated count of 4 with 3 ids and 3 statuses gives
                        // 3 rows, so a short report does not index past the id or status lists.
                        int inverterCount = Math.min(howManyNumberOfInverters, Math.min(inverterIdArray.size(), inverterStatusArray.size()));

                        for (int i = 0; i < inverterCount; i++)
                        {
                            // As in onResume, both unit branches pass the same arguments.
                            if (Constants.getInstance().getTemperatureUnits() == "˚C") {
                                if (inverterIdArray.get(i).length() > 6 && inverterIdArray.size() > 0) {
                                    // Uses the same conversions as onResume. The combined id is
                                    // split so the inverter part is shown as the id and the BC
                                    // part second.
                                    healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                            bcSignalArray.get(i).toString(),
                                            inverterIdArray.get(i).toString().substring(6),
                                            inverterIdArray.get(i).toString().substring(0, 6),
                                            Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                            Double.valueOf(bcChargingArray.get(i).toString()),
                                            Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                            Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                            Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString()) / 1000.00),
                                            Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                            inverterStatusArray.get(i).toString(),
                                            Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                            //------------bc value
                                            bcModeArray.get(i).toString(),
                                            Double.valueOf(Double.valueOf(bcCurrentArray.get(i).toString())/255.000 * 15.000),
                                            bcChargeLevelArray.get(i).toString(),
                                            String.format("%.1f",Double.valueOf(Double.valueOf(bcPotentialArray.get(i))/255.000 * 30.00)),
                                            Double.valueOf(Double.valueOf(bcTemperatureArray.get(i).toString()) - 128.0000)));
                                }
                                else
                                    {
                                    healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                            "",
                                            inverterIdArray.get(i).toString(),
                                            "",
                                            Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                            0.0000, // charging watt
                                            Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                            Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                            Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString()) / 1000.00),
                                            Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                            inverterStatusArray.get(i).toString(),
                                            Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                            //----------BC Value
                                            "",
                                            0.0000,
                                            "",
                                            "",
                                            0.0000));
                                    }
                                }
                            else {
                                if (inverterIdArray.get(i).length() > 6)
                                {
                                    healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                            bcSignalArray.get(i).toString(),
                                            inverterIdArray.get(i).toString().substring(6),
                                            inverterIdArray.get(i).toString().substring(0, 6),
                                            Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                            Double.valueOf(bcChargingArray.get(i).toString()),
                                            Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                            Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                            Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString()) / 1000.00),
                                            Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                            inverterStatusArray.get(i).toString(),
                                            Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                            //------------bc self
                                            bcModeArray.get(i).toString(),
                                            Double.valueOf(Double.valueOf(bcCurrentArray.get(i).toString())/255.000 * 15.000),
                                            bcChargeLevelArray.get(i).toString(),
                                            String.format("%.1f",Double.valueOf(Double.valueOf(bcPotentialArray.get(i))/255.000 * 30.00)),
                                            Double.valueOf(Double.valueOf(bcTemperatureArray.get(i).toString()) - 128.000)));
                                } else
                                    {
                                    healthInverterWithOrWithoutBCLegionThree.add(new HealthInverterWithOrWithoutBCLegionThree(inverterSignalArray.get(i).toString(),
                                            "",
                                            inverterIdArray.get(i).toString(),
                                            "",
                                            Double.valueOf(inverterPowerGenerationArray.get(i).toString()),
                                            0.0000,
                                            Double.valueOf(Constants.getInstance().VDCTableLegionThree.get(pvVoltageArray.get(i).toString())),
                                            Double.valueOf(Constants.getInstance().ADCTableLegionThree.get(pvCurrentArray.get(i).toString())),
                                            Double.valueOf(Double.valueOf(acCurrentArray.get(i).toString()) / 1000.00),
                                            Double.valueOf(Constants.getInstance().VACTableLegionThree.get(acVoltageArray.get(i).toString())),
                                            inverterStatusArray.get(i).toString(),
                                            Double.valueOf(Constants.getInstance().temperatureTable.get(temperatureArray.get(i).toString()).intValue()),
                                            "",
                                            0.0000,
                                            "",
                                            "",
                                            0.0000));
                                    }
                                }
                        }
                        // The refresh is posted through the activity's UI thread after all rows
                        // are added.
                        getActivity().runOnUiThread(new Runnable()
                        {
                                @Override
                                public void run()
                                {
                                    adapterLegionThree.notifyDataSetChanged();
                                }
                        });
                    }
                }

                // The buffer is emptied once a BEGIN/END pair is found in range, even if the lines
                // could not be decoded, so the same report is not parsed again.
                wordList.clear();
                tempStringLongString.setLength(0);
            }
            else
                {
                // No usable block yet, so the text before the last BEGIN is discarded and later
                // chunks keep appending to that partial block.
                int a = tempStringLongString.lastIndexOf("BEGIN");
                // For example, a buffer of "ABEGIN\nx" becomes "BEGIN\nx", and a buffer with no
                // BEGIN at all becomes empty.
                tempStringLongString = new StringBuffer(a >= 0 ? tempStringLongString.substring(a) : "");
            }
        }
        // Prompt handling runs after report handling, on whatever is left in the buffer; a decoded
        // report has already emptied it.
        if(tempStringLongString.toString().contains(">") )
        {
            // CONFIGURATION MODE takes priority over the other replies checked below when several
            // are present.
            if(tempStringLongString.toString().contains("CONFIGURATION MODE"))
            {
                // Stops the periodic "$" once the regulator answers with configuration mode, then
                // sends the unlock command.
                timer.cancel();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The passcode comes from default shared preferences under "passcode", with a
                // built-in default when none was saved.
                String passcode = pref.getString("passcode", "1234");
                tempStringLongString.setLength(0);
                sendingStringThroughPLXBluetoothLib(context, String.format("unlock %s\r", passcode), deviceAddress);
                currentCommands = "unlock";
            }

            else if(tempStringLongString.toString().contains("Unlocking: Done") || tempStringLongString.toString().contains("currently unlocked"))
            {
                // A successful or already-active unlock opens the health check screen. Nothing
                // further is sent from here, and the buffer is cleared below.
                startActivity(new Intent(getActivity(), HealthCheckActivityLegionThree.class));
            }
            else if(tempStringLongString.toString().contains("save done"))
            {
                // After "save done" the next step is exit; its reply, "exit done", ends the
                // exchange with no further send.
                tempStringLongString.setLength(0);

                sendingStringThroughPLXBluetoothLib(context,"exit\r", deviceAddress);
                currentCommands = "exit";
            }
            else if(tempStringLongString.toString().contains("exit done"))
            {
                // nothing more to send once exit is done
            }
            else
                {
                // Any other prompt resends currentCommands, up to three times. An empty
                // currentCommands matches no case and sends nothing, but the resend still counts.
                if(retry < 3)
                {
                    tempStringLongString.setLength(0);
                    switch (currentCommands)
                    {
                        case "$":
                            sendingStringThroughPLXBluetoothLib(context,"$\r", deviceAddress);
                            break;
                        case "unlock":
                            SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(context);
                            String passcode = pref1.getString("passcode", "1234");
                            sendingStringThroughPLXBluetoothLib(context,String.format("unlock %s\r",passcode), deviceAddress);
                            break;
                        case "exit":
                            sendingStringThroughPLXBluetoothLib(context,"exit\r", deviceAddress);
                            break;
                        default:
                            break;
                    }
                    retry += 1;
                }
                else {
                    // After three resends the command is forgotten, and the next unrecognised
                    // prompt starts counting again with nothing to resend.
                    retry = 0;
                    currentCommands = "";
                }

            }
            // Each prompt is handled once: the buffer is emptied whichever branch ran. The reply
            // to a command sent above arrives in a later broadcast and starts from an empty
            // buffer.
            tempStringLongString.setLength(0);
        }

    }


    /**
     * Cancelling the timer stops "$" being sent after the fragment is gone, and dismissing the
     * last dialog keeps it from outliving the fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        timer.cancel();
        if(alert11 != null)
        {
            alert11.dismiss();
        }
    }

    /**
     * Creates the fragment with the text stored under "msg" in its arguments Bundle, which the
     * framework keeps when it re-creates the fragment through the no-argument constructor.
     */
    public static HealthFragment1LegionThree newInstance(String text) {

        HealthFragment1LegionThree f = new HealthFragment1LegionThree();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }


    /**
     * Passes the three current row lists to a new adapter and attaches it; call this again
     * whenever initializeData replaces those lists.
     */
    private void initializeAdapter() {
        adapterLegionThree = new RVAdapterLegionThree(healthInverterWithBCLegionThree, healthInverterWithoutBCLegionThree, healthInverterWithOrWithoutBCLegionThree);
        mRecyclerView.setAdapter(adapterLegionThree);
    }

    /**
     * Returns true only when subString occurs exactly once. It returns false if subString is
     * absent, and false if it occurs again after the end of the first match. For "A: 1 A: 2" and
     * "A:", the text after the first match still holds "A:", so the result is false.
     */
    public Boolean checkSubstringOnlyAppearOnce(String subString, String mainString)
    {
        boolean flag = true;
        if(!mainString.contains(subString))
        {
            return false;
        }
        else {

            String temp = mainString.substring(mainString.indexOf(subString) + subString.length());
            if (temp.contains(subString))
            {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns the text between the first '[' and the first ']' of str, for example "7" for a line
     * holding "[7]". It returns "50" when either bracket is missing, which callers' below-50 tests
     * reject.
     */
    public String findStringBetweenBrackets(String s, String e, String str) {

        String strrr = "50";

        if(str.contains("[") && str.contains("]"))
        {
            strrr = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
        }

        return strrr;

    }


    /**
     * Counts each character by removing it and comparing lengths. A line passes only with exactly
     * eight commas (nine fields), one colon, one '*', one '[' and one ']'. Eight commas match the
     * nine values read for an Inv line.
     */
    public Boolean checkStringContainsNineCommaOneLeftBracketOneRightBracketOneColonOneStar(String string)
    {
        boolean flag = false;
        String a1, a2, a3, a4, a5, b1, b2, b3, b4, b5;
        a1 = String.format("%s", string);
        a2 = String.format("%s", string);
        a3 = String.format("%s", string);
        a4 = String.format("%s", string);
        a5 = String.format("%s", string);
        b1 = a1.replaceAll(",", "");
        b2 = a2.replaceAll(":", "");
        b3 = a3.replaceAll("\\*", "");
        b4 = a4.replaceAll("\\[", "");
        b5 = a5.replaceAll("]", "");

        // Checks run in order and return false at the first count that differs. For example, a
        // line with seven commas fails before the other counts are looked at.
        if (string.length() - b1.length() != 8)
        {
            return flag;
        }
        else if (string.length() - b2.length() != 1)
        {
            return flag;
        }
        else if (string.length() - b3.length() != 1)
        {
            return flag;
        }
        else if (string.length() - b4.length() != 1)
        {
            return flag;
        }
        else if (string.length() - b5.length() != 1)
        {
            return flag;
        }
        else return true;
    }



}
