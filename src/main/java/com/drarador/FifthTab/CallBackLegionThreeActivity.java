/*
 * Builds a call back request and hands it to a mail app. The Send button checks that a phone
 * number was typed, joins name, phone, preferred time and the build's version name into the
 * message body, and starts a mailto send. The app sends nothing itself, and without a mail app
 * only a toast appears.
 */
package com.drarador.FifthTab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarador.BuildConfig;
import com.drarador.R;

/**
 * Call back request of the More tab: the form is sent through the phone's mail app.
 */
public class CallBackLegionThreeActivity extends AppCompatActivity {

    Toolbar myToolBar;
    EditText nameEditText;
    EditText phoneEditText;
    EditText timeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_legionthree);

        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The three fields are looked up once here and read again on every Send tap.
        nameEditText = findViewById(R.id.callback_name_legionthree);
        phoneEditText = findViewById(R.id.callback_phone_legionthree);
        timeEditText = findViewById(R.id.callback_time_legionthree);

        findViewById(R.id.callback_send_button_legionthree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are trimmed first, so a phone field of only spaces
                // counts as empty: the field shows an error and no mail is started.
                String phone = phoneEditText.getText().toString().trim();
                if (phone.isEmpty()) {
                    phoneEditText.setError("Please enter your phone number");
                    return;
                }
                // Name and time may be empty; their lines are still added, for example "Name: "
                // with nothing after it.
                String body = "Please call me back.\n"
                        + "Name: " + nameEditText.getText().toString().trim() + "\n"
                        + "Phone: " + phone + "\n"
                        + "Best time to call: " + timeEditText.getText().toString().trim() + "\n"
                        + "App version: " + BuildConfig.VERSION_NAME + "\n";
                // The mail app asks for the recipient; no address is known to the app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Call back request");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                // ActivityNotFoundException is thrown when no installed app handles mailto, so a
                // toast appears instead of the mail screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CallBackLegionThreeActivity.this, "No mail app found", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_callback_legionthree);
        myToolBar.setTitle("Request a Call Back");
        myToolBar.setTitleTextColor(Color.WHITE);
    }
}
