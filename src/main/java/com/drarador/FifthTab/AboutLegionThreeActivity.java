/*
 * Shows a fixed About page. onCreate loads the layout, titles the toolbar through setupToolbar,
 * keeps the screen on in full screen, and fills the name and version views from resources and the
 * build's version name.
 */
package com.drarador.FifthTab;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.BuildConfig;
import com.drarador.R;

/**
 * About screen of the More tab: the app's name and version.
 */
public class AboutLegionThreeActivity extends AppCompatActivity {

    Toolbar myToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_legionthree);

        // Called after setContentView, because the toolbar is looked up in that layout.
        setupToolbar(savedInstanceState);

        // Both window flags stay for the activity's life; no code here clears them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((TextView) findViewById(R.id.about_app_name_legionthree)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version_legionthree)).setText("Version " + BuildConfig.VERSION_NAME);
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_about_legionthree);
        myToolBar.setTitle("About");
        myToolBar.setTitleTextColor(Color.WHITE);
    }
}
