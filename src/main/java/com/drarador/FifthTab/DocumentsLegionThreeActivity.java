/*
 * Documents page that sends the user out to a website. onCreate sets the layout, the toolbar and
 * the full screen window, and the open button starts an ACTION_VIEW intent for a fixed address.
 */
package com.drarador.FifthTab;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.R;

/**
 * Documents screen of the More tab: opens the website that holds the system's documents.
 */
public class DocumentsLegionThreeActivity extends AppCompatActivity {

    Toolbar myToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents_legionthree);

        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing the same value as flags and mask turns full screen on and leaves the other
        // window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Each tap builds a fresh intent, so repeated taps open the page again rather than reusing
        // an earlier intent.
        findViewById(R.id.documents_open_button_legionthree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened like the More tab's other links: the system picks the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/"));
                startActivity(intent);
            }
        });
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        // Must run after setContentView, because the toolbar id is looked up in this activity's
        // layout.
        myToolBar = findViewById(R.id.toolbar_documents_legionthree);
        myToolBar.setTitle("Documents");
        myToolBar.setTitleTextColor(Color.WHITE);
    }
}
