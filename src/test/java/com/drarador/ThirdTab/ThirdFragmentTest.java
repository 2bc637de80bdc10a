/*
 * Runs the v2 Health tab inside MainActivity against the v2 rules over a connected link. setUp
 * enters configuration mode with "$" as the connect page would, launches MainActivity, and accepts
 * its launch dialog so the history exchange runs and ends. The tests then open the tab and advance
 * past one 3 s frame. They check each inverter card's fields and status colour, and that the cards
 * survive a switch to another tab and back.
 */
package com.drarador.ThirdTab;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.R;
import com.drarador.ZentriOSBLEManagerSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** v2 Health tab (ThirdFragment hosting HealthFragment1) in MainActivity: a card per inverter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // tall enough for the three cards
public class ThirdFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v2.txt");
        // As on Android, unbinding (a tab going off screen) does not report the service as lost.
        Shadows.shadowOf(AppTestSupport.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        AppTestSupport.connect();
        ZentriOSBLEManagerSingleton.zentriOSBLEManager.writeData("$\r"); // as the connect page leaves it
        AppTestSupport.idle();
        activity = AppTestSupport.launch(MainActivity.class);
        // MainActivity opens a dialog on launch; only the positive button lets the history
        // exchange run, and the idle below waits for it to finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(); // the history sync ends with "exit": frames follow
    }

    @Test
    public void healthShowsACardPerInverterFromTheStatusFrame() {
        activity.findViewById(R.id.tab_health).performClick();
        AppTestSupport.idle(); // the tab's "exit" on bind restarts the 3 s frame clock
        AppTestSupport.advance(3100); // a frame, then the list's layout pass

        RecyclerView list = activity.findViewById(R.id.health_one_recycler_view);
        // The item count is read from the adapter, but the cards below come from getChildAt, which
        // depends on the tall layout set by @Config.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // The two spaces after the colon are part of the pinned text.
        assertEquals("INVERTER ID:  1A2B", text(first, R.id.inverter_id_textview));
        assertEquals("Producing: 600.0", text(first, R.id.producing_textview));
        assertEquals("Potential: 31.9", text(first, R.id.potential_textview));
        assertEquals("Current: 6.5", text(first, R.id.left_current_textview));
        assertEquals("Grid: 127.8", text(first, R.id.grid_textview));
        assertEquals("Current: 2.5", text(first, R.id.right_current_textview));
        assertEquals("INVERTER ID:  3E4F", text(list.getChildAt(2), R.id.inverter_id_textview));
        // The status circle colour is pinned exactly: green for the first inverter and red for the
        // third.
        assertEquals(Color.parseColor("#00ff00"), circle(first));
        assertEquals(Color.parseColor("#ff0000"), circle(list.getChildAt(2)));
    }

    @Test
    public void comingBackToHealthShowsTheLastCardsBeforeTheNextFrame() {
        activity.findViewById(R.id.tab_health).performClick();
        AppTestSupport.idle();
        AppTestSupport.advance(3100);
        activity.findViewById(R.id.tab_more).performClick();
        AppTestSupport.idle();
        activity.findViewById(R.id.tab_health).performClick();
        AppTestSupport.idle();

        RecyclerView list = activity.findViewById(R.id.health_one_recycler_view);
        // No clock advance follows the return to Health, so these three items must be the cards
        // kept from before the switch, not a new frame.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int circle(View card) {
        // getColor returns the fill as a ColorStateList, so the background must be a
        // GradientDrawable with a solid fill, or this cast or the call fails.
        return ((GradientDrawable) card.findViewById(R.id.inverter_status_circle).getBackground()).getColor().getDefaultColor();
    }
}
