/*
 * Exercises the v2 Production tab inside MainActivity. setUp loads the v2 replies, keeps unbinding
 * from counting as a lost service, connects, and sends the command the connect page ends with. A
 * test may then add regulator rules for the flash day, month and year commands. openProduction
 * launches the activity, answers Home's sync question and taps the Production tab. Declining the
 * question leaves only live frames; accepting it fetches the history in the rules, which the
 * arrows then browse.
 */
package com.drarador.SecondTab;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;
import com.drarador.standin.Regulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** v2 Production tab (SecondFragment) in MainActivity: live charts and stored history. */
@RunWith(RobolectricTestRunner.class)
public class SecondFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v2.txt");
        // As on Android, unbinding (a tab going off screen) does not report the service as lost.
        Shadows.shadowOf(AppTestSupport.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        AppTestSupport.connect();
        ZentriOSBLEManagerSingleton.zentriOSBLEManager.writeData("$\r"); // as the connect page leaves it
        AppTestSupport.idle();
    }

    @Test
    public void liveFramesDrawTheDayMonthAndYearCharts() {
        // Sync is declined, so nothing is fetched and the charts and labels come only from the
        // live frames of the 3 s advance.
        openProduction(AlertDialog.BUTTON_NEGATIVE);
        AppTestSupport.advance(3000);
        assertEquals("1180 W", text(R.id.secondFragCurrentProductionLabel));
        assertEquals("1750 W", text(R.id.secondFragTodayPeakLabel));
        assertEquals("7648 Wh", text(R.id.secondFragEnergyProducedLabel));
        // 7648 Wh at 0.30 per kWh is 2.2944, shown rounded as $ 2.29; the month's 128160 Wh gives
        // 38.448, shown as $ 38.45.
        assertEquals("$ 2.29", text(R.id.secondFragEnergyValueLabel));
        assertEquals(24, columns().size());
        assertEquals(1012f, value(13), 0f);

        click(R.id.month_button);
        AppTestSupport.advance(3000);
        assertEquals("128160 Wh", text(R.id.secondFragEnergyProducedLabel));
        assertEquals("$ 38.45", text(R.id.secondFragEnergyValueLabel));
        assertEquals(31, columns().size());
        assertEquals(4880f, value(1), 0f);

        click(R.id.year_button);
        AppTestSupport.advance(3000);
        assertEquals(12, columns().size());
        assertEquals(97f, value(1), 0f);
        // Column 1 is labelled FEB, so the year chart's x axis names months by index, starting
        // from January at 0.
        assertEquals("FEB", new String(((ColumnChartView) activity.findViewById(R.id.chart2))
                .getColumnChartData().getAxisXBottom().getValues().get(1).getLabelAsChars()));

        // Several frames were parsed on this tab: the inverter lists it hands on hold 3 entries, not 3 per frame.
        assertEquals(3, Constants.getInstance().inverterIDArray.size());
        assertEquals(3, Constants.getInstance().thirdPageAndFourthPageTemperatureArray.size());
    }

    @Test
    public void arrowsBrowseTheSyncedHistoryAndComeBackToLive() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // %td and %tm write yesterday's day and month as two digits and %ty the last two digits of
        // its year, in the flash day reply's layout. The values are list(24, 10).
        Regulator.get().rule("get flashday 00000", String.format("Flash Day %td, Month %tm, Year %ty:%s>",
                day, day, day, list(24, 10)));
        // Accepting the sync makes Home send the flash commands, so the reply from the rule
        // becomes stored history.
        openProduction(AlertDialog.BUTTON_POSITIVE);

        click(R.id.second_page_left_arraow);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()), text(R.id.second_page_center_date_label));
        assertEquals("2760 Wh", text(R.id.secondFragEnergyProducedLabel)); // 0+10+...+230
        assertEquals("$ 0.83", text(R.id.secondFragEnergyValueLabel));
        // list(24, 10) ends with 23 * 10 = 230 in the last hour column.
        assertEquals(230f, value(23), 0f);
        AppTestSupport.advance(3000); // a live frame does not replace the browsed day
        assertEquals("2760 Wh", text(R.id.secondFragEnergyProducedLabel));

        click(R.id.second_page_right_arraow); // back on today: live again
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime()),
                text(R.id.second_page_center_date_label));
        // With the tab live again, the next frame restores today's 7648 Wh.
        AppTestSupport.advance(3000);
        assertEquals("7648 Wh", text(R.id.secondFragEnergyProducedLabel));
    }

    @Test
    public void monthAndYearBrowseTheirOwnKeys() {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, -1);
        // Month replies carry the month and a two-digit year, and list(31, 100) runs 0 to 3000.
        // Year replies carry only the two-digit year, and list(12, 1000) runs 0 to 11000.
        Regulator.get().rule("get flashmonth 000", String.format("Flash Month %tm, Year %ty:%s>", month, month, list(31, 100)));
        Regulator.get().rule("get flashyear 00", String.format("Flash Year %ty:%s>", year, list(12, 1000)));
        openProduction(AlertDialog.BUTTON_POSITIVE);

        click(R.id.month_button);
        click(R.id.second_page_left_arraow);
        assertEquals(new SimpleDateFormat("MM/yyyy").format(month.getTime()), text(R.id.second_page_center_date_label));
        assertEquals("46500 Wh", text(R.id.secondFragEnergyProducedLabel)); // 0+100+...+3000
        assertEquals(3000f, value(30), 0f);

        // A browsed year shows its total in kWh, unlike the Wh of day and month totals.
        click(R.id.year_button);
        click(R.id.second_page_left_arraow);
        assertEquals(new SimpleDateFormat("yyyy").format(year.getTime()), text(R.id.second_page_center_date_label));
        assertEquals("66000 kWh", text(R.id.secondFragEnergyProducedLabel)); // 0+1000+...+11000
        assertEquals(11000f, value(11), 0f);
    }

    @Test
    public void aYearIsPricedAsKwhLiveAndInHistory() {
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, -1);
        // last year held what this year's frame holds so far
        Regulator.get().rule("get flashyear 00", String.format("Flash Year %ty:78,97,125,142,152,164,0,0,0,0,0,0>", year));
        openProduction(AlertDialog.BUTTON_POSITIVE);

        click(R.id.year_button);
        AppTestSupport.advance(3000);
        // 78 + 97 + 125 + 142 + 152 + 164 = 758, priced at 0.30 per kWh as $ 227.40; the same
        // figures read from history must give the same text.
        assertEquals("758 kWh", text(R.id.secondFragEnergyProducedLabel));
        assertEquals("$ 227.40", text(R.id.secondFragEnergyValueLabel));
        click(R.id.second_page_left_arraow);
        assertEquals("758 kWh", text(R.id.secondFragEnergyProducedLabel));
        assertEquals("$ 227.40", text(R.id.secondFragEnergyValueLabel));
    }

    @Test
    public void aDayWithoutDataShowsZeroAndTheRightArrowStopsAtToday() {
        openProduction(AlertDialog.BUTTON_NEGATIVE);
        AppTestSupport.advance(3000);
        String today = text(R.id.second_page_center_date_label);
        // Today is the newest page, so the right arrow leaves the date label unchanged.
        click(R.id.second_page_right_arraow);
        assertEquals(today, text(R.id.second_page_center_date_label));

        click(R.id.second_page_left_arraow);
        assertEquals("0 Wh", text(R.id.secondFragEnergyProducedLabel));
        assertEquals("$ 0.00", text(R.id.secondFragEnergyValueLabel));
        // With no flash day rule and a declined sync, yesterday is empty, so every hour, column 13
        // among them, is 0.
        assertEquals(0f, value(13), 0f);
    }

    /** Answers the Home tab's sync question, then taps the Production tab. */
    private void openProduction(int button) {
        activity = AppTestSupport.launch(MainActivity.class);
        // Home's sync question is the newest AlertDialog after launch. The button clicked decides
        // whether history is fetched before the tab opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppTestSupport.idle();
        click(R.id.tab_prod);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Column> columns() {
        // Read on every call, not kept, so each assertion sees the chart data as it stands after
        // the last redraw.
        return ((ColumnChartView) activity.findViewById(R.id.chart2)).getColumnChartData().getColumns();
    }

    private float value(int column) {
        return columns().get(column).getValues().get(0).getValue();
    }

    /** "0,step,2*step,..." with n entries. */
    private static String list(int n, int step) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // The first entry gets no comma, so list(3, 5) gives "0,5,10".
            out.append(i == 0 ? "" : ",").append(i * step);
        }
        return out.toString();
    }
}
