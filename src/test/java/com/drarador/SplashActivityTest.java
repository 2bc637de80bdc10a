/*
 * Checks which screen follows the splash. A first launch goes to the disclaimer, and once the
 * stored agreement is set a launch goes to the connect page. The splash must start exactly one
 * screen even after a pause and resume. Disagreeing stores nothing and leaves through
 * ExitActivity. Each test relies on setUp loading the v2 rule set, and on AppTestSupport's clock
 * and started-activity queue to move from one screen to the next.
 */
package com.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.drarador.Model.ScrollBottomScrollView;
import com.drarador.SetupPages.ConnectPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launch: the splash screen routes to the disclaimer until it is agreed to, then to the connect page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v2.txt");
    }

    @Test
    public void firstLaunchShowsTheDisclaimerAndAgreeingOpensTheConnectPage() {
        SplashActivity splash = AppTestSupport.launch(SplashActivity.class);
        // Moving the scheduler clock 2500 ms must be enough for the splash's delayed step to run;
        // a longer splash delay would leave follow with nothing to take.
        AppTestSupport.advance(2500);
        DisclaimerActivity disclaimer = AppTestSupport.follow(DisclaimerActivity.class);
        // A null here means the splash started no second activity after the first, so a duplicate
        // navigation would fail this line.
        assertNull("the splash opens one screen only", AppTestSupport.nextStarted());
        assertTrue(splash.isFinishing());

        Button agree = disclaimer.findViewById(R.id.disclaimer_page_agree_button);
        // The agree button starts disabled and only scrolling to the end of the text enables it,
        // so checking it before and after the scroll pins both states.
        assertFalse("agree waits for the text to be read", agree.isEnabled());
        scrollToTheEnd(disclaimer);
        assertTrue(agree.isEnabled());
        agree.performClick();

        // Agreement is kept as the boolean "disclaimer" in the private preferences file of the
        // same name (mode 0 is MODE_PRIVATE), with false meaning not agreed.
        assertTrue(AppTestSupport.app().getSharedPreferences("disclaimer", 0).getBoolean("disclaimer", false));
        assertTrue(disclaimer.isFinishing());
        AppTestSupport.follow(ConnectPageActivity.class);
    }

    @Test
    public void onceAgreedLaunchGoesStraightToTheConnectPage() {
        // commit writes synchronously, so the splash already reads true when it is launched on the
        // next line.
        AppTestSupport.app().getSharedPreferences("disclaimer", 0).edit().putBoolean("disclaimer", true).commit();
        AppTestSupport.launch(SplashActivity.class);
        AppTestSupport.advance(2500);
        AppTestSupport.follow(ConnectPageActivity.class);
        assertNull("the splash opens one screen only", AppTestSupport.nextStarted());
    }

    @Test
    public void aPauseDuringTheSplashStillOpensOneScreen() {
        // buildActivity keeps the controller, which the pause and resume below need and launch
        // does not return.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.advance(300);
        splash.pause().resume(); // e.g. the notification shade pulled down and back
        // 300 + 3000 ms passes the 2500 ms used above, so any second navigation scheduled by the
        // resume would have run before the check below.
        AppTestSupport.advance(3000);

        AppTestSupport.follow(DisclaimerActivity.class);
        assertNull("the splash opens one screen only", AppTestSupport.nextStarted());
    }

    @Test
    public void disagreeLeavesTheAppWithoutStoringAgreement() {
        DisclaimerActivity disclaimer = AppTestSupport.launch(DisclaimerActivity.class);
        disclaimer.findViewById(R.id.disclaimer_page_disagree_button).performClick();

        assertFalse(AppTestSupport.app().getSharedPreferences("disclaimer", 0).getBoolean("disclaimer", false));
        Intent exit = AppTestSupport.nextStarted();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The flag is tested as a bit in the mask, so other flags on the intent may be set as
        // well.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Started with that intent, ExitActivity must finish itself at once.
        assertTrue(AppTestSupport.launch(ExitActivity.class, exit).isFinishing());
    }

    private static void scrollToTheEnd(DisclaimerActivity disclaimer) {
        ScrollBottomScrollView scroll = disclaimer.findViewById(R.id.disclaimer_page_scoll_view);
        // Scrolls so the bottom of the content meets the bottom of the view, the largest offset;
        // for example, 3000 px of content in an 1800 px view gives y = 1200. idle then delivers
        // the scroll callback that enables the button.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        AppTestSupport.idle();
    }
}
