/*
 * Shows a full-screen inverter card from the type-0 layout, with each reading set to "N/A" and the
 * status circle painted red, and no live data. onCreate keeps the screen on, goes fullscreen,
 * inflates the layout and then looks up eight of the declared views by id. The first six text
 * views get placeholder text. The temperature view keeps its layout text, and the three signal
 * views are never looked up here.
 */
package com.drarador.ThirdTab;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarador.R;

public class HealthCardViewWithoutBCLegionThreeActivity extends Activity {
    TextView inverterID, producing, potential, leftCurrent, grid, rightCurrent, inverterStatusCircle, temperatureTextView, signalSmallTextView, signalMediumTextView, signalLargeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFlags is given FLAG_FULLSCREEN as both value and mask, so only that bit changes and
        // the keep-screen-on flag added just before stays set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Every id looked up below has to be present in this layout. Otherwise findViewById gives
        // null and the following setText call fails.
        setContentView(R.layout.health_fragment_type0_cradview_legionthree);

        inverterID = findViewById(R.id.inverter_id_textview);
        producing = findViewById(R.id.producing_textview);
        potential = findViewById(R.id.potential_textview);
        leftCurrent = findViewById(R.id.left_current_textview);
        grid = findViewById(R.id.grid_textview);
        rightCurrent = findViewById(R.id.right_current_textview);
        inverterStatusCircle = findViewById(R.id.inverter_status_circle);
        temperatureTextView = findViewById(R.id.temperature_textview);

        inverterID.setText("N/A");
        producing.setText("N/A");
        potential.setText("N/A");
        leftCurrent.setText("N/A");
        grid.setText("N/A");
        rightCurrent.setText("N/A");

        // The cast below is only made when the background's current drawable is a
        // GradientDrawable; otherwise a plain red colour is set.
        if (inverterStatusCircle.getBackground() != null
                && inverterStatusCircle.getBackground().getCurrent() instanceof GradientDrawable) {
            ((GradientDrawable) inverterStatusCircle.getBackground().getCurrent()).setColor(Color.parseColor("#ff0000"));
        } else {
            // When the background is absent or its current drawable is not a GradientDrawable, the
            // cast is avoided by replacing the background with a flat red colour.
            inverterStatusCircle.setBackgroundColor(Color.parseColor("#ff0000"));
        }

    }
}
