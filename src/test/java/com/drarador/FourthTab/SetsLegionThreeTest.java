/*
 * Walks the v3 Setup System flows end to end under Robolectric: adding an expansion set with or
 * without a battery commander, replacing an inverter or battery commander, and converting a set's
 * type. Every command the app sends over BGX is answered by Regulator rules, which each test
 * narrows with expect so only the exact command with the right slot and value gets a real reply.
 * Screens are shown one at a time by show, which tracks the front controller, pauses and stops it,
 * and takes each next screen from Robolectric's started-activity queue, so tests follow the app's
 * own navigation. Dialogs are driven by button label through alertDialog, press and find, and
 * received gathers what the regulator sent back.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.BatteryDischargeLimitLegionThreeActivity;
import com.drarador.SetupPages.ChooseCalibrationMethodActivity;
import com.drarador.standin.Regulator;
import com.silabs.bgxpress.BGXpressService;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * v3 settings, Setup System menu: add an expansion set (inverter only, inverter + battery
 * commander, each with its same-breaker pick), replace an inverter or a battery commander, and
 * convert a set either way, with the v3 stand-in regulator answering over BGX.
 */
@RunWith(RobolectricTestRunner.class)
public class SetsLegionThreeTest {

    /**
     * The controller of the screen now in front. It is null until the first show, and show pauses
     * and stops it before starting the next screen.
     */
    private ActivityController<? extends Activity> front;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        AppTestSupport.connect();
        // The settings tab sends "$" and the passcode before the Setup System menu opens.
        write("$\r");
        write("unlock 1234\r");
        // Idling lets both commands get answered. The three sets below sit at slots 00 to 02, and
        // the 12-character entry is one set with battery commander B1C2D3 and inverter A4B5C6, as
        // the pick list in the first test shows. Every add below therefore expects slot 03 and a
        // count of 04.
        AppTestSupport.idle();
        // The sets as the live tab reads them from the v3 status frame (set 01 with its BC first).
        Constants.getInstance().inverterIDArray = new ArrayList<>(Arrays.asList("A1B2C3", "B1C2D3A4B5C6", "A7B8C9"));
    }

    // ---- add an expansion set, inverter only, with the same-breaker pick

    @Test
    public void inverterOnlySetIsAddedAtTheNextSlotAndCopiesThePhaseOfThePickedSet() {
        // The helper answers the id, channel and count writes for slot 03, so the submit ends at
        // the breaker question.
        addInverterOnlySet("31B2C4");
        assertTrue(dialogTexts().contains("Is this Set connected to the same circuit breaker"));
        press("Yes");

        AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree pick =
                next(AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree.class);
        // Removing the labels leaves each row's inverter id, then its battery commander id or
        // "N/A": row 0 A1B2C3/N/A, row 1 A4B5C6/B1C2D3, row 2 A7B8C9/N/A.
        assertTrue(AppTestSupport.texts(pick).replace("Inverter ID:\n", "").replace("Battery Commander ID:\n", "")
                .contains("A1B2C3\nN/A\nA4B5C6\nB1C2D3\nA7B8C9\nN/A\n"));
        // The regulator now counts the new set; the phase of the picked set 01 goes to slot 03.
        Regulator.get().rule("get number inverters", "number inverters is: 4>");
        expect("get inverterphase", "get inverterphase 01", "inv 01 phase is: 2>");
        expect("set inverterphase", "set inverterphase 03 2", "inv 03 phase set to: 2\r\n>");
        // Position 1 is set 01, whose phase read is the one answered above. Any other row would
        // send another slot and get only "Unknown command".
        tapRow(pick, R.id.addexpansionset_inverteronly_picksamecircuitbreaker_recycler_view_legionthree, 1);
        press("Yes");

        assertEquals("Expansion Set has been successfully added.", dialogTexts().split("\n")[0]);
        // Ok on the success dialog returns to the v3 main screen.
        press("Ok");
        assertEquals(MainLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void inverterOnlySetOnAnotherBreakerClearsThePhasesAndGoesToCalibration() {
        addInverterOnlySet("31B2C4");
        // Only "set phaseslearned 0" is answered, so No must clear the learned phases before the
        // calibration method screen starts.
        expect("set phaseslearned", "set phaseslearned 0", "phases learned set to: 0\r\n>");
        press("No");
        assertEquals(ChooseCalibrationMethodActivity.class.getName(), nextScreen());
    }

    @Test
    public void inverterOnlyScreenRefusesABadIdAndAFullSystem() {
        AddExpansionSetInverterOnlyLegionThree screen = openFromMenu(R.id.add_inverter_row_legionthree,
                AddExpansionSetInverterOnlyLegionThree.class);
        // One id is too short and one is lower case. Both get the format dialog, whose second text
        // line holds the rule, and Ok closes it before the next try.
        for (String id : new String[]{"A1B2C", "a1b2c4"}) {
            submit(screen, R.id.addexpansionsetinverteronly_edittext_legionthree,
                    R.id.addexpansionsetinverteronly_submit_button_legionthree, id);
            assertEquals("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.", dialogTexts().split("\n")[1]);
            press("Ok");
        }
        // With 32 sets already counted, the submit must stop at the maximum message. The system
        // channel read gets only "Unknown command", so the refusal is reached without a usable
        // channel reply.
        Regulator.get().rule("get number inverters", "number inverters is: 32>");
        Regulator.get().rule("get systemchannel", "Unknown command\r\n>");
        submit(screen, R.id.addexpansionsetinverteronly_edittext_legionthree,
                R.id.addexpansionsetinverteronly_submit_button_legionthree, "31B2C4");
        assertTrue(dialogTexts().contains("Maximum allowable Sets of 32 has been reached."));
    }

    @Test
    public void inverterOnlyFailedInverterTestOffersRetry() {
        // The inverter at the new slot fails its test, so the submit ends at the failure dialog
        // instead of the breaker question.
        Regulator.get().rule("test inverter", "Reading Inverter Data 03: Failed\r\n>");
        AddExpansionSetInverterOnlyLegionThree screen = openFromMenu(R.id.add_inverter_row_legionthree,
                AddExpansionSetInverterOnlyLegionThree.class);
        submit(screen, R.id.addexpansionsetinverteronly_edittext_legionthree,
                R.id.addexpansionsetinverteronly_submit_button_legionthree, "31B2C4");
        assertTrue(dialogTexts().startsWith("Inverter ID set failed."));

        // Retry tests the same slot again; this time the inverter answers.
        expect("test inverter", "test inverter 03", "Reading Inverter Data 03\r\nPVV: 31.5\r\n>");
        press("Retry");
        assertTrue(dialogTexts().contains("Is this Set connected to the same circuit breaker"));
    }

    @Test
    public void inverterOnlyFailedChannelWriteRestoresTheModemChannelSoTheNextSubmitAddsTheSet() {
        // Only the channel write fails here. Every other step keeps the replies of the v3 script.
        Regulator.get().rule("set inverterch", "inverter 03 ch set to: Failed\r\n>");
        AddExpansionSetInverterOnlyLegionThree screen = openFromMenu(R.id.add_inverter_row_legionthree,
                AddExpansionSetInverterOnlyLegionThree.class);
        submit(screen, R.id.addexpansionsetinverteronly_edittext_legionthree,
                R.id.addexpansionsetinverteronly_submit_button_legionthree, "31B2C4");
        assertEquals("Inverter ID set Failed", dialogTexts().split("\n")[0]);
        press("Dismiss");

        // The modem channel goes back to the system channel's (2 -> 054); a new submit then adds the set.
        assertTrue(received().contains("inverter modem channel set to: 054"));
        // Slot 03's channel write and the count write are now answered exactly, so the second
        // submit reaches the breaker question.
        expect("set inverterch", "set inverterch 03 54", "inverter 03 ch set to: 54\r\n>");
        expect("set number inverters", "set number inverters 04", "number inverters set to: 04\r\n>");
        submit(screen, R.id.addexpansionsetinverteronly_edittext_legionthree,
                R.id.addexpansionsetinverteronly_submit_button_legionthree, "31B2C4");
        assertTrue(dialogTexts().contains("Is this Set connected to the same circuit breaker"));
    }

    // ---- add an expansion set, inverter + battery commander, with its same-breaker pick

    @Test
    public void inverterWithBcSetIsAddedAtTheNextSlotAndCopiesThePhaseOfThePickedSet() {
        // Battery commander B1C2D4 and inverter 31B2C4 go to slot 03, and the helper ends at the
        // breaker question.
        addInverterWithBcSet("B1C2D4", "31B2C4");
        // Constants.inverterArray keeps the id in the case it was typed, while the commands the
        // helper answers carry it lower-cased.
        assertTrue(Constants.getInstance().inverterArray.contains("31B2C4"));
        press("Yes");

        AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree pick =
                next(AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree.class);
        // The regulator now counts the new set; the phase of the picked set 02 goes to slot 03.
        Regulator.get().rule("get number inverters", "number inverters is: 4>");
        expect("get inverterphase", "get inverterphase 02", "inv 02 phase is: 1>");
        expect("set inverterphase", "set inverterphase 03 1", "inv 03 phase set to: 1\r\n>");
        // Position 2 is set 02, matching the phase read answered above.
        tapRow(pick, R.id.addexpansionset_bcwithinverter_picksamecircuitbreaker_recycler_view_legionthree, 2);
        press("Yes");
        assertEquals(MainLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void inverterWithBcSetOnAnotherBreakerGoesToTheDischargeLimit() {
        addInverterWithBcSet("B1C2D4", "31B2C4");
        // For a set with a battery commander, No on the breaker question leads to the discharge
        // limit screen, not to calibration.
        press("No");
        assertEquals(BatteryDischargeLimitLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void inverterWithBcBatteryCommanderStepRefusesBadIdsAFullSystemAndRetriesAFailedTest() {
        AddExpansionSetBCLegionFive screen = openFromMenu(R.id.add_bc_row_legionthree, AddExpansionSetBCLegionFive.class);
        // "B1C2D" is too short and "7A0001" starts below 8, so both get the battery commander
        // format dialog.
        for (String id : new String[]{"B1C2D", "7A0001"}) {
            submit(screen, R.id.enter_battery_commander_type1_edittext_legionthree,
                    R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, id);
            assertEquals("Battery Commander ID is 6 characters that contain 0-9 & A-F, Start with 8 - F.", dialogTexts().split("\n")[1]);
            press("Ok");
        }

        // Thirty-two counted sets stop the battery commander step too. This dialog's button is
        // "OK" in upper case, and press matches labels exactly.
        Regulator.get().rule("get number inverters", "number inverters is: 32>");
        submit(screen, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D4");
        assertTrue(dialogTexts().contains("Maximum allowable Sets of 32 has been reached."));
        press("OK");

        // The count goes back to 3 sets, so the test of slot 03 runs and fails.
        Regulator.get().rule("get number inverters", "number inverters is: 3>");
        Regulator.get().rule("test bc", "Reading BC Data 03: Failed\r\n>");
        submit(screen, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, "B1C2D4");
        assertEquals("Battery commander ID set Failed", dialogTexts().split("\n")[0]);
        // The failure dialog stays up and no screen starts until the retry is answered.
        assertEquals(null, nextScreen());
        // Retry tests the same slot again; this time the battery commander answers.
        Regulator.get().rule("test bc", "Reading BC Data 03\r\nBV: 26.4\r\nBC: 1.2\r\n>");
        press("Retry");
        // next asserts that the successful retry moved on to the inverter page of the set.
        next(AddExpansionSetBCWithInverterAddInverterLegionThree.class);
    }

    @Test
    public void inverterWithBcBcrm1TimeoutsOfferOneRetryThatWritesBcrm1Again() {
        AddExpansionSetBCWithInverterAddInverterLegionThree screen = inverterStepOfBcSet("B1C2D4");
        // One reply carries three Timeout lines for slot 03's BC link write, so the inverter step
        // ends in the failure dialog with Retry.
        expect("set bcrm1", "set bcrm1 03 2", "bcrm1 03 set to 2: Timeout\r\nbcrm1 03 set to 2: Timeout\r\nbcrm1 03 set to 2: Timeout\r\n>");
        expect("set modemidinv", "set modemidinv 03", "inverter 03 mid set: Success\r\n>");
        submit(screen, R.id.addexpansionsetbcwithinverteraddinverter_edittext_legionthree,
                R.id.addexpansionsetbcwithinverteraddinverter_submit_button_legionthree, "31B2C4");
        assertEquals("Inverter ID set Failed", dialogTexts().split("\n")[0]);

        // Retry writes the BC link of slot 03 again; this time it takes.
        Regulator.get().rule("set bcrm1 03 2", "bcrm1 03 set to 2: Success\r\n>");
        press("Retry");
        // Advancing the clock 4000 ms lets timed steps after the retry run before the reply and
        // the breaker question are checked.
        AppTestSupport.advance(4000);
        assertTrue(received().contains("bcrm1 03 set to 2: Success"));
        assertTrue(dialogTexts().contains("Is this Set connected to the same circuit breaker"));
    }

    @Test
    public void inverterWithBcIdSubmittedAfterTheAddGaveUpLeavesNoSpinnerUp() {
        AddExpansionSetBCWithInverterAddInverterLegionThree screen = inverterStepOfBcSet("B1C2D4");
        // Every BC link write fails, so each Retry fails again. After five retries the app gives
        // up with the unsuccessful message.
        Regulator.get().rule("set bcrm1", "bcrm1 03 set to 2: Failed\r\n>");
        submit(screen, R.id.addexpansionsetbcwithinverteraddinverter_edittext_legionthree,
                R.id.addexpansionsetbcwithinverteraddinverter_submit_button_legionthree, "31B2C4");
        for (int i = 0; i < 5; i++) {
            press("Retry");
        }
        assertEquals("Add Expansion Set unsuccessful.", dialogTexts().split("\n")[0]);
        press("Dismiss");

        submit(screen, R.id.addexpansionsetbcwithinverteraddinverter_edittext_legionthree,
                R.id.addexpansionsetbcwithinverteraddinverter_submit_button_legionthree, "31B2C5");
        // A new id submitted after giving up must not leave the progress spinner showing with
        // nothing sent.
        assertFalse("the spinner stays up with nothing sent", AppTestSupport.hudShowing());
    }

    // ---- replace an inverter / a battery commander, convert a set either way

    @Test
    public void replaceInverterWritesTheNewIdAndItsChannelToThePickedSet() {
        ReplaceInverterActivity screen = openFromMenu(R.id.replace_inverter_row_legionthree, ReplaceInverterActivity.class);
        // Position 2 is set 02 (A7B8C9, no battery commander), so only the id and channel writes
        // of slot 02 are answered.
        expect("set inverterid", "set inverterid 02 37B8CA", "inverter 02 id set to 37B8CA\r\n>");
        expect("set inverterch", "set inverterch 02 54", "inverter 02 ch set to: 54\r\n>");
        tapRow(screen, R.id.replace_inverter_recycler_view_legionthree, 2);
        press("Yes");
        assertEquals("Please enter your new Inverter ID", dialogTexts().split("\n")[0]);
        // The new id goes into the dialog's first visible EditText.
        typeInDialog("37B8CA");
        press("Ok");
        assertEquals("Inverter has been successfully replaced.", dialogTexts().split("\n")[0]);
        press("Ok");
        assertEquals(MainLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void replaceInverterOfASetWithBcRemovesTheBcLinkBeforeWritingTheId() {
        ReplaceInverterActivity screen = openFromMenu(R.id.replace_inverter_row_legionthree, ReplaceInverterActivity.class);
        // Set 01 carries a battery commander, so bcrm1 for slot 01 must be answered before the new
        // id is written.
        expect("set bcrm1", "set bcrm1 01 2", "bcrm1 01 set to 2: Success\r\n>");
        expect("set inverterid", "set inverterid 01 34B5C7", "inverter 01 id set to 34B5C7\r\n>");
        tapRow(screen, R.id.replace_inverter_recycler_view_legionthree, 1);
        press("Yes");
        typeInDialog("34B5C7");
        press("Ok");
        // Four seconds of clock let the steps after the link write run before the success dialog
        // is checked.
        AppTestSupport.advance(4000);
        assertEquals("Inverter has been successfully replaced.", dialogTexts().split("\n")[0]);
    }

    @Test
    public void replaceBcWritesTheNewIdAndItsRadioChannelToThePickedSet() {
        ReplaceBCActivity screen = openFromMenu(R.id.replace_bc_row_legionthree, ReplaceBCActivity.class);
        // Replacing set 01's battery commander writes its id, its radio channel and the modem
        // channel, and each of the three exact commands is answered.
        expect("set bcid", "set bcid 01 9A0001", "bc 01 id set to 9A0001\r\n>");
        expect("set bcrfc", "set bcrfc 01 56", "bcrfc 01 set to 56\r\n>");
        expect("set bcmodemch 056", "set bcmodemch 056", "bc modem channel set to: 056\r\n>");
        tapRow(screen, R.id.replace_bc_recycler_view_legionthree, 1);
        press("Yes");
        assertEquals("Please enter your new BC ID", dialogTexts().split("\n")[0]);
        typeInDialog("9A0001");
        press("Ok");
        assertEquals("Battery Commander has been successfully replaced.", dialogTexts().split("\n")[0]);
        press("Ok");
        assertEquals(MainLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void convertInverterOnlySetAddsTheBcOnTheSystemChannelSetsTypeOneAndSaves() {
        ConvertInverterActivity screen = openFromMenu(R.id.convert_inverter_row_legionthree, ConvertInverterActivity.class);
        expect("set bcid", "set bcid 00 9A0001", "bc 00 id set to 9A0001\r\n>");
        expect("set bcrfc", "set bcrfc 00 56", "bcrfc 00 set to 56\r\n>");
        // Position 0 is set 00, which is inverter only, so the new battery commander goes to slot
        // 00.
        tapRow(screen, R.id.convert_inv_recycler_view_legionthree, 0);
        press("Yes");
        assertEquals("Please enter your new Battery Commander ID", dialogTexts().split("\n")[0]);
        typeInDialog("9A0001");
        press("Ok");
        assertEquals("Set Conversion Successful. Battery Commander has been successfully added.", dialogTexts().split("\n")[0]);
        // The set type reply and the save reply arrive back to back, so type 1 is set and then
        // saved.
        assertTrue(received().contains("set 00 type set to: 1\r\n>save done"));
        press("Ok");
        assertEquals(MainLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void convertInverterWithBcSetBackToInverterOnly() {
        ConvertInvBCActivity screen = openFromMenu(R.id.convert_inv_bc_row_legionthree, ConvertInvBCActivity.class);
        // Converting set 01 back sends its radio channel and then set type 0. The app asks twice
        // before writing.
        expect("set bcrfc", "set bcrfc 01 42", "bcrfc 01 set to 42\r\n>");
        expect("set settype", "set settype 01 0", "set 01 type set to: 0\r\n>");
        tapRow(screen, R.id.convert_invbc_recycler_view_legionthree, 1);
        press("Yes");
        assertEquals("Are you sure you want to convert this Inv+BC set to Inv set?", dialogTexts().split("\n")[0]);
        press("Yes");
        assertTrue(dialogTexts().startsWith("Set Conversion Successful. Please disconnect all wires from Battery Commander"));
        press("Ok");
        assertEquals(MainLegionThreeActivity.class.getName(), nextScreen());
    }

    @Test
    public void newIdsTheReplaceAndConvertScreensRefuse() {
        // A BC id must start with 8-F; nothing is written for one that does not.
        Regulator.get().rule("set bcid", "Unknown command\r\n>");
        ReplaceBCActivity replaceBc = openFromMenu(R.id.replace_bc_row_legionthree, ReplaceBCActivity.class);
        tapRow(replaceBc, R.id.replace_bc_recycler_view_legionthree, 1);
        press("Yes");
        typeInDialog("7A0001");
        press("Ok");
        assertEquals("BC ID is 6 characters that contain 0-9 & A-F, Start with 0-7.", dialogTexts().split("\n")[1]);

        // An inverter id must be six characters 0-9, A-F.
        ReplaceInverterActivity replaceInverter = show(ReplaceInverterActivity.class);
        tapRow(replaceInverter, R.id.replace_inverter_recycler_view_legionthree, 2);
        press("Yes");
        typeInDialog("A7B8C");
        press("Ok");
        assertEquals("Inverter ID is 6 characters that contain 0-9 & A-F, Start with 0-7.", dialogTexts().split("\n")[1]);
    }

    // ---- helpers

    private static void write(String command) {
        // Sends straight through the BGX service to the stored device address, with no screen
        // involved.
        BGXpressService.startActionBGXWriteMessage(AppTestSupport.app(), command, Constants.getInstance().deviceAddress);
    }

    /** The regulator answers reply to exactly command, and nothing useful to other commands starting with prefix. */
    private static void expect(String prefix, String command, String reply) {
        // The catch-all for the prefix goes in before the exact command. Tests that need a new
        // reply for the exact command later call rule with that command directly.
        Regulator.get().rule(prefix, "Unknown command\r\n>");
        Regulator.get().rule(command, reply);
    }

    /** Opens the Setup System menu, taps the row (Yes on its question, if it asks), and follows to screen. */
    private <T extends Activity> T openFromMenu(int row, Class<T> screen) {
        // show puts a fresh menu in front each time, so this works whatever screen is in front.
        show(SetupSystemLegionThreeActivity.class).findViewById(row).performClick();
        AppTestSupport.idle();
        // Only rows that ask a question get Yes. A row that starts its screen at once goes
        // straight on to next.
        if (alertDialog() != null) {
            press("Yes");
        }
        return next(screen);
    }

    /** Starts screen in front; the screen before it is paused and stopped as the app's stack does. */
    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        if (front != null) {
            // The previous screen is paused and stopped before the next one is set up, the order
            // the app sees on a device when a new screen covers it.
            front.pause().stop();
        }
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // resumed and attached.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        front = controller;
        AppTestSupport.idle();
        return controller.get();
    }

    private <T extends Activity> T show(Class<T> screen) {
        // Builds an explicit intent with no extras, for screens opened directly.
        return show(screen, new Intent(AppTestSupport.app(), screen));
    }

    /** The next screen the app started, checked to be screen, then shown. */
    private <T extends Activity> T next(Class<T> screen) {
        // Takes the next started intent off Robolectric's queue. Passing that same intent on keeps
        // any extras the app put in it.
        Intent next = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return show(screen, next);
    }

    private void addInverterOnlySet(String id) {
        AddExpansionSetInverterOnlyLegionThree screen = openFromMenu(R.id.add_inverter_row_legionthree,
                AddExpansionSetInverterOnlyLegionThree.class);
        // Inverter-only adds send the id as typed, not lower-cased as the set with a battery
        // commander does.
        expect("set inverterid", "set inverterid 03 " + id, "inverter 03 id set to " + id + "\r\n>");
        expect("set inverterch", "set inverterch 03 54", "inverter 03 ch set to: 54\r\n>");
        expect("set number inverters", "set number inverters 04", "number inverters set to: 04\r\n>");
        submit(screen, R.id.addexpansionsetinverteronly_edittext_legionthree,
                R.id.addexpansionsetinverteronly_submit_button_legionthree, id);
    }

    /** From the menu: the battery commander goes to slot 03, the count goes to 4, then the inverter of the set. */
    private void addInverterWithBcSet(String bcId, String inverterId) {
        AddExpansionSetBCWithInverterAddInverterLegionThree screen = inverterStepOfBcSet(bcId);
        expect("set inverterid", "set inverterid 03 " + inverterId.toLowerCase(), "inverter 03 id set to " + inverterId.toLowerCase() + "\r\n>");
        expect("set bcrm1", "set bcrm1 03 2", "bcrm1 03 set to 2: Success\r\n>");
        expect("set modemidinv", "set modemidinv 03", "inverter 03 mid set: Success\r\n>");
        submit(screen, R.id.addexpansionsetbcwithinverteraddinverter_edittext_legionthree,
                R.id.addexpansionsetbcwithinverteraddinverter_submit_button_legionthree, inverterId);
        // Advancing the clock covers timed steps before the breaker question is checked.
        AppTestSupport.advance(4000);
        assertTrue(dialogTexts().contains("Is this Set connected to the same circuit breaker"));
    }

    /** The battery commander step of the set (slot 03, count raised to 4), up to the inverter page. */
    private AddExpansionSetBCWithInverterAddInverterLegionThree inverterStepOfBcSet(String bcId) {
        AddExpansionSetBCLegionFive bcStep = openFromMenu(R.id.add_bc_row_legionthree, AddExpansionSetBCLegionFive.class);
        // Slot 03 is marked type 1 and gets the lower-cased battery commander id and the count 04.
        expect("set settype", "set settype 03 1", "set 03 type set to: 1\r\n>");
        expect("set bcid", "set bcid 03 " + bcId.toLowerCase(), "bc 03 id set to " + bcId.toLowerCase() + "\r\n>");
        expect("set number inverters", "set number inverters 04", "number inverters set to: 04\r\n>");
        // The modem id is set on the second try: a Timeout before the Success.
        expect("set modemidbc", "set modemidbc 03", "bc 03 mid set: Timeout\r\nbc 03 mid set: Success\r\n>");
        submit(bcStep, R.id.enter_battery_commander_type1_edittext_legionthree,
                R.id.setup_page_step3_enter_battery_commander_type1_submit_button_legionthree, bcId);
        return next(AddExpansionSetBCWithInverterAddInverterLegionThree.class);
    }

    private static void submit(Activity screen, int field, int button, String text) {
        ((FloatLabeledEditText) screen.findViewById(field)).getEditText().setText(text);
        // The id goes into the FloatLabeledEditText's inner EditText, and the click then runs the
        // screen's own checks.
        screen.findViewById(button).performClick();
        // Idling lets the commands go out and the dialogs appear before the caller looks.
        AppTestSupport.idle();
    }

    private static void tapRow(Activity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        // A RecyclerView creates no rows until measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. A 1080 by 1920 size gives room for the
        // rows tapped here.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // Positions are adapter positions counted from 0, so position 1 is the second set in the
        // list.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestSupport.idle();
    }

    /** Everything the regulator sent to the app over the BGX link. */
    private static String received() {
        StringBuilder out = new StringBuilder();
        // Robolectric keeps every broadcast sent since the app started, so this holds the whole
        // test's traffic, not just the latest reply.
        for (Intent intent : Shadows.shadowOf(AppTestSupport.app()).getBroadcastIntents()) {
            if ("com.silabs.bgx.intent.data-received".equals(intent.getAction())) {
                out.append(intent.getStringExtra("data"));
            }
        }
        return out.toString();
    }

    private static String nextScreen() {
        // Returns null when nothing was started, so tests can assert that no screen opened.
        Intent next = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The alert dialog shown last and still showing (the progress dialog is a plain Dialog). */
    private static Dialog alertDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walking back from the newest finds the dialog on top. Closed dialogs and the plain
        // progress Dialog are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d instanceof android.app.AlertDialog || d instanceof androidx.appcompat.app.AlertDialog)) {
                return d;
            }
        }
        return null;
    }

    private static String dialogTexts() {
        Dialog d = alertDialog();
        assertNotNull("no dialog is showing", d);
        // Joins the text of all the dialog's views, message and buttons alike. Callers split on
        // newlines to check a single line.
        return AppTestSupport.texts(d.getWindow().getDecorView());
    }

    private static void press(String label) {
        // Finds the visible Button whose text is exactly label, so "OK" and "Ok" are different
        // buttons.
        View button = find(alertDialog().getWindow().getDecorView(), Button.class, label);
        // On a miss, the failure message lists the dialog's text to show which dialog was up.
        assertNotNull("no button " + label + " in " + dialogTexts(), button);
        button.performClick();
        AppTestSupport.idle();
    }

    /**
     * A null text matches the first visible EditText in the dialog.
     */
    private static void typeInDialog(String text) {
        ((EditText) find(alertDialog().getWindow().getDecorView(), EditText.class, null)).setText(text);
    }

    private static View find(View view, Class<?> type, String text) {
        // Searches depth-first from view. A visible view of the given type with matching text
        // wins, and a null text matches any. The cast is to TextView, which Button and EditText
        // both extend.
        if (view.getVisibility() == View.VISIBLE && type.isInstance(view)
                && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        // Children are searched in order and the first hit returns, so an earlier match hides
        // later ones.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
