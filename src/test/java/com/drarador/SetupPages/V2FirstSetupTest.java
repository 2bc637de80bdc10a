/*
 * Walks the v2 first-setup pages one at a time against the scripted v2 regulator. The pages cover
 * setting a passcode, the inverter count with its unlock page, inverter ids with their tests, a
 * finish page that configures, saves and locks, and then calibration or skipping it. Wire replaces
 * the shared Zentri manager so every command a page writes is recorded in order. setUp empties
 * that record after entering configuration mode, so each test compares exactly the commands its
 * pages sent. Tests rescript replies with rule to reach locked, failing or slow paths, and
 * tearDown restores the manager and the default time zone that phoneHour changes.
 */
package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.standin.Regulator;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * v2 first setup as a new regulator leads through it after the connect page: passcode, inverter
 * count (with the unlock page when locked), inverter ids, configure/save/lock, calibration.
 */
@RunWith(RobolectricTestRunner.class)
public class V2FirstSetupTest {

    /** The Zentri manager with a record of every command the screens write. */
    private static final class Wire extends ZentriOSBLEManager {
        /**
         * Every write in order, carriage return included; tests clear it to start a fresh
         * comparison.
         */
        final List<String> sent = new ArrayList<>();

        @Override
        public boolean writeData(String data) {
            // The write is recorded before delegating, so it is listed even if sending then fails.
            sent.add(data);
            return super.writeData(data);
        }
    }

    private ZentriOSBLEManager original;
    private TimeZone zone;
    private Wire wire;

    @Before
    public void setUp() {
        // Both globals are saved so tearDown can put them back: setUp replaces the manager and
        // phoneHour changes the zone.
        zone = TimeZone.getDefault();
        original = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        wire = new Wire();
        // Installed before the app starts and connects, so the pages' writes go through Wire.
        ZentriOSBLEManagerSingleton.zentriOSBLEManager = wire;
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.connect();
        // As the connect page leaves it: configuration mode, a v2 regulator.
        wire.writeData("$\r");
        AppTestSupport.idle();
        Constants.getInstance().v2orv3 = "v2";
        // Drops the $ and anything sent while connecting, so each test's list starts empty.
        wire.sent.clear();
    }

    @After
    public void tearDown() {
        ZentriOSBLEManagerSingleton.zentriOSBLEManager = original;
        TimeZone.setDefault(zone);
    }

    @Test
    public void passcodeIsSentAndLeadsToTheInverterCount() {
        SetPasscodeActivity page = AppTestSupport.launch(SetPasscodeActivity.class);
        type(page, R.id.passcode_edittext, "5678");
        type(page, R.id.confirm_passcode_edittext, "5678");
        tap(page, R.id.setup_page_step1_submit_button);
        // The passcode goes out as a single command before the count page starts.
        assertEquals(Arrays.asList("set passcode 5678\r"), wire.sent);
        AppTestSupport.follow(HowManyInvertersDoYouHaveActivity.class);
    }

