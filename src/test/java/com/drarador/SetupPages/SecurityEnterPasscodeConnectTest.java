package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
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

/** A locked regulator: the connect page hands over to the passcode page, which unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityEnterPasscodeConnectTest {

    @Test
    public void aLockedRegulatorIsUnlockedWithItsPasscodeAndTheMainScreenOpens() {
        ConnectPageActivityTest.forgetEarlierTestsReceivers();
        AppTestSupport.start("stubs/regulator-v3.txt");
        Regulator.get().rule("$", "Locked: Invalid command\r\n>");
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ConnectPageActivity> connect = Robolectric.buildActivity(ConnectPageActivity.class).setup();
        connect.get().findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();
        connect.pause().stop();

        SecurityEnterPasscodeConnect page = AppTestSupport.follow(SecurityEnterPasscodeConnect.class);
        submit(page, "1234");

        AppTestSupport.follow(MainLegionThreeActivity.class);
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
    }

    @Test
    public void aWrongOrTooLongPasscodeIsRefused() {
        ConnectPageActivityTest.forgetEarlierTestsReceivers();
        AppTestSupport.start("stubs/regulator-v3.txt");
        AppTestSupport.connect();
        SecurityEnterPasscodeConnect page = AppTestSupport.launch(SecurityEnterPasscodeConnect.class);

        submit(page, "9999");
        assertEquals("Unlock Failed", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        submit(page, "12345");
        assertEquals("nothing is sent, so no reply replaces this", "Passcode should be four digit number.", message());
        assertNull(Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).getString("passcode", null));
    }

    private static void submit(SecurityEnterPasscodeConnect page, String passcode) {
        FloatLabeledEditText field = page.findViewById(R.id.enterpasscodeconnect_page_edittext);
        field.getEditText().setText(passcode);
        page.findViewById(R.id.enterpasscodeconnect_page_submit_button).performClick();
        AppTestSupport.idle();
    }

    private static String message() {
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
