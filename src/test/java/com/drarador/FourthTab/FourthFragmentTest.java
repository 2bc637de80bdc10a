/*
 * Exercises the v2 settings tab of MainActivity, where each row either starts a screen or opens a
 * Yes/No dialog whose answer sends commands to the regulator. Regulator replies are caught from
 * the local "ACTION_STRING_DATA_READ" broadcast into a per-test buffer. Started screens are read
 * from Robolectric's queue of started activities. The static helpers settingsTab and answer are
 * the steps the tests chain: open the tab, tap a row, answer its dialog, then check the replies or
 * the next screen.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.CalibrationInstructionActivity;
import com.drarador.SetupPages.HowManyInvertersDoYouHaveActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The v2 settings tab (FourthFragment in MainActivity) with the stand-in v2 regulator answering. */
@RunWith(RobolectricTestRunner.class)
public class FourthFragmentTest {

    /**
     * Holds every regulator reply of one test in arrival order. JUnit makes a new test object for
     * each test, so the buffer starts empty each time.
     */
    private final StringBuilder replies = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.connect();
        Constants.getInstance().v2orv3 = "v2";
        // The receiver decodes each broadcast with ZentriOSBLEService.getData and appends it, so
        // assertions can search the whole conversation for a marker such as "CONFIGURATION MODE".
        LocalBroadcastManager.getInstance(AppTestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.append(ZentriOSBLEService.getData(intent));
            }
        }, new IntentFilter("ACTION_STRING_DATA_READ"));
    }

    @Test
    public void settingsTabShowsUnitsAndCostAndEachRowLeadsOn() {
        Constants.getInstance().setTemperatureUnits("\u02daC");
        // commit writes synchronously, so the value is in the file before MainActivity is launched
        // and its tab shows it.
        AppTestSupport.app().getSharedPreferences("costperkwh", Context.MODE_PRIVATE).edit().putString("costperkwh", "0.40").commit();
        MainActivity main = settingsTab();

        String shown = AppTestSupport.texts(main);
        assertTrue(shown, shown.contains("\u02daC"));
        assertTrue(shown, shown.contains("0.40"));

        // Each tap should start one screen. assertNextScreen takes it off the queue, so the next
        // check sees only the next row's start.
        main.findViewById(R.id.temperature_units_row).performClick();
        assertNextScreen(TemperatureUnitsPickerActivity.class);
        main.findViewById(R.id.cost_per_kwh_row).performClick();
        assertNextScreen(CostPerKwhActivity.class);
        main.findViewById(R.id.inverter_control_row).performClick();
        assertNextScreen(SetupInverters.class);

        // This row asks first. Yes is what puts the regulator into configuration mode, seen in the
        // replies, before the calibration screen starts.
        main.findViewById(R.id.calibrate_solarregulator_row).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(replies.toString(), replies.toString().contains("CONFIGURATION MODE"));
        assertNextScreen(CalibrationInstructionActivity.class);

        // A save made while the tab is showing is followed by "exit", leaving configuration mode.
        ZentriOSBLEManagerSingleton.zentriOSBLEManager.writeData("save\r");
        AppTestSupport.idle();
        assertTrue(replies.toString(), replies.toString().contains("save done\r\n>exit done"));
    }

    @Test
    public void rerunInverterSetupResetsTheCountAndOpensTheSetupFlow() {
        // Both counters start at 3, so the reset to 1 and 0 checked below is visible.
        Constants.getInstance().countNumberOfInverter = 3;
        Constants.getInstance().numberOfInverter = 3;
        MainActivity main = settingsTab();

        main.findViewById(R.id.setup_inverters_row).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        AppTestSupport.follow(HowManyInvertersDoYouHaveActivity.class);
        assertEquals(1, Constants.getInstance().countNumberOfInverter);
        assertEquals(0, Constants.getInstance().numberOfInverter);
    }

    @Test
    public void noOnARowsDialogSendsNothingAndOpensNothing() {
        MainActivity main = settingsTab();

        // These are the four rows that ask before acting. No on each must leave the replies free
        // of configuration mode and the started-activity queue empty.
        for (int row : new int[] {R.id.setup_inverters_row, R.id.calibrate_solarregulator_row, R.id.utility_row, R.id.ragulation_tune_row}) {
            main.findViewById(row).performClick();
            answer(DialogInterface.BUTTON_NEGATIVE);
        }

        assertFalse(replies.toString(), replies.toString().contains("CONFIGURATION MODE"));
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());
    }

    /** MainActivity with its bottom bar's settings tab tapped. */
    static MainActivity settingsTab() {
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        main.findViewById(R.id.tab_setup).performClick();
        AppTestSupport.idle();
        // Clearing the queue drops whatever MainActivity started while opening, so a test's first
        // check sees only what its own tap started.
        Shadows.shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        return main;
    }

    /** Taps a button of the dialog on screen, then lets the regulator answer. */
    static void answer(int button) {
        // Takes the most recent AlertDialog, so it must be called right after the tap that opened
        // the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling lets the click's commands go out and the replies come back before the caller
        // checks them.
        AppTestSupport.idle();
    }

    private static void assertNextScreen(Class<?> screen) {
        // A null on the actual side turns "nothing started" into an assertion failure that shows
        // both values, instead of a NullPointerException.
        Intent next = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
