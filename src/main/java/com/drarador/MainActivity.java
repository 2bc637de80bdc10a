/*
 * Hosts five tab fragments in a pager that is driven by a bottom bar: each tab id selects a fixed
 * page index, and the adapter builds the fragment for that index. The toolbar title is written
 * into the saved-state bundle and put back on the action bar when the activity is recreated. A
 * local receiver for "user-settings-changed" is attached only while the activity is resumed, and
 * it just logs. The window is kept awake and shown full screen.
 */
package com.drarador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.FifthTab.FifthFragmentLegionThree;
import com.drarador.FirstTab.FirstFragment;
import com.drarador.FourthTab.FourthFragment;
import com.drarador.SecondTab.SecondFragment;
import com.drarador.SupportingFile.NonSwipeableViewPager;
import com.drarador.ThirdTab.ThirdFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends AppCompatActivity {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    private static final String BUNDLE_KEY_TOOLBAR_TITLE = "title";

    private Toolbar toolbar;
    private BottomBar bottomBar;
    private Bundle fragmentBundle;

    /**
     * Only logs; it is registered in onResume and unregistered in onPause, so broadcasts sent
     * while paused are not received.
     */
    private final BroadcastReceiver settingsChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "Received settings changed local broadcast. Update theme colors.");
        }
    };

    private void setupToolbar(final Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Restore state on rotation.
        if (savedInstanceState != null) {
            // Runs only on recreation and reads the title that onSaveInstanceState stored under
            // the same key, so the two uses of the key must stay the same.
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence(BUNDLE_KEY_TOOLBAR_TITLE));
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(savedInstanceState);
        final NonSwipeableViewPager pager=findViewById(R.id.viewPager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bottomBar=findViewById(R.id.bottomBar);

            // Tab ids map to page indices in bar order: home 0, prod 1, health 2, setup 3, more 4.
            // Any other id leaves the current page unchanged.
            bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if(tabId==R.id.tab_home){
                    pager.setCurrentItem(0);
                }else if(tabId==R.id.tab_prod) {
                    pager.setCurrentItem(1);
                }else if(tabId==R.id.tab_health){
                    pager.setCurrentItem(2);
                }else if(tabId==R.id.tab_setup){
                    pager.setCurrentItem(3);
                }else if(tabId==R.id.tab_more){
                    pager.setCurrentItem(4);
                }
            }
        });
    }

    /**
     * The page count and the getItem positions must stay in step with the five tab ids mapped in
     * onCreate.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        static final int NUM_ITEMS = 5;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the page on screen is moved to RESUMED; other pages the
            // pager keeps are held at STARTED.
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
                    return FirstFragment.newInstance("FirstFragment, Instance 1");
                case 1:
                    return SecondFragment.newInstance("SecondFragment, Instance 2");
                case 2:
                    return ThirdFragment.newInstance("ThirdFragment, Instance 3");
                case 3:
                    return FourthFragment.newInstance("FourthFragment, Instance 4");
                // Reached only for positions outside 0 to 4, which a five-page pager does not ask
                // for. Writing it before case 4 changes nothing, because Java picks the case by
                // its label, not its order.
                default:
                    return FirstFragment.newInstance("FirstFragment, Default");

                case 4:
                    return FifthFragmentLegionThree.newInstance("FifthFragment, Instance 5");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so each resume adds one registration that the
        // next pause removes.
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsChangedReceiver,
                new IntentFilter("user-settings-changed"));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (toolbar != null) {
            // Saves the current title under the key that setupToolbar reads back.
            bundle.putCharSequence(BUNDLE_KEY_TOOLBAR_TITLE, toolbar.getTitle());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsChangedReceiver);
    }
}
