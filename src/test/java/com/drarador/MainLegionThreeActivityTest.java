/*
 * Checks the v3 main screen, MainLegionThreeActivity: tab switching, the connection text and the
 * three signal bars. setUp loads the v3 reply file and starts the weather server that Home
 * queries. It also stores today's date as the history download date, so Home shows no sync
 * question, and tearDown stops the server. Tests read the pager, the resumed fragment and the
 * background colors of the bar views. One test drives the shared connection state held in a static
 * field of MainLegionThreeActivity and in the Constants singleton.
 */
package com.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarador.FifthTab.FifthFragmentLegionThree;
import com.drarador.FirstTab.FirstFragmentLegionThree;
import com.drarador.FourthTab.FourthFragmentLegionThree;
import com.drarador.Model.Constants;
import com.drarador.SecondTab.SecondFragmentLegionThree;
import com.drarador.SupportingFile.NonSwipeableViewPager;
import com.drarador.ThirdTab.HealthFragment1LegionThree;

import com.drarador.standin.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The v3 main screen: five tabs on the bottom bar, connection text and signal bars. */
@RunWith(RobolectricTestRunner.class)
public class MainLegionThreeActivityTest {

    /**
     * ARGB colors: opaque white, opaque black and fully transparent, compared with the backgrounds
     * of the bar views.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final int CLEAR = 0x00000000;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        WeatherServer.start(290, 0, 0); // Home asks the weather on every start
        // history already synced today: Home asks no question
        AppTestSupport.app().getSharedPreferences("historicalDataDownloadDate", Context.MODE_PRIVATE).edit()
                .putString("historicalDataDownloadDate", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
    }

    @After
    public void tearDown() {
        // The server started in setUp is stopped after every test so the next setUp can start it
        // again.
        WeatherServer.stop();
    }

    @Test
    public void tabsSwitchAndSignalBarsFollowTheRegulator() {
        AppTestSupport.connect();
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        NonSwipeableViewPager pager = activity.findViewById(R.id.viewPager_legionthree);
        // Pages are home 0, prod 1, health 2, setup 3 and more 4, so the page for tabs[i] is (i +
        // 1) % 5. The last tap, home at i = 4, lands on 5 % 5 = 0.
        int[] tabs = {R.id.tab_prod, R.id.tab_health, R.id.tab_setup, R.id.tab_more, R.id.tab_home};
        Class<?>[] screens = {SecondFragmentLegionThree.class, HealthFragment1LegionThree.class,
                FourthFragmentLegionThree.class, FifthFragmentLegionThree.class, FirstFragmentLegionThree.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            AppTestSupport.idle();
            assertEquals((i + 1) % 5, pager.getCurrentItem());
            // An exact class match rather than isInstance, so a subclass showing on the wrong tab
            // still fails.
            assertTrue(screens[i].getSimpleName(), resumed(activity).getClass() == screens[i]);
        }

        // Production tab: the countdown has run down to 0 (no frame for 90 s), then a frame comes
        activity.findViewById(R.id.tab_prod).performClick();
        AppTestSupport.idle();
        // Both are static shared state. Blanking them here makes the next assertions prove that a
        // new frame rewrote them, not that they kept earlier values.
        MainLegionThreeActivity.connectedornottext.setText("");
        Constants.getInstance().connectedsignall = 0;
        // Three seconds let the next status frame arrive. It sets the text, with its trailing
        // space, and signal level 2, which lights the small and medium bars white and leaves the
        // large one clear.
        AppTestSupport.advance(3000);
        assertEquals("Connected ", MainLegionThreeActivity.connectedornottext.getText().toString());
        assertEquals(2, Constants.getInstance().connectedsignall);
        assertBars(activity, WHITE, WHITE, CLEAR);
    }

    @Test
    public void disconnectedShowsTextAndNoBars() {
        // No connect() here, so the screen starts with no regulator and every bar is black.
        MainLegionThreeActivity activity = AppTestSupport.launch(MainLegionThreeActivity.class);
        assertEquals("Disconnected", ((TextView) activity.findViewById(R.id.connectedornotmainactivity)).getText().toString());
        assertBars(activity, BLACK, BLACK, BLACK);
    }

    private static Fragment resumed(MainLegionThreeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return f;
            }
        }
        // Failing here instead of returning null gives a clear message when no tab finished
        // resuming.
        throw new AssertionError("no tab resumed");
    }

    private static void assertBars(MainLegionThreeActivity activity, int small, int medium, int large) {
        assertEquals(small, color(activity.findViewById(R.id.signal_small_bar)));
        assertEquals(medium, color(activity.findViewById(R.id.signal_medium_bar)));
        assertEquals(large, color(activity.findViewById(R.id.signal_large_bar)));
    }

    private static int color(View bar) {
        // The cast needs each bar's background to be a plain ColorDrawable; any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) bar.getBackground()).getColor();
    }
}
