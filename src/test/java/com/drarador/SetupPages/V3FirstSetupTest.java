/*
 * Robolectric tests drive the v3 first-setup screens against a stubbed regulator whose replies
 * come from a rules file. Each test checks the exact command strings written, the dialogs shown
 * and which screen is started next. setUp puts a recording Zentri manager into the singleton,
 * starts and connects the stub, and enters configuration mode. It then clears the record, so each
 * test sees only its own commands; tearDown puts back the manager and the default time zone. Tests
 * that need a mid-flow state set fields on the Constants singleton or add Regulator rules before
 * launching a page. The helpers at the end wait for queued work after every click, so replies have
 * arrived before the assertions run.
 */
package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.standin.Regulator;
import com.reginald.editspinner.EditSpinner;
import com.silabs.bgxpress.BGXpressService;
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * v3 first setup as a new regulator leads through it after the connect page: passcode, location
 * and grid, number of sets and their types, ids per set, battery discharge limit, configure/save/
 * lock, calibration. The regulator answers from stubs/regulator-v3.txt; most tests reach it
 * through the Zentri path (advertised with a "Legion" name) so the commands can be recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class V3FirstSetupTest {

    /** The Zentri manager with a record of every command the screens write. */
    private static final class Wire extends ZentriOSBLEManager {
        /**
         * Every string handed to writeData, in order, including the "$\r" that setUp writes
         * itself; tests clear it whenever only the commands after a given point matter.
         */
        final List<String> sent = new ArrayList<>();

        @Override
        public boolean writeData(String data) {
            // Recorded before delegating, so a command appears in the list even when the
            // underlying write reports failure; the caller still gets the superclass's result.
            sent.add(data);
            return super.writeData(data);
        }
    }

    /**
     * The manager held by the singleton before this test, put back in tearDown so the next test
     * does not start with this test's Wire.
     */
    private ZentriOSBLEManager original;
    /**
     * Saved because phoneHour changes the default time zone for the whole process.
     */
    private TimeZone zone;
    private Wire wire;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        original = ZentriOSBLEManagerSingleton.zentriOSBLEManager;
        wire = new Wire();
        // Installed before start and connect, so every write made through the singleton from then
        // on lands in sent.
        ZentriOSBLEManagerSingleton.zentriOSBLEManager = wire;
        AppTestSupport.start("stubs/regulator-v3.txt");
        // The same v3 regulator, advertised with a name the app reaches through the Zentri path.
        Regulator.get().load(v3Rules().replace("@name -> LSolarSR 0001", "@name -> Legion SR 0002"));
        // Connects after the renamed rules are loaded, so the advertised name is the "Legion" one.
        AppTestSupport.connect();
        // As the connect page leaves it: configuration mode.
        wire.writeData("$\r");
        // Lets the reply to "$\r" arrive before the record is cleared.
        AppTestSupport.idle();
        // Without this clear, every expected command list below would have to begin with "$\r".
        wire.sent.clear();
    }

    @After
    public void tearDown() {
        // Restores the singleton so later tests do not keep writing through this test's recorder.
        ZentriOSBLEManagerSingleton.zentriOSBLEManager = original;
        TimeZone.setDefault(zone);
    }

    // --- passcode ---

    @Test
    public void passcodeIsSetThenTheLocationIsAsked() {
        SetPasscodeLegionThreeActivity page = AppTestSupport.launch(SetPasscodeLegionThreeActivity.class);
        // Both fields hold the same four digits, so the page accepts them.
        type(page, R.id.passcode_edittext_legionthree, "5678");
        type(page, R.id.confirm_passcode_edittext_legionthree, "5678");
        tap(page, R.id.setup_page_step1_submit_button_legionthree);
        // A single command: the passcode after "set passcode", ended by a carriage return like
        // every command in this file.
        assertEquals(Arrays.asList("set passcode 5678\r"), wire.sent);
        // follow asserts that the next started activity is the location picker.
        AppTestSupport.follow(SystemLocationPickerActivity.class);
    }

    @Test
    public void passcodeEntriesThatDifferAreRefused() {
        SetPasscodeLegionThreeActivity page = AppTestSupport.launch(SetPasscodeLegionThreeActivity.class);
        type(page, R.id.passcode_edittext_legionthree, "5678");
        type(page, R.id.confirm_passcode_edittext_legionthree, "5687");
        tap(page, R.id.setup_page_step1_submit_button_legionthree);
        // "5678" against "5687" differ only in digit order, yet the page refuses them with a
        // dialog, writes nothing and starts no screen.
        assertEquals("Passcode doesn't match", message(dialog()));
        assertTrue(wire.sent.isEmpty());
        assertNull(AppTestSupport.nextStarted());
    }

    // --- location and grid, number of sets, set types ---

    @Test
    public void locationGridNumberOfSetsAndSetTypeAreSent() {
        SystemLocationPickerActivity location = AppTestSupport.launch(SystemLocationPickerActivity.class);
        pickCountry(location, "Canada");
        // Picking from the list fills the read-only location field with the country name.
        assertEquals("Canada", ((EditText) location.findViewById(R.id.where_is_system_located_edittext_legionthree)).getText().toString());
        HowManySetsDoYouHaveLegionThreeActivity sets = AppTestSupport.follow(HowManySetsDoYouHaveLegionThreeActivity.class);
        // The set counter reads 1 after the location step, which is why the type page below asks
        // about Set 1.
        assertEquals(1, Constants.getInstance().countNumberOfInverterLegionThree);

        type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, "3");
        tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        // The typed count is stored as a number before anything is confirmed.
        assertEquals(3, Constants.getInstance().numberOfInverterLegionThree);
        WhichSetTypeDoYouHaveActivity type = AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class);
        assertEquals("Let's setup Set 1 of 3, Which type do you have?", label(type));

        tap(type, R.id.which_settype_type1_doyouhave_imageview_legionthree);
        // Canada gives grid type 0 at the location step; the sets page then sends phaseslearned 0
        // and the count as two digits ("03"); the type-1 tap for set 1 addresses slot 00, one
        // below the set number.
        assertEquals(Arrays.asList("set gridtype 0\r", "set phaseslearned 0\r", "set number inverters 03\r",
                "set settype 00 1\r"), wire.sent);
        // A type-1 set starts with the battery commander's id.
        AppTestSupport.follow(EnterBatteryCommanderIdType1LegionThreeActivity.class);
    }

    @Test
    public void countriesOutsideTheGridZeroListSendGridTypeOne() {
        SystemLocationPickerActivity location = AppTestSupport.launch(SystemLocationPickerActivity.class);
        pickCountry(location, "Germany");
        // Germany yields grid type 1, the only command written before the sets page.
        assertEquals(Arrays.asList("set gridtype 1\r"), wire.sent);
        AppTestSupport.follow(HowManySetsDoYouHaveLegionThreeActivity.class);
    }

    @Test
    public void numberOfSetsOutsideOneToThirtyTwoIsRefused() {
        HowManySetsDoYouHaveLegionThreeActivity sets = AppTestSupport.launch(HowManySetsDoYouHaveLegionThreeActivity.class);
        // Zero is below the range, 33 above it and "x" is not a number; the input doubles as the
        // assertion message, so a failure names the value.
        for (String input : new String[] {"0", "33", "x"}) {
            type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, input);
            tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
            assertEquals(input, "Enter a number between 1-32", message(dialog()));
            // Dismisses the dialog so the next pass finds a fresh one.
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(wire.sent.isEmpty());
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void numberOfSetsTheRegulatorKeepsNotConfirmingLeavesThePageUsable() {
        // Every phaseslearned command now gets "Invalid command", so the page never gets the
        // confirmation it waits for.
        Regulator.get().rule("set phaseslearned 0", "Invalid command\r\n>");
        HowManySetsDoYouHaveLegionThreeActivity sets = AppTestSupport.launch(HowManySetsDoYouHaveLegionThreeActivity.class);
        type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, "3");
        tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        // "set number inverters" never appears, because the page does not move on while
        // phaseslearned stays unconfirmed.
        assertEquals(Collections.nCopies(4, "set phaseslearned 0\r"), wire.sent); // the command and 3 resends
        // The latest plain dialog is the Processing overlay; it must be dismissed once the resends
        // run out, or the page could not be used again.
        assertFalse("the Processing overlay is gone", ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void lockedRegulatorIsUnlockedThenTheSetsAreCounted() {
        // A reply starting with "Locked:" sends the user to the passcode screen instead of
        // resending.
        Regulator.get().rule("set phaseslearned 0", "Locked: Invalid command\r\n>");
        HowManySetsDoYouHaveLegionThreeActivity sets = AppTestSupport.launch(HowManySetsDoYouHaveLegionThreeActivity.class);
        type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, "3");
        tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        SecurityEnterPasscodeHowManyInvertersLegionThreeActivity unlock =
                AppTestSupport.follow(SecurityEnterPasscodeHowManyInvertersLegionThreeActivity.class);

        Regulator.get().rule("set phaseslearned 0", "phases learned set to: 0\r\n>"); // unlocked from here on
        type(unlock, R.id.utility_page_enterpasscode_page_edittext, "1234");
        tap(unlock, R.id.enterpasscode_uitility_page_submit_button);
        // The entered passcode is kept in the default shared preferences under "passcode".
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
        // After unlocking, the flow returns to the sets page so the count can be submitted again.
        sets = AppTestSupport.follow(HowManySetsDoYouHaveLegionThreeActivity.class);

        // Drops the commands from the locked attempt so only the second attempt is checked.
        wire.sent.clear();
        type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, "3");
        tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        // Now confirmed at once: no resends, and the count follows phaseslearned.
        assertEquals(Arrays.asList("set phaseslearned 0\r", "set number inverters 03\r"), wire.sent);
        AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class);
    }

    // --- ids per set ---

    @Test
    public void everySetGetsItsIdsThenTheDischargeLimitIsAsked() {
        Constants.getInstance().setNumberOfInverterLegionThree(3); // as the sets page leaves it

        // set 1: inverter only, tested
        WhichSetTypeDoYouHaveActivity type = AppTestSupport.launch(WhichSetTypeDoYouHaveActivity.class);
        tap(type, R.id.which_settype_type0_doyouhave_imageview_legionthree);
        EnterInverterIdType0LegionThreeActivity inverter = AppTestSupport.follow(EnterInverterIdType0LegionThreeActivity.class);
        // The hint carries the set's position, "1 of 3", taken from the counter and the stored
        // count.
        assertEquals("Enter your 1 of 3 inverter ID:", hint(inverter, R.id.enter_inverter_id_type0_edittext_legionthree));
        submitId(inverter, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "31B2C3");
        assertEquals("Inverter ID set successfully", title(dialog()));
        // The success dialog asks whether to test the inverter; positive runs the test.
        press(AlertDialog.BUTTON_POSITIVE); // test it
        assertEquals("Inverter test : Passed", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);

        // set 2: battery commander, then its inverter
        type = AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class);
        assertEquals("Let's setup Set 2 of 3, Which type do you have?", label(type));
        tap(type, R.id.which_settype_type1_doyouhave_imageview_legionthree);
        EnterBatteryCommanderIdType1LegionThreeActivity bc = AppTestSupport.follow(EnterBatteryCommanderIdType1LegionThreeActivity.class);
        submitId(bc, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D3");
        assertEquals("Battery Commander ID set successful.", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        EnterInverterIdType1LegionThreeActivity inverterOfBc = AppTestSupport.follow(EnterInverterIdType1LegionThreeActivity.class);
        submitId(inverterOfBc, R.id.enter_inverter_id_type1_edittext_legionthree,
                R.id.setup_page_step3_type1_submit_button_legionthree, "34B5C6");
        // No screen starts straight after a type-1 set's inverter id; the flow waits for the delay
        // below.
        assertNull(AppTestSupport.nextStarted());
        AppTestSupport.advance(4000); // the battery commander's relay settles before the inverter test

        // set 3: inverter only, tested; then the battery commander's discharge limit
        type = AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class);
        assertEquals("Let's setup Set 3 of 3, Which type do you have?", label(type));
        tap(type, R.id.which_settype_type0_doyouhave_imageview_legionthree);
        inverter = AppTestSupport.follow(EnterInverterIdType0LegionThreeActivity.class);
        submitId(inverter, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "37B8C9");
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        // Slot NN is set N+1. A type-0 set sends settype, inverterid in lower case ("31B2C3"
        // becomes "31b2c3"), modemidinv, then test inverter. A type-1 set sends settype, bcid,
        // modemidbc and test bc, then inverterid, bcrm1 with 2, test inverter, modemidinv and
        // inverteroff.
        assertEquals(Arrays.asList(
                "set settype 00 0\r", "set inverterid 00 31b2c3\r", "set modemidinv 00\r", "test inverter 00\r",
                "set settype 01 1\r", "set bcid 01 b1c2d3\r", "set modemidbc 01\r", "test bc 01\r",
                "set inverterid 01 34b5c6\r", "set bcrm1 01 2\r", "test inverter 01\r", "set modemidinv 01\r", "set inverteroff 01\r",
                "set settype 02 0\r", "set inverterid 02 37b8c9\r", "set modemidinv 02\r", "test inverter 02\r"), wire.sent);
        // Set when a type-1 set was entered; it is why the last set leads to the discharge-limit
        // page instead of the finish page.
        assertTrue(Constants.getInstance().containsBatteryCommander);
        AppTestSupport.follow(BatteryDischargeLimitLegionThreeActivity.class);
    }

    @Test
    public void inverterIdTheRegulatorRejectsIsAskedAgain() {
        Constants.getInstance().setNumberOfInverterLegionThree(1);
        // Only the modem-id step fails; the id itself is still sent first on every attempt.
        Regulator.get().rule("set modemidinv 00", "inverter 00 mid set: Failed\r\n>");
        EnterInverterIdType0LegionThreeActivity page = AppTestSupport.launch(EnterInverterIdType0LegionThreeActivity.class);
        submitId(page, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "31B2C3");
        assertEquals("Inverter ID set failed.", title(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE); // re-enter id
        // A failed id leaves the set counter where it was, so the retry still addresses slot 00.
        assertEquals(1, Constants.getInstance().countNumberOfInverterLegionThree);

        Regulator.get().rule("set modemidinv 00", "inverter 00 mid set: Success\r\n>");
        submitId(page, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "31B2C4");
        assertEquals("Inverter ID set successfully", title(dialog()));
        // Each attempt sends inverterid then modemidinv, and the second carries the new id,
        // lower-cased.
        assertEquals(Arrays.asList("set inverterid 00 31b2c3\r", "set modemidinv 00\r",
                "set inverterid 00 31b2c4\r", "set modemidinv 00\r"), wire.sent);
    }

    @Test
    public void notTestingAnInverterGoesToTheNextSetThenToTheFinish() {
        Constants.getInstance().setNumberOfInverterLegionThree(2);
        EnterInverterIdType0LegionThreeActivity page = AppTestSupport.launch(EnterInverterIdType0LegionThreeActivity.class);
        submitId(page, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "31B2C3");
        // Declining the test still moves on to the next set.
        press(AlertDialog.BUTTON_NEGATIVE); // no test
        WhichSetTypeDoYouHaveActivity type = AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class);
        tap(type, R.id.which_settype_type0_doyouhave_imageview_legionthree);
        page = AppTestSupport.follow(EnterInverterIdType0LegionThreeActivity.class);
        submitId(page, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "37B8C9");
        press(AlertDialog.BUTTON_NEGATIVE);
        // With the test declined, no test command goes to slot 01.
        assertFalse(wire.sent.contains("test inverter 01\r"));
        // No battery commander among the sets, so the flow ends on the finish page.
        AppTestSupport.follow(CongratulationsInverterSetupCompleteLegionThreeActivity.class);
    }

    @Test
    public void secondRegulatorWithoutBatteryCommanderInTheSameSessionSkipsTheDischargeLimit() {
        // the first regulator: one set with a battery commander
        SystemLocationPickerActivity location = AppTestSupport.launch(SystemLocationPickerActivity.class);
        pickCountry(location, "Canada");
        HowManySetsDoYouHaveLegionThreeActivity sets = AppTestSupport.follow(HowManySetsDoYouHaveLegionThreeActivity.class);
        type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, "1");
        tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        tap(AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class), R.id.which_settype_type1_doyouhave_imageview_legionthree);
        EnterBatteryCommanderIdType1LegionThreeActivity bc = AppTestSupport.follow(EnterBatteryCommanderIdType1LegionThreeActivity.class);
        submitId(bc, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D3");
        press(AlertDialog.BUTTON_POSITIVE);
        EnterInverterIdType1LegionThreeActivity inverterOfBc = AppTestSupport.follow(EnterInverterIdType1LegionThreeActivity.class);
        submitId(inverterOfBc, R.id.enter_inverter_id_type1_edittext_legionthree,
                R.id.setup_page_step3_type1_submit_button_legionthree, "34B5C6");
        AppTestSupport.advance(4000);
        // End of the first pass: the battery commander leads to the discharge-limit page.
        AppTestSupport.follow(BatteryDischargeLimitLegionThreeActivity.class);

        // the second regulator: one inverter-only set
        location = AppTestSupport.launch(SystemLocationPickerActivity.class);
        pickCountry(location, "Canada");
        sets = AppTestSupport.follow(HowManySetsDoYouHaveLegionThreeActivity.class);
        type(sets, R.id.howmany_sets_doyouhave_edittext_legionthree, "1");
        tap(sets, R.id.setup_page_howmany_sets_step2_submit_button_legionthree);
        tap(AppTestSupport.follow(WhichSetTypeDoYouHaveActivity.class), R.id.which_settype_type0_doyouhave_imageview_legionthree);
        EnterInverterIdType0LegionThreeActivity inverter = AppTestSupport.follow(EnterInverterIdType0LegionThreeActivity.class);
        submitId(inverter, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, "37B8C9");
        press(AlertDialog.BUTTON_NEGATIVE); // no test
        AppTestSupport.follow(CongratulationsInverterSetupCompleteLegionThreeActivity.class);
    }

    @Test
    public void idsThatAreNotSixUpperCaseHexDigitsAreRefused() {
        Constants.getInstance().setNumberOfInverterLegionThree(1);
        EnterInverterIdType0LegionThreeActivity inverter = AppTestSupport.launch(EnterInverterIdType0LegionThreeActivity.class);
        // The list includes a five-character id, a lower-case one and one with a non-hex letter;
        // each input, used as the assertion message, must bring the Invalid Input dialog.
        for (String input : new String[] {"A1B2C", "a1b2c3", "A1B2G3", "A1B2C3"}) {
            submitId(inverter, R.id.enter_inverter_id_type0_edittext_legionthree, R.id.setup_page_step3_type0_submit_button_legionthree, input);
            assertEquals(input, "Invalid Input", title(dialog()));
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // The battery commander page is checked with one short id only.
        EnterBatteryCommanderIdType1LegionThreeActivity bc = AppTestSupport.launch(EnterBatteryCommanderIdType1LegionThreeActivity.class);
        submitId(bc, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D");
        assertEquals("Invalid Input", title(dialog()));
        // Refused ids write nothing and leave the set counter at 1.
        assertTrue(wire.sent.isEmpty());
        assertEquals(1, Constants.getInstance().countNumberOfInverterLegionThree);
    }

    @Test
    public void batteryCommanderTheRegulatorCannotReadIsRetried() {
        Constants.getInstance().setNumberOfInverterLegionThree(1);
        // The battery-commander read fails, as when the regulator cannot reach it.
        Regulator.get().rule("test bc", "Reading BC Data 00\r\nFailed\r\n>");
        EnterBatteryCommanderIdType1LegionThreeActivity bc = AppTestSupport.launch(EnterBatteryCommanderIdType1LegionThreeActivity.class);
        submitId(bc, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D3");
        assertEquals("Battery commander ID set Failed", title(dialog()));
        // The failure dialog stays on this page; no screen starts.
        assertNull(AppTestSupport.nextStarted());

        // The reading now succeeds, so the retry below should pass.
        Regulator.get().rule("test bc", "Reading BC Data 00\r\nBV: 26.4\r\nBC: 1.2\r\n>");
        wire.sent.clear();
        press(AlertDialog.BUTTON_POSITIVE); // retry
        // containsAll checks neither order nor extra commands, only that the retry set the modem
        // id and tested slot 00 again; the list is the failure message.
        assertTrue(wire.sent.toString(), wire.sent.containsAll(Arrays.asList("set modemidbc 00\r", "test bc 00\r")));
        assertEquals("Battery Commander ID set successful.", message(dialog()));
    }

    @Test
    public void batteryCommanderRetryAfterTheScreenWasPausedGoesToTheSameSlot() {
        Constants.getInstance().setNumberOfInverterLegionThree(1);
        Regulator.get().rule("test bc", "Reading BC Data 00\r\nFailed\r\n>");
        // Built through a controller rather than launch, so the test can pause and resume this
        // activity.
        ActivityController<EnterBatteryCommanderIdType1LegionThreeActivity> bc =
                Robolectric.buildActivity(EnterBatteryCommanderIdType1LegionThreeActivity.class).setup();
        submitId(bc.get(), R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D3");
        assertEquals("Battery commander ID set Failed", title(dialog()));
        bc.pause().resume(); // e.g. the phone rang while the dialog was up
        AppTestSupport.idle();
        wire.sent.clear();
        press(AlertDialog.BUTTON_POSITIVE); // retry
        // The first command after the retry still addresses slot 00, as before the pause.
        assertEquals("set modemidbc 00\r", wire.sent.get(0));
    }

    // --- battery discharge limit, on both transports ---

    @Test
    public void dischargeLimitGoesToEveryBatteryCommanderSlotThroughZentri() {
        writeDischargeLimit();
        // One command for each of the 32 slots, 00 to 31, with no resends since every slot
        // confirms.
        assertEquals(32, wire.sent.size());
        for (int slot = 0; slot < 32; slot++) {
            // The 50 % choice is sent as three digits, for example slot 7 gives "set
            // bcbattdischargelimit 07 050".
            assertEquals(String.format("set bcbattdischargelimit %02d 050\r", slot), wire.sent.get(slot));
        }
    }

    @Test
    public void dischargeLimitGoesToEveryBatteryCommanderSlotThroughBgx() {
        // Restarting with the unmodified rules keeps the stub's own name, so the app reaches the
        // regulator through the BGX service instead of the Zentri manager.
        AppTestSupport.start("stubs/regulator-v3.txt"); // as shipped: reached through the BGX path
        AppTestSupport.connect();
        // Enters configuration mode through the BGX service, addressed to the connected device.
        BGXpressService.startActionBGXWriteMessage(AppTestSupport.app(), "$\r", Constants.getInstance().deviceAddress);
        AppTestSupport.idle();
        // The connection records which path it uses in solarRegulatorVersion.
        assertEquals("BGX", Constants.getInstance().solarRegulatorVersion);
        writeDischargeLimit();
        // writeDischargeLimit still reached the finish page, yet nothing went through the Zentri
        // wire, so the whole exchange used the BGX path.
        assertTrue(wire.sent.isEmpty());
    }

    @Test
    public void dischargeLimitGoesOnWhenSeveralSlotsEachNeedOneResend() {
        int[] slots = {3, 10, 17, 24};
        for (int slot : slots) { // the first answer of each is not understood
            // Each of these slots answers "Unknown command", but only after 1000 ms, leaving time
            // to swap the rule before the resend.
            Regulator.get().rule(String.format("set bcbattdischargelimit %02d", slot), "{after 1000}Unknown command\r\n>");
        }
        BatteryDischargeLimitLegionThreeActivity page = AppTestSupport.launch(BatteryDischargeLimitLegionThreeActivity.class);
        ((EditSpinner) page.findViewById(R.id.battery_dischargelimit_textfiled)).setText("50 %");
        tap(page, R.id.battery_dischargelimit_submit_button);
        for (int slot : slots) { // the resend is understood
            // The rule is replaced before each delay runs out, so the resend that follows the
            // delayed bad answer is confirmed; {arg} echoes the sent value.
            Regulator.get().rule(String.format("set bcbattdischargelimit %02d", slot), "bc " + slot + " battdischargelimit set to: {arg}\r\n>");
            AppTestSupport.advance(1000);
        }
        // 32 slot commands plus one resend for each of the 4 slots gives 36.
        assertEquals(36, wire.sent.size());
        AppTestSupport.follow(CongratulationsInverterSetupCompleteLegionThreeActivity.class);
    }

    @Test
    public void dischargeLimitASlotNeverConfirmsLeavesTheScreenUsable() {
        // Slot 05 never confirms, whatever is sent.
        Regulator.get().rule("set bcbattdischargelimit 05", "Unknown command\r\n>");
        BatteryDischargeLimitLegionThreeActivity page = AppTestSupport.launch(BatteryDischargeLimitLegionThreeActivity.class);
        ((EditSpinner) page.findViewById(R.id.battery_dischargelimit_textfiled)).setText("50 %");
        tap(page, R.id.battery_dischargelimit_submit_button);
        assertEquals(4, Collections.frequency(wire.sent, "set bcbattdischargelimit 05 050\r")); // sent, resent three times
        // The writes stop at slot 05, and the flow does not go on to the finish page.
        assertNull(AppTestSupport.nextStarted());
        // The latest plain dialog is the progress overlay; it must be dismissed so the user can
        // try again.
        assertFalse("the progress overlay is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks 50 % and expects every slot confirmed; the last slot answers only to the value 050. */
    private void writeDischargeLimit() {
        // Any command for slot 31 gets "Unknown command" except the one exact form below, so the
        // finish page is reached only if slot 31 is sent 050.
        Regulator.get().rule("set bcbattdischargelimit 31", "Unknown command\r\n>");
        Regulator.get().rule("set bcbattdischargelimit 31 050", "bc 31 battdischargelimit set to: 050\r\n>");
        BatteryDischargeLimitLegionThreeActivity page = AppTestSupport.launch(BatteryDischargeLimitLegionThreeActivity.class);
        ((EditSpinner) page.findViewById(R.id.battery_dischargelimit_textfiled)).setText("50 %");
        tap(page, R.id.battery_dischargelimit_submit_button);
        // The finish page is started only after all 32 slots are confirmed.
        AppTestSupport.follow(CongratulationsInverterSetupCompleteLegionThreeActivity.class);
    }

    // --- finish ---

    @Test
    public void finishConfiguresSetsNewChannelsSavesAndLocks() {
        CongratulationsInverterSetupCompleteLegionThreeActivity page = AppTestSupport.launch(CongratulationsInverterSetupCompleteLegionThreeActivity.class);
        ProgressBar bar = page.findViewById(R.id.inverter_setup_complete_progressbar);
        tap(page, R.id.setup_page_step4_submit_button_legionthree);
        // The bar appears on submit and reads 50 at once.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(50, bar.getProgress());
        AppTestSupport.advance(5000);
        // After 5000 ms the bar is full, but the next screen does not start yet.
        assertEquals(100, bar.getProgress());
        assertNull(AppTestSupport.nextStarted());
        AppTestSupport.advance(5000);
        // After another 5000 ms the regulator is marked configured, sent newinvbcch, saved and
        // locked, in that order.
        assertEquals(Arrays.asList("set srconfigured 1\r", "set newinvbcch\r", "save\r", "locksr\r"), wire.sent);
        AppTestSupport.follow(ChooseCalibrationMethodActivity.class);
    }

    @Test
    public void finishPageLetsGoOfTheServiceWhenPaused() {
        ActivityController<CongratulationsInverterSetupCompleteLegionThreeActivity> page =
                Robolectric.buildActivity(CongratulationsInverterSetupCompleteLegionThreeActivity.class).setup();
        // The number of bound service connections after the first start is the baseline.
        int bound = Shadows.shadowOf(AppTestSupport.app()).getBoundServiceConnections().size();
        page.pause().resume().pause().resume();
        // The count is back at the baseline after two pause and resume cycles, so each pause
        // releases what the resume before it bound.
        assertEquals(bound, Shadows.shadowOf(AppTestSupport.app()).getBoundServiceConnections().size());
    }

    // --- calibration ---

    @Test
    public void calibrationRunsWithItsProgressAndCompletes() {
        // Noon lies inside the window the instructions page accepts without a warning; the hour-20
        // test below gets the warning.
        phoneHour(12);
        ChooseCalibrationMethodActivity method = AppTestSupport.launch(ChooseCalibrationMethodActivity.class);
        tap(method, R.id.method1_button);
        // Method 1 is stored as the string "1".
        assertEquals("1", Constants.getInstance().calibrationMethod);
        CalibrationInstructionLegionThreeActivity instructions = AppTestSupport.follow(CalibrationInstructionLegionThreeActivity.class);
        assertTrue(AppTestSupport.texts(instructions).contains("minimum of 240W load per phase"));
        tap(instructions, R.id.calibration_instruction_proceed_button_legionthree);
        SecurityEnterPasscodeActivity unlock = AppTestSupport.follow(SecurityEnterPasscodeActivity.class);
        type(unlock, R.id.enterpasscode_page_edittext, "1234");
        tap(unlock, R.id.enterpasscode_page_submit_button);
        // After method 1, the unlock with the entered passcode comes first and is followed by
        // calibrate2sr.
        assertEquals(Arrays.asList("unlock 1234\r", "calibrate2sr\r"), wire.sent);
        CalibratingLegionThreeActivity run = AppTestSupport.follow(CalibratingLegionThreeActivity.class);

        ProgressBar bar = run.findViewById(R.id.calibrating_page_progress_bar);
        TextView label = run.findViewById(R.id.calibrating_page_discription_label);
        // After 10 s the bar and its label both read 30.
        AppTestSupport.advance(10000);
        assertEquals(30, bar.getProgress());
        assertEquals("Percent Complete: 30", label.getText().toString());
        AppTestSupport.advance(20000);
        assertEquals(100, bar.getProgress());
        // At 100 % the proceed button stays disabled and no screen starts until the completion
        // step below.
        assertFalse(run.findViewById(R.id.calibrating_page_proceed_button).isEnabled());
        assertNull(AppTestSupport.nextStarted());

        AppTestSupport.advance(5100); // completion, then 100 ms to the next command
        // On completion the regulator is told phases are learned, regulation is turned on (1),
        // then save and exit follow.
        assertEquals(Arrays.asList("unlock 1234\r", "calibrate2sr\r", "set phaseslearned 1\r", "set regulation 1\r",
                "save\r", "exit\r"), wire.sent);
        assertTrue(run.findViewById(R.id.calibrating_page_proceed_button).isEnabled());
        CalibrationCompleteActivity done = AppTestSupport.follow(CalibrationCompleteActivity.class);
        assertEquals("Calibration complete.", title(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        tap(done, R.id.calibration_complete_page_submit_button);
        // Leaving the complete page returns to the main v3 screen.
        assertEquals(MainLegionThreeActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void skippingCalibrationSavesWithoutRegulationAndEndsOnTheMainScreen() {
        ChooseCalibrationMethodActivity method = AppTestSupport.launch(ChooseCalibrationMethodActivity.class);
        tap(method, R.id.method2_button);
        CalibrationInstructionLegionThreeActivity instructions = AppTestSupport.follow(CalibrationInstructionLegionThreeActivity.class);
        assertTrue(AppTestSupport.texts(instructions).contains("Turn OFF all circuit breakers"));
        // The skip method shows an image in the centre of the instructions page.
        assertNotNull(((ImageView) instructions.findViewById(R.id.calibration_instruction_center_image_legionthree)).getDrawable());
        tap(instructions, R.id.calibration_instruction_skip_button_legionthree);
        assertEquals("Warning!", title(dialog()));
        press(AlertDialog.BUTTON_POSITIVE); // confirm
        // Skipping sends the same chain as a completed calibration, but with regulation 0 and
        // without unlock or calibrate.
        assertEquals(Arrays.asList("set phaseslearned 1\r", "set regulation 0\r", "save\r", "exit\r"), wire.sent);
        assertEquals(MainLegionThreeActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void skipChainResendsWhenAReplyIsNotUnderstood() {
        // Set directly, as the choose-method page would, so the test can start on the instructions
        // page.
        Constants.getInstance().calibrationMethod = "1";
        CalibrationInstructionLegionThreeActivity instructions = AppTestSupport.launch(CalibrationInstructionLegionThreeActivity.class);
        tap(instructions, R.id.calibration_instruction_skip_button_legionthree);
        // Set after the warning dialog is up, so only the command sent on confirm gets the delayed
        // bad reply.
        Regulator.get().rule("set phaseslearned", "{after 5000}Unknown command\r\n>");
        press(AlertDialog.BUTTON_POSITIVE); // confirm: answered "Unknown command"
        // Replaced before the 5000 ms delay runs out, so the resend after the bad reply is
        // understood.
        Regulator.get().rule("set phaseslearned", "phases learned set to: {arg}\r\n>"); // understood from the resend on
        AppTestSupport.advance(5000);
        assertEquals(Arrays.asList("set phaseslearned 1\r", "set phaseslearned 1\r", "set regulation 0\r", "save\r",
                "exit\r"), wire.sent); // the resend is the one command, the chain then goes on step by step
        assertEquals(MainLegionThreeActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void calibratingOutsideTheSolarWindowWarnsFirst() {
        // Hour 20 is outside the window, so proceeding first shows the warning.
        phoneHour(20);
        Constants.getInstance().calibrationMethod = "1";
        CalibrationInstructionLegionThreeActivity instructions = AppTestSupport.launch(CalibrationInstructionLegionThreeActivity.class);
        tap(instructions, R.id.calibration_instruction_proceed_button_legionthree);
        assertEquals("Warning!", title(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE); // calibrate later
        // "Calibrate later" leaves the user on the instructions page.
        assertNull(AppTestSupport.nextStarted());
        tap(instructions, R.id.calibration_instruction_proceed_button_legionthree);
        press(AlertDialog.BUTTON_POSITIVE); // continue anyway
        AppTestSupport.follow(SecurityEnterPasscodeActivity.class);
        // The continue path leaves skipOrCalibrate at 2, the value the failure test below sets
        // before launching the passcode page directly.
        assertEquals(2, Constants.getInstance().skipOrCalibrate);
    }

    @Test
    public void failedCalibrationShowsTheReasonAndRecalibrates() {
        // Method "2" leads to calibrate1sr, as the recalibrate step below shows.
        Constants.getInstance().calibrationMethod = "2";
        Constants.getInstance().skipOrCalibrate = 2;
        // The failure line arrives after 10 s and "Exiting Calibration" 10 s later, each ending at
        // a prompt.
        Regulator.get().rule("calibrate1sr", "{after 10000}Calibration Failed: load not stable\r\n>{after 10000}Exiting Calibration\r\n>");
        SecurityEnterPasscodeActivity unlock = AppTestSupport.launch(SecurityEnterPasscodeActivity.class);
        type(unlock, R.id.enterpasscode_page_edittext, "1234");
        tap(unlock, R.id.enterpasscode_page_submit_button);
        AppTestSupport.follow(CalibratingLegionThreeActivity.class);
        // 20 s takes in both lines, so the failure dialog is up.
        AppTestSupport.advance(20000);
        assertEquals("Calibration Failed", title(dialog()));
        // The dialog message is the regulator's failure line with a trailing newline.
        assertEquals("Calibration Failed: load not stable\n", message(dialog()));

        wire.sent.clear();
        press(AlertDialog.BUTTON_POSITIVE); // recalibrate
        // Recalibrating sends calibrate1sr alone, with no new unlock.
        assertEquals(Arrays.asList("calibrate1sr\r"), wire.sent);
        AppTestSupport.advance(20000);
        press(AlertDialog.BUTTON_NEGATIVE); // dismiss
        // Dismissing the failure returns to the method choice.
        AppTestSupport.follow(ChooseCalibrationMethodActivity.class);
    }

    // --- screens, input and dialogs ---

    private static String v3Rules() {
        try {
            // The path is relative to the working directory the tests run in.
            return new String(Files.readAllBytes(Paths.get("stubs/regulator-v3.txt")), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // The checked exception is wrapped so setUp can call this without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the country picker as the location field does and picks the name from its list. */
    private static void pickCountry(FragmentActivity page, String name) {
        // Clicking the location field opens the picker as a dialog fragment.
        page.findViewById(R.id.where_is_system_located_edittext_legionthree).performClick();
        AppTestSupport.idle();
        // The picker is found by its fragment tag, and its dialog is taken to be an AlertDialog
        // with a list.
        Dialog picker = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER")).getDialog();
        ListView list = ((android.app.AlertDialog) picker).getListView();
        int position = 0;
        // A linear search over the adapter items, with no bound check: the name must be in the
        // list.
        while (!name.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // A null view is allowed here; the position also serves as the item id.
        list.performItemClick(null, position, position);
        // Lets the selection's work, such as the gridtype write and the next screen, run before
        // the caller checks.
        AppTestSupport.idle();
    }

    /**
     * The id must name a FloatLabeledEditText; the text goes into the EditText inside it.
     */
    private static void type(Activity page, int id, String text) {
        ((FloatLabeledEditText) page.findViewById(id)).getEditText().setText(text);
    }

    private static void submitId(Activity page, int field, int submit, String id) {
        type(page, field, id);
        tap(page, submit);
    }

    private static String hint(Activity page, int id) {
        // String.valueOf turns a missing hint into "null" instead of throwing.
        return String.valueOf(((FloatLabeledEditText) page.findViewById(id)).getEditText().getHint());
    }

    private static String label(WhichSetTypeDoYouHaveActivity page) {
        // The question label above the type choices, which names the set being set up.
        return ((TextView) page.findViewById(R.id.which_set_type_doyouhave_textview_legionthree)).getText().toString();
    }

    private static void tap(Activity page, int id) {
        page.findViewById(id).performClick();
        // Runs the work queued by the click, including stub replies, so the caller's assertions
        // see its effects.
        AppTestSupport.idle();
    }

    private static AlertDialog dialog() {
        // Only the most recent AlertDialog is considered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when there is none or it was dismissed, so a message or title assertion then fails
        // and press throws.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(int button) {
        // Needs a showing dialog; it presses the given button on it.
        dialog().getButton(button).performClick();
        AppTestSupport.idle();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf makes a null message compare as "null".
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(Shadows.shadowOf(dialog).getTitle());
    }

    /** The phone's clock shows the given hour (the instructions page reads the hour of day). */
    private static void phoneHour(int hour) {
        // The hour is read in UTC first, so that the offset alone decides the local hour.
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset is folded into -11..+12. For example, wanting 20 when UTC is 14 gives
        // floorMod(17, 24) - 11 = 6; wanting 12 when UTC is 22 gives floorMod(1, 24) - 11 = -10,
        // and 22 - 10 = 12.
        int offset = Math.floorMod(hour - utcHour + 11, 24) - 11;
        // %+03d writes a sign and two digits, so 6 becomes "GMT+06:00" and -10 becomes
        // "GMT-10:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }
}
