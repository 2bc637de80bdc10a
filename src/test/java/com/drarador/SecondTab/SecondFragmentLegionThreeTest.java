/*
 * Drives the v3 Production tab through MainLegionThreeActivity. setUp loads the v3 replies, starts
 * the weather server and marks history as already downloaded today, so Home asks nothing. A test
 * may seed the HistoricalData preferences with day, month and year strings keyed by date;
 * openProduction then connects, launches and taps the Production tab. Frames arriving during
 * advance(3000) fill the live charts for today, this month and this year. The arrows step to
 * stored history, which a later frame must not overwrite.
 */
package com.drarador.SecondTab;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
import com.drarador.R;

import com.drarador.standin.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lecho.lib.hellocharts.view.ColumnChartView;

/** v3 Production tab (SecondFragmentLegionThree): live charts from the status frame and stored history. */
@RunWith(RobolectricTestRunner.class)
public class SecondFragmentLegionThreeTest {

    private MainLegionThreeActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        WeatherServer.start(290, 0, 0); // Home asks the weather on every start
        AppTestSupport.app().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE).edit()
                .putString("historicalDataDownloadDate", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
    }

    @After
    public void tearDown() {
        WeatherServer.stop();
    }

    @Test
    public void liveChartsAndHistoryByDayMonthYear() {
        // what the Home tab's history sync stored: yesterday, last month, last year
        AppTestSupport.app().getSharedPreferences("HistoricalData", Context.MODE_PRIVATE).edit()
                .putString(key("MMddyyyy", Calendar.DAY_OF_MONTH), "0,0,0,0,0,0,0,100,200,300,400,0,0,0,0,0,0,0,0,0,0,0,0,0")
                .putString(key("MMyyyy", Calendar.MONTH), "1000,2000,3000,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0")
                .putString(key("yyyy", Calendar.YEAR), "10,20,30,40,0,0,0,0,0,0,0,0")
                .commit();
        // Day strings hold 24 hourly values, month strings 31 and year strings 12, the column
        // counts the charts are checked against below.
        openProduction();

        // live: today
        AppTestSupport.advance(3000);
        assertEquals("1520 W", text(R.id.secondFragCurrentProductionLabel_legionthree));
        assertEquals("2100 W", text(R.id.secondFragTodayPeakLabel_legionthree));
        assertEquals("10200 Wh", text(R.id.secondFragEnergyProducedLabel_legionthree));
        // Every dollar value in these tests equals 0.30 per kWh: 10200 Wh gives $ 3.06 and 1000 Wh
        // gives $ 0.30.
        assertEquals("$ 3.06", text(R.id.secondFragEnergyValueLabel_legionthree));
        assertChart(24, 13, 1350f);

        // yesterday from the stored history, then back to today (live)
        click(R.id.second_page_left_arraow_legionthree);
        assertEquals(label("MM/dd/yyyy", Calendar.DAY_OF_MONTH, -1), text(R.id.second_page_center_date_label_legionthree));
        // Yesterday's string has 100, 200, 300 and 400 at hours 7 to 10, so the total is 1000 Wh
        // and column 10 holds 400.
        assertEquals("1000 Wh", text(R.id.secondFragEnergyProducedLabel_legionthree));
        assertEquals("$ 0.30", text(R.id.secondFragEnergyValueLabel_legionthree));
        assertChart(24, 10, 400f);
        click(R.id.second_page_right_arraow_legionthree);
        assertEquals(label("MM/dd/yyyy", Calendar.DAY_OF_MONTH, 0), text(R.id.second_page_center_date_label_legionthree));
        // Back on today the chart is live again, so another frame must arrive before column 13
        // shows the live value.
        AppTestSupport.advance(3000);
        assertChart(24, 13, 1350f);

        // month: live, then last month
        click(R.id.month_button_legionthree);
        AppTestSupport.advance(3000);
        assertEquals("160200 Wh", text(R.id.secondFragEnergyProducedLabel_legionthree));
        assertChart(31, 0, 5200f);
        click(R.id.second_page_left_arraow_legionthree);
        assertEquals(label("MM/yyyy", Calendar.MONTH, -1), text(R.id.second_page_center_date_label_legionthree));
        // Last month's string starts 1000, 2000, 3000, which gives 6000 Wh and 3000 in column 2.
        assertEquals("6000 Wh", text(R.id.secondFragEnergyProducedLabel_legionthree));
        assertChart(31, 2, 3000f);

        // year: live, then last year
        click(R.id.year_button_legionthree);
        AppTestSupport.advance(3000);
        assertChart(12, 5, 205f);
        click(R.id.second_page_left_arraow_legionthree);
        assertEquals(label("yyyy", Calendar.YEAR, -1), text(R.id.second_page_center_date_label_legionthree));
        // Last year's values 10, 20, 30 and 40 sum to 100, and $ 30.00 is that sum priced as kWh,
        // so year entries count as kWh.
        assertEquals("$ 30.00", text(R.id.secondFragEnergyValueLabel_legionthree));
        assertChart(12, 3, 40f);
    }

    @Test
    public void historyWithNothingStoredAndNoStepPastToday() {
        openProduction();
        String today = text(R.id.second_page_center_date_label_legionthree);
        // today is the latest: the right arrow does not move
        click(R.id.second_page_right_arraow_legionthree);
        assertEquals(today, text(R.id.second_page_center_date_label_legionthree));
        // an earlier day with nothing stored shows an empty day
        click(R.id.second_page_left_arraow_legionthree);
        // Nothing is stored under that day's key, which gives zeros: 0 Wh, $ 0.00 and 0 in column
        // 13 of 24.
        assertEquals("0 Wh", text(R.id.secondFragEnergyProducedLabel_legionthree));
        assertEquals("$ 0.00", text(R.id.secondFragEnergyValueLabel_legionthree));
        assertChart(24, 13, 0f);
        // a frame does not replace the history on screen
        AppTestSupport.advance(3000);
        assertEquals("0 Wh", text(R.id.secondFragEnergyProducedLabel_legionthree));
    }

    /**
     * Connects before launching so the tab receives live frames. Each test calls it once, after
     * any preferences are stored.
     */
    private void openProduction() {
        AppTestSupport.connect();
        activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        click(R.id.tab_prod);
    }

    private static String key(String pattern, int field) {
        // Keys name yesterday, last month or last year, formatted with slashes that are then
        // stripped. "MMddyyyy" becomes yesterday's "MM/dd/yyyy" text without the slashes.
        return label(pattern, field, -1).replace("/", "");
    }

    private static String label(String pattern, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, amount);
        // Any 8-letter pattern is read as a day and "MMyyyy" as a month; anything else, such as
        // "yyyy", is used as given.
        String full = pattern.length() == 8 ? "MM/dd/yyyy" : pattern.equals("MMyyyy") ? "MM/yyyy" : pattern;
        // SimpleDateFormat and Calendar.getInstance() both use the default locale and time zone,
        // so the key matches the date that was shifted.
        return new SimpleDateFormat(full).format(cal.getTime());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets the posted UI work run before anything is read.
        AppTestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertChart(int columns, int column, float value) {
        ColumnChartView chart = activity.findViewById(R.id.chart2_legionthree);
        assertEquals(columns, chart.getChartData().getColumns().size());
        // Only the first value of the chosen column is compared, with zero tolerance.
        assertEquals(value, chart.getChartData().getColumns().get(column).getValues().get(0).getValue(), 0f);
    }
}
