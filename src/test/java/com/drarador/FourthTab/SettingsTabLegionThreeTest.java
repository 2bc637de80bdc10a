/*
 * Exercises the v3 settings tab against the scripted v3 regulator. Each test opens the main v3
 * screen on its settings tab, taps rows and answers their confirmations, then checks three things:
 * which screen starts next, what lands in preferences and Constants, and what crossed the BGX
 * link. The field current always holds the controller of the screen in front. open pauses and
 * stops that screen before it builds the next started one, so screens see the lifecycle order a
 * device gives them. tap, tapYes and unlock chain the usual row, Yes and passcode steps, and each
 * idles the main looper so replies and dialogs have arrived before the assertions run.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.drarador.AppTestSupport;
import com.drarador.SetupPages.ConnectPageActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.ChooseCalibrationMethodActivity;
import com.drarador.SetupPages.HowManySetsDoYouHaveLegionThreeActivity;
import com.drarador.SetupPages.SecurityUtilityEnterPasscodeActivity;
import com.drarador.SetupPages.SolarRegulatorTuneLegionThreeActivity;
import com.drarador.standin.Regulator;
import com.etiennelawlor.discreteslider.library.ui.DiscreteSlider;
import com.reginald.editspinner.EditSpinner;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** v3 settings tab (FourthFragmentLegionThree) and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabLegionThreeTest {

    /**
     * The settings-tab screen that tap clicks rows on; tests reassign it when they return to a
     * rebuilt main screen.
     */
    private MainLegionThreeActivity main;
    /**
     * Controller of the screen in front; settingsTab must set it before open first pauses and
     * stops it.
     */
    private ActivityController<? extends Activity> current;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        AppTestSupport.connect();
        main = settingsTab();
    }

    @Test
    public void settingsTabShowsUnitsAndCostAndEachRowLeadsWhereTheCodeSays() {
        String texts = AppTestSupport.texts(main);
        // Before any change the tab shows Fahrenheit and the 0.30 cost, each followed by a newline
        // in the texts dump.
        assertTrue(texts, texts.contains("\u02daF\n") && texts.contains("0.30\n"));

        tap(R.id.temperature_units_row_legionthree);
        assertNext(TemperatureUnitsPickerActivity.class);
        tap(R.id.cost_per_kwh_row_legionthree);
        assertNext(CostPerKwhLegionThreeActivity.class);
        // tapYes answers the confirmation each of these rows shows; the two rows above open their
        // screens with no dialog.
        tapYes(R.id.inverter_control_row_legionthree);
        assertNext(SetupInvertersLegionThree.class);
        tapYes(R.id.setup_inverters_row_legionthree);
        assertNext(SecurityUtilityEnterPasscodeActivity.class);
        // Each row that routes through the passcode page leaves its own value here: 3 for setup, 1
        // for utility, and 2 for a locked tune in its own test.
        assertEquals(3, Constants.getInstance().utilityOrTune);
        tapYes(R.id.calibrate_solarregulator_row_legionthree);
        assertNext(ChooseCalibrationMethodActivity.class);
        tapYes(R.id.utility_row_legionthree);
        assertNext(SecurityUtilityEnterPasscodeActivity.class);
        assertEquals(1, Constants.getInstance().utilityOrTune);
        tapYes(R.id.ragulation_tune_row_legionthree);
        assertNext(SolarRegulatorTuneLegionThreeActivity.class);
    }

    @Test
    public void resyncStoresEveryDayMonthAndYearTheRegulatorHolds() {
        tapYes(R.id.refresh_historical_data_row_legionthree);
        // One second covers the whole day, month and year exchange with the regulator.
        AppTestSupport.advance(1000);

        assertEquals("Resync historical data complete.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The day's key is month, day and four-digit year. The script's Flash Day 11, Month 05,
        // Year 26 becomes 05112026, and its 24 values are kept without a trailing comma.
        assertEquals("0,0,0,0,60,260,560,850,1100,1280,1350,1300,1150,950,700,420,180,40,0,0,0,0,0,0",
                prefs("HistoricalData").getString("05112026", null));
        assertTrue(prefs("HistoricalData").getString("032026", "").startsWith("5200,6100,"));
        assertTrue(prefs("HistoricalData").getString("2024", "").startsWith("98,121,"));
        // Exactly one day, one month and one year entry are written; the download date goes to a
        // file of its own.
        assertEquals(3, prefs("HistoricalData").getAll().size());
        assertNotNull(prefs("historicalDataDownloadDate").getString("historicalDataDownloadDate", null));
    }

    @Test
    public void resyncStoresADayThatArrivesInPieces() {
        // The day arrives in three pieces: 18 values, then four zeros, then the last two with the
        // prompt. Joined, they must give the same 24-value entry as the single reply.
        Regulator.get().rule("get flashday 00001", "Flash Day 11, Month 05, Year 26:0,0,0,0,60,260,560,850,1100,1280,1350,1300,1150,950,700,420,180,40,"
                + "{after 20}0,0,0,0,{after 20}0,0>");
        tapYes(R.id.refresh_historical_data_row_legionthree);
        AppTestSupport.advance(1000);

        assertEquals("0,0,0,0,60,260,560,850,1100,1280,1350,1300,1150,950,700,420,180,40,0,0,0,0,0,0",
                prefs("HistoricalData").getString("05112026", null));
    }

    @Test
    public void lockedRegulatorIsUnlockedWithTheStoredPasscodeThenSetupSystemOpens() {
        // A passcode is stored and the regulator answers $ as locked, so the row has to unlock
        // before setup can open.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("passcode", "1234").commit();
        Regulator.get().rule("$", "Locked: Invalid command\\r\\n>");
        tapYes(R.id.setup_inverters_row_legionthree);
        // No passcode page comes in between, because the stored code is used without asking.
        assertNext(SetupSystemLegionThreeActivity.class);
    }

    @Test
    public void lockedRegulatorWithNoStoredPasscodeIsUnlockedWithTheFactoryOne() {
        // connected while unlocked, so no passcode page stored one; the regulator has locked since
        Regulator.get().rule("$", "Locked: Invalid command\\r\\n>");
        tapYes(R.id.setup_inverters_row_legionthree);
        // With no passcode stored the setup screen still opens, so the unlock does not depend on
        // one being saved.
        assertNext(SetupSystemLegionThreeActivity.class);
    }

    @Test
    public void backOnTheTemperaturePickerLeavesItForTheMainScreen() {
        tap(R.id.temperature_units_row_legionthree);
        TemperatureUnitsPickerActivity picker = open(TemperatureUnitsPickerActivity.class);
        picker.onBackPressed();
        // isFinishing shows the picker ended itself on Back rather than staying in the back stack.
        assertTrue("the picker is not kept under the main screen", picker.isFinishing());
        // As it left, the picker must have started the main screen.
        open(MainLegionThreeActivity.class);
    }

    @Test
    public void clearedCostKeepsTheLastOne() {
        tap(R.id.cost_per_kwh_row_legionthree);
        CostPerKwhLegionThreeActivity cost = open(CostPerKwhLegionThreeActivity.class);
        ((EditText) cost.findViewById(R.id.cost_per_kwh_edit_text_legionthree)).setText("");
        cost.findViewById(R.id.cost_per_kwh_save_button_legionthree).performClick();
        // Saving an empty field keeps the earlier 0.30 in both Constants and preferences; no empty
        // cost is stored.
        assertEquals("0.30", Constants.getInstance().getCostPerKwh());
        assertEquals("0.30", prefs("costperkwh").getString("costperkwh", null));
    }

    @Test
    public void chosenTemperatureUnitAndCostAreStoredAndShownOnTheSettingsTab() {
        tap(R.id.temperature_units_row_legionthree);
        // Picking Celsius starts the main screen again, and the rebuilt screen is switched to its
        // settings tab before it is read.
        open(TemperatureUnitsPickerActivity.class).findViewById(R.id.celsius_tablerow).performClick();
        main = open(MainLegionThreeActivity.class);
        main.findViewById(R.id.tab_setup).performClick();
        AppTestSupport.idle();
        assertEquals("\u02daC", Constants.getInstance().getTemperatureUnits());

        tap(R.id.cost_per_kwh_row_legionthree);
        CostPerKwhLegionThreeActivity cost = open(CostPerKwhLegionThreeActivity.class);
        ((EditText) cost.findViewById(R.id.cost_per_kwh_edit_text_legionthree)).setText("0.42");
        cost.findViewById(R.id.cost_per_kwh_save_button_legionthree).performClick();
        main = open(MainLegionThreeActivity.class);
        main.findViewById(R.id.tab_setup).performClick();
        AppTestSupport.idle();

        assertEquals("0.42", Constants.getInstance().getCostPerKwh());
        assertEquals("0.42", prefs("costperkwh").getString("costperkwh", null));
        String texts = AppTestSupport.texts(main);
        assertTrue(texts, texts.contains("\u02daC\n") && texts.contains("0.42\n"));
    }

    @Test
    public void setupEntireSystemLeadsIntoTheSetupFlow() {
        SetupSystemLegionThreeActivity setup = unlock(R.id.setup_inverters_row_legionthree, SetupSystemLegionThreeActivity.class);
        setup.findViewById(R.id.setup_entire_system_row_legionthree).performClick();
        // Two confirmations are answered, then two seconds let the regulator exchange finish
        // before the first setup page starts.
        yes();
        yes();
        AppTestSupport.advance(2000);
        assertNext(HowManySetsDoYouHaveLegionThreeActivity.class);
        // Starting the flow sets the v3 inverter counter to 1 and the inverter total to 0.
        assertEquals(1, Constants.getInstance().countNumberOfInverterLegionThree);
        assertEquals(0, Constants.getInstance().numberOfInverterLegionThree);
    }

    @Test
    public void utilitySendsTheChosenCommandAndShowsTheReply() {
        UtilityLegionThreeActivity utility = unlock(R.id.utility_row_legionthree, UtilityLegionThreeActivity.class);
        ((EditSpinner) utility.findViewById(R.id.utility_edit_spinner_legionthree)).setText("Test modem");
        utility.findViewById(R.id.utility_page_submit_button_legionthree).performClick();
        AppTestSupport.idle();
        // The page shows the regulator's reply with a newline and its trailing prompt.
        assertEquals("Testing Modem Connection: Passed\n>",
                ((android.widget.TextView) utility.findViewById(R.id.utility_page_center_text_view_legionthree)).getText().toString());
    }

    @Test
    public void utilityRestoreToDefaultsRebootsAndReturnsToTheConnectPage() {
        UtilityLegionThreeActivity utility = unlock(R.id.utility_row_legionthree, UtilityLegionThreeActivity.class);
        ((EditSpinner) utility.findViewById(R.id.utility_edit_spinner_legionthree)).setText("Restore to defaults");
        utility.findViewById(R.id.utility_page_submit_button_legionthree).performClick();
        // Restore asks for confirmation first; the Yes leads through the reboot to the connect
        // page.
        yes();
        AppTestSupport.idle();
        assertNext(ConnectPageActivity.class);
    }

    @Test
    public void wrongPasscodeKeepsTheUtilityClosed() {
        tapYes(R.id.utility_row_legionthree);
        SecurityUtilityEnterPasscodeActivity passcode = open(SecurityUtilityEnterPasscodeActivity.class);
        ((FloatLabeledEditText) passcode.findViewById(R.id.utility_page_enterpasscode_page_edittext)).getEditText().setText("4321");
        passcode.findViewById(R.id.enterpasscode_uitility_page_submit_button).performClick();
        AppTestSupport.idle();
        assertEquals("Unlock Failed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // (Robolectric reports the paused home tab's unbind as a lost service, so that page may
        // have asked for the connect page; only the utility must not open.)
        Intent next;
        // Each call pops one started intent, so the loop checks every screen started since the
        // last read and stops at null.
        while ((next = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity()) != null) {
            assertNotEquals(UtilityLegionThreeActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void tuneReadsTheMarginBackAndWritesTheSliderValueToBothPhases() {
        tapYes(R.id.ragulation_tune_row_legionthree);
        SolarRegulatorTuneLegionThreeActivity tune = open(SolarRegulatorTuneLegionThreeActivity.class);
        DiscreteSlider slider = tune.findViewById(R.id.regulation_tune_slider_legionthree);
        // The regulator's margin of 100 is shown as slider position 5.
        assertEquals(5, slider.getPosition());
        assertTrue(received().contains("acsumpercentmargin set to 100"));

        slider.setPosition(10);
        // Position 10 goes to phase A as 90 and to phase B as 090, each followed by the
        // regulator's echo; received keeps them in arrival order.
        tune.findViewById(R.id.regulation_tune_submit_button_legionthree).performClick();
        AppTestSupport.idle();
        assertTrue(received(), received().contains("invphaseatotalproducingmarginpercent set to 90\r\n>"
                + "invphasebtotalproducingmarginpercent set to 090\r\n>invphasebtotalproducingmarginpercent is 115>"));
    }

    @Test
    public void tuneOnALockedRegulatorAsksForThePasscode() {
        tapYes(R.id.ragulation_tune_row_legionthree);
        // The rule is set after the Yes but before the tune screen opens, so the screen's first
        // margin read gets the locked reply.
        Regulator.get().rule("get invertercurrentmargina", "Locked: Invalid command\\r\\n>");
        open(SolarRegulatorTuneLegionThreeActivity.class);
        assertNext(SecurityUtilityEnterPasscodeActivity.class);
        // 2 is the value a locked tune leaves for the passcode page.
        assertEquals(2, Constants.getInstance().utilityOrTune);
    }

    private MainLegionThreeActivity settingsTab() {
        // setup runs create, start and resume, and idling lets work the screen posted finish
        // before the tab is tapped.
        current = Robolectric.buildActivity(MainLegionThreeActivity.class).setup();
        AppTestSupport.idle();
        MainLegionThreeActivity activity = (MainLegionThreeActivity) current.get();
        activity.findViewById(R.id.tab_setup).performClick();
        AppTestSupport.idle();
        return activity;
    }

    /** As AppTestSupport.follow, but the screen in front is paused and stopped first, as Android does. */
    private <T extends Activity> T open(Class<T> screen) {
        Intent next = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The old screen is paused and stopped before the new one resumes, as Android orders it;
        // otherwise two screens would be resumed at once.
        current.pause().stop();
        // Building from the started intent means any extras the caller put in it reach the new
        // screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        // The next open pauses this screen in turn.
        current = controller;
        AppTestSupport.idle();
        return controller.get();
    }

    /** Row, Yes, the passcode page with 1234, then the screen the passcode page opens. */
    private <T extends Activity> T unlock(int row, Class<T> next) {
        tapYes(row);
        SecurityUtilityEnterPasscodeActivity passcode = open(SecurityUtilityEnterPasscodeActivity.class);
        ((FloatLabeledEditText) passcode.findViewById(R.id.utility_page_enterpasscode_page_edittext)).getEditText().setText("1234");
        passcode.findViewById(R.id.enterpasscode_uitility_page_submit_button).performClick();
        AppTestSupport.idle();
        return open(next);
    }

    private void tap(int row) {
        main.findViewById(row).performClick();
        AppTestSupport.idle();
    }

    private void tapYes(int row) {
        tap(row);
        yes();
        AppTestSupport.idle();
    }

    private static void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rows show either the framework AlertDialog or the AndroidX one. ShadowDialog tracks
        // both, but the positive button has to be reached through the matching class.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppTestSupport.idle();
    }

    private static void assertNext(Class<?> screen) {
        // Consumes the intent, so a second assertNext checks the screen started after this one.
        Intent next = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static android.content.SharedPreferences prefs(String name) {
        return AppTestSupport.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Everything the regulator sent to the app over the BGX link. */
    private static String received() {
        StringBuilder out = new StringBuilder();
        // Broadcasts come back in the order sent, so the result is the regulator's output in
        // sequence; other actions are skipped.
        for (Intent intent : Shadows.shadowOf(AppTestSupport.app()).getBroadcastIntents()) {
            if ("com.silabs.bgx.intent.data-received".equals(intent.getAction())) {
                out.append(intent.getStringExtra("data"));
            }
        }
        return out.toString();
    }
}
