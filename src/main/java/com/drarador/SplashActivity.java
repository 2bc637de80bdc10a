/*
 * Shows the logo fading out, then after a fixed delay routes to ConnectPageActivity if the
 * disclaimer was already accepted, or to DisclaimerActivity if not, finishing itself either way.
 * onCreate resets the "dispatchOnce" preference, loads the saved cost per kWh into Constants with
 * "0.30" as the default, and reads the disclaimer flag. onResume restarts the fade and posts the
 * routing runnable, and onPause withdraws it.
 */
package com.drarador;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.drarador.Model.Constants;
import com.drarador.SetupPages.ConnectPageActivity;

public class SplashActivity extends Activity {

    private static final String LOG_TAG = SplashActivity.class.getSimpleName();

    private static ImageView plxLogo ;
   private boolean disclaimshowdonce;
    private final Handler splashHandler = new Handler();
    private Runnable splashRunnable;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        plxLogo = findViewById(R.id.splashImage);

       // Alpha goes from 1 to 0, starting 500 ms in and lasting 2000 ms, so the logo is fully
       // faded at 2500 ms.
       Animation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setStartOffset(500);
        fade.setDuration(2000);

        plxLogo.setAnimation(fade);

        // Routing is left to onResume's runnable, which checks the disclaimer first.
        //set preference to false

        getApplicationContext().getSharedPreferences("pref", 0).edit().putBoolean("dispatchOnce", false).commit();
        //the saved cost per kWh prices Home and Production
        Constants.getInstance().setCostPerKwh(getApplicationContext().getSharedPreferences("costperkwh", 0).getString("costperkwh", "0.30"));

        //fetch the disclaimer
        SharedPreferences sharedPreferencesdisclaim=getApplicationContext().getSharedPreferences("disclaimer",0);
        // A missing key reads as false, so a first launch routes to the disclaimer;
        // DisclaimerActivity's agree button is what sets the flag.
        if (sharedPreferencesdisclaim!=null) {
             disclaimshowdonce = sharedPreferencesdisclaim.getBoolean("disclaimer", false);
        }else {
            disclaimshowdonce=false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
       plxLogo = findViewById(R.id.splashImage);
       Animation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setStartOffset(500);
        fade.setDuration(2000);

        plxLogo.setAnimation(fade);

        // Finishing right after startActivity keeps the splash off the back stack in both
        // branches.
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                if(disclaimshowdonce) {
                    Intent i = new Intent(SplashActivity.this, ConnectPageActivity.class);
                    SplashActivity.this.startActivity(i);
                    SplashActivity.this.finish();
                }else {
                    Intent i = new Intent(SplashActivity.this, DisclaimerActivity.class);
                    SplashActivity.this.startActivity(i);
                    SplashActivity.this.finish();
                }
            }
        };
        // 500 * 5 = 2500 ms, the 500 ms offset plus the 2000 ms fade, so navigation happens just
        // as the logo finishes fading.
        splashHandler.postDelayed(splashRunnable, 500 *5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving before the delay ends cancels routing; returning runs onResume again, which
        // posts a new runnable with the full 2500 ms delay.
        splashHandler.removeCallbacks(splashRunnable);
       plxLogo.setImageDrawable(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        plxLogo.setImageDrawable(null);

    }

}
