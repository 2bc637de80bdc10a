/*
 * Covers the v3 Health tab of MainLegionThreeActivity and the health check started from its
 * test-system button. openHealth connects when asked, opens the tab, drains the activities
 * Robolectric starts on unbind, and then collects every data-received broadcast into replies. Card
 * tests advance the clock by a frame period and read the list through cards(). Health-check tests
 * store a passcode first, then accept the confirmation dialog, and judge the outcome by replies
 * and by whether HealthCheckActivityLegionThree is started. setUp loads the v3 rules, starts
 * WeatherServer and seeds the download date; tearDown stops the server.
 */
package com.drarador.ThirdTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.standin.Regulator;
import com.drarador.standin.WeatherServer;
import com.reginald.editspinner.EditSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** v3 Health tab (HealthFragment1LegionThree) and the system health check it opens. */
@RunWith(RobolectricTestRunner.class)
public class HealthFragment1LegionThreeTest {

    private MainLegionThreeActivity activity;
    /**
     * Holds the concatenated text of every data-received broadcast since openHealth last cleared
     * it, in arrival order, so one string can be searched for consecutive replies.
     */
    private final StringBuilder replies = new StringBuilder();

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        WeatherServer.start(290, 0, 0);
        // Stores today's date as yyyyMMdd under this key before any screen starts, so every run
        // begins from the same stored value whatever day it is.
        AppTestSupport.app().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE).edit()
                .putString("historicalDataDownloadDate", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
    }

    @After
    public void tearDown() {
        WeatherServer.stop();
    }

    @Test
    public void cardPerInverterAndPerBatteryCommanderFromTheFrame() {
        openHealth(true);
        // 3000 ms is one frame period, enough for the first status frame to arrive and fill the
        // list.
        AppTestSupport.advance(3000);
        String[] cards = cards();
        // Three cards come from the frame because the battery commander shares a card with an
        // inverter instead of getting its own.
        assertEquals(3, cards.length);
        // The strings pin exact spacing, which differs by card type ("Temp: 79 ˚F" on an
        // inverter-only card, "Temp: 77˚ F" on the shared card), so any format change in the
        // adapter must be copied here.
        assertEquals("INVERTER ID: A1B2C3\nProducing: 600\nSolar panel (DC)\nPotential: 31.6\nCurrent: 5.55\n"
                + "Grid (AC)\nGrid: 122.0 VAC\nCurrent: 2.50\nTemp: 79 \u02daF\n", cards[0]);
        assertEquals("INVERTER ID: A4B5C6\nProducing: 560\nBATTERY COMMANDER ID: B1C2D3\nCharging: 250\nInverter\n"
                + "Potential: 32.7\nDC Current: 5.25\nGrid: 122.0\nAC Current: 2.40\nTemp: 77\u02da F\n"
                + "Battery commander\nMode: Battery to Inverter\nCurrent: 3.53\nCharge Level: 80%\n"
                + "Potential: 25.9\nTemp: 72\u02da F\n", cards[1]);
        // Only the start of the third card is checked: its id and zero production.
        assertTrue(cards[2], cards[2].startsWith("INVERTER ID: A7B8C9\nProducing: 0\n"));
    }

    @Test
    public void celsiusAndBatteryBelowZero() {
        // Constants is a singleton, so this unit stays in force until it is switched back below
        // and reaches every screen that reads it.
        Constants.getInstance().setTemperatureUnits("\u02daC");
        openHealth(true);
        // battery commander temperature field 100 = 100 - 128 = -28 ˚C
        Regulator.get().rule("@frame 3000", "BEGIN\r\nCurrent Production:1,\r\nCurrent Consumption:1,\r\n"
                + "Current Charging:1,\r\nToday Peak Power:1,\r\nToday Energy Produced:1,\r\n"
                + "Today Energy Produced Hour:1,\r\nMonth Energy Produced:1,\r\nMonth Energy Produced Day:1,\r\n"
                + "Year Energy Produced:1,\r\nYear Energy Produced Month:1,\r\nNumber of Inverters:2,\r\n"
                + "Inverter[0] A1B2C3: 1,3,300,400,290,0,2500,100,600*\r\n"
                + "BC Unit[1] B1C2D3: 2,3,220,60,1,80,300,100,250*\r\n"
                + "Inverter[1] A4B5C6: 1,2,310,380,290,0,2400,105,560*\r\nEND\r\n");
        // rule replaces the frame text but not the running schedule, and Regulator sends whatever
        // frame is current when each repeat fires, so the new frame arrives without reconnecting.
        AppTestSupport.advance(3000);
        String[] cards = cards();
        // The first card has no battery commander, so its last line is the inverter temperature,
        // which uses the inverter-only spacing.
        assertTrue(cards[0], cards[0].endsWith("Temp: 26 \u02daC\n"));
        assertTrue(cards[1], cards[1].contains("Temp:25\u02da C\n"));
        // BC Unit[1] comes before Inverter[1] in the frame yet ends the second card, so the test
        // pins pairing by the bracketed index rather than by the order of lines.
        assertTrue(cards[1], cards[1].endsWith("Temp:-28\u02da C\n"));

        Constants.getInstance().setTemperatureUnits("\u02daF");
        AppTestSupport.advance(3000);
        // The unit is read again on the next frame: −28 ˚C × 9/5 + 32 = −18.4, shown as −18.
        assertTrue(cards()[1], cards()[1].endsWith("Temp: -18\u02da F\n"));
    }

    @Test
    public void healthCheckUnlocksWithStoredPasscodeAndShowsTheTestOutput() {
        // The stored passcode decides the unlock outcome the tests expect: 1234 gets "Unlocking:
        // Done", while 9999 in the next tests gets "Unlocking: Failed".
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("passcode", "1234").commit();
        openHealth(true);
        activity.findViewById(R.id.third_page_testsystem_button_legionthree).performClick();
        // The test-system button first asks for confirmation, and only the positive button goes on
        // to the exchange with the regulator.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        HealthCheckActivityLegionThree check = AppTestSupport.follow(HealthCheckActivityLegionThree.class);
        // "$" goes out on Yes and again from the 10-s task's first run, so each reply may come twice
        assertTrue(replies.toString(), replies.toString().startsWith("CONFIGURATION MODE\r\n>"));
        // Unlocking must succeed before the check screen is of any use; the prefix above shows
        // configuration mode was entered first.
        assertTrue(replies.toString(), replies.toString().contains("Unlocking: Done\r\n>"));
        EditSpinner type = check.findViewById(R.id.healthcheck_edit_spinner_legionthree);
        type.setText("Test system"); // what picking the only item of the list does
        // Submitting with "Test system" must send the test command; idle lets the whole reply
        // arrive before the text view is read.
        check.findViewById(R.id.healthcheck_page_submit_button_legionthree).performClick();
        AppTestSupport.idle();
        String shown = ((TextView) check.findViewById(R.id.healthcheck_page_center_text_view_legionthree)).getText().toString();
        // The reply is expected verbatim in the center text, with "\r\n" turned into "\n" and the
        // trailing prompt kept.
        assertTrue(shown, shown.contains("Testing system 1\nInverter A1B2C3: Passed\nInverter A4B5C6: Passed\n"
                + "Battery Commander B1C2D3: Passed\nInverter A7B8C9: No Power\nTest complete\n>"));
    }

    @Test
    public void healthCheckWithWrongPasscodeRetriesUnlockOnly() {
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("passcode", "9999").commit();
        openHealth(true);
        activity.findViewById(R.id.third_page_testsystem_button_legionthree).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // After a failed unlock no activity may start, so the check screen opens only on success.
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());
        // Two failures in a row mean the unlock alone is sent again; the next line requires that
        // no "exit done" reply arrives meanwhile.
        assertTrue(replies.toString(), replies.toString().contains("Unlocking: Failed\r\n>Unlocking: Failed\r\n>"));
        assertFalse(replies.toString(), replies.toString().contains("exit done"));
    }

    @Test
    public void healthCheckCanBeStartedAgainAfterAFailedUnlock() {
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("passcode", "9999").commit();
        openHealth(true);
        startHealthCheck();
        // The same setup as the test above, repeated here as the baseline for the second attempt.
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("passcode", "1234").commit();
        startHealthCheck(); // the same tab, the button again
        // Succeeding through the same button after a failure requires the tab to reset whatever
        // state the failed run left.
        AppTestSupport.follow(HealthCheckActivityLegionThree.class);
    }

    @Test
    public void healthCheckNeedsAConnection() {
        openHealth(false);
        activity.findViewById(R.id.third_page_testsystem_button_legionthree).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is pinned word for word.
        assertEquals("This operation need a connection to your solar system, Please connect to your Solar Regulator.",
                Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // An empty buffer means no command was written, since every data-received broadcast would
        // have been appended.
        assertEquals("", replies.toString());
        // Without a connection, accepting the dialog must not open the check screen either.
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());
    }

    private void startHealthCheck() {
        activity.findViewById(R.id.third_page_testsystem_button_legionthree).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    private void openHealth(boolean connected) {
        if (connected) {
            // connect must come before the launch so the activity finds a live link when it binds.
            AppTestSupport.connect();
        }
        activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        // Clicking the Health tab replaces Home, and idle runs the resulting binds and first
        // commands before the draining below.
        activity.findViewById(R.id.tab_health).performClick();
        AppTestSupport.idle();
        // Robolectric calls onServiceDisconnected on unbind (Home leaving), which opens the connect
        // page; a device does not: drop those
        while (Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity() != null) {
        }
        // Clearing and registering only after the tab opens keeps the replies to the tab's own
        // startup commands out of what the tests search.
        replies.setLength(0);
        AppTestSupport.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reply text is in the "data" extra; each broadcast is one chunk, so a reply
                // split into chunks arrives in several appends.
                replies.append(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.silabs.bgx.intent.data-received"));
    }

    /** The texts of each card of the list, laid out tall enough to hold every card. */
    private String[] cards() {
        RecyclerView list = activity.findViewById(R.id.health_one_recycler_view_legionthree);
        // RecyclerView only creates children for the space it is given, so an exact 1080 × 20000
        // px size makes getChildCount cover every card rather than only those visible on a phone
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        String[] cards = new String[list.getChildCount()];
        for (int i = 0; i < cards.length; i++) {
            // Each card's text comes back as one string from AppTestSupport.texts, which the
            // assertions above compare line by line.
            cards[i] = AppTestSupport.texts(list.getChildAt(i));
        }
        return cards;
    }
}
