/*
 * Tests the v2 utility screen, reached from the settings tab's utility row through the passcode
 * page, against the scripted v2 regulator. setUp registers a local receiver for
 * ACTION_STRING_DATA_READ that appends every reply to replies. Tests can then compare the raw
 * regulator output, with its \r\n and > prompts, to the text the page shows.
 * openInConfigurationMode puts the regulator in configuration mode and clears replies before
 * launching the page; run then submits one command by its label and returns the shown text.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wrapp.floatlabelededittext.FloatLabeledEditText;
import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SetupPages.SecurityUtilityEnterPasscodeActivity;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.ZentriOSBLEService;
import com.drarador.standin.Regulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Utility (v2): the settings tab's utility row, the passcode page, then UtilityActivity. */
@RunWith(RobolectricTestRunner.class)
public class UtilityActivityTest {

    /**
     * Raw regulator replies in arrival order; each test gets a fresh instance, and
     * openInConfigurationMode empties it again.
     */
    private final StringBuilder replies = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.connect();
        Constants.getInstance().v2orv3 = "v2";
        // Registered after connecting, so the connection's own traffic never reaches replies.
        LocalBroadcastManager.getInstance(AppTestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.append(ZentriOSBLEService.getData(intent));
            }
        }, new IntentFilter("ACTION_STRING_DATA_READ"));
    }

    @Test
    public void utilityRowUnlocksThenTheChosenCommandsReplyIsShown() {
        // This value is left over from a locked tune, yet the row must still lead through the
        // passcode page to UtilityActivity.
        Constants.getInstance().utilityOrTune = 2; // left by an earlier locked regulation tune
        MainActivity main = FourthFragmentTest.settingsTab();
        main.findViewById(R.id.utility_row).performClick();
        FourthFragmentTest.answer(DialogInterface.BUTTON_POSITIVE);

        SecurityUtilityEnterPasscodeActivity passcode = AppTestSupport.follow(SecurityUtilityEnterPasscodeActivity.class);
        submitPasscode(passcode, "1234");
        // A successful unlock stores the passcode in the default preferences.
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));

        UtilityActivity utility = AppTestSupport.follow(UtilityActivity.class);
        String shown = run(utility, "Get Split-core Transformer currents");
        // Each line of the shown text ends with \n.
        assertEquals("PhaseAcurrentBit: 2048\nPhaseACurrentMa: 5230\nPhaseBcurrentBit: 2051\nPhaseBCurrentMa: 5190\n", shown);
    }

    @Test
    public void regulationOnIsShownAndSaved() {
        UtilityActivity utility = openInConfigurationMode();

        assertEquals("regulation set to: 1\n", run(utility, "Set regulation on"));
        // Setting regulation is followed by a save, whose reply ends the raw stream.
        assertTrue(replies.toString(), replies.toString().endsWith("save done\r\n>"));
    }

    @Test
    public void replyInPiecesKeepsAPieceThatRepeatsAnEarlierOne() {
        // each line as the radio splits it; after dark both inverters read the same
        Regulator.get().rule("test allinverters", "Testing inverter 0: {after 10}PVV 0, PVA 0, ACV 15{after 10}0\r\n"
                + "{after 10}Testing inverter 1: {after 10}PVV 0, PVA 0, ACV 15{after 10}0\r\n{after 10}>");
        UtilityActivity utility = openInConfigurationMode();

        run(utility, "Test all inverters");
        // 100 ms covers the six 10 ms delays in the script.
        AppTestSupport.advance(100);
        assertEquals("Testing inverter 0: PVV 0, PVA 0, ACV 150\nTesting inverter 1: PVV 0, PVA 0, ACV 150\n",
                ((TextView) utility.findViewById(R.id.utility_page_center_text_view)).getText().toString());
    }

    @Test
    public void restoreAsksFirstThenResetsTheCountAndReboots() {
        Regulator.get().rule("reboot", "Rebooting\r\n>");
        Constants.getInstance().countNumberOfInverter = 3;
        UtilityActivity utility = openInConfigurationMode();

        run(utility, "Restore to defaults");
        // Declining sends nothing at all.
        FourthFragmentTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", replies.toString());
        run(utility, "Restore to defaults");
        FourthFragmentTest.answer(DialogInterface.BUTTON_POSITIVE);

        // Confirming resets the v2 inverter counter from 3 to 1, then restore and reboot are sent
        // in that order.
        assertEquals(1, Constants.getInstance().countNumberOfInverter);
        assertEquals("restore default done\r\n>Rebooting\r\n>", replies.toString());
    }

    @Test
    public void aWrongOrTooLongPasscodeIsRefusedAndALockedCommandAsksForIt() {
        Regulator.get().rule("test modem", "Locked: Invalid command\r\n>");
        UtilityActivity utility = openInConfigurationMode();
        run(utility, "Test modem");
        SecurityUtilityEnterPasscodeActivity passcode = AppTestSupport.follow(SecurityUtilityEnterPasscodeActivity.class);

        // A five-digit code is refused on the phone and never sent. Only 4321 reaches the
        // regulator, so replies hold a single Unlocking: Failed.
        submitPasscode(passcode, "12345");
        assertEquals("Passcode should be four digit number.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        submitPasscode(passcode, "4321");
        assertEquals("Unlock Failed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(replies.toString(), replies.toString().endsWith("Locked: Invalid command\r\n>Unlocking: Failed\r\n>"));
        // A failed unlock starts no screen.
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void submitWithNoCommandPickedLeavesThePageUsable() {
        UtilityActivity utility = openInConfigurationMode();

        // With no label the page shows no text, yet its Processing dialog must still be dismissed.
        assertEquals("", run(utility, ""));
        assertFalse("the Processing spinner is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    /** UtilityActivity as the passcode page opens it: the regulator is in configuration mode. */
    private UtilityActivity openInConfigurationMode() {
        // $ and a carriage return put the regulator in configuration mode, as the passcode page
        // leaves it.
        ZentriOSBLEManagerSingleton.zentriOSBLEManager.writeData("$\r");
        AppTestSupport.idle();
        // Drops the reply to $, so each test sees only its own commands' output.
        replies.setLength(0);
        return AppTestSupport.launch(UtilityActivity.class);
    }

    private static void submitPasscode(SecurityUtilityEnterPasscodeActivity passcode, String code) {
        ((FloatLabeledEditText) passcode.findViewById(R.id.utility_page_enterpasscode_page_edittext)).getEditText().setText(code);
        passcode.findViewById(R.id.enterpasscode_uitility_page_submit_button).performClick();
        AppTestSupport.idle();
    }

    /** Picks a utility from the list, submits it, and returns the text the page shows. */
    private static String run(UtilityActivity utility, String label) {
        ((EditText) utility.findViewById(R.id.utility_edit_spinner)).setText(label);
        utility.findViewById(R.id.utility_page_submit_button).performClick();
        // Idling delivers the reply before the text is read; replies that come in pieces also need
        // advance.
        AppTestSupport.idle();
        return ((TextView) utility.findViewById(R.id.utility_page_center_text_view)).getText().toString();
    }
}
