package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.standin.Regulator;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A locked regulator: the connect page hands over to the passcode page, which unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityEnterPasscodeConnectTest {

    /**
     * v3 path: the connect flow meets the lock on "$", the regulator is unlocked with 1234 and the
     * v3 main screen opens connected.
     */
    @Test
    public void aV3RegulatorLockedAtTheDollarSignIsUnlockedAndTheConnectedV3MainScreenOpens() {
        SecurityEnterPasscodeConnect page = lockedAt("stubs/regulator-v3.txt", "$");
        submit(page, "1234");

        MainLegionThreeActivity main = AppTestSupport.follow(MainLegionThreeActivity.class);
        assertTrue(Constants.getInstance().connectedOrNot);
        assertFalse(AppTestSupport.texts(main).contains("Disconnected"));
        // A successful unlock stores the entered passcode under "passcode" in the default shared
        // preferences.
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
    }

    /**
     * v2 path: the lock is met on "get ver", so after unlocking the version must be asked again to
     * choose the v2 screen.
     */
    @Test
    public void aV2RegulatorLockedAtGetVerIsUnlockedAndTheConnectedV2MainScreenOpens() {
        SecurityEnterPasscodeConnect page = lockedAt("stubs/regulator-v2.txt", "get ver");
        // unlocked, the regulator answers get ver again
        Regulator.get().rule("get ver", "Legion Solar Regulator V2.2\r\n>");
        submit(page, "1234");

        AppTestSupport.follow(MainActivity.class);
        assertEquals("v2", Constants.getInstance().v2orv3);
        assertTrue(Constants.getInstance().connectedOrNot);
    }

    /** The connect page connects to the regulator, which answers command with the lock, and hands over to the passcode page. */
    private static SecurityEnterPasscodeConnect lockedAt(String replyFile, String command) {
        // The rule is added after start so it overrides that command's answer from the reply file.
        AppTestSupport.start(replyFile);
        Regulator.get().rule(command, "Locked: Invalid command\r\n>");
        // Location permission is granted in advance so the connect flow runs without a permission
        // request.
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ConnectPageActivity> connect = Robolectric.buildActivity(ConnectPageActivity.class).setup();
        connect.get().findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();
        // The connect page is paused and stopped, as it would be once the next page covers it,
        // before that page is followed.
        connect.pause().stop();
        return AppTestSupport.follow(SecurityEnterPasscodeConnect.class);
    }

    @Test
    public void aWrongOrTooLongPasscodeIsRefused() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        AppTestSupport.connect();
        SecurityEnterPasscodeConnect page = AppTestSupport.launch(SecurityEnterPasscodeConnect.class);

        // "9999" is sent to the regulator and rejected, and the dialog that follows must be
        // dismissed before the next try.
        submit(page, "9999");
        assertEquals("Unlock Failed", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        submit(page, "12345");
        // "12345" has five digits, so the page refuses it before sending. The previous dialog
        // therefore stays the latest one.
        assertEquals("nothing is sent, so no reply replaces this", "Passcode should be four digit number.", message());
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
    }

    @Test
    public void factoryRestoreFromALongPressEndsItsProcessingOverlay() {
        AppTestSupport.start("stubs/regulator-v2.txt");
        // The factory restore command is answered once with "done", and then nothing more comes
        // back.
        Regulator.get().rule("Xrestore defaultX", "restore default done\r\n>"); // then it reboots: no reply
        AppTestSupport.connect();
        SecurityEnterPasscodeConnect page = AppTestSupport.launch(SecurityEnterPasscodeConnect.class);
        // Restore is reached by a long press on the same submit button that a normal click uses to
        // unlock.
        page.findViewById(R.id.enterpasscodeconnect_page_submit_button).performLongClick();
        assertEquals("Restore to factory defaults?", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse("the Processing overlay is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    private static void submit(SecurityEnterPasscodeConnect page, String passcode) {
        FloatLabeledEditText field = page.findViewById(R.id.enterpasscodeconnect_page_edittext);
        field.getEditText().setText(passcode);
        page.findViewById(R.id.enterpasscodeconnect_page_submit_button).performClick();
        AppTestSupport.idle();
    }

    private static String message() {
        // Reads the message of the most recent alert dialog, so the caller must have just caused
        // one.
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
