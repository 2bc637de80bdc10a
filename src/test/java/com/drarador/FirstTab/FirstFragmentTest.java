/*
 * Drives the v2 Home tab in MainActivity against the regulator replies of the v2 file. Every test
 * starts connected, with the regulator in configuration mode, so no status frame comes until the
 * app sends exit. launchAndAnswer opens the screen and answers the history question. Yes runs the
 * flash day, month and year reads into SharedPreferences and closes with exit, while No sends exit
 * at once; advancing 3000 ms of looper time then brings a frame to the tab. The weather tests
 * instead point the app at a local server and wait for its answer.
 */
package com.drarador.FirstTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.FourthTab.SetupInverters;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.standin.Regulator;
import com.drarador.standin.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** v2 Home tab (FirstFragment) in MainActivity: live figures from the status frame and the history sync. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v2.txt");
        // As on Android, unbinding (a tab going off screen) does not report the service as lost.
        Shadows.shadowOf(AppTestSupport.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // connect runs before any screen is opened, so MainActivity starts already connected and
        // asks about the history.
        AppTestSupport.connect();
        // The connect page leaves the regulator in configuration mode ("$"): no status frames yet.
        ZentriOSBLEManagerSingleton.zentriOSBLEManager.writeData("$\r");
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        WeatherServer.stop();
    }

    @Test
    public void homeShowsTheLiveFiguresOfTheStatusFrame() {
        launchAndAnswer(AlertDialog.BUTTON_NEGATIVE); // "No" sends exit: the regulator starts its frames
        // The progress dialog stays up until the first frame has been shown.
        assertTrue(hudShowing());
        AppTestSupport.advance(3000);

        assertEquals("1180 W", text(R.id.first_frag_current_production_label));
        assertEquals("640 W", text(R.id.first_frag_current_consumption_label));
        assertEquals("7648 Wh", text(R.id.first_frag_energy_production_label));
        assertEquals("$ 2.29", text(R.id.first_frag_energy_value_label)); // 7.648 kWh x 0.30
        List<Column> columns = ((ColumnChartView) activity.findViewById(R.id.chart)).getColumnChartData().getColumns();
        assertEquals(24, columns.size());
        // One column per hour; column 13 holds the frame's 1012 for that hour.
        assertEquals(1012f, columns.get(13).getValues().get(0).getValue(), 0f);
        // The arriving frame closes the dialog.
        assertFalse(hudShowing());
        // The status list holds one entry for each of the frame's three inverters.
        assertEquals(3, Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.size());
    }

    @Test
    public void historySyncStoresDaysMonthsAndYearsThenLeavesConfigurationMode() {
        launchAndAnswer(AlertDialog.BUTTON_POSITIVE);

        Map<String, ?> stored = history().getAll();
        // Six keys: two days, two months and two years, each checked by its presence or by the
        // start or end of its values.
        assertEquals(6, stored.size());
        assertTrue(((String) stored.get("05102026")).startsWith("0,0,0,0,0,0,30,135,"));
        assertTrue(stored.containsKey("05112026"));
        assertTrue(((String) stored.get("042026")).startsWith("4160,4880,"));
        assertTrue(stored.containsKey("032026"));
        assertTrue(((String) stored.get("2025")).endsWith(",105,90"));
        assertTrue(stored.containsKey("2024"));
        // The flag that the question was shown is set.
        assertTrue(Constants.getInstance().historicalDataAlertShowedOnce);

        AppTestSupport.advance(3000); // the closing "exit" restarted the frames
        assertEquals("1180 W", text(R.id.first_frag_current_production_label));
        assertFalse(hudShowing());
    }

    @Test
    public void liveFiguresComeBackAfterInverterControl() {
        launchAndAnswer(AlertDialog.BUTTON_POSITIVE);
        // Switching to the Setup tab and opening inverter control leaves MainActivity for
        // SetupInverters.
        activity.findViewById(R.id.tab_setup).performClick();
        activity.findViewById(R.id.inverter_control_row).performClick();
        // follow pauses and stops MainActivity and launches the started screen.
        SetupInverters control = AppTestSupport.follow(SetupInverters.class);
        AppTestSupport.advance(3000); // its rows come from a frame, then it holds configuration mode

        // Back from inverter control must start MainActivity again, which follow checks.
        control.onBackPressed();
        activity = AppTestSupport.follow(MainActivity.class);
        AppTestSupport.advance(3000);
        // Frames flow again after the return, so production reads 1180 W once more.
        assertEquals("1180 W", text(R.id.first_frag_current_production_label));
    }

    @Test
    public void aFlashReplyThatDoesNotParseStopsTheSync() {
        // The first day read gets a reply whose day field is not a number, so the reply cannot be
        // parsed.
        Regulator.get().rule("get flashday 00000", "Flash Day 1O, Month 05, Year 26:1,2,3>");
        launchAndAnswer(AlertDialog.BUTTON_POSITIVE);
        AppTestSupport.advance(3000);

        // Nothing at all is stored, not even for other days, months or years.
        assertTrue(history().getAll().isEmpty());
        assertEquals("--", text(R.id.first_frag_current_production_label)); // no "exit" was sent
        // The progress dialog stays up because the sync never completes.
        assertTrue(hudShowing());
    }

    @Test
    public void aStatusFrameWithABadNumberIsSkipped() {
        // The production figure is not a number, and the test expects it to be neither shown nor
        // stored.
        Regulator.get().rule("@frame 3000", "BEGIN\r\nCurrent Production:11x0,\r\nCurrent Consumption:640,\r\nEND\r\n");
        launchAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        AppTestSupport.advance(3000);

        assertEquals("--", text(R.id.first_frag_current_production_label));
        // The stored production is still empty rather than partly filled.
        assertTrue(Constants.getInstance().firstPageCurrentProduction.isEmpty());
    }

    @Test
    public void weatherPanelShowsTemperatureDaylightAndCloudsForThePhonesPosition() {
        WeatherServer.start(293.7, 40, 45000);
        // A negative latitude and a positive longitude check that both signs reach the query
        // unchanged.
        setLocation(-33.9, 18.4);
        activity = AppTestSupport.launch(MainActivity.class);
        waitForWeather();

        assertEquals("68 \u02daF", text(R.id.first_frag_temp)); // 293.7 K -> 20 C -> 68 F
        assertEquals("12 hrs", text(R.id.first_frag_sun));
        assertEquals("40 %", text(R.id.first_frag_cloud));
        assertTrue(WeatherServer.lastQuery(), WeatherServer.lastQuery().startsWith("lat=-33.9&lon=18.4&appid="));
    }

    @Test
    public void weatherErrorAnswerLeavesThePanelAsItWas() throws Exception {
        // what the weather service answers a key it does not accept
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same 401 answer with a JSON error body.
        server.createContext("/", exchange -> {
            byte[] body = "{\"cod\":401,\"message\":\"Invalid API key.\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Points the app's weather address at this server's port.
            System.setProperty(WeatherServer.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather");
            setLocation(-33.9, 18.4);
            activity = AppTestSupport.launch(MainActivity.class);
            // The cloud text never changes, so this wait runs the full 5 s.
            waitForWeather();

            assertEquals("--", text(R.id.first_frag_temp));
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    private static void setLocation(double lat, double lon) {
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppTestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // With the provider switched on, the fix stamped with the current time becomes its last
        // known location.
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Ion answers on its own threads and posts its callback to the main looper: wait up to 5 s. */
    private void waitForWeather() {
        long end = System.currentTimeMillis() + 5000;
        // Polls on the cloud figure, which stays "--" until an answer is shown; each idle runs
        // what Ion posted.
        while (text(R.id.first_frag_cloud).equals("--") && System.currentTimeMillis() < end) {
            AppTestSupport.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and polling continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void launchAndAnswer(int button) {
        activity = AppTestSupport.launch(MainActivity.class);
        // The sync question must be the latest alert dialog right after launch.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sync your historical data?",
                Shadows.shadowOf(dialog).getTitle().toString());
        // The click runs the chosen branch, and idle then runs what that branch posted.
        dialog.getButton(button).performClick();
        AppTestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences history() {
        // The same preferences file that the sync writes to.
        return activity.getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
    }

    /** The "Processing" progress dialog (not an AlertDialog) is on screen. */
    static boolean hudShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only the framework AlertDialog is excluded here, so any other dialog that is still
            // showing counts.
            if (!(d instanceof AlertDialog) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
