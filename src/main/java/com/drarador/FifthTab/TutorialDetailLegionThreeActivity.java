/*
 * Shows one tutorial video in a full-screen WebView, choosing the toolbar title and the video
 * address from whichTutorialRowSelected on the object returned by Constants.getInstance(). The
 * list activity writes that index before starting this one. setupToolbar reads it once in
 * onCreate, and onResume reads it again to load the page. Each value from "0" to "5" maps to one
 * title and one address; any other string leaves the title unset and loads nothing.
 */
package com.drarador.FifthTab;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.Model.Constants;
import com.drarador.R;

public class TutorialDetailLegionThreeActivity extends AppCompatActivity {

    WebView wb;
    Toolbar myToolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tutorial_legionthree);

        setupToolbar(savedInstanceState);

        // Keeps the display on while this window is visible so the screen timeout does not
        // interrupt viewing, and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        wb = findViewById(R.id.tutorial_detail_web_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are reapplied before each load; wide viewport with overview mode scales the
        // page to fit the screen, and media waits for a user tap before playing.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setLoadWithOverviewMode(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setMediaPlaybackRequiresUserGesture(true);

        // Runs on every resume, so coming back to this screen reloads the page and restarts the
        // player. Example: index "3" fails three comparisons and loads the fourth address. If the
        // field were null, equals would throw here.
        if (Constants.getInstance().whichTutorialRowSelected.equals("0")) {
            wb.loadUrl("https://player.vimeo.com/video/331101665?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("1")) {
            wb.loadUrl("https://player.vimeo.com/video/327184192?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("2")) {
            wb.loadUrl("https://player.vimeo.com/video/327148234?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("3")) {
            wb.loadUrl("https://player.vimeo.com/video/329741008?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("4")) {
            wb.loadUrl("https://player.vimeo.com/video/331117457?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("5")) {
            wb.loadUrl("https://player.vimeo.com/video/331437064?title=0&amp;byline=0&amp;portrait=0&amp;color=00A2F1");
        }

    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_tutorialdetail_legionthree);
        if (Constants.getInstance().whichTutorialRowSelected.equals("0")) {
            myToolBar.setTitle("Introduction to Legion Solar");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("1")) {
            myToolBar.setTitle("Legion Solar Racking Overview");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("2")) {
            myToolBar.setTitle("Step By Step Racking Installation");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("3")) {
            myToolBar.setTitle("Step By Step Solar Panel Installation");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("4")) {
            myToolBar.setTitle("Step By Step AC Electrical Connections");
        } else if (Constants.getInstance().whichTutorialRowSelected.equals("5")) {
            myToolBar.setTitle("Step By Step Battery Commander Setup");
        }

        // The colour is set after the branches, so it applies even when no title matched.
        myToolBar.setTitleTextColor(Color.WHITE);
    }
}
