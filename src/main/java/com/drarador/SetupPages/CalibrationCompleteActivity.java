/*
 * Shows the screen reached after a successful calibration. On creation it may show a
 * non-cancelable notice chosen by Constants.calibrationMethod, and its button opens a main screen
 * chosen by Constants.v2orv3. The dialog is kept in a field so onDestroy can dismiss it.
 */
package com.drarador.SetupPages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.drarador.MainActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;

public class CalibrationCompleteActivity extends AppCompatActivity
{

    TextView textView;
    ShimmerFrameLayout textViewContainer;
    Button proceedButton;
    AlertDialog alert11;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_congratulations_calibration_complete);


        // Method '2' adds a reminder about the circuit breakers, method '1' shows only the title,
        // and any other value shows no dialog at all.
        if(Constants.getInstance().calibrationMethod.equals("2")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Calibration complete.");
            builder.setMessage("You may now turn all of your circuit breakers back on to normal operation.");
            builder.setCancelable(false);

            builder.setPositiveButton(
                    Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alert11 = builder.create();
            alert11.show();


        } else if(Constants.getInstance().calibrationMethod.equals("1")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Calibration complete.");
            // A null message leaves the dialog with just its title and button.
            builder.setMessage(null);
            builder.setCancelable(false);

            builder.setPositiveButton(
                    Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alert11 = builder.create();
            alert11.show();

        }


        textViewContainer = findViewById(R.id.calibration_complete_page_shimmer_view_container);
        textView = findViewById(R.id.calibration_complete_page_shimmer_text_view);


        proceedButton = findViewById(R.id.calibration_complete_page_submit_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // 'v3' opens MainLegionThreeActivity; 'v2' and any other value open MainActivity.
                if(Constants.getInstance().v2orv3.equals("v2")) {
                    Intent intent = new Intent(CalibrationCompleteActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if(Constants.getInstance().v2orv3.equals("v3")) {
                    Intent intent = new Intent(CalibrationCompleteActivity.this, MainLegionThreeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CalibrationCompleteActivity.this, MainActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Dismisses the dialog if one was created, so it is not left attached to a destroyed
        // activity.
        if(alert11 != null) {

            alert11.dismiss();

        }

    }
}
