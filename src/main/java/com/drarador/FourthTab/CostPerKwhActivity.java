package com.drarador.FourthTab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;

//
// This class lets the user set the cost per kWh
//
public class CostPerKwhActivity extends AppCompatActivity{

    Toolbar myToolBar;
    EditText editText;
    Button saveButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.cost_per_kwh);

        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        saveButton = findViewById(R.id.cost_per_kwh_save_button);

        editText = findViewById(R.id.cost_per_kwh_edit_text);
        // Get the cost per kwh from Constants, display it in the editText box
        editText.setText(Constants.getInstance().getCostPerKwh().toString(), TextView.BufferType.EDITABLE);

        // Mode 0 is MODE_PRIVATE. The file name and key must match the ones used in both save
        // paths.
        SharedPreferences sharedPref = getSharedPreferences("costperkwh", 0);
        String highValue = sharedPref.getString("costperkwh", "0.30");

        // Replaces the Constants value set just above, so the saved preference wins. Before any
        // save, "0.30" is shown.
        editText.setText(highValue);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A cleared entry or a lone "." is no price, which the tabs could not use: the last cost stays.
                if (!editText.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) editText.setText(Constants.getInstance().getCostPerKwh());
                Constants.getInstance().setCostPerKwh(editText.getText().toString());

                //Save Cost Per KWh to shared preferences
                SharedPreferences.Editor editor = getSharedPreferences("costperkwh", 0).edit();
                editor.putString("costperkwh", editText.getText().toString());

                // apply() writes in the background and returns at once.
                editor.apply();

                Intent intent = new Intent(CostPerKwhActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }


    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        if (savedInstanceState != null) {
            // The title is set only when the activity is recreated; on first launch the toolbar
            // keeps its default title.
            getSupportActionBar().setTitle("About");
        }
    }

    //Save the value and go to the main screen instead of the default back behavior
    @Override
    public void onBackPressed() {
        // A cleared entry or a lone "." is no price, which the tabs could not use: the last cost stays.
        if (!editText.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) editText.setText(Constants.getInstance().getCostPerKwh());
        Constants.getInstance().setCostPerKwh(editText.getText().toString());
        //Save Cost Per KWh to shared preferences
        SharedPreferences.Editor editor = getSharedPreferences("costperkwh", 0).edit();
        editor.putString("costperkwh", editText.getText().toString());

        editor.apply();

        Intent intent = new Intent(CostPerKwhActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }
}
