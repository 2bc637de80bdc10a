/*
 * Final setup screen, kept on and fullscreen, that may show a non-cancelable "Calibration
 * complete." dialog and sends the user on with its proceed button. Which dialog appears depends on
 * the shared Constants singleton's calibrationMethod value. The dialog is held in a field so
 * onDestroy can dismiss it.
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
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;

/**
 * Shown once calibration has finished. Back is ignored, so the proceed button is the only way out,
 * and it always opens MainLegionThreeActivity.
 */
public class CalibrationCompleteLegionThreeActivity extends AppCompatActivity {
    /**
     * Stays null when calibrationMethod matches neither branch, which is why onDestroy checks it.
     */
    AlertDialog alertDialog;
    ShimmerFrameLayout textViewContainer;
    TextView textView;
    Button proceedButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeping the screen on means the display does not sleep while the user reads the result.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_congratulations_calibration_complete);


        // With "2" the dialog also tells the user to turn the circuit breakers back on. With "1"
        // it shows only the title. Any other value shows no dialog. equals is called on the field
        // itself, so calibrationMethod must be non-null here or onCreate throws.
        if(Constants.getInstance().calibrationMethod.equals("2")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CalibrationCompleteLegionThreeActivity.this);
            alertDialogBuilder.setTitle("Calibration complete.");
            alertDialogBuilder.setMessage("You may now turn all of your circuit breakers back on to normal operation.");
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Because the dialog is built with setCancelable(false), back and outside taps
                    // do not close it, so this button is the user's way out of it.
                    dialog.cancel();
                }
            });


            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }


         else if(Constants.getInstance().calibrationMethod.equals("1")){
             // Same dialog as the "2" branch, but setMessage(null) leaves it with no body text.
             AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CalibrationCompleteLegionThreeActivity.this);
            alertDialogBuilder.setTitle("Calibration complete.");
            alertDialogBuilder.setMessage(null);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#5f9e6b'>Dismiss</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });


            alertDialog = alertDialogBuilder.create();
            alertDialog.show();


        }


        textViewContainer = findViewById(R.id.calibration_complete_page_shimmer_view_container);
        textView=findViewById(R.id.calibration_complete_page_shimmer_text_view);

        proceedButton=findViewById(R.id.calibration_complete_page_submit_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish() follows, so this activity is not closed when the main screen opens.
                Intent mainActivityIntent = new Intent(CalibrationCompleteLegionThreeActivity.this, MainLegionThreeActivity.class);
                startActivity(mainActivityIntent);
            }
        });
    }

    /**
     * Not calling super means the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {
        // do nothing
    }



    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
