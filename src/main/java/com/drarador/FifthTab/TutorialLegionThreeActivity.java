/*
 * Lists six tutorials as table rows and opens the detail activity for the one tapped. Before each
 * start it writes a string index from "0" to "5" into whichTutorialRowSelected on the object
 * returned by Constants.getInstance(). The detail activity reads that field to pick its title and
 * video, so the write must come before startActivity. The rowNbuttonclick and rowNplaybuttonclick
 * methods repeat the same two steps as the row listeners, with N one higher than the stored index.
 */
package com.drarador.FifthTab;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.Model.Constants;
import com.drarador.R;

public class TutorialLegionThreeActivity extends AppCompatActivity {

    Toolbar myToolBar;
    /**
     * Rows are held in top-to-bottom order, and each stores the index one below the number in its
     * name, so tableRow1 stores "0".
     */
    TableRow tableRow1;
    TableRow tableRow2;
    TableRow tableRow3;
    TableRow tableRow4;
    TableRow tableRow5;
    TableRow tableRow6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_legionthree);

        setupToolbar(savedInstanceState);

        // Uses the same window flags as the detail screen, so moving between the list and a video
        // keeps full screen and the same screen-timeout behaviour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tableRow1 = findViewById(R.id.introduction_row_legionthree);
        tableRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index travels through shared state rather than intent extras, so the detail
                // activity shows whatever value was written last before it started.
                Constants.getInstance().whichTutorialRowSelected = "0";
                Intent intent = new Intent(TutorialLegionThreeActivity.this, TutorialDetailLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow2 = findViewById(R.id.rackingoverview_row_legionthree);
        tableRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked example: the racking overview row stores "1", which the detail screen
                // maps to its second title and address.
                Constants.getInstance().whichTutorialRowSelected = "1";
                Intent intent = new Intent(TutorialLegionThreeActivity.this, TutorialDetailLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow3 = findViewById(R.id.rackinginstallation_row_legionthree);
        tableRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.getInstance().whichTutorialRowSelected = "2";
                Intent intent = new Intent(TutorialLegionThreeActivity.this, TutorialDetailLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow4 = findViewById(R.id.solarpanel_row_legionthree);
        tableRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.getInstance().whichTutorialRowSelected = "3";
                Intent intent = new Intent(TutorialLegionThreeActivity.this, TutorialDetailLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow5 = findViewById(R.id.electrical_connection_row_legionthree);
        tableRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.getInstance().whichTutorialRowSelected = "4";
                Intent intent = new Intent(TutorialLegionThreeActivity.this, TutorialDetailLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow6 = findViewById(R.id.bcsetup_row_legionthree);
        tableRow6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last row stores "5", the highest index the detail screen recognises; a
                // seventh row would need a matching branch there too.
                Constants.getInstance().whichTutorialRowSelected = "5";
                Intent intent = new Intent(TutorialLegionThreeActivity.this, TutorialDetailLegionThreeActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Does nothing beyond the superclass and does not reset the index, so it keeps the last tapped
     * value after returning from a video.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Public with a single View parameter, the signature the platform requires for click handlers
     * named in a layout; stores the same index "0" as the first row listener.
     */
    public void row1buttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "0";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    /**
     * Identical to row1buttonclick, so both views for the first row open the same video.
     */
    public void row1playbuttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "0";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row2buttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "1";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row2playbuttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "1";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    /**
     * Row 3 stores "2": every handler here stores its row number minus one, matching the
     * zero-based index the detail screen compares against.
     */
    public void row3buttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "2";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row3playbuttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "2";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row4buttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "3";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row4playbuttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "3";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row5buttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "4";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row5playbuttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "4";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row6buttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "5";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }

    public void row6playbuttonclick(View v) {
        Constants.getInstance().whichTutorialRowSelected = "5";
        startActivity(new Intent(this, TutorialDetailLegionThreeActivity.class));
    }


    /**
     * The saved state is not consulted, so the list always gets the same title and white text.
     */
    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_tutoriallist_legionthree);
        myToolBar.setTitle("Tutorials");
        myToolBar.setTitleTextColor(Color.WHITE);
    }

}