    @Test
    public void passcodeEntriesThatDifferAreRefused() {
        SetPasscodeActivity page = AppTestSupport.launch(SetPasscodeActivity.class);
        type(page, R.id.passcode_edittext, "5678");
        type(page, R.id.confirm_passcode_edittext, "5687");
        tap(page, R.id.setup_page_step1_submit_button);
        assertEquals("Passcode doesn't match", message(dialog()));
        // Mismatched entries are caught on the phone, so nothing is written and no page starts.
        assertTrue(wire.sent.isEmpty());
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void lockedRegulatorIsUnlockedThenTheInverterCountIsSet() {
        // The first attempt gets a locked reply to its first command, which opens the unlock page
        // instead of sending the count.
        Regulator.get().rule("set phaseslearned 0", "Locked: Invalid command\r\n>");
        HowManyInvertersDoYouHaveActivity count = AppTestSupport.launch(HowManyInvertersDoYouHaveActivity.class);
        type(count, R.id.howmany_inverter_doyouhave_edittext, "3");
        tap(count, R.id.setup_page_step2_submit_button);
        SecurityEnterPasscodeHowManyInvertersActivity unlock = AppTestSupport.follow(SecurityEnterPasscodeHowManyInvertersActivity.class);

        Regulator.get().rule("set phaseslearned 0", "phases learned set to: 0\r\n>"); // unlocked from here on
        type(unlock, R.id.utility_page_enterpasscode_page_edittext, "1234");
        tap(unlock, R.id.enterpasscode_uitility_page_submit_button);
        // Only a successful unlock stores the code; wrongOrTooLongPasscodeDoesNotUnlock checks
        // that a failure stores none.
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
        count = AppTestSupport.follow(HowManyInvertersDoYouHaveActivity.class);

        wire.sent.clear();
        type(count, R.id.howmany_inverter_doyouhave_edittext, "3");
        tap(count, R.id.setup_page_step2_submit_button);
        // After phases learned is reset, the count is sent zero-padded to two digits, so 3 becomes
        // 03.
        assertEquals(Arrays.asList("set phaseslearned 0\r", "set number inverters 03\r"), wire.sent);
        assertEquals(3, Constants.getInstance().numberOfInverter);
        EnterInverterIdActivity ids = AppTestSupport.follow(EnterInverterIdActivity.class);
        // The hint counts from 1, while the commands number slots from 00.
        assertEquals("Enter your 1 of 3 inverter ID:", hint(ids));
    }

    @Test
    public void inverterCountOutsideOneToThirtyTwoIsRefused() {
        HowManyInvertersDoYouHaveActivity count = AppTestSupport.launch(HowManyInvertersDoYouHaveActivity.class);
        for (String input : new String[] {"0", "33", "x"}) {
            type(count, R.id.howmany_inverter_doyouhave_edittext, input);
            tap(count, R.id.setup_page_step2_submit_button);
            // The input serves as the failure message, so a failing case names itself: 0 and 33
            // fall outside 1-32, and x is not a number.
            assertEquals(input, "Enter a number between 1-32", message(dialog()));
            // The dialog is dismissed before the next input so that dialog() finds the new one.
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(wire.sent.isEmpty());
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void inverterCountTheRegulatorKeepsNotConfirmingLeavesThePageUsable() {
        Regulator.get().rule("set phaseslearned 0", "Invalid command\r\n>");
        HowManyInvertersDoYouHaveActivity count = AppTestSupport.launch(HowManyInvertersDoYouHaveActivity.class);
        type(count, R.id.howmany_inverter_doyouhave_edittext, "3");
        tap(count, R.id.setup_page_step2_submit_button);
        assertEquals(Collections.nCopies(4, "set phaseslearned 0\r"), wire.sent); // the command and 3 resends
        // After the last resend the overlay is cleared and the page stays, so the user can try
        // again.
        assertFalse("the Processing overlay is gone", AppTestSupport.hudShowing());
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void wrongOrTooLongPasscodeDoesNotUnlock() {
        SecurityEnterPasscodeHowManyInvertersActivity unlock = AppTestSupport.launch(SecurityEnterPasscodeHowManyInvertersActivity.class);
        type(unlock, R.id.utility_page_enterpasscode_page_edittext, "12345");
        tap(unlock, R.id.enterpasscode_uitility_page_submit_button);
        // A five-digit code is refused on the phone before anything is sent.
        assertEquals("Passcode should be four digit number.", message(dialog()));
        assertTrue(wire.sent.isEmpty());
        press(AlertDialog.BUTTON_POSITIVE);

        type(unlock, R.id.utility_page_enterpasscode_page_edittext, "9999");
        tap(unlock, R.id.enterpasscode_uitility_page_submit_button);
        // A well-formed code is sent even when wrong, and the regulator's failure reply produces
        // the dialog.
        assertEquals(Arrays.asList("unlock 9999\r"), wire.sent);
        assertEquals("Unlock Failed", message(dialog()));
        assertNull(AppTestSupport.nextStarted());
        // No passcode is stored after a failed unlock.
        assertNull(PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
    }

    @Test
    public void inverterIdsAreWrittenWithTheirShipmentTablesValues() {
        // With two ids expected, the page stays after the first and moves on after the second.
        Constants.getInstance().setNumberOfInverter(2);
        EnterInverterIdActivity page = AppTestSupport.launch(EnterInverterIdActivity.class);
        type(page, R.id.enter_inverter_id_edittext, "230C"); // first shipment, 120 V
        tap(page, R.id.setup_page_step3_submit_button);
        assertEquals("Inverter ID set successfully", title(dialog()));
        press(AlertDialog.BUTTON_POSITIVE); // test it
        assertEquals("Inverter test : Passed", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter your 2 of 2 inverter ID:", hint(page));
        assertNull(AppTestSupport.nextStarted());

        type(page, R.id.enter_inverter_id_edittext, "2B00"); // third shipment, 120 V
        tap(page, R.id.setup_page_step3_submit_button);
        press(AlertDialog.BUTTON_NEGATIVE); // no test
        // Each id goes to a two-digit slot in lower case, followed by the slope and intercept from
        // its shipment table. The test command follows only the first id, whose dialog was
        // answered Yes.
        assertEquals(Arrays.asList(
                "set inverterid 00 230c\r", "set invcurrentslope 00 225\r", "set invcurrentinterc 00 028\r",
                "test inverter 00\r",
                "set inverterid 01 2b00\r", "set invcurrentslope 01 244\r", "set invcurrentinterc 01 030\r"), wire.sent);
        // Constants keeps the ids as typed, in upper case.
        assertEquals(Arrays.asList("230C", "2B00"), Constants.getInstance().inverterArray);
        AppTestSupport.follow(CongratulationsInverterSetupCompleteActivity.class);
    }

    @Test
    public void secondRegulatorInTheSameSessionStartsAtTheFirstInverter() {
        // the first regulator: one inverter
        HowManyInvertersDoYouHaveActivity count = AppTestSupport.launch(HowManyInvertersDoYouHaveActivity.class);
        type(count, R.id.howmany_inverter_doyouhave_edittext, "1");
        tap(count, R.id.setup_page_step2_submit_button);
        EnterInverterIdActivity ids = AppTestSupport.follow(EnterInverterIdActivity.class);
        type(ids, R.id.enter_inverter_id_edittext, "230C");
        tap(ids, R.id.setup_page_step3_submit_button);
        press(AlertDialog.BUTTON_NEGATIVE); // no test
        AppTestSupport.follow(CongratulationsInverterSetupCompleteActivity.class);

        // the second regulator: three inverters, the first id to slot 00
        count = AppTestSupport.launch(HowManyInvertersDoYouHaveActivity.class);
        type(count, R.id.howmany_inverter_doyouhave_edittext, "3");
        tap(count, R.id.setup_page_step2_submit_button);
        ids = AppTestSupport.follow(EnterInverterIdActivity.class);
        // The count page resets the id counter, so the second regulator's first id goes to slot 00
        // again and does not continue from the first regulator.
        assertEquals("Enter your 1 of 3 inverter ID:", hint(ids));
        wire.sent.clear();
        type(ids, R.id.enter_inverter_id_edittext, "2B00");
        tap(ids, R.id.setup_page_step3_submit_button);
        assertEquals("set inverterid 00 2b00\r", wire.sent.get(0));
    }

    @Test
    public void inverterIdNotInTheTablesIsRefusedUnlessContinuedAnyway() {
        Constants.getInstance().setNumberOfInverter(1);
        EnterInverterIdActivity page = AppTestSupport.launch(EnterInverterIdActivity.class);
        type(page, R.id.enter_inverter_id_edittext, "ABCD");
        tap(page, R.id.setup_page_step3_submit_button);
        assertEquals("Inverter ID not recognized", title(dialog()));
        press(AlertDialog.BUTTON_POSITIVE); // re-enter
        // Re-entering sends nothing and leaves the counter at 1.
        assertTrue(wire.sent.isEmpty());
        assertEquals(1, Constants.getInstance().countNumberOfInverter);

        // The field still holds ABCD, so submitting again brings back the same dialog.
        tap(page, R.id.setup_page_step3_submit_button);
        press(AlertDialog.BUTTON_NEGATIVE); // continue anyway: table 3 values
        // Continuing anyway writes the unrecognised id to slot 00 with table 3's slope and
        // intercept.
        assertEquals(Arrays.asList("set inverterid 00 abcd\r", "set invcurrentslope 00 242\r",
                "set invcurrentinterc 00 076\r"), wire.sent);
    }

    @Test
    public void inverterIdThatIsNotFourHexDigitsIsRefused() {
        Constants.getInstance().setNumberOfInverter(1);
        EnterInverterIdActivity page = AppTestSupport.launch(EnterInverterIdActivity.class);
        // Empty, lower-case, five-character and non-hex inputs are each refused. The check wants
        // exactly four characters from 0-9 and upper-case A-F, even though the command later
        // carries the id in lower case.
        for (String input : new String[] {"", "230c", "230CA", "23G0"}) {
            type(page, R.id.enter_inverter_id_edittext, input);
            tap(page, R.id.setup_page_step3_submit_button);
            assertEquals(input, "Inverter ID is 4 characters that contain 0-9 & A-F", message(dialog()));
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(wire.sent.isEmpty());
    }

    @Test
    public void failedInverterTestOffersTestingAgain() {
        Constants.getInstance().setNumberOfInverter(1);
        Regulator.get().rule("test inverter", "Reading Inverter Data: Failed\r\n>");
        EnterInverterIdActivity page = AppTestSupport.launch(EnterInverterIdActivity.class);
        type(page, R.id.enter_inverter_id_edittext, "230C");
        tap(page, R.id.setup_page_step3_submit_button);
        press(AlertDialog.BUTTON_POSITIVE);
        // A Failed reply gives a plain failure title.
        assertEquals("Inverter test: Failed", title(dialog()));

        Regulator.get().rule("test inverter", "Reading Inverter Data: Timeout\r\n>");
        wire.sent.clear();
        press(AlertDialog.BUTTON_POSITIVE); // test again
        // Testing again resends only the test command, not the id and its table values.
        assertEquals(Arrays.asList("test inverter 00\r"), wire.sent);
        // A Timeout reply adds the reason in brackets to the title.
        assertEquals("Inverter test: Failed (Timeout)", title(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE); // continue anyway
        // Continuing after a failed test still reaches the finish page, since this was the only
        // inverter.
        AppTestSupport.follow(CongratulationsInverterSetupCompleteActivity.class);
    }

    @Test
    public void finishConfiguresSavesAndLocksTheRegulator() {
        CongratulationsInverterSetupCompleteActivity page = AppTestSupport.launch(CongratulationsInverterSetupCompleteActivity.class);
        tap(page, R.id.setup_page_step4_submit_button);
        // The configured flag, then save, then the lock, in that order and nothing else.
        assertEquals(Arrays.asList("set srconfigured 1\r", "save\r", "locksr\r"), wire.sent);
        AppTestSupport.follow(CalibrationInstructionActivity.class);
    }

    @Test
    public void finishPageLetsGoOfTheServiceWhenPaused() {
        ActivityController<CongratulationsInverterSetupCompleteActivity> page =
                Robolectric.buildActivity(CongratulationsInverterSetupCompleteActivity.class).setup();
        int bound = Shadows.shadowOf(AppTestSupport.app()).getBoundServiceConnections().size();
        // Two pause and resume cycles must leave the bound connection count where it started, so
        // each pause releases the binding its resume made.
        page.pause().resume().pause().resume();
        assertEquals(bound, Shadows.shadowOf(AppTestSupport.app()).getBoundServiceConnections().size());
    }

    @Test
    public void finishLosingTheRegulatorBeforeTheLockClearsTheOverlay() {
        // The save reply is held for ten seconds, so the overlay is still up when the link drops.
        Regulator.get().rule("save", "{after 10000}save done\r\n>");
        CongratulationsInverterSetupCompleteActivity page = AppTestSupport.launch(CongratulationsInverterSetupCompleteActivity.class);
        tap(page, R.id.setup_page_step4_submit_button);
        assertTrue(AppTestSupport.hudShowing());
        wire.disconnect(true); // out of range
        AppTestSupport.idle();
        assertFalse("the Processing overlay is gone", AppTestSupport.hudShowing());
    }

    @Test
    public void calibrationRunsWithItsProgressAndCompletes() {
        // Noon is inside the calibration window, so no warning appears;
        // calibratingOutsideTheSolarWindowWarnsFirst uses 20 instead.
        phoneHour(12);
        CalibrationInstructionActivity instructions = AppTestSupport.launch(CalibrationInstructionActivity.class);
        tap(instructions, R.id.calibration_instruction_proceed_button);
        SecurityEnterPasscodeActivity unlock = AppTestSupport.follow(SecurityEnterPasscodeActivity.class);
        type(unlock, R.id.enterpasscode_page_edittext, "1234");
        tap(unlock, R.id.enterpasscode_page_submit_button);
        // The passcode page sends the unlock and starts calibration itself before the run page
        // opens.
        assertEquals(Arrays.asList("unlock 1234\r", "calibratesr\r"), wire.sent);
        CalibratingActivity run = AppTestSupport.follow(CalibratingActivity.class);

        ProgressBar bar = run.findViewById(R.id.calibrating_page_progress_bar);
        TextView label = run.findViewById(R.id.calibrating_page_discription_label);
        // After 20 seconds of script the bar and its label both show 50 percent, and proceed stays
        // disabled.
        AppTestSupport.advance(20000);
        assertEquals(50, bar.getProgress());
        assertEquals("Percent Complete: 50", label.getText().toString());
        assertFalse(run.findViewById(R.id.calibrating_page_proceed_button).isEnabled());
        assertNull(AppTestSupport.nextStarted());

        AppTestSupport.advance(30000); // the last progress, completion, then 100 ms to the next command
        assertEquals(100, bar.getProgress());
        // At completion the page sends set phaseslearned 1 and set regulation 1, then save and
        // exit, in that order.
        assertEquals(Arrays.asList("unlock 1234\r", "calibratesr\r", "set phaseslearned 1\r", "set regulation 1\r",
                "save\r", "exit\r"), wire.sent);
        assertTrue(run.findViewById(R.id.calibrating_page_proceed_button).isEnabled());
        CalibrationCompleteActivity done = AppTestSupport.follow(CalibrationCompleteActivity.class);
        // On the v2 line the completion page shows no dialog.
        assertNull("no dialog for the v2 line", dialog());
        tap(done, R.id.calibration_complete_page_submit_button);
        // Its submit leads to the v2 MainActivity.
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void calibratingOutsideTheSolarWindowWarnsFirst() {
        phoneHour(20);
        CalibrationInstructionActivity instructions = AppTestSupport.launch(CalibrationInstructionActivity.class);
        tap(instructions, R.id.calibration_instruction_proceed_button);
        // At 20:00 a warning appears before any page starts.
        assertEquals("Warning!", title(dialog()));
        assertNull(AppTestSupport.nextStarted());
        press(AlertDialog.BUTTON_POSITIVE); // continue anyway
        AppTestSupport.follow(SecurityEnterPasscodeActivity.class);
        // Continuing to calibrate leaves 2 in skipOrCalibrate.
        assertEquals(2, Constants.getInstance().skipOrCalibrate);
    }

    @Test
    public void skippingOnTheLockedRegulatorAsksThePasscodeAndEndsOnTheV2Main() {
        Regulator.get().rule("set phaseslearned 1", "Locked: Invalid command\r\n>"); // locked by the finish page
        CalibrationInstructionActivity instructions = AppTestSupport.launch(CalibrationInstructionActivity.class);
        tap(instructions, R.id.calibration_instruction_skip_button);
        press(AlertDialog.BUTTON_POSITIVE); // confirm the warning
        SecurityEnterPasscodeActivity unlock = AppTestSupport.follow(SecurityEnterPasscodeActivity.class);

        Regulator.get().rule("set phaseslearned 1", "phases learned set to: 1\r\n>"); // unlocked from here on
        wire.sent.clear();
        type(unlock, R.id.enterpasscode_page_edittext, "1234");
        tap(unlock, R.id.enterpasscode_page_submit_button);
        // After the unlock, skipping sends the same closing sequence as a finished calibration,
        // but with regulation 0.
        assertEquals(Arrays.asList("unlock 1234\r", "set phaseslearned 1\r", "set regulation 0\r", "save\r", "exit\r"),
                wire.sent);
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void skippingOnAnUnlockedRegulatorGoesStraightToTheV2Main() {
        CalibrationInstructionActivity instructions = AppTestSupport.launch(CalibrationInstructionActivity.class);
        tap(instructions, R.id.calibration_instruction_skip_button);
        assertEquals("You are attempting to skip calibrate Solar Regulator.", message(dialog()));
        // Nothing is written until the warning is confirmed.
        assertTrue(wire.sent.isEmpty());
        press(AlertDialog.BUTTON_POSITIVE);
        // With the regulator unlocked, the skip sequence goes out at once and no passcode page
        // appears.
        assertEquals(Arrays.asList("set phaseslearned 1\r", "set regulation 0\r", "save\r", "exit\r"), wire.sent);
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedCalibrationShowsTheReasonAndRecalibrates() {
        Regulator.get().rule("calibratesr", "Calibrating Solar Regulator\r\n>{after 1000}Percent Complete: 10>"
                + "{after 1000}Calibration Failed: PV voltage too low\r\n>{after 1000}Exiting Calibration\r\n>");
        wire.writeData("calibratesr\r"); // as the passcode page sends it, before the run page opens
        AppTestSupport.idle();
        CalibratingActivity run = AppTestSupport.launch(CalibratingActivity.class);
        // Three seconds reach the script's failure line, which the dialog shows as its message.
        AppTestSupport.advance(3000);
        assertEquals("Calibration Failed", title(dialog()));
        assertEquals("Calibration Failed: PV voltage too low\n", message(dialog()));
        wire.sent.clear();
        press(AlertDialog.BUTTON_POSITIVE); // recalibrate
        // Recalibrating sends calibratesr again and resets the bar to 0; the label then shows the
        // first line of the new run.
        assertEquals(Arrays.asList("calibratesr\r"), wire.sent);
        assertEquals(0, ((ProgressBar) run.findViewById(R.id.calibrating_page_progress_bar)).getProgress());
        assertEquals("Calibrating Solar Regulator\n",
                ((TextView) run.findViewById(R.id.calibrating_page_discription_label)).getText().toString());
    }

    @Test
    public void calibrationThatFailsAtOnceShowsTheFailure() {
        // The reason reaches the passcode page; "Exiting Calibration" is the run page's first reply.
        Regulator.get().rule("calibratesr", "Calibration Failed: PV voltage too low\r\n>{after 1000}Exiting Calibration\r\n>");
        wire.writeData("calibratesr\r");
        AppTestSupport.idle();
        AppTestSupport.launch(CalibratingActivity.class);
        AppTestSupport.advance(1000);
        assertEquals("Calibration Failed", title(dialog()));
        // The run page only ever sees Exiting Calibration, so that line becomes the failure
        // message.
        assertEquals("Exiting Calibration\n", message(dialog()));
    }

    @Test
    public void losingTheRegulatorDuringAnInverterTestClearsTheProgress() {
        Constants.getInstance().setNumberOfInverter(1);
        // The test reply is held for ten seconds, so the progress dialog is still showing when the
        // link drops.
        Regulator.get().rule("test inverter", "{after 10000}Reading Inverter Data: PVV 300, PVA 400, ACV 150\r\n>");
        EnterInverterIdActivity page = AppTestSupport.launch(EnterInverterIdActivity.class);
        type(page, R.id.enter_inverter_id_edittext, "230C");
        tap(page, R.id.setup_page_step3_submit_button);
        press(AlertDialog.BUTTON_POSITIVE); // test it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        wire.disconnect(true); // out of range
        AppTestSupport.idle();
        assertFalse("the progress overlay is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    // --- screens, input and dialogs ---

    private static void type(Activity page, int id, String text) {
        ((FloatLabeledEditText) page.findViewById(id)).getEditText().setText(text);
    }

    private static String hint(Activity page) {
        // String.valueOf turns a missing hint into the text null, so the comparison fails instead
        // of throwing.
        return String.valueOf(((FloatLabeledEditText) page.findViewById(R.id.enter_inverter_id_edittext)).getEditText().getHint());
    }

    private static void tap(Activity page, int id) {
        page.findViewById(id).performClick();
        // Idling lets the click's writes and replies finish before the test checks them.
        AppTestSupport.idle();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the latest one was dismissed. assertNull can
        // then check that none is up, and press on a closed dialog throws a NullPointerException
        // instead of clicking.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        AppTestSupport.idle();
    }

    private static String message(AlertDialog dialog) {
        // Converts the CharSequence message to a String, giving the text null when there is none.
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(Shadows.shadowOf(dialog).getTitle());
    }

    /** The phone's clock shows the given hour (the instructions page reads the hour of day). */
    private static void phoneHour(int hour) {
        // The current UTC hour, used to find the offset at which the local hour equals hour.
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Offsets fall between -11 and +12. For hour 20 at 22 UTC, floorMod(9, 24) - 11 = -2; for
        // hour 12 at 3 UTC, floorMod(20, 24) - 11 = 9.
        int offset = Math.floorMod(hour - utcHour + 11, 24) - 11;
        // %+03d always prints a sign and two digits, giving ids such as GMT-02:00 or GMT+09:00;
        // tearDown restores the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }
}
