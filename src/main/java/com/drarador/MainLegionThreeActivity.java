/*
 * Hosts the five Legion Three tabs in a pager driven by a bottom bar, along with a toolbar title,
 * a connection status line and three signal-strength bars exposed as public static views. While
 * resumed and connected, a timer repaints the bars every 30 seconds from the shared Constants
 * counter and then lowers that counter by one. The bars therefore drop one level per tick unless
 * other code raises the counter again. onResume also fetches the shared manager from
 * ZentriOSBLEManagerSingleton and registers a settings receiver; onPause cancels the timer and
 * unregisters the receiver. Back presses are ignored.
 */
package com.drarador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.FifthTab.FifthFragmentLegionThree;
import com.drarador.FirstTab.FirstFragmentLegionThree;
import com.drarador.FourthTab.FourthFragmentLegionThree;
import com.drarador.Model.Constants;
import com.drarador.SecondTab.SecondFragmentLegionThree;
import com.drarador.SupportingFile.NonSwipeableViewPager;
import com.drarador.ThirdTab.HealthFragment1LegionThree;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainLegionThreeActivity extends AppCompatActivity {

    private static final String LOG_TAG = MainLegionThreeActivity.class.getSimpleName();
    private static final String BUNDLE_KEY_TOOLBAR_TITLE = "title";

    /**
     * Public and static so other classes can reach the status text without a reference to this
     * activity; it points at the view found in the latest onCreate.
     */
    public static TextView connectedornottext;
    private Toolbar toolbar;
    private BottomBar bottomBar;
    private Bundle fragmentBundle;
    /**
     * These three bars are repainted by the timer task in onResume and reassigned on every
     * onCreate.
     */
    public static TextView signalSmall;
    public static TextView signalMedium;
    public static TextView signalLarge;
    /**
     * Refreshed from the singleton in each onResume.
     */
    public ZentriOSBLEManager mZentriOSBLEManager;
    Timer timer;

    public final BroadcastReceiver settingsChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "Received settings changed local broadcast. Update theme colors.");
        }
    };

    private void setupToolbar(final Bundle savedInstanceState) {

        toolbar = findViewById(R.id.toolbar_legionthree);
        connectedornottext = findViewById(R.id.connectedornotmainactivity);
        // The title has two colored spans; if saved state exists, the title restored below
        // replaces it.
        toolbar.setTitle(Html.fromHtml("<font color=#FFFFFF>Legion Solar</font> <font color=#60A1F6> AI 3.0</font>"));

        setSupportActionBar(toolbar);

        // Restore state on rotation.
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence(BUNDLE_KEY_TOOLBAR_TITLE));
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_legion_three);
        setupToolbar(savedInstanceState);
        final NonSwipeableViewPager pager = findViewById(R.id.viewPager_legionthree);
        pager.setAdapter(new MyPagerAdapterLegionThree(getSupportFragmentManager()));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only the disconnected case sets text; when connected, the layout's own text stays.
        if (!Constants.getInstance().connectedOrNot) {
            connectedornottext.setText("Disconnected");

        }
        signalSmall = findViewById(R.id.signal_small_bar);
        signalMedium = findViewById(R.id.signal_medium_bar);
        signalLarge = findViewById(R.id.signal_large_bar);

        bottomBar = findViewById(R.id.bottomBar_legionthree);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Tabs map to pages home 0, prod 1, health 2, setup 3, more 4; an unknown id
                // leaves the page as it is.
                if (tabId == R.id.tab_home) {
                    pager.setCurrentItem(0);
                } else if (tabId == R.id.tab_prod) {
                    pager.setCurrentItem(1);
                } else if (tabId == R.id.tab_health) {
                    pager.setCurrentItem(2);
                } else if (tabId == R.id.tab_setup) {
                    pager.setCurrentItem(3);
                } else if (tabId == R.id.tab_more) {
                    pager.setCurrentItem(4);
                }
            }
        });


    }

    /**
     * Static, so it holds no reference to the activity; its five positions must match the five tab
     * ids handled in onCreate.
     */
    private static class MyPagerAdapterLegionThree extends FragmentPagerAdapter {
        static final int NUM_ITEMS = 5;

        public MyPagerAdapterLegionThree(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FirstFragmentLegionThree.newInstance("First Fragment Legion Three, Instance 1");
                case 1:
                    return SecondFragmentLegionThree.newInstance("Second Fragment Legion Three, Instance 2");
                case 2:
                    return HealthFragment1LegionThree.newInstance("Health Fragment Legion Three, Instance 3");
                case 3:
                    return FourthFragmentLegionThree.newInstance("Fourth Fragment Legion Three, Instance 4");
                // Used only for positions outside 0 to 4; being written before case 4 does not
                // change which case matches.
                default:
                    return FirstFragmentLegionThree.newInstance("First Fragment Legion Three, Default");

                case 4:
                    return FifthFragmentLegionThree.newInstance("Fifth Fragment Legion Three, Instance 5");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first touch of the singleton class runs its static initializer, which creates the
        // manager, so the static field read next is already set.
        ZentriOSBLEManagerSingleton.getInstance();
        //instantiation of zentriOSBLEManager
        mZentriOSBLEManager = ZentriOSBLEManagerSingleton.zentriOSBLEManager;

        LocalBroadcastManager.getInstance(this).registerReceiver(settingsChangedReceiver,
                new IntentFilter("user-settings-changed"));
        // Built fresh on every resume, because onPause cancels the previous Timer and a cancelled
        // Timer accepts no new tasks.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The bars are views, so they are set on the main thread, not the timer's.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counter 3 lights all three bars white. At 2 the small and medium bars
                        // are white and the large one is transparent. At 1 only the small bar is
                        // white and the others are black; at 0 all are black. Any other value
                        // leaves the colors as they were.
                        int connectedsignall = Constants.getInstance().connectedsignall;
                        if (Constants.getInstance().connectedsignall == 3) {
                            signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                            signalMedium.setBackgroundColor(Color.parseColor("#ffffff"));
                            signalLarge.setBackgroundColor(Color.parseColor("#ffffff"));
                        } else if (Constants.getInstance().connectedsignall == 2) {
                            signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                            signalMedium.setBackgroundColor(Color.parseColor("#ffffff"));
                            signalLarge.setBackgroundColor(Color.parseColor("#00000000"));
                        } else if (Constants.getInstance().connectedsignall == 1) {
                            signalSmall.setBackgroundColor(Color.parseColor("#ffffff"));
                            signalMedium.setBackgroundColor(Color.parseColor("#000000"));
                            signalLarge.setBackgroundColor(Color.parseColor("#000000"));
                        } else if (Constants.getInstance().connectedsignall == 0) {
                            signalSmall.setBackgroundColor(Color.parseColor("#000000"));
                            signalMedium.setBackgroundColor(Color.parseColor("#000000"));
                            signalLarge.setBackgroundColor(Color.parseColor("#000000"));
                        }
                        Log.d("TAG", "run: connectedsignall = " + Constants.getInstance().connectedsignall);
                        // The counter drops by one per tick after painting and stops at zero.
                        // Starting at 3, the bars show three levels at 0 s, two at 30 s, one at 60
                        // s and none from 90 s on, unless other code raises it between ticks.
                        if (Constants.getInstance().connectedsignall > 0) {
                            Constants.getInstance().connectedsignall--;
                        }
                        Log.d("TAG", "run: connectedsignall counted down = " + Constants.getInstance().connectedsignall);
                    }
                });
            }
        };
        // When connected, the first run has no delay and later runs come every 30000 ms. When not
        // connected, no task is scheduled and the bars are painted black directly.
        if(Constants.getInstance().connectedOrNot) {
            timer.schedule(timerTask, 0, 30000);
        }else {
            signalSmall.setBackgroundColor(Color.parseColor("#000000"));
            signalMedium.setBackgroundColor(Color.parseColor("#000000"));
            signalLarge.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (toolbar != null) {
            bundle.putCharSequence(BUNDLE_KEY_TOOLBAR_TITLE, toolbar.getTitle());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further ticks while paused; the next onResume builds a new timer.
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsChangedReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With an empty body and no call to super, the Back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Holds a bundle for other code to read through getFragmentBundle; onSaveInstanceState does
     * not write it, so it does not survive recreation.
     */
    public void setFragmentBundle(final Bundle fragmentBundle) {
        this.fragmentBundle = fragmentBundle;
    }

    public Bundle getFragmentBundle() {
        return fragmentBundle;
    }


}
