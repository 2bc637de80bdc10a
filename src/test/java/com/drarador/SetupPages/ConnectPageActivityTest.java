/*
 * Runs the connect page, ConnectPageActivity, against scripted regulator replies. open() loads a
 * v2 or v3 reply file, grants fine location and launches the page. A test may add or override
 * rules before tapping connect, then drive the clock with idle() and advance(). It then reads the
 * Constants singleton, the dialogs on screen and the next activity started. The reply to the
 * status command decides the path: a configured regulator goes to the main screen, an unconfigured
 * one through setup to the passcode page, and an uncalibrated one to calibration.
 */
package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.standin.Regulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The connect page: find the regulator, connect, run the setup conversation, open the next screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPageActivityTest {

    /**
     * Status reply of a regulator that is not configured and has learned no phases, so connecting
     * starts the full setup.
     */
    private static final String UNCONFIGURED = "SolarRegulatorConfigured = 0\r\nPhasesLearned = 0>";

    @Test
    public void quickConnectThroughZentriTalksToAV2RegulatorAndOpensTheV2MainScreen() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        Constants constants = Constants.getInstance();
        // The v2 reply file leads to the AMS version and the v2 main screen.
        assertEquals("AMS", constants.solarRegulatorVersion);
        assertEquals("v2", constants.v2orv3);
        assertTrue(constants.connectedOrNot);
        AppTestSupport.follow(MainActivity.class);
        // Nothing is started after MainActivity, so the connect page opened exactly one screen.
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void quickConnectThroughBgxTalksToAV3RegulatorAndOpensTheV3MainScreen() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        Constants constants = Constants.getInstance();
        assertEquals("BGX", constants.solarRegulatorVersion);
        // The stored address is the one the regulator reports for the device named "LSolarSR
        // 0001".
        assertEquals(Regulator.get().address("LSolarSR 0001"), constants.deviceAddress);
        assertEquals("v3", constants.v2orv3);
        // 150 s covers the connect timeout at which the range warning would appear, so no dialog
        // by then means the connection held.
        AppTestSupport.advance(150000);
        assertNull("connected: no range warning", ShadowAlertDialog.getLatestAlertDialog());
        MainLegionThreeActivity main = AppTestSupport.follow(MainLegionThreeActivity.class);
        assertFalse(AppTestSupport.texts(main).contains("Disconnected"));
    }

    @Test
    public void withNoRegulatorInRangeTheRangeWarningShowsAfterTheConnectTimeout() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().load("");
        AppTestSupport.advance(60000);
        page.findViewById(R.id.connect_page_connect_button).performClick();
        // No dialog 149 s after the tap but one 1 s later, so the warning fires exactly at the 150
        // s timeout.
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
        // Turning quick connect off makes the page list what it detects instead of connecting
        // straight away.
        page.findViewById(R.id.connect_page_quick_connect).performClick();
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();
        assertNull("the list shows after 15 s", ShadowAlertDialog.getLatestAlertDialog());
        // The chooser appears only once the 15 s scan window has passed.
        AppTestSupport.advance(15000);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        assertEquals("LSolarSR 0001", chooser.getListView().getAdapter().getItem(0));
        // Picking the item connects to it, and the BGX version then marks the v3 path.
        Shadows.shadowOf(chooser).clickOnItem(0);
        AppTestSupport.idle();

        assertEquals("BGX", Constants.getInstance().solarRegulatorVersion);
        AppTestSupport.follow(MainLegionThreeActivity.class);
    }

    @Test
    public void withoutQuickConnectAKiwiRegulatorPickedFromTheListConnectsThroughZentri() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        page.findViewById(R.id.connect_page_quick_connect).performClick();
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();
        AppTestSupport.advance(15000);

        // Item 0 of the v2 file's list is the Kiwi regulator, which connects through Zentri and so
        // reports AMS.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppTestSupport.idle();
        assertEquals("AMS", Constants.getInstance().solarRegulatorVersion);
        AppTestSupport.follow(MainActivity.class);
    }

    @Test
    public void anUnconfiguredV2RegulatorIsSetUpUpToTheV2SetPasscodePage() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().rule("get sr status", UNCONFIGURED);
        // The v2 setup must send both phase margins as 115; any other value gets Error and setup
        // does not reach the passcode page.
        onlyAccept("set invertercurrentmargina", "115", "invphaseatotalproducingmarginpercent set to 115\r\n>");
        onlyAccept("set invertercurrentmarginb", "115", "invphasebtotalproducingmarginpercent set to 115\r\n>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        AppTestSupport.follow(SetPasscodeActivity.class);
    }

    @Test
    public void aNewV3RegulatorIsInitialisedAndSetUpUpToTheV3SetPasscodePage() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        // Configured 2 with 5 phases learned is handled as a new v3 regulator, which is
        // initialised before setup runs.
        Regulator.get().rule("get sr status", "SolarRegulatorConfigured = 2\r\nPhasesLearned = 5>");
        // the BGX regulator gets its own margins
        onlyAccept("set invertercurrentmargina", "130", "invphaseatotalproducingmarginpercent set to 130\r\n>");
        // The v3 setup must send 130 for both phase margins and 085 for the sum margin, or it
        // meets Error.
        onlyAccept("set invertercurrentmarginb", "130", "invphasebtotalproducingmarginpercent set to 130\r\n>");
        onlyAccept("set acsumpercentmargin", "085", "acsumpercentmargin set to 085\r\n>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        AppTestSupport.follow(SetPasscodeLegionThreeActivity.class);
    }

    @Test
    public void aModemTestTimeoutStopsTheSetupWithAWarning() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        Regulator.get().rule("get sr status", UNCONFIGURED);
        // A Timeout answer to the modem test ends setup with a Warning! dialog instead of opening
        // another page.
        Regulator.get().rule("test modem", "Testing Modem Connection: Timeout\r\n>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning!", Shadows.shadowOf(warning).getTitle().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("Failed", ((TextView) page.findViewById(R.id.connect_page_connect_button)).getText().toString());
        // After the warning no activity is started, so the page stays on screen.
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void aConfiguredButUncalibratedRegulatorGoesToCalibration() {
        ConnectPageActivity page = open("stubs/regulator-v2.txt");
        // Configured 1 with no phases learned skips setup and goes to calibration.
        Regulator.get().rule("get sr status", "SolarRegulatorConfigured = 1\r\nPhasesLearned = 0>");
        page.findViewById(R.id.connect_page_connect_button).performClick();
        AppTestSupport.idle();

        AppTestSupport.follow(CalibrationInstructionActivity.class);
    }

    @Test
    public void exploreOpensTheV3MainScreenWithNoRegulator() {
        ConnectPageActivity page = open("stubs/regulator-v3.txt");
        // Explore runs without idling or connecting; the v3 main screen opens showing
        // Disconnected, and connectedOrNot stays false.
        page.findViewById(R.id.connect_page_explore_button).performClick();

        MainLegionThreeActivity main = AppTestSupport.follow(MainLegionThreeActivity.class);
        assertTrue(AppTestSupport.texts(main).contains("Disconnected"));
        assertFalse(Constants.getInstance().connectedOrNot);
    }

    /** The regulator answers the command only with this value; any other value gets a reply the page does not know. */
    private static void onlyAccept(String command, String value, String reply) {
        Regulator.get().rule(command, "Error\r\n>");
        // trim() drops the trailing space when value is empty. Otherwise the key is the command, a
        // space and the value, as in "set acsumpercentmargin 085".
        Regulator.get().rule((command + " " + value).trim(), reply);
    }

    private ConnectPageActivity open(String replyFile) {
        AppTestSupport.start(replyFile);
        // Fine location is granted before launch, since Android requires it for Bluetooth LE
        // scans.
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return AppTestSupport.launch(ConnectPageActivity.class);
    }
}
