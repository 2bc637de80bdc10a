/*
 * Lets the user edit the cost per kWh. The field starts from the "costperkwh" preference, or
 * "0.30" when nothing is saved. Save or Back checks the text, then writes it to Constants and to
 * the same preference. Save then opens MainLegionThreeActivity, and Back finishes this screen.
 */
package com.drarador.FourthTab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.MainLegionThreeActivity;
import com.drarador.Model.Constants;
import com.drarador.R;

public class CostPerKwhLegionThreeActivity extends AppCompatActivity {
    Toolbar myToolBar;
    EditText editText;
    Button saveButton;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The fullscreen flag hides the status bar. Both window flags are set again after
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // The layout must be set before setupToolbar and the findViewById calls below, or those
        // lookups return null.
        setContentView(R.layout.cost_per_kwh_legionthree);

        setupToolbar(savedInstanceState);

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        saveButton = findViewById(R.id.cost_per_kwh_save_button_legionthree);
        editText = findViewById(R.id.cost_per_kwh_edit_text_legionthree);
        // This Constants text shows only until the next lines replace it with the saved
        // preference.
        editText.setText(Constants.getInstance().getCostPerKwh().toString(), TextView.BufferType.EDITABLE);
        final SharedPreferences costPerKwh = getSharedPreferences("costperkwh", Context.MODE_PRIVATE);
        String retrievedCostPerKwh= costPerKwh.getString("costperkwh", "0.30");
        editText.setText(retrievedCostPerKwh);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A cleared entry or a lone "." is no price, which the tabs could not use: the last cost stays.
                if (!editText.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) editText.setText(Constants.getInstance().getCostPerKwh());
                // For example, "0.3" matches \d+\.?\d* and is stored as typed, and ".5" matches
                // the second alternative. An empty entry was already put back to the Constants
                // value above, so that value is what gets written here.
                Constants.getInstance().setCostPerKwh(editText.getText().toString());
                SharedPreferences.Editor editor = getSharedPreferences("costperkwh", MODE_PRIVATE).edit();
                // FourthFragment reads this same file and key for its cost label.
                editor.putString("costperkwh", editText.getText().toString());
                editor.apply();
                // A new MainLegionThreeActivity is started on top of this screen; this screen is
                // not finished here.
                Intent intent = new Intent(CostPerKwhLegionThreeActivity.this, MainLegionThreeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_costperkwh_legionthree);
        myToolBar.setTitle("Cost Per kWh");
        myToolBar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back saves the edited text the same way Save does, so leaving by Back keeps the edit.
        // A cleared entry or a lone "." is no price, which the tabs could not use: the last cost stays.
        if (!editText.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) editText.setText(Constants.getInstance().getCostPerKwh());
        Constants.getInstance().setCostPerKwh(editText.getText().toString());
        SharedPreferences.Editor editor = getSharedPreferences("costperkwh", MODE_PRIVATE).edit();
        editor.putString("costperkwh", editText.getText().toString());
        editor.apply();
        finish();
    }
}
