/*
 * Lets the user choose Celsius or Fahrenheit. Tapping a row stores the unit text in the shared
 * Constants singleton and opens the main screen that matches Constants.v2orv3: "v3" opens
 * MainLegionThreeActivity, and any other value opens MainActivity. Back goes to the same screen
 * without changing the unit and finishes this picker.
 */
package com.drarador.FourthTab;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.MainActivity;
import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;

public class TemperatureUnitsPickerActivity extends AppCompatActivity{

    Toolbar myToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temperature_units);

        setupToolbar(savedInstanceState);

        //window settings that forces the phone to stay at the same screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both rows are looked up inside this container view, not from the activity root.
        View rootView = findViewById(R.id.temperature_units_table_row);
        TableRow celsiusTableRow = rootView.findViewById(R.id.celsius_tablerow);


        celsiusTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The unit is stored as display text: a ring mark followed by the letter.
                Constants.getInstance().setTemperatureUnits("\u02daC");

                // Only the exact string "v3" leads to the Legion Three screen. A tap starts the
                // next screen without finishing this one, unlike the back button.
                if (Constants.getInstance().v2orv3.equals("v3")){
                    Intent intent = new Intent(TemperatureUnitsPickerActivity.this, MainLegionThreeActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(TemperatureUnitsPickerActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        TableRow fahrenheitTableRow = rootView.findViewById(R.id.fahrenheit_tablerow);

        fahrenheitTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Constants.getInstance().setTemperatureUnits("\u02daF");

                if (Constants.getInstance().v2orv3.equals("v3")){
                    Intent intent = new Intent(TemperatureUnitsPickerActivity.this, MainLegionThreeActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(TemperatureUnitsPickerActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });


    }


    private void setupToolbar(final Bundle savedInstanceState) {
        //setup the toolbar
        myToolBar = findViewById(R.id.toolbar_temperaturepicker);
        // The toolbar is not installed as the action bar; its title and colour are set on the
        // widget directly.
        myToolBar.setTitleTextColor(Color.WHITE);
        myToolBar.setTitle("Temperature Units");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Leaving through back keeps the current units.
        if(Constants.getInstance().v2orv3.equals("v3")){
            Intent intent = new Intent(this, MainLegionThreeActivity.class);
            startActivity(intent);

        }else{
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // Finishing after starting the main screen removes the picker from the back stack.
        finish();

    }
}
