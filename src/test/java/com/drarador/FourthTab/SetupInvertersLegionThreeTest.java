/*
 * Robolectric tests for the v3 inverter and battery-commander control page, run against the
 * "stubs/regulator-v3.txt" script. setUp stores a passcode and launches the page. It then waits
 * 3000 ms for the regulator's status and lays out the RecyclerView by hand so its rows exist as
 * children. Tests read row views by child index, flip switches or set discharge limits, and check
 * the shared lists in Constants and the regulator replies gathered by received.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarador.AppTestSupport;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.standin.Regulator;
import com.reginald.editspinner.EditSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/** v3 inverter / battery-commander control page (SetupInvertersLegionThree and its fragment). */
@RunWith(RobolectricTestRunner.class)
public class SetupInvertersLegionThreeTest {

    private SetupInvertersLegionThree page;
    private RecyclerView rows;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        AppTestSupport.connect();
        // Stores 1234 as the passcode page would have after an earlier unlock, so the page has one
        // ready for a locked reply.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("passcode", "1234").commit();
        page = AppTestSupport.launch(SetupInvertersLegionThree.class);
        // Advancing 3000 ms lets the regulator's first status reach the page before the rows are
        // read.
        AppTestSupport.advance(3000);
        rows = page.findViewById(R.id.setup_inverter_one_recycler_view_legionthree);
        // Measuring and laying out at 1080 by 4000 px makes the RecyclerView bind its rows as
        // children; the height leaves room for all three.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
    }

    @Test
    public void rowsPerSetSwitchAnInverterAndSetADischargeLimit() {
        // Rows use different layouts: row 1 has a battery commander and uses the "withbc" ids,
        // while rows 0 and 2 use the "withoutbc" ids.
        assertEquals(3, rows.getChildCount());
        assertEquals("A1B2C3", text(0, R.id.setup_inverter_id_textview_setup_inverters_withoutbc));
        assertEquals("A4B5C6", text(1, R.id.setup_inverter_id_textview_legionthree_setup_inverters_withbc));
        assertEquals("B1C2D3", text(1, R.id.setup_bc_id_textview_legionthree_setup_inverters_withbc));
        assertEquals("Battery to Inverter", text(1, R.id.setup_bc_id_textfield_legionthree_setup_inverters_withbc));
        Switch third = rows.getChildAt(2).findViewById(R.id.inverter_control_page_switch_button_setup_inverters_withoutbc);
        assertTrue(!third.isChecked());

        // Switching the third row on sets index 2 of the status list to "1". The queued command is
        // "ton02", with the zero-based row index padded to two digits.
        third.setChecked(true);
        AppTestSupport.idle();
        assertEquals("1", Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.get(2));
        assertEquals("ton02", Constants.getInstance().turnOnOrOffInverters);

        EditSpinner limit = rows.getChildAt(1).findViewById(R.id.setup_bc_dischargelimit_textfield_legionthree_setup_inverters_withbc);
        // "45 %" reaches the regulator as "045" for bc 1, and the spinner being edited is recorded
        // as "01".
        limit.setText("45 %");
        AppTestSupport.idle();
        assertTrue(received(), received().contains("bc 1 battdischargelimit set to: 045"));
        assertEquals("01", Constants.getInstance().modifingWhichSpinnerForDischargeLimit);
    }

    @Test
    public void turnAllOffRebuildsEverySetRowSwitchedOff() {
        page.findViewById(R.id.inverter_control_page_turn_all_off_button).performClick();
        AppTestSupport.idle();
        // Turning all off rebuilds the rows, so the list is laid out again to bind the new
        // children before they are read.
        rows.layout(0, 0, 1080, 4000);
        // Every set's status drops to "0", and the rebuilt battery-commander row keeps its BC id.
        assertEquals("[0, 0, 0]", Constants.getInstance().thirdPageAndFourthPageInverterStatusArray.toString());
        Switch withBc = rows.getChildAt(1).findViewById(R.id.inverter_control_page_switch_button_legionthree_setup_inverters_withbc);
        assertTrue(!withBc.isChecked());
        assertEquals("B1C2D3", text(1, R.id.setup_bc_id_textview_legionthree_setup_inverters_withbc));
        assertTrue(received().contains("Turning Off All Inverters: DONE"));
    }

    @Test
    public void publishesEachSetsInverterReadingsAsTheHomeTabReadsThem() {
        // Inverter values: status, signal, PV V, PV A, AC V, -, AC A, temperature, power; in a set
        // with a BC they follow the BC's nine.
        assertEquals(Arrays.asList("100", "105", "120"), Constants.getInstance().thirdPageAndFourthPageTemperatureArray);
        // Each list holds one entry per set in row order, so index 1 is the set with the battery
        // commander.
        assertEquals(Arrays.asList("600", "560", "0"), Constants.getInstance().thirdPageAndFourthPageInverterPowerGenerationArray);
    }

    private String text(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Everything the regulator sent to the app over the BGX link. */
    private static String received() {
        // Joins every data-received broadcast since the app started, so checks use contains.
        StringBuilder out = new StringBuilder();
        for (Intent intent : Shadows.shadowOf(AppTestSupport.app()).getBroadcastIntents()) {
            if ("com.silabs.bgx.intent.data-received".equals(intent.getAction())) {
                out.append(intent.getStringExtra("data"));
            }
        }
        return out.toString();
    }
}
