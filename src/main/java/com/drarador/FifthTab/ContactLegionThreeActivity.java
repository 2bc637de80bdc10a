/*
 * Contact page with a single website button. onCreate sets the layout, the toolbar and the full
 * screen window, and the button's listener opens the site through an ACTION_VIEW intent.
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
 * Contact screen of the More tab: the website.
 */
public class ContactLegionThreeActivity extends AppCompatActivity {

    Toolbar myToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_legionthree);

        setupToolbar(savedInstanceState);

        // Keeps the display awake while this page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener is attached once in onCreate, and every tap starts a new view intent for
        // the same fixed address.
        findViewById(R.id.contact_website_button_legionthree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened like the More tab's other links: the system picks the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/"));
                startActivity(intent);
            }
        });
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        // The toolbar is looked up in the layout set in onCreate, so this must run after
        // setContentView.
        myToolBar = findViewById(R.id.toolbar_contact_legionthree);
        myToolBar.setTitle("Contact Us");
        myToolBar.setTitleTextColor(Color.WHITE);
    }
}
