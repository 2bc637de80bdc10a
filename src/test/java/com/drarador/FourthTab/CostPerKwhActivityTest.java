/*
 * Drives the v2 cost-per-kWh screen against the scripted v2 regulator. Each test types a cost and
 * leaves the screen by Save or Back, then checks the value in Constants, in the costperkwh
 * preferences, on the settings tab and in the production tab's money figure. That figure is
 * today's 7648 Wh from the frame times the cost in force, so each expected dollar amount follows
 * from the cost the test leaves in place.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cost per kWh (v2): typed, stored, shown on the settings tab and used to price the production. */
@RunWith(RobolectricTestRunner.class)
public class CostPerKwhActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the v2 reply script with the link already connected.
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.connect();
        Constants.getInstance().v2orv3 = "v2";
    }

    @Test
    public void savedCostIsStoredShownOnTheTabAndPricesTodaysProduction() {
        CostPerKwhActivity screen = AppTestSupport.launch(CostPerKwhActivity.class);
        EditText field = screen.findViewById(R.id.cost_per_kwh_edit_text);
        // Before anything is saved the screen shows 0.30, and the cleared-cost test relies on that
        // same value.
        assertEquals("0.30", field.getText().toString());

        field.setText("0.50");
        screen.findViewById(R.id.cost_per_kwh_save_button).performClick();

        // Saving updates the in-memory value and the stored one alike, and both must equal the
        // typed text.
        assertEquals("0.50", Constants.getInstance().getCostPerKwh());
        assertEquals("0.50", stored());
        MainActivity main = AppTestSupport.follow(MainActivity.class);
        main.findViewById(R.id.tab_setup).performClick();
        // Idling lets the tab switch finish before its text is read.
        AppTestSupport.idle();
        assertEquals("0.50", ((TextView) main.findViewById(R.id.cost_per_kwh_text)).getText().toString());

        // The production tab prices the frame's 7648 Wh of today at the saved cost.
        main.findViewById(R.id.tab_prod).performClick();
        // Three seconds of clock let the production tab get the frame: 7.648 kWh × 0.50 = 3.824,
        // shown as $ 3.82.
        AppTestSupport.advance(3000);
        assertEquals("$ 3.82", ((TextView) main.findViewById(R.id.secondFragEnergyValueLabel)).getText().toString());
    }

    @Test
    public void backStoresTheTypedCostToo() {
        CostPerKwhActivity screen = AppTestSupport.launch(CostPerKwhActivity.class);
        ((EditText) screen.findViewById(R.id.cost_per_kwh_edit_text)).setText("0.18");

        // Back stores the typed cost before leaving, just as Save does.
        screen.onBackPressed();

        assertEquals("0.18", Constants.getInstance().getCostPerKwh());
        assertEquals("0.18", stored());
        assertTrue("the cost screen is left, not kept under the main screen", screen.isFinishing());
        // The main screen must be the screen started next.
        AppTestSupport.follow(MainActivity.class);
    }

    @Test
    public void clearedCostKeepsTheLastOneAndTheProductionTabOpens() {
        CostPerKwhActivity screen = AppTestSupport.launch(CostPerKwhActivity.class);
        ((EditText) screen.findViewById(R.id.cost_per_kwh_edit_text)).setText("");
        // Back with an empty field stores nothing new, so the cost stays at the 0.30 shown before
        // any change.
        screen.onBackPressed();

        MainActivity main = AppTestSupport.follow(MainActivity.class);
        main.findViewById(R.id.tab_prod).performClick();
        AppTestSupport.advance(3000);
        // 7.648 kWh × 0.30 = 2.2944, shown as $ 2.29, and the production tab must still open with
        // the field left empty.
        assertEquals("$ 2.29", ((TextView) main.findViewById(R.id.secondFragEnergyValueLabel)).getText().toString());
    }

    @Test
    public void savedCostPricesProductionWhenTheAppStartsAgain() {
        CostPerKwhActivity screen = AppTestSupport.launch(CostPerKwhActivity.class);
        ((EditText) screen.findViewById(R.id.cost_per_kwh_edit_text)).setText("0.42");
        screen.findViewById(R.id.cost_per_kwh_save_button).performClick();

        // the app starts again from its launcher: a new Constants, the saved settings kept
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.launch(SplashActivity.class);
        AppTestSupport.connect();
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        main.findViewById(R.id.tab_prod).performClick();
        AppTestSupport.advance(3000);
        // Constants is new after the restart, so this figure can only come from the saved cost:
        // 7.648 kWh × 0.42 = 3.212, shown as $ 3.21.
        assertEquals("$ 3.21", ((TextView) main.findViewById(R.id.secondFragEnergyValueLabel)).getText().toString());
    }

    private static String stored() {
        // Reads key costperkwh from the preferences file of the same name and returns null when
        // nothing was saved.
        return AppTestSupport.app().getSharedPreferences("costperkwh", Context.MODE_PRIVATE).getString("costperkwh", null);
    }
}
