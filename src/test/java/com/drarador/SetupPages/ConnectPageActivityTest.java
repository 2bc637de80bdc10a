package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.standin.Regulator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The connect page: find the regulator, connect, run the setup conversation, open the next screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPageActivityTest {

    private static final String UNCONFIGURED = "SolarRegulatorConfigured = 0\r\nPhasesLearned = 0>";

    private ActivityController<ConnectPageActivity> controller;
    private ActivityController<? extends Activity> opened;

    @Test
    public void quickConnectThroughZentriTalksToAV2RegulatorAndOpensTheV2MainScreen() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        Constants constants = Constants.getInstance();
        assertEquals("AMS", constants.solarRegulatorVersion);
        assertEquals("v2", constants.v2orv3);
        assertTrue(constants.connectedOrNot);
        leaveFor(MainActivity.class);
        assertNull(nextStarted());
    }

    @Test
    public void quickConnectThroughBgxTalksToAV3RegulatorAndOpensTheV3MainScreen() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        Constants constants = Constants.getInstance();
        assertEquals("BGX", constants.solarRegulatorVersion);
        assertEquals(Regulator.get().address("LSolarSR 0001"), constants.deviceAddress);
        assertEquals("v3", constants.v2orv3);
        AppTestSupport.advance(150000);
        assertNull("connected: no range warning", ShadowAlertDialog.getLatestAlertDialog());
        MainLegionThreeActivity main = leaveFor(MainLegionThreeActivity.class);
        assertFalse(AppTestSupport.texts(main).contains("Disconnected"));
    }

    @Test
    public void withNoRegulatorInRangeTheRangeWarningShowsAfterTheConnectTimeout() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().load("");
        AppTestSupport.advance(60000);
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.advance(149000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppTestSupport.advance(1000);

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(warning).getMessage().toString().contains("within wireless range"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("Failed", ((TextView) page.findViewById(R.id.connect_page_connect_button)).getText().toString());
    }

    @Test
    public void withoutQuickConnectTheDetectedRegulatorsAreListedAndThePickedOneConnects() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        Regulator.get().rule("@name", "Headset 7");
        page.findViewById(R.id.connect_page_quick_connect).performClick();
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();
        assertNull("the list shows after 15 s", ShadowAlertDialog.getLatestAlertDialog());
        AppTestSupport.advance(15000);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        assertEquals("LSolarSR 0001", chooser.getListView().getAdapter().getItem(0));
        Shadows.shadowOf(chooser).clickOnItem(0);
        AppTestSupport.idle();

        assertEquals("BGX", Constants.getInstance().solarRegulatorVersion);
        leaveFor(MainLegionThreeActivity.class);
    }

    @Test
    public void withoutQuickConnectAKiwiRegulatorPickedFromTheListConnectsThroughZentri() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        page.findViewById(R.id.connect_page_quick_connect).performClick();
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();
        AppTestSupport.advance(15000);

        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppTestSupport.idle();
        assertEquals("AMS", Constants.getInstance().solarRegulatorVersion);
        leaveFor(MainActivity.class);
    }

    @Test
    public void anUnconfiguredV2RegulatorIsSetUpUpToTheV2SetPasscodePage() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().rule("get sr status", UNCONFIGURED);
        onlyAccept("set invertercurrentmargina", "115", "invphaseatotalproducingmarginpercent set to 115\r\n>");
        onlyAccept("set invertercurrentmarginb", "115", "invphasebtotalproducingmarginpercent set to 115\r\n>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        leaveFor(SetPasscodeActivity.class);
    }

    @Test
    public void aNewV3RegulatorIsInitialisedAndSetUpUpToTheV3SetPasscodePage() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        Regulator.get().rule("get sr status", "SolarRegulatorConfigured = 2\r\nPhasesLearned = 5>");
        // the BGX regulator gets its own margins
        onlyAccept("set invertercurrentmargina", "130", "invphaseatotalproducingmarginpercent set to 130\r\n>");
        onlyAccept("set invertercurrentmarginb", "130", "invphasebtotalproducingmarginpercent set to 130\r\n>");
        onlyAccept("set acsumpercentmargin", "085", "acsumpercentmargin set to 085\r\n>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        leaveFor(SetPasscodeLegionThreeActivity.class);
    }

    @Test
    public void aModemTestTimeoutStopsTheSetupWithAWarning() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().rule("get sr status", UNCONFIGURED);
        Regulator.get().rule("test modem", "Testing Modem Connection: Timeout\r\n>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning!", Shadows.shadowOf(warning).getTitle().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("Failed", ((TextView) page.findViewById(R.id.connect_page_connect_button)).getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void aConfiguredButUncalibratedRegulatorGoesToCalibration() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().rule("get sr status", "SolarRegulatorConfigured = 1\r\nPhasesLearned = 0>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        leaveFor(CalibrationInstructionActivity.class);
    }

    @Test
    public void exploreOpensTheV3MainScreenWithNoRegulator() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        page.findViewById(R.id.connect_page_explore_button).performClick();

        MainLegionThreeActivity main = leaveFor(MainLegionThreeActivity.class);
        assertTrue(AppTestSupport.texts(main).contains("Disconnected"));
        assertFalse(Constants.getInstance().connectedOrNot);
    }

    /** The regulator answers the command only with this value; any other value gets a reply the page does not know. */
    private static void onlyAccept(String command, String value, String reply) {
        Regulator.get().rule(command, "Error\r\n>");
        Regulator.get().rule((command + " " + value).trim(), reply);
    }

    private ConnectPageActivity open(String replyFile) {
        forgetEarlierTestsReceivers();
        AppTestSupport.start(replyFile);
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(ConnectPageActivity.class).setup();
        AppTestSupport.idle();
        return controller.get();
    }

    /** The connect page stops under the screen it opened, as it would on a phone; then that screen starts. */
    private <T extends Activity> T leaveFor(Class<T> screen) {
        controller.pause().stop();
        Intent next = nextStarted();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(screen, next).setup();
        opened = started;
        AppTestSupport.idle();
        return started.get();
    }

    /** The screen opened last pauses too (the v3 main screen runs a timer while it is shown). */
    @After
    public void pauseTheOpenedScreen() {
        if (opened != null) {
            opened.pause();
        }
    }

    /** LocalBroadcastManager is a static singleton: drop the one (and the receivers) left from an earlier test. */
    static void forgetEarlierTestsReceivers() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent nextStarted() {
        return Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
    }
}
