/*
 * Collects a feedback message and passes it to a mail app. Send refuses an empty message, appends
 * the build's version name to the text, and starts a mailto intent with a fixed subject. When no
 * mail app exists a toast is shown and the typed text stays in the field.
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
 * Feedback form of the More tab: the message is sent through the phone's mail app.
 */
public class FeedbackLegionThreeActivity extends AppCompatActivity {

    Toolbar myToolBar;
    EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_legionthree);

        setupToolbar(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Looked up once; the click listener reads its current text on each tap.
        messageEditText = findViewById(R.id.feedback_message_legionthree);

        findViewById(R.id.feedback_send_button_legionthree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before the empty check, so a message of only spaces or new lines gets
                // the field error and nothing is sent.
                String message = messageEditText.getText().toString().trim();
                if (message.isEmpty()) {
                    messageEditText.setError("Please write your feedback");
                    return;
                }
                // The mail app asks for the recipient; no address is known to the app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "App feedback");
                // For the message "Great app" the text is "Great app", a blank line, then "App
                // version: " with the version name and a new line.
                intent.putExtra(Intent.EXTRA_TEXT, message + "\n\nApp version: " + BuildConfig.VERSION_NAME + "\n");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FeedbackLegionThreeActivity.this, "No mail app found", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupToolbar(final Bundle savedInstanceState) {
        myToolBar = findViewById(R.id.toolbar_feedback_legionthree);
        myToolBar.setTitle("Feedback");
        myToolBar.setTitleTextColor(Color.WHITE);
    }
}
