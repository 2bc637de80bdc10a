/*
 * Shows a full-screen disclaimer. Its agree button stays disabled until the scroll view's bottom
 * listener runs. Agreeing stores a true "disclaimer" flag in the "disclaimer" preferences file,
 * which SplashActivity reads to skip this screen on later launches. It then opens
 * ConnectPageActivity and finishes, so Back cannot return here. Disagreeing hands off to
 * ExitActivity.exit.
 */
package com.drarador;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarador.Model.ScrollBottomScrollView;
import com.drarador.SetupPages.ConnectPageActivity;

public class DisclaimerActivity extends Activity {

   ScrollBottomScrollView scrollBottomScrollView;
   RelativeLayout disclaimerPageRelativeLayout;
   Button disagreebutton,agreebutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_disclaimer);

        disclaimerPageRelativeLayout=findViewById(R.id.disclaimer_page_relative_layout);
        scrollBottomScrollView=findViewById(R.id.disclaimer_page_scoll_view);
        agreebutton=findViewById(R.id.disclaimer_page_agree_button);
        disagreebutton=findViewById(R.id.disclaimer_page_disagree_button);
        // Disabled from the start so the flag can only be stored after the bottom-reached listener
        // below has run.
        agreebutton.setEnabled(false);
        scrollBottomScrollView.registerOnScrollViewScrollToBottom(new ScrollBottomScrollView.OnScrollBottomListener() {

            @Override
            public void srollToBottom() {
                System.out.println("已经滑动了最低端了");
                // Reveals the layout and enables agree; nothing here disables it again if the user
                // scrolls back up.
                disclaimerPageRelativeLayout.setVisibility(View.VISIBLE);
                agreebutton.setEnabled(true);
                agreebutton.setText("AGREE");
            }
        });

        agreebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 is MODE_PRIVATE, and apply writes the flag to disk asynchronously, so the
                // activity switch below does not wait for it.
                SharedPreferences shared= getApplicationContext().getSharedPreferences("disclaimer",0);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("disclaimer",true);
                editor.apply();
                Intent i=new Intent(DisclaimerActivity.this, ConnectPageActivity.class);
                DisclaimerActivity.this.startActivity(i);
                DisclaimerActivity.this.finish();

            }
        });

        disagreebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ExitActivity.exit(getApplicationContext());
            }
        });


    }
}
