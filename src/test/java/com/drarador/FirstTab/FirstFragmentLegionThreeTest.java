/*
 * Drives the v3 Home tab inside MainLegionThreeActivity against regulator replies from a file.
 * Each test starts the app fresh, and a receiver on the app gathers the text of every
 * data-received broadcast into replies. The status-frame tests read the figures the tab shows
 * after 3000 ms of looper time. The history tests check what the sync question leads to, in
 * SharedPreferences and in the replies. The weather tests give the phone a position and wait for
 * the network answer to reach the panel.
 */
package com.drarador.FirstTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** v3 Home tab (FirstFragmentLegionThree) as MainLegionThreeActivity hosts it, with the v3 stand-in regulator. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentLegionThreeTest {

    /** What the layout shows in the weather panel before an answer. */
    private static final String NO_WEATHER = "--";
    /**
     * Today's date in the yyyyMMdd form under which the tab records the day of its last history
     * download; it is computed once when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    /**
     * Every reply text the regulator sends, in the order received; tests compare either the whole
     * text or its end.
     */
    private final StringBuilder replies = new StringBuilder();

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        WeatherServer.start(290, 0, 0); // Home asks the weather on every start
        // Registered on the application, so replies are caught whichever screen is on top; the
        // "data" extra carries the reply text.
        AppTestSupport.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.append(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.silabs.bgx.intent.data-received"));
    }

    @After
    public void tearDown() {
        WeatherServer.stop();
    }

    @Test
    public void liveFiguresFromTheStatusFrame() {
        // Storing today as the last download makes the tab skip the sync question.
        syncedToday();
        AppTestSupport.connect();
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        // synced earlier today: no question, the regulator is told to save and exit
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // With the question skipped, the only replies are those of the save and exit commands.
        assertEquals("save done\r\n>exit done\r\n>", replies.toString());
        // Lets the first status frame arrive and be shown.
        AppTestSupport.advance(3000);

        assertEquals("1520 W", text(activity, R.id.first_frag_current_production_label_legionthree));
        // Home consumption is production plus the grid figure: 1520 + 450 = 1970 W.
        assertEquals("1970 W", text(activity, R.id.first_frag_home_consumption_label_legionthree));
        assertEquals("450 W", text(activity, R.id.first_frag_grid_consumption_label_legionthree));
        assertEquals("300 W", text(activity, R.id.first_frag_batteries_charging_label_legionthree));
        assertEquals("10200 Wh", text(activity, R.id.first_frag_energy_produced_label_legionthree));
        // 10200 Wh is 10.2 kWh, and 10.2 x 0.30 gives the $ 3.06 shown.
        assertEquals("$ 3.06", text(activity, R.id.first_frag_energy_value_label_legionthree));
        ColumnChartView chart = activity.findViewById(R.id.chart_legionthree);
        // One column per hour; column 13 carries the frame's value for that hour.
        assertEquals(24, chart.getChartData().getColumns().size());
        assertEquals(1350f, chart.getChartData().getColumns().get(13).getValues().get(0).getValue(), 0f);

        Constants constants = Constants.getInstance();
        // The frame lists three inverters, and each of these lists holds one entry per inverter in
        // the same order.
        assertEquals(Arrays.asList("A1B2C3", "B1C2D3A4B5C6", "A7B8C9"), constants.inverterIDArray);
        assertEquals(Arrays.asList("-1", "80", "-1"), constants.thirdPageAndFourthPageBcChargeLevelArray);
        assertEquals(Arrays.asList("600", "560", "0"), constants.thirdPageAndFourthPageInverterPowerGenerationArray);
    }

    @Test
    public void gridClampAndRefusedFrames() {
        syncedToday();
        AppTestSupport.connect();
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        // The template leaves three slots to fill: consumption, energy produced today and the
        // hourly list. Everything else stays fixed, including production at 800 W and a single
        // inverter.
        String frame = "BEGIN\r\nCurrent Production:800,\r\nCurrent Consumption:%s,\r\nCurrent Charging:0,\r\n"
                + "Today Peak Power:900,\r\nToday Energy Produced:%s,\r\nToday Energy Produced Hour:%s,\r\n"
                + "Month Energy Produced:1,\r\nMonth Energy Produced Day:1,\r\nYear Energy Produced:1,\r\n"
                + "Year Energy Produced Month:1,\r\nNumber of Inverters:1,\r\n"
                + "Inverter[0] A1B2C3: 1,3,300,400,290,0,2500,100,800*\r\nEND\r\n";
        String hours24 = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        // a small export (-300..0 W) shows as 0 W from the grid; home is then production alone
        Regulator.get().rule("@frame 3000", String.format(frame, "-200", "5000", hours24));
        AppTestSupport.advance(3000);
        assertEquals("0 W", text(activity, R.id.first_frag_grid_consumption_label_legionthree));
        // -200 W falls inside the clamp, so grid shows 0 and home is 800 + 0 = 800 W.
        assertEquals("800 W", text(activity, R.id.first_frag_home_consumption_label_legionthree));

        // an hourly list that is not 24 values: nothing on screen changes
        Regulator.get().rule("@frame 3000", String.format(frame, "100", "7000", "1,2,3"));
        AppTestSupport.advance(3000);
        // Energy stays at the 5000 Wh of the last accepted frame rather than the 7000 sent.
        assertEquals("5000 Wh", text(activity, R.id.first_frag_energy_produced_label_legionthree));

        // a label twice in the buffer: the frame is not taken
        Regulator.get().rule("@frame 3000", "Current Production:9,\r\n" + String.format(frame, "100", "7000", hours24));
        AppTestSupport.advance(3000);
        assertEquals("5000 Wh", text(activity, R.id.first_frag_energy_produced_label_legionthree));
        // Production still reads 800, not the 9 of the extra label.
        assertEquals("800 W", text(activity, R.id.first_frag_current_production_label_legionthree));
    }

    @Test
    public void historySyncStoresEveryLevelForProduction() {
        AppTestSupport.connect();
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        // With no download date stored for today, launching shows the sync question.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sync your historical data?", Shadows.shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        SharedPreferences history = activity.getSharedPreferences("HistoricalData", Context.MODE_PRIVATE);
        assertEquals("0,0,0,0,60,260,560,850,1100,1280,1350,1300,1150,950,700,420,180,40,0,0,0,0,0,0",
                history.getString("05112026", null));
        // A day key holds 24 hourly figures and a year key holds 12; the month key is checked only
        // at its start.
        assertTrue(history.getString("032026", "").startsWith("5200,6100,4800,"));
        assertEquals("98,121,156,178,190,205,210,198,170,140,105,90",
                history.getString("2024", null));
        // Exactly one day, one month and one year entry are written, and no other key.
        assertEquals(3, history.getAll().size());
        // The last replies are those of the final year read followed by exit; the full buffer
        // serves as the failure message.
        assertTrue(replies.toString(), replies.toString().endsWith("Flash Year 255:>exit done\r\n>"));
        // The progress dialog shown during the sync is closed once the sync ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A finished sync records today, and that stored date is what makes a later start skip the
        // question.
        assertEquals(TODAY, activity.getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE)
                .getString("historicalDataDownloadDate", null));
    }

    @Test
    public void historySyncDeclined() {
        AppTestSupport.connect();
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        // Declining leads to the same save and exit as a sync done earlier today, and nothing is
        // stored.
        assertEquals("save done\r\n>exit done\r\n>", replies.toString());
        assertTrue(activity.getSharedPreferences("HistoricalData", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void weatherShowsTemperatureInChosenUnitFromLocation() {
        // Replaces the weather set in setUp before the screen starts and asks for it.
        WeatherServer.start(293.7, 40, 45000);
        setLocation(51.5, -0.12);
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        waitForWeather(activity, 5000);
        // 293.7 K is 20.55 °C, yet the panel shows 68 °F, so whole degrees are shown with the
        // fraction dropped.
        assertEquals("68 \u02daF", text(activity, R.id.first_frag_temp_legionthree));
        assertEquals("12 hrs", text(activity, R.id.first_frag_sun_legionthree));
        assertEquals("40 %", text(activity, R.id.first_frag_cloud_legionthree));
        // The query carries the position as given, followed by the appid parameter.
        assertTrue(WeatherServer.lastQuery(), WeatherServer.lastQuery().startsWith("lat=51.5&lon=-0.12&appid="));
    }

    @Test
    public void weatherInCelsiusAndWhenTheServiceIsUnreachable() {
        // the unit as TemperatureUnitsPickerActivity sets it
        Constants.getInstance().setTemperatureUnits("\u02daC");
        WeatherServer.start(293.7, 40, 45000);
        setLocation(51.5, -0.12);
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        waitForWeather(activity, 5000);
        // In Celsius, the same 20.55 shows as 20.
        assertEquals("20 \u02daC", text(activity, R.id.first_frag_temp_legionthree));

        // no service at the address: the panel keeps its text and nothing fails
        activity.finish();
        // Starting a server and stopping it at once gives an address where nothing listens, and
        // the property then points the app at it.
        String url = WeatherServer.start(293.7, 40, 45000);
        WeatherServer.stop();
        System.setProperty(WeatherServer.PROPERTY, url);
        activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        // The text never changes, so this wait runs its full second.
        waitForWeather(activity, 1000);
        assertEquals(NO_WEATHER, text(activity, R.id.first_frag_temp_legionthree));
    }

    private static void syncedToday() {
        AppTestSupport.app().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE).edit()
                .putString("historicalDataDownloadDate", TODAY).commit();
    }

    private static String text(MainLegionThreeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setLocation(double lat, double lon) {
        // Both location permissions are granted so that the tab may read the position.
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppTestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the provider switched on, the tab finds this fix, stamped with the current time, as
        // the GPS provider's last known location.
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Ion answers on its own threads and posts the callback to the main looper: wait (bounded) for it. */
    private static void waitForWeather(MainLegionThreeActivity activity, long millis) {
        TextView view = activity.findViewById(R.id.first_frag_temp_legionthree);
        long end = System.currentTimeMillis() + millis;
        // Polls until the panel leaves its placeholder or the time runs out; the test then asserts
        // whatever is shown.
        while (view.getText().toString().equals(NO_WEATHER) && System.currentTimeMillis() < end) {
            AppTestSupport.idle();
            try {
                // The pause gives the other threads time to answer before the looper runs again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the loop carries on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }
}
