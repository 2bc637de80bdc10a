/*
 * Checks the v3 More tab: each row must start its own screen, and two rows open web pages. setUp
 * starts the app on the v3 replies, opens MainLegionThreeActivity on the More tab and empties the
 * queue of started screens. After that, each follow sees only the screen that a click started.
 */
package com.drarador.FifthTab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.drarador.AppTestSupport;
import com.drarador.MainLegionThreeActivity;
import com.drarador.R;
import com.drarador.standin.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** v3 More tab (FifthFragmentLegionThree): its screens, the tutorials and the two shop links. */
@RunWith(RobolectricTestRunner.class)
public class FifthFragmentLegionThreeTest {

    private MainLegionThreeActivity main;

    @Before
    public void setUp() {
        AppTestSupport.start("stubs/regulator-v3.txt");
        // Restarts the weather server with these values in place of the ones start set.
        WeatherServer.start(290, 0, 0);
        main = AppTestSupport.launch(MainLegionThreeActivity.class);
        main.findViewById(R.id.tab_more).performClick();
        AppTestSupport.idle();
        // Robolectric calls onServiceDisconnected when Home unbinds, which opens the connect page; drop it
        while (Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        WeatherServer.stop();
    }

    @Test
    public void rowsOpenTheirScreensAndTheShopLinks() {
        // rows and screens pair by index: the i-th row must start the i-th class.
        int[] rows = {R.id.about_row_legionthree, R.id.documents_row_legionthree, R.id.tutorials_row_legionthree,
                R.id.callback_row_legionthree, R.id.feedback_row_legionthree, R.id.contact_row_legionthree};
        Class<?>[] screens = {AboutLegionThreeActivity.class, DocumentsLegionThreeActivity.class,
                TutorialLegionThreeActivity.class, CallBackLegionThreeActivity.class,
                FeedbackLegionThreeActivity.class, ContactLegionThreeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = AppTestSupport.follow((Class<Activity>) screens[i]);
            // Because this screen is finishing, the next launch does not pause or stop it.
            screen.finish();
        }

        main.findViewById(R.id.legal_items_row_legionthree).performClick();
        // The link rows' intents are read straight from the queue without launching anything, and
        // each must be a view action on the expected address.
        Intent legal = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        assertEquals("https://www.vendor.example/SearchResults.asp?Cat=226", legal.getDataString());
        main.findViewById(R.id.privacy_policy_row_legionthree).performClick();
        Intent privacy = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.vendor.example/SearchResults.asp?Cat=227", privacy.getDataString());
    }

    @Test
    public void tutorialRowOpensItsPage() {
        main.findViewById(R.id.tutorials_row_legionthree).performClick();
        // Each follow both checks the started class and launches it, so the tutorial list is a
        // real screen whose rows can be clicked.
        TutorialLegionThreeActivity list = AppTestSupport.follow(TutorialLegionThreeActivity.class);
        list.findViewById(R.id.solarpanel_row_legionthree).performClick();
        TutorialDetailLegionThreeActivity page = AppTestSupport.follow(TutorialDetailLegionThreeActivity.class);
        assertEquals("Step By Step Solar Panel Installation",
                ((Toolbar) page.findViewById(R.id.toolbar_tutorialdetail_legionthree)).getTitle().toString());
        WebView web = page.findViewById(R.id.tutorial_detail_web_view);
        // The page's web view must have been asked to load the video address.
        assertEquals("https://player.vimeo.com/video/329741008?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1",
                Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
