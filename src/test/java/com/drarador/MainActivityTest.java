/*
 * Drives the v2 main screen under Robolectric. setUp loads the v2 reply file, keeps unbinding from
 * counting as a lost service, connects, then launches MainActivity and keeps its pager. Each test
 * taps bottom-bar buttons through tap(), which clicks and then idles the looper so the pager
 * switch and fragment changes finish before anything is asserted. shown() then finds the page on
 * screen as the one resumed fragment, and swipeLeft() feeds a hand-built drag to the pager to
 * prove it ignores swipes.
 */
package com.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.drarador.FifthTab.FifthFragmentLegionThree;
import com.drarador.FirstTab.FirstFragment;
import com.drarador.FourthTab.FourthFragment;
import com.drarador.SecondTab.SecondFragment;
import com.drarador.SupportingFile.NonSwipeableViewPager;
import com.drarador.ThirdTab.ThirdFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The v2 main screen: five tabs chosen with the bottom bar over a pager that does not swipe. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private NonSwipeableViewPager pager;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v2.txt");
        // As on Android, unbinding (a tab going off screen) does not report the service as lost.
        Shadows.shadowOf(AppTestSupport.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Connecting before launch means the activity starts against a regulator that is already
        // connected.
        AppTestSupport.connect();
        activity = AppTestSupport.launch(MainActivity.class);
        pager = activity.findViewById(R.id.viewPager);
    }

    @Test
    public void bottomBarSwitchesTheFiveTabsAndThePagerDoesNotSwipe() {
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown() instanceof FirstFragment);
        swipeLeft();
        assertEquals(0, pager.getCurrentItem());

        // The three arrays are parallel: tapping tabs[i] must show pages[i] with a fragment of
        // class screens[i]. Home comes last, so the loop also proves the return to page 0 from
        // page 3.
        int[] tabs = {R.id.tab_prod, R.id.tab_health, R.id.tab_setup, R.id.tab_home};
        int[] pages = {1, 2, 3, 0};
        Class<?>[] screens = {SecondFragment.class, ThirdFragment.class, FourthFragment.class, FirstFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            // The class's simple name is the failure message, so a wrong tab names the screen that
            // was expected.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown()));
        }
    }

    @Test
    public void moreTabShowsTheMoreMenu() {
        tap(R.id.tab_more);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(shown() instanceof FifthFragmentLegionThree);
        String texts = AppTestSupport.texts(activity);
        assertTrue(texts, texts.contains("Tutorials") && texts.contains("Privacy Policy"));
    }

    @Test
    public void leavingTheMainScreenBeforeProductionWasOpenedStopsItsPagesCleanly() {
        // A second MainActivity is built and torn down at once, without Production ever being
        // tapped. The test passes as long as the lifecycle calls and the queued work after them
        // throw nothing.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        AppTestSupport.idle();
    }

    private void tap(int tabId) {
        activity.findViewById(tabId).performClick();
        AppTestSupport.idle();
    }

    /** The resumed page: the pager resumes only the page on screen. */
    private Fragment shown() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return f;
            }
        }
        // Null when no fragment is resumed, which makes the instanceof checks fail instead of
        // throw.
        return null;
    }

    private void swipeLeft() {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag starts at 90% of the width at mid-height, and each of the ten moves shifts left
        // by a tenth of that. On a 1000 px pager, x goes 900, 810, ... 0, with the moves 10 ms
        // apart.
        float from = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * from / 10, y, 0));
        }
        // Lifts at x = 0, 120 ms after the press: a fast full-width fling that a normal ViewPager
        // would turn into a page change.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
        // Runs the clock on by a second so any settle animation would have ended before the page
        // index is read.
        AppTestSupport.advance(1000);
    }
}
